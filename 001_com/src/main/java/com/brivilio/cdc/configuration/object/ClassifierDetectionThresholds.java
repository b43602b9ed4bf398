/*
 * Extends the detection thresholds with a utilization threshold. Both constructors go through the
 * setter, which stores a fresh CDCConfigUtilizationThresholdValue built from the given one's type
 * and value.
 */
package com.brivilio.cdc.configuration.object;

public class ClassifierDetectionThresholds extends DetectionThresholds {

	private CDCConfigUtilizationThresholdValue utilizationThreodholdValue;

	/**
	 * The copy rebuilds the utilization value through the setter, so it does not share that object
	 * with the source.
	 */
	public ClassifierDetectionThresholds(ClassifierDetectionThresholds classifierDetectionThresholds) {
		super(classifierDetectionThresholds);
		setUtilizationThreodholdValue(classifierDetectionThresholds.getUtilizationThreodholdValue());
	}

	public ClassifierDetectionThresholds(CdcRTTThresholdValue internalRTT, CdcPacketDropThresholdValue inboundPacketDrop, CdcPacketDropThresholdValue outboundPacketDrop,
			CDCConfigUtilizationThresholdValue utilizationThreodholdValue) {
		super(internalRTT, inboundPacketDrop, outboundPacketDrop);
		setUtilizationThreodholdValue(utilizationThreodholdValue);
	}

	public CDCConfigUtilizationThresholdValue getUtilizationThreodholdValue() {
		return utilizationThreodholdValue;
	}

	/**
	 * A null argument throws NullPointerException. Only the type and value are carried over, so
	 * later setter calls on the argument do not reach this instance.
	 */
	public void setUtilizationThreodholdValue(CDCConfigUtilizationThresholdValue utilizationThreodholdValue) {
		this.utilizationThreodholdValue = new CDCConfigUtilizationThresholdValue(utilizationThreodholdValue.getThresholdType(), utilizationThreodholdValue.getThresholdValue());
	}

}
