/*
 * Abstract base for a threshold that pairs a ThresholdTypes value with a value stored as Object.
 * Subclasses pick the value type by adding typed constructors, setters and casting getters.
 * toString prints both fields, and any formatting exception is logged and the partial text
 * returned.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.common.configuration.interfaces.CdcThresholdValueInterface;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.nms.infra.log.LogUtils;

public abstract class CdcThresholdValue implements CdcThresholdValueInterface {

    private ThresholdTypes thresholdType;
    /**
     * Held as Object so one base class can serve both Integer and Float thresholds; subclass
     * getters cast it back.
     */
    private Object thresholdValue;

    @Override
    public ThresholdTypes getThresholdType() {
        return thresholdType;
    }

    @Override
    public void setThresholdType(ThresholdTypes thresholdType) {
        this.thresholdType = thresholdType;
    }

    @Override
    public Object getThresholdValue() {
        return thresholdValue;
    }

    @Override
    public void setThresholdValue(Object thresholdValue) {
        this.thresholdValue = thresholdValue;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append("<thresholdType: ")
                         .append(thresholdType)
                         .append(">")
                         .append("<thresholdValue: ")
                         .append(thresholdValue)
                         .append(">");
        }
        catch (Exception ex) {
            // Logged under the NetworkUnitData class tag. The method still returns whatever was
            // appended before the failure.
            LogUtils.error(NetworkUnitData.class, "Failed to format to string: ", ex);
        }
        return stringBuilder.toString();
    }
}
