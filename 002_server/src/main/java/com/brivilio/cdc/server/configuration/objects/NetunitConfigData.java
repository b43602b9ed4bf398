/*
 * Carries one network unit's configuration. The unit id and name are stored through the superclass
 * setters. Each direction has a maximum bandwidth plus upper and lower bandwidth limits. RTT and
 * packet-drop threshold values come in three groups: baseline, congestion and clearance. The
 * constructor takes every field, and the accessors read and write them without checks. toString
 * renders each field as a bracketed label and value, logging any exception and returning what it
 * built.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.nms.infra.log.LogUtils;

public class NetunitConfigData extends CdcNetunit {

    /**
     * All bandwidth figures are boxed Integers, so any of them may be null; this class does not
     * relate the upper and lower limits to each other or to the maximum.
     */
    private Integer inboundMaxBW;
    private Integer outboundMaxBW;
    private Integer inboundBWUpperLimit;
    private Integer inboundBWLowerLimit;
    private Integer outboundBWUpperLimit;
    private Integer outboundBWLowerLimit;
    /**
     * The baseline group holds one RTT value and one packet-drop value per direction, the same
     * three kinds as DetectionThresholds.
     */
    private CdcRTTThresholdValue internalRttBaseline;
    private CdcPacketDropThresholdValue inboundPacketDropBaseline;
    private CdcPacketDropThresholdValue outboundPacketDropBaseline;
    /**
     * The congestion group has the same shape as the baseline group.
     */
    private CdcRTTThresholdValue internalRttCongestionThreshold;
    private CdcPacketDropThresholdValue inboundPacketDropCongestionThreshold;
    private CdcPacketDropThresholdValue outboundPacketDropCongestionThreshold;
    /**
     * The clearance group has the same shape as the baseline group.
     */
    private CdcRTTThresholdValue internalRttClearanceThreshold;
    private CdcPacketDropThresholdValue inboundPacketDropClearanceThreshold;
    private CdcPacketDropThresholdValue outboundPacketDropClearanceThreshold;


    /**
     * Takes seventeen arguments in a fixed order: the id and name first, then the six bandwidth
     * values, then the baseline, congestion and clearance groups, each ordered RTT, inbound,
     * outbound. Swapping two arguments of the same type compiles silently. Every argument is
     * stored as given, with no null or range check, and threshold objects are shared with the
     * caller, not copied.
     */
    public NetunitConfigData(Integer netUnitId, String netUnitName, Integer inboundMaxBW, Integer outboundMaxBW,
                             Integer inboundBWUpperLimit, Integer inboundBWLowerLimit, Integer outboundBWUpperLimit,
                             Integer outboundBWLowerLimit, CdcRTTThresholdValue internalRttBaseline,
                             CdcPacketDropThresholdValue inboundPacketDropBaseline,
                             CdcPacketDropThresholdValue outboundPacketDropBaseline,
                             CdcRTTThresholdValue internalRttCongestionThreshold,
                             CdcPacketDropThresholdValue inboundPacketDropCongestionThreshold,
                             CdcPacketDropThresholdValue outboundPacketDropCongestionThreshold,
                             CdcRTTThresholdValue internalRttClearanceThreshold,
                             CdcPacketDropThresholdValue inboundPacketDropClearanceThreshold,
                             CdcPacketDropThresholdValue outboundPacketDropClearanceThreshold) {
        // The id and name live in the superclass, so they are set through its setters rather than
        // through fields of this class.
        super.setNetUnitId(netUnitId);
        super.setNetUnitName(netUnitName);
        this.inboundMaxBW = inboundMaxBW;
        this.outboundMaxBW = outboundMaxBW;
        this.inboundBWUpperLimit = inboundBWUpperLimit;
        this.inboundBWLowerLimit = inboundBWLowerLimit;
        this.outboundBWUpperLimit = outboundBWUpperLimit;
        this.outboundBWLowerLimit = outboundBWLowerLimit;
        this.internalRttBaseline = internalRttBaseline;
        this.inboundPacketDropBaseline = inboundPacketDropBaseline;
        this.outboundPacketDropBaseline = outboundPacketDropBaseline;
        this.internalRttCongestionThreshold = internalRttCongestionThreshold;
        this.inboundPacketDropCongestionThreshold = inboundPacketDropCongestionThreshold;
        this.outboundPacketDropCongestionThreshold = outboundPacketDropCongestionThreshold;
        this.internalRttClearanceThreshold = internalRttClearanceThreshold;
        this.inboundPacketDropClearanceThreshold = inboundPacketDropClearanceThreshold;
        this.outboundPacketDropClearanceThreshold = outboundPacketDropClearanceThreshold;
    }

    /**
     * The bandwidth accessors below read and write the boxed fields directly, so null passes
     * through unchanged.
     */
    public Integer getInboundMaxBW() {
        return inboundMaxBW;
    }

    public void setInboundMaxBW(Integer inboundMaxBW) {
        this.inboundMaxBW = inboundMaxBW;
    }

    public Integer getOutboundMaxBW() {
        return outboundMaxBW;
    }

    public void setOutboundMaxBW(Integer outboundMaxBW) {
        this.outboundMaxBW = outboundMaxBW;
    }

    public Integer getInboundBWUpperLimit() {
        return inboundBWUpperLimit;
    }

    public void setInboundBWUpperLimit(Integer inboundBWUpperLimit) {
        this.inboundBWUpperLimit = inboundBWUpperLimit;
    }

    public Integer getInboundBWLowerLimit() {
        return inboundBWLowerLimit;
    }

    public void setInboundBWLowerLimit(Integer inboundBWLowerLimit) {
        this.inboundBWLowerLimit = inboundBWLowerLimit;
    }

    public Integer getOutboundBWUpperLimit() {
        return outboundBWUpperLimit;
    }

    public void setOutboundBWUpperLimit(Integer outboundBWUpperLimit) {
        this.outboundBWUpperLimit = outboundBWUpperLimit;
    }

    public Integer getOutboundBWLowerLimit() {
        return outboundBWLowerLimit;
    }

    public void setOutboundBWLowerLimit(Integer outboundBWLowerLimit) {
        this.outboundBWLowerLimit = outboundBWLowerLimit;
    }

    /**
     * The threshold getters return the stored object itself, so changing the returned value
     * changes this configuration too.
     */
    public CdcRTTThresholdValue getInternalRttBaseline() {
        return internalRttBaseline;
    }

    public void setInternalRttBaseline(CdcRTTThresholdValue internalRttBaseline) {
        this.internalRttBaseline = internalRttBaseline;
    }

    public CdcPacketDropThresholdValue getInboundPacketDropBaseline() {
        return inboundPacketDropBaseline;
    }

    public void setInboundPacketDropBaseline(CdcPacketDropThresholdValue inboundPacketDropBaseline) {
        this.inboundPacketDropBaseline = inboundPacketDropBaseline;
    }

    public CdcPacketDropThresholdValue getOutboundPacketDropBaseline() {
        return outboundPacketDropBaseline;
    }

    public void setOutboundPacketDropBaseline(CdcPacketDropThresholdValue outboundPacketDropBaseline) {
        this.outboundPacketDropBaseline = outboundPacketDropBaseline;
    }

    public CdcRTTThresholdValue getInternalRttCongestionThreshold() {
        return internalRttCongestionThreshold;
    }

    public void setInternalRttCongestionThreshold(CdcRTTThresholdValue internalRttCongestionThreshold) {
        this.internalRttCongestionThreshold = internalRttCongestionThreshold;
    }

    public CdcPacketDropThresholdValue getInboundPacketDropCongestionThreshold() {
        return inboundPacketDropCongestionThreshold;
    }

    public void setInboundPacketDropCongestionThreshold(CdcPacketDropThresholdValue inboundPacketDropCongestionThreshold) {
        this.inboundPacketDropCongestionThreshold = inboundPacketDropCongestionThreshold;
    }

    public CdcPacketDropThresholdValue getOutboundPacketDropCongestionThreshold() {
        return outboundPacketDropCongestionThreshold;
    }

    public void setOutboundPacketDropCongestionThreshold(CdcPacketDropThresholdValue outboundPacketDropCongestionThreshold) {
        this.outboundPacketDropCongestionThreshold = outboundPacketDropCongestionThreshold;
    }

    public CdcRTTThresholdValue getInternalRttClearanceThreshold() {
        return internalRttClearanceThreshold;
    }

    public void setInternalRttClearanceThreshold(CdcRTTThresholdValue internalRttClearanceThreshold) {
        this.internalRttClearanceThreshold = internalRttClearanceThreshold;
    }

    public CdcPacketDropThresholdValue getInboundPacketDropClearanceThreshold() {
        return inboundPacketDropClearanceThreshold;
    }

    public void setInboundPacketDropClearanceThreshold(CdcPacketDropThresholdValue inboundPacketDropClearanceThreshold) {
        this.inboundPacketDropClearanceThreshold = inboundPacketDropClearanceThreshold;
    }

    public CdcPacketDropThresholdValue getOutboundPacketDropClearanceThreshold() {
        return outboundPacketDropClearanceThreshold;
    }

    public void setOutboundPacketDropClearanceThreshold(CdcPacketDropThresholdValue outboundPacketDropClearanceThreshold) {
        this.outboundPacketDropClearanceThreshold = outboundPacketDropClearanceThreshold;
    }

    @Override
    public String toString() {
        // The builder sits outside the try so that the text appended before any failure can still
        // be returned.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append("<inboundMaxBW: ").
                    append(inboundMaxBW).
                    append(">");
            stringBuilder.append("<outboundMaxBW: ").
                    append(outboundMaxBW).
                    append(">");
            stringBuilder.append("<inboundBWUpperLimit: ").
                    append(inboundBWUpperLimit).
                    append(">");
            stringBuilder.append("<inboundBWLowerLimit: ").
                    append(inboundBWLowerLimit).
                    append(">");
            stringBuilder.append("<outboundBWUpperLimit: ").
                    append(outboundBWUpperLimit).
                    append(">");
            stringBuilder.append("<outboundBWLowerLimit: ").
                    append(outboundBWLowerLimit).
                    append(">");
            // Baseline values are appended as objects, so a null baseline prints as the text null
            // and does not throw.
            stringBuilder.append("<internalRttBaseline: ").
                    append(internalRttBaseline).
                    append(">");
            stringBuilder.append("<inboundPacketDropBaseline: ").
                    append(inboundPacketDropBaseline).
                    append(">");
            stringBuilder.append("<outboundPacketDropBaseline: ").
                    append(outboundPacketDropBaseline).
                    append(">");
            // Congestion and clearance values go through an explicit toString call. A null one
            // throws NullPointerException after its label is appended. For example, a null RTT
            // congestion threshold leaves the output ending in "<internalRttCongestionThreshold:
            // ", and the catch below then skips every later field.
            stringBuilder.append("<internalRttCongestionThreshold: ").
                    append(internalRttCongestionThreshold.toString()).
                    append(">");
            stringBuilder.append("<inboundPacketDropCongestionThreshold: ").
                    append(inboundPacketDropCongestionThreshold.toString()).
                    append(">");
            stringBuilder.append("<outboundPacketDropCongestionThreshold: ").
                    append(outboundPacketDropCongestionThreshold.toString()).
                    append(">");
            // The clearance fields are reached only if all three congestion values were non-null.
            stringBuilder.append("<internalRttClearanceThreshold: ").
                    append(internalRttClearanceThreshold.toString()).
                    append(">");
            stringBuilder.append("<inboundPacketDropClearanceThreshold: ").
                    append(inboundPacketDropClearanceThreshold.toString()).
                    append(">");
            stringBuilder.append("<outboundPacketDropClearanceThreshold: ").
                    append(outboundPacketDropClearanceThreshold.toString()).
                    append(">");


        }catch (Exception ex) {
            // Exceptions are logged instead of propagated, so printing this object cannot throw on
            // a null threshold.
            LogUtils.error(NetworkUnitData.class,  "Failed to format to string: ",ex);
        }
        // Returns everything appended before any exception, which may be a partial string.
        return stringBuilder.toString();
    }
}
