/*
 * RTT threshold that narrows the base class's untyped value to Integer and is marked Serializable.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.enums.ThresholdTypes;

import java.io.Serializable;

public class CdcRTTThresholdValue extends CdcThresholdValue implements Serializable {

	private static final long serialVersionUID = 4304278481661264755L;

	/**
	 * Leaves the type and value null until the setters are called.
	 */
	public CdcRTTThresholdValue() {
	}

	public CdcRTTThresholdValue(ThresholdTypes thresholdType, Integer thresholdValue) {
		super.setThresholdType(thresholdType);
		super.setThresholdValue(thresholdValue);
	}
	
	@Override
	public Integer getThresholdValue() {
		// A Double is truncated toward zero, so 12.9 yields 12. Null is returned as null, and any
		// other non-Integer type throws ClassCastException.
		if (super.getThresholdValue() instanceof Double) {
			return ((Double)super.getThresholdValue()).intValue();
		}
		return ((Integer)super.getThresholdValue());
	}

	public void setThresholdValue(Integer thresholdValue) {
		super.setThresholdValue(thresholdValue);
	}
	
}
