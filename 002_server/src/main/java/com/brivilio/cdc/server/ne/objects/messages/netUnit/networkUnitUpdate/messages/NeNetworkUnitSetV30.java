/*
 * Payload for updating a network unit: group, traffic direction, the inbound and outbound maximum
 * bandwidth, and the inbound and outbound congestion states, plus an update-parameters byte.
 * setData fills everything except that byte from one call, and clean resets the fields it manages
 * for reuse. Bandwidths are nullable Longs, while the congestion states and direction fall back to
 * UNKNOWN after clean. toString prints only the group, and toDebugString prints every field.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.messages;

import com.brivilio.cdc.common.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.common.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandHostData;

public abstract class NeNetworkUnitSetV30<T> extends NeCommandHostData<T> {
	
	private String networkUnitGroup;
	/**
	 * Changed only through setUpdateParameters; neither clean nor setData touches it, so a reused
	 * object keeps its last value.
	 */
	private byte updateParameters;
	/**
	 * Null when setData received null or after clean, so readers must check for null before
	 * unboxing.
	 */
	private Long inboundMaxBW;
	private Long outboundMaxBW;
	private NetunitStatusTypes inboundCongestionState;
	private NetunitStatusTypes outboundCongestionState;
	private TrafficDirection trafficDirection;
    
    @Override
	public void clean() {
    	super.clean();
        networkUnitGroup = null;	
        inboundMaxBW = null;
    	outboundMaxBW = null;
    	// Enums reset to UNKNOWN rather than null, unlike the bandwidth fields.
    	inboundCongestionState = NetunitStatusTypes.UNKNOWN;
    	outboundCongestionState = NetunitStatusTypes.UNKNOWN;
    	trafficDirection = TrafficDirection.UNKNOWN;
	}

    /**
     * Bandwidths arrive as Integer and are stored widened to Long. For example, 1000 becomes 1000L
     * and -5 stays -5L, while null stays null. The enum arguments are stored as given, so passing
     * null leaves them null rather than UNKNOWN.
     */
    public void setData(int networkUnitId, String networkUnitGroup, TrafficDirection trafficDirection , Integer inboundMaxBW, Integer outboundMaxBW, NetunitStatusTypes inboundCongestionState, NetunitStatusTypes outboundCongestionState) {
    	super.setCommonHostData(networkUnitId);
    	this.networkUnitGroup = networkUnitGroup;
    	this.trafficDirection = trafficDirection;
    	if(inboundMaxBW == null) {
    		this.inboundMaxBW = null;
    	}else {
    		// intValue unboxes first, and the int is then widened to long without a change in
    		// value.
    		this.inboundMaxBW =  new Long(inboundMaxBW.intValue());
    	}

    	if(outboundMaxBW == null) {
    		this.outboundMaxBW = null;
    	}else {
    		this.outboundMaxBW =  new Long(outboundMaxBW.intValue());
    	}
    	
    	this.inboundCongestionState = inboundCongestionState;
    	this.outboundCongestionState = outboundCongestionState;
	}
    
	/**
	 * Nothing to forward: the fields hold only a String, Longs, enums and a byte.
	 */
	@Override
	public void setPrivatesReferenceCount(int referenceCount) {
	}

	@Override
	public void returnPrivateObjToPool() {
	}

	public String getNetworkUnitGroup() {
		return networkUnitGroup;
	}

	public void setNetworkUnitGroup(String networkUnitGroup) {
		this.networkUnitGroup = networkUnitGroup;
	}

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

	public NetunitStatusTypes getInboundCongestionState() {
		return inboundCongestionState;
	}

	public void setInboundCongestionState(NetunitStatusTypes inboundCongestionState) {
		this.inboundCongestionState = inboundCongestionState;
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

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
        // Only the group is added to the base text; use toDebugString to see the other fields.
        strBuilder.append(super.toString()).append("<networkUnitGroup: ").append(networkUnitGroup).append(">");
        return strBuilder.toString();
	}

	@Override
    public String toDebugString() {
		StringBuilder strBuilder = new StringBuilder();
        // Appends every field, including updateParameters, each inside angle brackets after the
        // base text.
        strBuilder.append(super.toString()).append("<networkUnitGroup: ").append(networkUnitGroup).append(">").append("<trafficDirection: ").append(trafficDirection).append(">").append("<updateParameters: ").append(updateParameters).append(">")
     		   .append("<inboundMaxBW: ").append(inboundMaxBW).append(">").append("<outboundMaxBW: ").append(outboundMaxBW).append(">").append("<inboundCongestionState: ").append(inboundCongestionState).append(">")
    		   .append("<outboundCongestionState: ").append(outboundCongestionState).append(">");
        return strBuilder.toString();
    }
    
}
