/*
 * Carries the configuration of one network unit: maximum bandwidth and upper and lower bandwidth
 * limits in each direction, three groups of thresholds (baseline, congestion and clearance),
 * frequency, cell PRB capacity, two congestion model ids and group membership. The unit's id and
 * name live in the parent class and are set through its setters. The constructor fills every field
 * here except the group id and name. toString renders this class's own fields as a chain of
 * "<name: value>" pairs for logging.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.utils.logging.LogUtils;

public class NetunitConfigData extends CdcNetunit {
	/**
	 * Bandwidth values are boxed Integers with no range check, so any of them may be null, and a
	 * caller that unboxes one must test for null first.
	 */
	private Integer inboundMaxBW;
	private Integer outboundMaxBW;
	private Integer inboundBWUpperLimit;
	private Integer inboundBWLowerLimit;
	private Integer outboundBWUpperLimit;
	private Integer outboundBWLowerLimit;
	
	/**
	 * Baselines exist only for round-trip time and the two packet-drop directions; there is no
	 * utilization baseline field, which is why toString prints a fixed placeholder for it.
	 */
	private CdcRTTThresholdValue internalRttBaseline;
	private CdcPacketDropThresholdValue inboundPacketDropBaseline;
	private CdcPacketDropThresholdValue outboundPacketDropBaseline;
	
	/**
	 * Congestion thresholds cover the same three measures plus utilization. toString calls
	 * toString on each of them explicitly, so all four must be non-null for the full text to be
	 * produced.
	 */
	private CdcRTTThresholdValue internalRttCongestionThreshold;
	private CdcPacketDropThresholdValue inboundPacketDropCongestionThreshold;
	private CdcPacketDropThresholdValue outboundPacketDropCongestionThreshold;
	private CDCConfigUtilizationThresholdValue utilizationCongestionThreshold;
	
	/**
	 * Clearance thresholds mirror the congestion group, four values with the same non-null need in
	 * toString.
	 */
	private CdcRTTThresholdValue internalRttClearanceThreshold;
	private CdcPacketDropThresholdValue inboundPacketDropClearanceThreshold;
	private CdcPacketDropThresholdValue outboundPacketDropClearanceThreshold;
	private CDCConfigUtilizationThresholdValue utilizationClearanceThreshold;

	/**
	 * Frequency is kept as a string and PRB capacity as a boxed Integer; both are stored and
	 * printed without parsing or checks.
	 */
	private String netUnitFrequency;
	private Integer cellPRBCapacity;

	/**
	 * The inbound and outbound congestion model ids are plain strings that this class only stores
	 * and prints.
	 */
	private String modelCongestionInID;
	private String modelCongestionOutID;
	
	/**
	 * These two are not constructor arguments, so they are null after construction until their
	 * setters are called.
	 */
	private Long networkUnitGroupId;
	private String networkUnitGroupName;
	
	/**
	 * Every argument is stored by reference, with no copying or validation, and nulls are
	 * accepted. The parent is built first with its no-argument constructor; then id and name are
	 * set through the parent's setters.
	 */
	public NetunitConfigData(Integer netUnitId, String netUnitName,
			Integer inboundMaxBW, Integer outboundMaxBW,
			Integer inboundBWUpperLimit, Integer inboundBWLowerLimit,
			Integer outboundBWUpperLimit, Integer outboundBWLowerLimit,
			CdcRTTThresholdValue internalRttBaseline, CdcPacketDropThresholdValue inboundPacketDropBaseline, CdcPacketDropThresholdValue outboundPacketDropBaseline,
			CdcRTTThresholdValue internalRttCongestionThreshold, CdcPacketDropThresholdValue inboundPacketDropCongestionThreshold, 
			CdcPacketDropThresholdValue outboundPacketDropCongestionThreshold, CDCConfigUtilizationThresholdValue utilizationCongestionThreshold,
			CdcRTTThresholdValue internalRttClearanceThreshold, CdcPacketDropThresholdValue inboundPacketDropClearanceThreshold, 
			CdcPacketDropThresholdValue outboundPacketDropClearanceThreshold, CDCConfigUtilizationThresholdValue utilizationClearanceThreshold, 
			String netUnitFrequency, Integer cellPRBCapacity, String modelCongestionInID, String modelCongestionOutID) {
		super();
		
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
		// The utilization thresholds go through their setters, which assign directly, so the
		// effect equals a plain field assignment.
		this.setUtilizationCongestionThreshold(utilizationCongestionThreshold);
		
		this.internalRttClearanceThreshold = internalRttClearanceThreshold;
		this.inboundPacketDropClearanceThreshold = inboundPacketDropClearanceThreshold;
		this.outboundPacketDropClearanceThreshold = outboundPacketDropClearanceThreshold;
		this.setUtilizationClearanceThreshold(utilizationClearanceThreshold);
		
		
		this.netUnitFrequency = netUnitFrequency;
		this.cellPRBCapacity = cellPRBCapacity;

		this.modelCongestionInID = modelCongestionInID;
		this.modelCongestionOutID = modelCongestionOutID;
		
	}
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
	public CdcRTTThresholdValue getInternalRttBaseline() {
		return internalRttBaseline;
	}
	/**
	 * Like every setter in this class, this stores the reference as given, unlike the
	 * DetectionThresholds setters, which rebuild each threshold, so the instance stays shared with
	 * the caller.
	 */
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
	public void setOutboundPacketDropBaseline(
			CdcPacketDropThresholdValue outboundPacketDropBaseline) {
		this.outboundPacketDropBaseline = outboundPacketDropBaseline;
	}

	
	public CdcRTTThresholdValue getInternalRttCongestionThreshold() {
		return internalRttCongestionThreshold;
	}
	public void setInternalRttCongestionThreshold(
			CdcRTTThresholdValue internalRttCongestionThreshold) {
		this.internalRttCongestionThreshold = internalRttCongestionThreshold;
	}
	public CdcPacketDropThresholdValue getInboundPacketDropCongestionThreshold() {
		return inboundPacketDropCongestionThreshold;
	}
	public void setInboundPacketDropCongestionThreshold(
			CdcPacketDropThresholdValue inboundPacketDropCongestionThreshold) {
		this.inboundPacketDropCongestionThreshold = inboundPacketDropCongestionThreshold;
	}
	public CdcPacketDropThresholdValue getOutboundPacketDropCongestionThreshold() {
		return outboundPacketDropCongestionThreshold;
	}
	public void setOutboundPacketDropCongestionThreshold(
			CdcPacketDropThresholdValue outboundPacketDropCongestionThreshold) {
		this.outboundPacketDropCongestionThreshold = outboundPacketDropCongestionThreshold;
	}
	public CdcRTTThresholdValue getInternalRttClearanceThreshold() {
		return internalRttClearanceThreshold;
	}
	public void setInternalRttClearanceThreshold(
			CdcRTTThresholdValue internalRttClearanceThreshold) {
		this.internalRttClearanceThreshold = internalRttClearanceThreshold;
	}
	public CdcPacketDropThresholdValue getInboundPacketDropClearanceThreshold() {
		return inboundPacketDropClearanceThreshold;
	}
	public void setInboundPacketDropClearanceThreshold(
			CdcPacketDropThresholdValue inboundPacketDropClearanceThreshold) {
		this.inboundPacketDropClearanceThreshold = inboundPacketDropClearanceThreshold;
	}
	public CdcPacketDropThresholdValue getOutboundPacketDropClearanceThreshold() {
		return outboundPacketDropClearanceThreshold;
	}
	public void setOutboundPacketDropClearanceThreshold(
			CdcPacketDropThresholdValue outboundPacketDropClearanceThreshold) {
		this.outboundPacketDropClearanceThreshold = outboundPacketDropClearanceThreshold;
	}
	public String getNetUnitFrequency() {
		return netUnitFrequency;
	}
	public void setNetUnitFrequency(String netUnitFrequency) {
		this.netUnitFrequency = netUnitFrequency;
	}
	public Integer getCellPRBCapacity() {
		return cellPRBCapacity;
	}
	public void setCellPRBCapacity(Integer cellPRBCapacity) {
		this.cellPRBCapacity = cellPRBCapacity;
	}
	public CDCConfigUtilizationThresholdValue getUtilizationCongestionThreshold() {
		return utilizationCongestionThreshold;
	}
	/**
	 * A null is accepted here, but it makes toString stop at this field.
	 */
	public void setUtilizationCongestionThreshold(
			CDCConfigUtilizationThresholdValue utilizationCongestionThreshold) {
		this.utilizationCongestionThreshold = utilizationCongestionThreshold;
	}
	public CDCConfigUtilizationThresholdValue getUtilizationClearanceThreshold() {
		return utilizationClearanceThreshold;
	}
	public void setUtilizationClearanceThreshold(
			CDCConfigUtilizationThresholdValue utilizationClearanceThreshold) {
		this.utilizationClearanceThreshold = utilizationClearanceThreshold;
	}
	public String getModelCongestionInID() {
		return modelCongestionInID;
	}
	public void setModelCongestionInID(String modelCongestionInID) {
		this.modelCongestionInID = modelCongestionInID;
	}
	public String getModelCongestionOutID() {
		return modelCongestionOutID;
	}
	public void setModelCongestionOutID(String modelCongestionOutID) {
		this.modelCongestionOutID = modelCongestionOutID;
	}
	public Long getNetworkUnitGroupId() {
		return networkUnitGroupId;
	}
	public void setNetworkUnitGroupId(Long networkUnitGroupId) {
		this.networkUnitGroupId = networkUnitGroupId;
	}
	public String getNetworkUnitGroupName() {
		return networkUnitGroupName;
	}
	public void setNetworkUnitGroupName(String networkUnitGroupName) {
		this.networkUnitGroupName = networkUnitGroupName;
	}
	@Override
	public String toString() {
		
		// One builder collects the whole text, so anything appended before a failure is still
		// there when the method returns.
		StringBuilder stringBuilder = new StringBuilder();
		// The try stops a NullPointerException from a missing congestion or clearance threshold
		// from escaping toString.
		try {
			// Fields appended as objects print "null" when null; the four congestion and four
			// clearance thresholds use an explicit toString call instead. Example: when
			// inboundPacketDropCongestionThreshold is null, the label
			// "<inboundPacketDropCongestionThreshold: " is appended before the call throws, so the
			// text ends right after that label. The group id is tested for null before appending.
			stringBuilder.append("<inboundMaxBW: ").append(inboundMaxBW).append(">")
			.append("<outboundMaxBW: ").append(outboundMaxBW).append(">")
			.append("<inboundBWUpperLimit: ").append(inboundBWUpperLimit).append(">")
			.append("<inboundBWLowerLimit: ").append(inboundBWLowerLimit).append(">")
			.append("<outboundBWUpperLimit: ").append(outboundBWUpperLimit).append(">")
			.append("<outboundBWLowerLimit: ").append(outboundBWLowerLimit).append(">")
			

			.append("<internalRttBaseline: ").append(internalRttBaseline).append(">")
			.append("<inboundPacketDropBaseline: ").append(inboundPacketDropBaseline).append(">")
			.append("<outboundPacketDropBaseline: ").append(outboundPacketDropBaseline).append(">")
			.append("<utilizationBaseline:").append("not used").append(">")

			.append("<internalRttCongestionThreshold: ").append(internalRttCongestionThreshold.toString()).append(">")
			.append("<inboundPacketDropCongestionThreshold: ").append(inboundPacketDropCongestionThreshold.toString()).append(">")
			.append("<outboundPacketDropCongestionThreshold: ").append(outboundPacketDropCongestionThreshold.toString()).append(">")
			.append("<utilizationCongestionThreshold:").append(utilizationCongestionThreshold.toString()).append(">")

			.append("<internalRttClearanceThreshold: ").append(internalRttClearanceThreshold.toString()).append(">")
			.append("<inboundPacketDropClearanceThreshold: ").append(inboundPacketDropClearanceThreshold.toString()).append(">")
			.append("<outboundPacketDropClearanceThreshold: ").append(outboundPacketDropClearanceThreshold.toString()).append(">")
			.append("<utilizationClearanceThreshold:").append(utilizationClearanceThreshold.toString()).append(">")
			
			.append("<netUnitFrequency: ").append(netUnitFrequency).append(">")
			.append("<cellPRBCapacity: ").append(cellPRBCapacity).append(">")

			.append("<modelCongestionInID: ").append(modelCongestionInID).append(">")
			.append("<modelCongestionOutID: ").append(modelCongestionOutID).append(">")
			
			.append("<networkUnitGroupId: ").append(networkUnitGroupId == null ?  "null" : networkUnitGroupId).append(">")
			.append("<networkUnitGroupName: ").append(networkUnitGroupName).append(">")
			
			;
		} catch (Exception ex)
		{
			// The exception is logged with a fixed message, using the NetworkUnitData class as the
			// logging source.
			LogUtils.error(NetworkUnitData.class,"Failed to format to string: ", ex);
		}
		// The text is complete on success and cut at the failing field otherwise; the parent's id
		// and name are never included.
		return stringBuilder.toString();
	}		
	
}
