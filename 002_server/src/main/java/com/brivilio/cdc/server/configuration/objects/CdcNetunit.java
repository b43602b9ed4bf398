/*
 * Identifies one network unit by numeric id and name, and serves as the base for status reports.
 * The copy constructor reads both values through CdcNetunitInterface, so it accepts any
 * implementation. toString formats the id through Util.intToLong and the name. Any exception
 * during formatting is logged and only the text built so far is returned.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.interfaces.CdcNetunitInterface;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

public class CdcNetunit implements CdcNetunitInterface {

    private Integer networkUnitId;
    private String netUnitName;

    public CdcNetunit() {
    }

    /**
     * Copies the id and name from the argument. A null argument throws NullPointerException on the
     * first getter call.
     */
    public CdcNetunit(CdcNetunitInterface cdcNetunit) {
        this.networkUnitId = cdcNetunit.getNetUnitId();
        this.netUnitName = cdcNetunit.getNetUnitName();
    }

    @Override
    public Integer getNetUnitId() {
        // The field is named networkUnitId, but the interface exposes it as netUnitId.
        return networkUnitId;
    }

    @Override
    public void setNetUnitId(Integer netUnitId) {
        this.networkUnitId = netUnitId;
    }

    @Override
    public String getNetUnitName() {
        return netUnitName;
    }

    @Override
    public void setNetUnitName(String netUnitName) {
        this.netUnitName = netUnitName;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // A failure part-way through leaves the builder with the pieces appended before it, so the
        // result can be partial or empty instead of an exception.
        try {
            stringBuilder.append("<networkUnitId: ")
                         .append(Util.intToLong(networkUnitId))
                         .append(">")
                         .append("<netUnitName: ")
                         .append(netUnitName)
                         .append(">");
        }
        catch (Exception ex) {
            // Logged under the NetworkUnitData class tag, not this class.
            LogUtils.error(NetworkUnitData.class, "Failed to format to string: ", ex);
        }
        return stringBuilder.toString();
    }
}
