/*
 * Gives a threshold an Integer value. The base class stores it, and the getter casts it back to
 * Integer.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.enums.ThresholdTypes;

public class CdcRTTThresholdValue extends CdcThresholdValue {

    public CdcRTTThresholdValue() {
        super();
    }

    public CdcRTTThresholdValue(ThresholdTypes thresholdType, Integer thresholdValue) {
        super.setThresholdType(thresholdType);
        super.setThresholdValue(thresholdValue);
    }

    @Override
    public Integer getThresholdValue() {
        // Throws ClassCastException if a non-Integer was stored through the base setter that takes
        // Object.
        return (Integer)super.getThresholdValue();
    }

    /**
     * An overload added beside the base setThresholdValue(Object), which stays callable on this
     * type.
     */
    public void setThresholdValue(Integer thresholdValue) {
        super.setThresholdValue(thresholdValue);
    }
}
