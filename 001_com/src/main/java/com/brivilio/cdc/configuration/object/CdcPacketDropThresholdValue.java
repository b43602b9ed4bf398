/*
 * Packet drop threshold that narrows the base class's untyped value to Float.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.enums.ThresholdTypes;

public class CdcPacketDropThresholdValue extends CdcThresholdValue {
	
	public CdcPacketDropThresholdValue(ThresholdTypes thresholdType, Float thresholdValue) {
		super.setThresholdType(thresholdType);
		super.setThresholdValue(thresholdValue);
	}


	@Override
	public Float getThresholdValue() {
		// A Double stored through the base setter is narrowed, so 0.25 becomes 0.25f. Null is
		// returned as null, and any other type throws ClassCastException.
		if (super.getThresholdValue() instanceof Double) {
			return ((Double)super.getThresholdValue()).floatValue();
		}
		return ((Float)super.getThresholdValue());
	}

	public void setThresholdValue(Float thresholdValue) {
		super.setThresholdValue(thresholdValue);
	}
	
}
