/*
 * Holds an integer utilization threshold and its type, storing both through the base class.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.enums.ThresholdTypes;

//This class contains the utilization threshold value from CDC perspective.
public class CDCConfigUtilizationThresholdValue extends CdcThresholdValue{
	public CDCConfigUtilizationThresholdValue(ThresholdTypes thresholdType,Integer thresholdValue) {
		super.setThresholdType(thresholdType);
		super.setThresholdValue(thresholdValue);
	}
	@Override
	public Integer getThresholdValue() {
		// A Double held by the base class is truncated, so 75.9 returns 75; any other value is
		// cast to Integer.
		if(super.getThresholdValue() instanceof Double)
			return ((Double) super.getThresholdValue()).intValue();
		return (Integer) super.getThresholdValue();
	}
	public void setThresholdValue(Integer thresholdValue) {
		super.setThresholdValue(thresholdValue);
	}
}
