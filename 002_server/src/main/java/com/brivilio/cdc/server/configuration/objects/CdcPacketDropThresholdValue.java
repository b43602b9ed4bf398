/*
 * Gives a threshold a Float value. The constructor sets the type and value through the base class,
 * and the getter narrows the stored Object back to Float.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.enums.ThresholdTypes;

public class CdcPacketDropThresholdValue extends CdcThresholdValue {

    public CdcPacketDropThresholdValue() {

    }

    public CdcPacketDropThresholdValue(ThresholdTypes thresholdType, Float thresholdValue) {
        super.setThresholdType(thresholdType);
        super.setThresholdValue(thresholdValue);
    }

    @Override
    public Float getThresholdValue() {
        // The cast throws ClassCastException if a non-Float was stored through the base
        // setThresholdValue(Object).
        return (Float)super.getThresholdValue();
    }

    /**
     * Overloads, not overrides, the base setter, so a call whose static argument type is Object
     * still reaches the base version.
     */
    public void setThresholdValue(Float thresholdValue) {
        super.setThresholdValue(thresholdValue);
    }
}
