/*
 * Holds three detection thresholds: an internal round-trip time one and inbound and outbound
 * packet-drop ones. The setters rebuild each threshold from the argument's type and value. The
 * copy constructor and the three-argument constructor go through those setters, so they store new
 * instances. The four-argument constructor assigns the given references directly.
 */
package com.brivilio.cdc.configuration.object;

public class DetectionThresholds {
	private CdcRTTThresholdValue internalRTT;
	private CdcPacketDropThresholdValue inboundPacketDrop;
	private CdcPacketDropThresholdValue outboundPacketDrop;
	
	public DetectionThresholds() {
		super();
	}

	/**
	 * The three fields are assigned without copying, so this object shares the caller's threshold
	 * instances, unlike the other constructors.
	 */
	public DetectionThresholds(CdcRTTThresholdValue internalRTT,
			CdcPacketDropThresholdValue inboundPacketDrop,
			CdcPacketDropThresholdValue outboundPacketDrop,
			CDCConfigUtilizationThresholdValue utilizationThreodholdValue
			) {
		super();
		this.internalRTT = internalRTT;
		this.inboundPacketDrop = inboundPacketDrop;
		this.outboundPacketDrop = outboundPacketDrop;
	}


	/**
	 * Each value passes through a setter, so the source must have all three thresholds set; a null
	 * one makes that setter throw a NullPointerException.
	 */
	public DetectionThresholds(DetectionThresholds detectionThresholdsInterface) {
		super();
	
		this.setInternalRTT(detectionThresholdsInterface.getInternalRTT());
		this.setInboundPacketDrop(detectionThresholdsInterface.getInboundPacketDrop());
		this.setOutboundPacketDrop(detectionThresholdsInterface.getOutboundPacketDrop());
	}

	public DetectionThresholds(
			CdcRTTThresholdValue internalRttBaseline,
			CdcPacketDropThresholdValue inboundPacketDropBaseline,
			CdcPacketDropThresholdValue outboundPacketDropBaseline) {	
		
		this.setInternalRTT(internalRttBaseline);
		this.setInboundPacketDrop(inboundPacketDropBaseline);
		this.setOutboundPacketDrop(outboundPacketDropBaseline);
	}

	public CdcRTTThresholdValue getInternalRTT() {
		return internalRTT;
	}

	/**
	 * Takes an RTT threshold (the type a posted configuration is read into) and stores a new one
	 * built from its type and Integer value.
	 */
	public void setInternalRTT(CdcRTTThresholdValue internalRTT) {
		// The argument must be non-null, and its value must be an Integer at runtime, or the cast
		// throws a ClassCastException.
		this.internalRTT = new CdcRTTThresholdValue(internalRTT.getThresholdType(), (Integer) internalRTT.getThresholdValue());
	}

	public CdcPacketDropThresholdValue getInboundPacketDrop() {
		return inboundPacketDrop;
	}

	public void setInboundPacketDrop(CdcPacketDropThresholdValue inboundPacketDrop) {
		// Building a new instance from type and value means later setter calls on the caller's
		// object do not reach this one. A null argument throws a NullPointerException.
		this.inboundPacketDrop = new CdcPacketDropThresholdValue(inboundPacketDrop.getThresholdType(), inboundPacketDrop.getThresholdValue());
	}

	public CdcPacketDropThresholdValue getOutboundPacketDrop() {
		return outboundPacketDrop;
	}

	public void setOutboundPacketDrop(CdcPacketDropThresholdValue outboundPacketDrop) {
		this.outboundPacketDrop = new CdcPacketDropThresholdValue(outboundPacketDrop.getThresholdType(), outboundPacketDrop.getThresholdValue());
	}

}
