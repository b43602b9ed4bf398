/*
 * Holds three congestion-detection thresholds: a round-trip-time value and inbound and outbound
 * packet-drop values. The interface setters build a new concrete value from the incoming type and
 * value, casting the value to Integer for RTT and to Float for packet drops. The interface-copy
 * constructor goes through those setters. The typed getters return the concrete classes, while the
 * interface getters return wider types.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.interfaces.CdcThresholdValueInterface;
import com.brivilio.cdc.common.configuration.interfaces.CongestionDetectionThresholdsInterface;

public class DetectionThresholds implements CongestionDetectionThresholdsInterface {
    private CdcRTTThresholdValue internalRTT;
    private CdcPacketDropThresholdValue inboundPacketDrop;
    private CdcPacketDropThresholdValue outboundPacketDrop;

    /**
     * Leaves all three thresholds null until a setter or another constructor fills them.
     */
    public DetectionThresholds() {
    }

    /**
     * Stores the given objects by reference with no null check, so later changes made through the
     * caller's references also show here.
     */
    public DetectionThresholds(CdcRTTThresholdValue internalRTT, CdcPacketDropThresholdValue inboundPacketDrop, CdcPacketDropThresholdValue outboundPacketDrop) {
        this.internalRTT = internalRTT;
        this.inboundPacketDrop = inboundPacketDrop;
        this.outboundPacketDrop = outboundPacketDrop;
    }

    /**
     * Every field is rebuilt through the setters, so the source must be non-null. Its RTT value
     * must also be an Integer and both drop values Floats, or a setter throws before the remaining
     * fields are set.
     */
    public DetectionThresholds(CongestionDetectionThresholdsInterface detectionThresholdsInterface) {
        this.setInternalRTT(detectionThresholdsInterface.getInternalRTT());
        this.setInboundPacketDrop(detectionThresholdsInterface.getInboundPacketDrop());
        this.setOutboundPacketDrop(detectionThresholdsInterface.getOutboundPacketDrop());
    }

    /**
     * These three typed accessors return the same fields as the interface getters, but without
     * widening the type.
     */
    public CdcRTTThresholdValue getInternalRTTThresholdValue() {
        return this.internalRTT;
    }

    public CdcPacketDropThresholdValue getInboundPacketDropThresholdValue() {
        return this.inboundPacketDrop;
    }

    public CdcPacketDropThresholdValue getOutboundPacketDropThresholdValue() {
        return this.outboundPacketDrop;
    }

    @Override
    public CdcThresholdValue getInternalRTT() {
        return this.internalRTT;
    }

    @Override
    public void setInternalRTT(CdcThresholdValueInterface internalRTT) {
        // The cast throws ClassCastException unless the value is an Integer; for example, a Float
        // 2.5 meant for a packet-drop threshold would fail here.
        this.internalRTT = new CdcRTTThresholdValue(internalRTT.getThresholdType(),(Integer)internalRTT.getThresholdValue());
    }

    @Override
    public CdcThresholdValue getInboundPacketDrop() {
        return this.inboundPacketDrop;
    }

    @Override
    public void setInboundPacketDrop(CdcThresholdValueInterface inboundPacketDrop) {
        // Packet-drop values must be Float; an Integer such as 3 fails the cast even though it is
        // numeric.
        this.inboundPacketDrop = new CdcPacketDropThresholdValue(inboundPacketDrop.getThresholdType(),(Float)inboundPacketDrop.getThresholdValue());
    }

    @Override
    public CdcThresholdValueInterface getOutboundPacketDrop() {
        return this.outboundPacketDrop;
    }

    @Override
    public void setOutboundPacketDrop(CdcThresholdValueInterface outboundPacketDrop) {
        this.outboundPacketDrop = new CdcPacketDropThresholdValue(outboundPacketDrop.getThresholdType(),(Float)outboundPacketDrop.getThresholdValue());
    }
}
