/*
 * Base for threshold values: pairs a ThresholdTypes tag with a value held as Object, which the RTT
 * and packet drop subclasses cast back to Integer or Float in their getters.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.utils.logging.LogUtils;

public abstract class CdcThresholdValue {
	
	private ThresholdTypes thresholdType;
	/**
	 * Typed as Object so that one field serves both subclasses. Because the base setter accepts
	 * any type, the subclass getters also handle a Double.
	 */
	private Object thresholdValue;
	
	public ThresholdTypes getThresholdType() {
		return thresholdType;
	}

	public void setThresholdType(ThresholdTypes thresholdType) {
		this.thresholdType = thresholdType;
	}

	public Object getThresholdValue() {
		return thresholdValue;
	}

	public void setThresholdValue(Object thresholdValue) {
		this.thresholdValue = thresholdValue;
	}

	@Override
	public String toString() {

		StringBuilder stringBuilder = new StringBuilder();

		// If formatting throws, the error is logged and the partial text built so far is returned
		// instead of the exception.
		try {
			stringBuilder.append("<thresholdType: ").append(thresholdType).append(">");
			stringBuilder.append("<thresholdValue: ").append(thresholdValue).append(">");
		} catch (Exception ex) {
			LogUtils.error(getClass(), "Failed to format to string: ", ex);
		}

		return stringBuilder.toString();

	}
		
}
