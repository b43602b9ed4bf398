/*
 * Holds the fields of a network-unit update: group id, traffic direction, inbound and outbound
 * maximum bandwidth, inbound congestion level, outbound congestion state and an update-parameters
 * byte. setData fills it from caller values and widens signed Integer bandwidths to Long. The
 * parser reads these fields through the getters when writing and fills them through the setters
 * when reading. clean resets most fields so a pooled instance can be reused. toString shows only
 * the base data and group id, while toDebugString adds every field.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.update.messages;

import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandHostData;

public abstract class NeNetworkUnitSetV30<T> extends NeCommandHostData<T> {

    /**
     * Set only by the stream reader; the writer builds its bitmask from trafficDirection and does
     * not read this field.
     */
    private byte updateParameters;
    private Long inboundMaxBW;
    private Long outboundMaxBW;
    private byte inboundCongestionLevel;
    private NetunitStatusTypes outboundCongestionState;

    private TrafficDirection trafficDirection;
    private Long groupId;

    public NeNetworkUnitSetV30() { }

    /**
     * groupId and updateParameters are not reset, so a reused instance keeps their old values
     * until setData or the reader overwrites them.
     */
    public void clean(){
        super.clean();
        this.inboundMaxBW = null;
        this.outboundMaxBW = null;
        this.inboundCongestionLevel = 0;
        // Reset to UNKNOWN rather than null because the writer calls getCode() on this value
        // directly.
        this.outboundCongestionState = NetunitStatusTypes.UNKNOWN;
        // UNKNOWN makes the writer's direction bitmask 0, and the writer logs that as an error.
        this.trafficDirection = TrafficDirection.UNKNOWN;
    }

    public void setData(int netunitId, long groupId,TrafficDirection trafficDirection, Integer inboundMaxBWInSigned, Integer outboundMaxBWInSigned,
                        byte inboundCongestionLevel, NetunitStatusTypes outBoundCongestionLevel){
        super.setCommonHostData(netunitId);
        // groupId arrives as a primitive long, so after setData it is never null and the writer's
        // default group is not used.
        this.groupId = groupId;
        this.trafficDirection = trafficDirection;
        // A null Integer stays null, and the writer sends it as 0. Otherwise the value is widened
        // with its sign, so -1 becomes -1L, not 4294967295.
        this.inboundMaxBW = inboundMaxBWInSigned == null ? null : new Long(inboundMaxBWInSigned);
        this.outboundMaxBW = outboundMaxBWInSigned == null ? null : new Long(outboundMaxBWInSigned);
        this.inboundCongestionLevel = inboundCongestionLevel;
        this.outboundCongestionState = outBoundCongestionLevel;
    }

    @Override
    public void setPrivatesReferenceCount(int referenceCount) { }

    @Override
    public void returnPrivateObjToPool() { }

    public byte getUpdateParameters() {
        return updateParameters;
    }

    public void setUpdateParameters(byte updateParameters) {
        this.updateParameters = updateParameters;
    }

    public Long getInboundMaxBW() {
        return inboundMaxBW;
    }

    public void setInboundMaxBW(Long inboundMaxBW) {
        this.inboundMaxBW = inboundMaxBW;
    }

    public Long getOutboundMaxBW() {
        return outboundMaxBW;
    }

    public void setOutboundMaxBW(Long outboundMaxBW) {
        this.outboundMaxBW = outboundMaxBW;
    }

    public byte getInboundCongestionLevel() {
        return inboundCongestionLevel;
    }

    public void setInboundCongestionLevel(byte inboundCongestionLevel) {
        this.inboundCongestionLevel = inboundCongestionLevel;
    }

    public NetunitStatusTypes getOutboundCongestionState() {
        return outboundCongestionState;
    }

    public void setOutboundCongestionState(NetunitStatusTypes outboundCongestionState) {
        this.outboundCongestionState = outboundCongestionState;
    }

    public TrafficDirection getTrafficDirection() {
        return trafficDirection;
    }

    public void setTrafficDirection(TrafficDirection trafficDirection) {
        this.trafficDirection = trafficDirection;
    }

    public String toString(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(super.toString())
                .append("<groupId: ").append(groupId).append(">");

        return stringBuilder.toString();
    }

    public String toDebugString(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(super.toString())
                .append("<groupId: ").append(groupId).append(">")
                .append("<trafficDirection: ").append(trafficDirection).append(">")
                .append("<updateParameters: ").append(updateParameters).append(">")
                .append("<inboundMaxBW: ").append(inboundMaxBW).append(">")
                .append("<outboundMaxBW: ").append(outboundMaxBW).append(">")
                .append("<inboundCongestionState: ").append(inboundCongestionLevel).append(">")
                .append("<outboundCongestionState: ").append(outboundCongestionState).append(">");

        return stringBuilder.toString();
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
