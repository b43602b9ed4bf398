/*
 * Extends the inherited port and IP target with an id, a name and a group id, each readable and
 * writable through the interface it implements.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.interfaces.NeTargetInfoInterface;

public class NeTargetInfo extends TargetIpInfo implements NeTargetInfoInterface {
    private Integer neId;
    private String neName;
    private String neGroupId;

    /**
     * Leaves the three extra fields null.
     */
    public NeTargetInfo() {
    }

    public NeTargetInfo(Integer port, String ip, Integer neId, String neName, String neGroupId) {
        super(port, ip);
        this.neId = neId;
        this.neName = neName;
        this.neGroupId = neGroupId;
    }

    /**
     * Passes the same source to the parent constructor for the inherited fields, then copies the
     * three extra fields by reference; a null source throws no later than the getNeId call.
     */
    public NeTargetInfo(NeTargetInfoInterface neTargetInfo) {
        super(neTargetInfo);
        this.neId = neTargetInfo.getNeId();
        this.neName = neTargetInfo.getNeName();
        this.neGroupId = neTargetInfo.getNeGroupId();
    }

    @Override
    public Integer getNeId() {
        return this.neId;
    }

    @Override
    public void setNeId(Integer neId) {
        this.neId = neId;
    }

    @Override
    public String getNeName() {
        return this.neName;
    }

    @Override
    public void setNeName(String neName) {
        this.neName = neName;
    }

    @Override
    public String getNeGroupId() {
        return this.neGroupId;
    }

    @Override
    public void setNeGroupId(String neGroupId) {
        this.neGroupId = neGroupId;
    }
}
