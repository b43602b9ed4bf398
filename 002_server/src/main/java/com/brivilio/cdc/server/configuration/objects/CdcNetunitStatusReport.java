/*
 * Extends a network unit's id and name with its congestion state. Separate inbound and outbound
 * fields hold the status and when it was last updated, the packet-drop baselines, bandwidth maxima
 * with enforcement types and limits, congestion and clearance thresholds, and the last window
 * measurements. A single internal RTT baseline, threshold pair and last value cover both
 * directions. Every field is a boxed type that stays null until its setter runs, and no setter
 * checks or converts its argument. toString is inherited, so printing a report shows only the id
 * and name.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.enums.BandwidthEnforcementType;
import com.brivilio.cdc.common.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.common.configuration.interfaces.CdcNetunitStatusReportInterface;

public class CdcNetunitStatusReport extends CdcNetunit implements CdcNetunitStatusReportInterface {

    /**
     * Status and last-update time are kept in pairs per direction; the class does not require the
     * two to be set together.
     */
    private NetunitStatusTypes inboundStatus;
    private Long inboundStatusLastUpdate;
    private NetunitStatusTypes outboundStatus;
    private Long outboundStatusLastUpdate;

    /**
     * RTT values are Integer and packet-drop values are Float, matching the value types of
     * CdcRTTThresholdValue and CdcPacketDropThresholdValue.
     */
    private Integer internalRTTBaseline;
    private Float inboundPacketDropBaseline;
    private Float outboundPacketDropBaseline;

    /**
     * Inbound bandwidth group: a maximum, how it is enforced, and an upper and lower limit. The
     * class itself does not relate these values to each other.
     */
    private Integer inboundMaxBW;
    private BandwidthEnforcementType inboundMaxBWType;
    private Integer inboundBWUpperLimit;
    private Integer inboundBWLowerLimit;

    /**
     * Outbound bandwidth group with the same layout as the inbound one.
     */
    private Integer outboundMaxBW;
    private BandwidthEnforcementType outboundMaxBWType;
    private Integer outboundBWUpperLimit;
    private Integer outboundBWLowerLimit;

    /**
     * Congestion and clearance thresholds form a pair for the shared internal RTT; each one is set
     * on its own.
     */
    private Integer internalRTTCongestionThreshold;
    private Integer internalRTTClearanceThreshold;

    /**
     * Per-direction packet-drop thresholds, kept as a congestion value and a clearance value.
     */
    private Float inboundPacketDropCongestionThresholds;
    private Float inboundPacketDropClearanceThresholds;

    private Float outboundPacketDropCongestionThresholds;
    private Float outboundPacketDropClearanceThresholds;

    /**
     * Measurements from the last window, kept next to the baselines and thresholds above so one
     * report carries both the limits and the observed values.
     */
    private Integer lastInternalWindowRTT;
    private Float lastInboundWindowPacketDrop;
    private Float lastOutboundWindowPacketDrop;

    @Override
    public NetunitStatusTypes getInboundStatus() {
        // Returns null until setInboundStatus has been called.
        return inboundStatus;
    }

    @Override
    public void setInboundStatus(NetunitStatusTypes inboundStatus) {
        // Does not update inboundStatusLastUpdate; callers set the timestamp separately.
        this.inboundStatus = inboundStatus;
    }

    @Override
    public Long getInboundStatusLastUpdate() {
        return inboundStatusLastUpdate;
    }

    @Override
    public void setInboundStatusLastUpdate(Long inboundStatusLastUpdate) {
        this.inboundStatusLastUpdate = inboundStatusLastUpdate;
    }

    @Override
    public NetunitStatusTypes getOutboundStatus() {
        return outboundStatus;
    }

    @Override
    public void setOutboundStatus(NetunitStatusTypes outboundStatus) {
        // Like the inbound status, this leaves outboundStatusLastUpdate unchanged.
        this.outboundStatus = outboundStatus;
    }

    @Override
    public Long getOutboundStatusLastUpdate() {
        return outboundStatusLastUpdate;
    }

    @Override
    public void setOutboundStatusLastUpdate(Long outboundStatusLastUpdate) {
        this.outboundStatusLastUpdate = outboundStatusLastUpdate;
    }

    @Override
    public Integer getInternalRTTBaseline() {
        // Returns the stored Integer, which may be null; callers that unbox it must handle that.
        return internalRTTBaseline;
    }

    @Override
    public void setInternalRTTBaseline(Integer internalRTTBaseline) {
        this.internalRTTBaseline = internalRTTBaseline;
    }

    @Override
    public Float getInboundPacketDropBaseline() {
        return inboundPacketDropBaseline;
    }

    @Override
    public void setInboundPacketDropBaseline(Float inboundPacketDropBaseline) {
        this.inboundPacketDropBaseline = inboundPacketDropBaseline;
    }

    @Override
    public Float getOutboundPacketDropBaseline() {
        return outboundPacketDropBaseline;
    }

    @Override
    public void setOutboundPacketDropBaseline(Float outboundPacketDropBaseline) {
        this.outboundPacketDropBaseline = outboundPacketDropBaseline;
    }

    @Override
    public Integer getInboundMaxBW() {
        return inboundMaxBW;
    }

    @Override
    public void setInboundMaxBW(Integer inboundMaxBW) {
        // Stored as given; nothing checks it against inboundBWUpperLimit or inboundBWLowerLimit.
        this.inboundMaxBW = inboundMaxBW;
    }

    @Override
    public BandwidthEnforcementType getInboundMaxBWType() {
        return inboundMaxBWType;
    }

    @Override
    public void setInboundMaxBWType(BandwidthEnforcementType inboundMaxBWType) {
        // The enforcement type is independent of inboundMaxBW, so either can be null while the
        // other is set.
        this.inboundMaxBWType = inboundMaxBWType;
    }

    @Override
    public Integer getInboundBWUpperLimit() {
        return inboundBWUpperLimit;
    }

    @Override
    public void setInboundBWUpperLimit(Integer inboundBWUpperLimit) {
        // Overwritten without comparing it to inboundBWLowerLimit.
        this.inboundBWUpperLimit = inboundBWUpperLimit;
    }

    @Override
    public Integer getInboundBWLowerLimit() {
        return inboundBWLowerLimit;
    }

    @Override
    public void setInboundBWLowerLimit(Integer inboundBWLowerLimit) {
        this.inboundBWLowerLimit = inboundBWLowerLimit;
    }

    @Override
    public Integer getOutboundMaxBW() {
        return outboundMaxBW;
    }

    @Override
    public void setOutboundMaxBW(Integer outboundMaxBW) {
        // Stored as given, with no link to outboundMaxBWType or the outbound limits.
        this.outboundMaxBW = outboundMaxBW;
    }

    @Override
    public BandwidthEnforcementType getOutboundMaxBWType() {
        return outboundMaxBWType;
    }

    @Override
    public void setOutboundMaxBWType(BandwidthEnforcementType outboundMaxBWType) {
        this.outboundMaxBWType = outboundMaxBWType;
    }

    @Override
    public Integer getOutboundBWUpperLimit() {
        return outboundBWUpperLimit;
    }

    @Override
    public void setOutboundBWUpperLimit(Integer outboundBWUpperLimit) {
        this.outboundBWUpperLimit = outboundBWUpperLimit;
    }

    @Override
    public Integer getOutboundBWLowerLimit() {
        return outboundBWLowerLimit;
    }

    @Override
    public void setOutboundBWLowerLimit(Integer outboundBWLowerLimit) {
        this.outboundBWLowerLimit = outboundBWLowerLimit;
    }

    @Override
    public Integer getInternalRTTCongestionThreshold() {
        return internalRTTCongestionThreshold;
    }

    @Override
    public void setInternalRTTCongestionThreshold(Integer internalRTTCongestionThreshold) {
        // No ordering against internalRTTClearanceThreshold is enforced when this is set.
        this.internalRTTCongestionThreshold = internalRTTCongestionThreshold;
    }

    @Override
    public Integer getInternalRTTClearanceThreshold() {
        return internalRTTClearanceThreshold;
    }

    @Override
    public void setInternalRTTClearanceThreshold(Integer internalRTTClearanceThreshold) {
        this.internalRTTClearanceThreshold = internalRTTClearanceThreshold;
    }

    @Override
    public Float getInboundPacketDropCongestionThresholds() {
        return inboundPacketDropCongestionThresholds;
    }

    @Override
    public void setInboundPacketDropCongestionThresholds(Float inboundPacketDropCongestionThresholds) {
        // Stored as given, with no check against the inbound clearance threshold.
        this.inboundPacketDropCongestionThresholds = inboundPacketDropCongestionThresholds;
    }

    @Override
    public Float getInboundPacketDropClearanceThresholds() {
        return inboundPacketDropClearanceThresholds;
    }

    @Override
    public void setInboundPacketDropClearanceThresholds(Float inboundPacketDropClearanceThresholds) {
        this.inboundPacketDropClearanceThresholds = inboundPacketDropClearanceThresholds;
    }

    @Override
    public Float getOutboundPacketDropCongestionThresholds() {
        return outboundPacketDropCongestionThresholds;
    }

    @Override
    public void setOutboundPacketDropCongestionThresholds(Float outboundPacketDropCongestionThresholds) {
        this.outboundPacketDropCongestionThresholds = outboundPacketDropCongestionThresholds;
    }

    @Override
    public Float getOutboundPacketDropClearanceThresholds() {
        return outboundPacketDropClearanceThresholds;
    }

    @Override
    public void setOutboundPacketDropClearanceThresholds(Float outboundPacketDropClearanceThresholds) {
        this.outboundPacketDropClearanceThresholds = outboundPacketDropClearanceThresholds;
    }

    @Override
    public Integer getLastInternalWindowRTT() {
        return lastInternalWindowRTT;
    }

    @Override
    public void setLastInternalWindowRTT(Integer lastInternalWindowRTT) {
        // Replaces the previous window's RTT; no history is kept.
        this.lastInternalWindowRTT = lastInternalWindowRTT;
    }

    @Override
    public Float getLastInboundWindowPacketDrop() {
        return lastInboundWindowPacketDrop;
    }

    @Override
    public void setLastInboundWindowPacketDrop(Float lastInboundWindowPacketDrop) {
        // Replaces the previous inbound window value, as the RTT setter does.
        this.lastInboundWindowPacketDrop = lastInboundWindowPacketDrop;
    }

    @Override
    public Float getLastOutboundWindowPacketDrop() {
        return lastOutboundWindowPacketDrop;
    }

    @Override
    public void setLastOutboundWindowPacketDrop(Float lastOutboundWindowPacketDrop) {
        this.lastOutboundWindowPacketDrop = lastOutboundWindowPacketDrop;
    }
}
