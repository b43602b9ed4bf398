/*
 * Holds one network unit's statistics record together with its utilization thresholds, its inbound
 * and outbound congestion states and classifier confidence values. The constructor copies each
 * statistics value out of a NetunitStatisticsData, so the record keeps those values even if the
 * source object changes later. Thresholds, states, predictions and the failure flag can be
 * replaced through setters after construction. Rule names are added one at a time with insertRule
 * and checked with isInList.
 */
package com.brivilio.cdc.server.data.objects;

import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.object.CDCConfigUtilizationThresholdValue;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;
import com.brivilio.cdc.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is package-private, so only code in this package can build instances; everything
 * else reads them and updates the settable parts.
 */
public class DroolsData {

	/**
	 * The CLEARED defaults are always overwritten by the constructor, so a null state argument
	 * leaves the field null rather than CLEARED.
	 */
	private NetunitStatusTypes droolsInboundCongestionState = NetunitStatusTypes.CLEARED;
	private NetunitStatusTypes droolsOutboundCongestionState = NetunitStatusTypes.CLEARED;
	private CDCConfigUtilizationThresholdValue cdcConfigUtilizationClearanceThresholdValue;
	private CDCConfigUtilizationThresholdValue cdcConfigUtilizationCongestionThresholdValue;
	/**
	 * Both predictions stay null until a setter is called, and toString prints them as "null"
	 * until then.
	 */
	private Float classifierCongestionConfidencePrediction = null;
	private Float classifierClearanceConfidencePrediction = null;

	// netunit statistics data
	private Integer networkUnitId;
	private String recordStartTime;
	private String recordEndTime;
	private String lineTemplateName;
	private Integer inboundBW;
	private Integer outboundBW;
	private Integer inboundWindowBW;
	private Integer outboundWindowBW;
	private Integer newConnections;
	private Float inboundPacketDrop;
	private Float outboundPacketDrop;
	private Float inboundWindowPacketDrop;
	private Float outboundWindowPacketDrop;
	private Integer internalRTT;
	private Integer internalWindowRTT;
	private Integer externalRTT;
	private Integer externalWindowRTT;
	private Integer internalRTTBaseline;
	private Float inboundPacketDropBaseline;
	private Float outboundPacketDropBaseline;
	private Integer minInboundBW;
	private Integer maxInboundBW;
	private Integer minOutboundBW;
	private Integer maxOutboundBW;
	/**
	 * Primitive int, unlike the other counters, so a missing source value reads as 0 and cannot be
	 * told apart from a real zero.
	 */
	private int volumeOut;

	// rules recorded for this device
	private List<String> rulesForDevice = new ArrayList<String>();

	/**
	 * Boxed, so although it starts false, setNetUnitFailure(null) makes the getter return null.
	 */
	private Boolean netUnitFailure = false;

	/**
	 * The statistics argument must be non-null, or the first getter call throws
	 * NullPointerException. Either threshold argument may be null, which the two threshold-value
	 * getters below handle.
	 */
	DroolsData(NetunitStatisticsData netunitStatisticsData, CDCConfigUtilizationThresholdValue cdcConfigUtilizationClearnceThreodholdValue, 
			CDCConfigUtilizationThresholdValue cdcConfigUtilizationCongestionThreodholdValue, NetunitStatusTypes netunitInboundCongestionState, NetunitStatusTypes netunitOutboundCongestionState){
		// The statistics fields are copied one by one. A value added to NetunitStatisticsData is
		// not carried over unless a line is added here, plus a field and getter.
		this.networkUnitId = netunitStatisticsData.getNetunitId();
		this.recordStartTime = netunitStatisticsData.getRecordStartTime();
		this.recordEndTime = netunitStatisticsData.getRecordEndTime();
		this.lineTemplateName = netunitStatisticsData.getLineTemplateName();
		this.inboundBW = netunitStatisticsData.getInboundBW();
		this.outboundBW = netunitStatisticsData.getOutboundBW();
		this.inboundWindowBW = netunitStatisticsData.getInboundWindowBW();
		this.outboundWindowBW = netunitStatisticsData.getOutboundWindowBW();
		this.newConnections = netunitStatisticsData.getNewConnections();
		this.inboundPacketDrop = netunitStatisticsData.getInboundPacketDrop();
		this.outboundPacketDrop = netunitStatisticsData.getOutboundPacketDrop();
		this.inboundWindowPacketDrop = netunitStatisticsData.getInboundWindowPacketDrop();
		this.outboundWindowPacketDrop = netunitStatisticsData.getOutboundWindowPacketDrop();
		this.internalRTT = netunitStatisticsData.getInternalRTT();
		this.internalWindowRTT = netunitStatisticsData.getInternalWindowRTT();
		this.externalRTT = netunitStatisticsData.getExternalRTT();
		this.externalWindowRTT = netunitStatisticsData.getExternalWindowRTT();
		this.internalRTTBaseline = netunitStatisticsData.getInternalRTTBaseline();
		this.inboundPacketDropBaseline = netunitStatisticsData.getInboundPacketDropBaseline();
		this.outboundPacketDropBaseline = netunitStatisticsData.getOutboundPacketDropBaseline();
		this.minInboundBW = netunitStatisticsData.getMinInboundBW();
		this.maxInboundBW = netunitStatisticsData.getMaxInboundBW();
		this.minOutboundBW = netunitStatisticsData.getMinOutboundBW();
		this.maxOutboundBW = netunitStatisticsData.getMaxOutboundBW();
		// A null volume becomes 0; otherwise intValue() narrows the boxed value to int. For
		// example, null gives 0 and 1500 gives 1500.
		this.volumeOut = (netunitStatisticsData.getVolumeOut() == null) ? 0 : netunitStatisticsData.getVolumeOut().intValue();

		// set additional data
		this.cdcConfigUtilizationClearanceThresholdValue = cdcConfigUtilizationClearnceThreodholdValue;
		this.cdcConfigUtilizationCongestionThresholdValue = cdcConfigUtilizationCongestionThreodholdValue;
		this.droolsInboundCongestionState = netunitInboundCongestionState;
		this.droolsOutboundCongestionState = netunitOutboundCongestionState;
	}

	public Integer getNetunitId() {
		return networkUnitId;
	}

	public String getRecordStartTime() {
		return recordStartTime;
	}

	public String getRecordEndTime() {
		return recordEndTime;
	}

	public String getLineTemplateName() {
		return lineTemplateName;
	}

	public Integer getInboundBW() {
		return inboundBW;
	}

	public Integer getOutboundBW() {
		return outboundBW;
	}

	public Integer getInboundWindowBW() {
		return inboundWindowBW;
	}

	public Integer getOutboundWindowBW() {
		return outboundWindowBW;
	}

	public Integer getNewConnections() {
		return newConnections;
	}

	public Float getInboundPacketDrop() {
		return inboundPacketDrop;
	}

	public Float getOutboundPacketDrop() {
		return outboundPacketDrop;
	}

	public Float getInboundWindowPacketDrop() {
		return inboundWindowPacketDrop;
	}

	public Float getOutboundWindowPacketDrop() {
		return outboundWindowPacketDrop;
	}

	public Integer getInternalRTT() {
		return internalRTT;
	}

	public Integer getInternalWindowRTT() {
		return internalWindowRTT;
	}

	public Integer getExternalRTT() {
		return externalRTT;
	}

	public Integer getExternalWindowRTT() {
		return externalWindowRTT;
	}

	public Integer getInternalRTTBaseline() {
		return internalRTTBaseline;
	}

	public Float getInboundPacketDropBaseline() {
		return inboundPacketDropBaseline;
	}

	public Float getOutboundPacketDropBaseline() {
		return outboundPacketDropBaseline;
	}

	public Integer getMinInboundBW() {
		return minInboundBW;
	}

	public Integer getMaxInboundBW() {
		return maxInboundBW;
	}

	public Integer getMinOutboundBW() {
		return minOutboundBW;
	}

	public Integer getMaxOutboundBW() {
		return maxOutboundBW;
	}

	/**
	 * Appends the rule in call order; null is accepted and stored like any other entry.
	 */
	public void insertRule(String rule) {
		this.rulesForDevice.add(rule);
	}

	/**
	 * Returns the live list, not a copy, so a caller that adds or removes entries changes this
	 * object's recorded rules.
	 */
	public List<String> getRulesForDevice() {
		return rulesForDevice;
	}

	/**
	 * Uses List.contains, so the match is an exact equals() comparison scanned in order, with no
	 * trimming or case folding.
	 */
	public Boolean isInList(String Rule) {
		return this.rulesForDevice.contains(Rule);
	}

	public CDCConfigUtilizationThresholdValue getCdcConfigUtilizationClearanceThreodholdValue() {
		return cdcConfigUtilizationClearanceThresholdValue;
	}

	public void setCdcConfigUtilizationClearanceThreodholdValue(
			CDCConfigUtilizationThresholdValue cdcConfigUtilizationClearanceThreodholdValue) {
		this.cdcConfigUtilizationClearanceThresholdValue = cdcConfigUtilizationClearanceThreodholdValue;
	}

	public CDCConfigUtilizationThresholdValue getCdcConfigUtilizationCongestionThreodholdValue() {
		return cdcConfigUtilizationCongestionThresholdValue;
	}

	/**
	 * Returns null instead of a default when no congestion threshold object was supplied, so a
	 * caller that unboxes the result to int must check for null first.
	 */
	public Integer getUtilizationCongestionTresholdValue(){
		return (cdcConfigUtilizationCongestionThresholdValue == null)? null : cdcConfigUtilizationCongestionThresholdValue.getThresholdValue();
	}
	
	/**
	 * Same null rule as the congestion variant: no clearance threshold object gives null, not
	 * zero.
	 */
	public Integer getUtilizationClearanceThreodholdValue(){
		return (cdcConfigUtilizationClearanceThresholdValue == null)? null : cdcConfigUtilizationClearanceThresholdValue.getThresholdValue();
	}
	
	/**
	 * Replacing the threshold object changes what getUtilizationCongestionTresholdValue returns on
	 * its next call, because that getter reads the object each time.
	 */
	public void setCdcConfigUtilizationCongestionThreodholdValue(
			CDCConfigUtilizationThresholdValue cdcConfigUtilizationCongestionThreodholdValue) {
		this.cdcConfigUtilizationCongestionThresholdValue = cdcConfigUtilizationCongestionThreodholdValue;
	}

	public NetunitStatusTypes getDroolsInboundCongestionState() {
		return droolsInboundCongestionState;
	}

	/**
	 * Overrides the state given at construction and may set it to null; the same holds for the
	 * outbound setter.
	 */
	public void setDroolsInboundCongestionState(NetunitStatusTypes droolsInboundCongestionState) {
		this.droolsInboundCongestionState = droolsInboundCongestionState;
	}

	public NetunitStatusTypes getDroolsOutboundCongestionState() {
		return droolsOutboundCongestionState;
	}

	public void setDroolsOutboundCongestionState(
			NetunitStatusTypes droolsOutboundCongestionState) {
		this.droolsOutboundCongestionState = droolsOutboundCongestionState;
	}

	public Float getClassifierCongestionConfidencePrediction() {
		return classifierCongestionConfidencePrediction;
	}

	public void setClassifierCongestionConfidencePrediction(
			Float classifierCongestionConfidencePrediction) {
		this.classifierCongestionConfidencePrediction = classifierCongestionConfidencePrediction;
	}

	public Float getClassifierClearanceConfidencePrediction() {
		return classifierClearanceConfidencePrediction;
	}

	public void setClassifierClearanceConfidencePrediction(
			Float classifierClearanceConfidencePrediction) {
		this.classifierClearanceConfidencePrediction = classifierClearanceConfidencePrediction;
	}
	
	/**
	 * Never null, because the constructor maps a missing volume to 0.
	 */
	public int getVolumeOut() {
		return volumeOut;
	}

	public Boolean getNetUnitFailure() {
		return netUnitFailure;
	}
	
	public void setNetUnitFailure(Boolean netUnitFailure) {
		this.netUnitFailure = netUnitFailure;
	}

	@Override
	public String toString() {
		// Prints only the states, thresholds, predictions and the unit id, passed through
		// Util.intToLong. The traffic statistics, the rule list and the failure flag do not appear
		// in the output.
		return "DroolsData [droolsInboundCongestionState="
				+ droolsInboundCongestionState
				+ ", droolsOutboundCongestionState="
				+ droolsOutboundCongestionState
				+ ", cdcConfigUtilizationClearanceThresholdValue="
				+ cdcConfigUtilizationClearanceThresholdValue
				+ ", cdcConfigUtilizationCongestionThresholdValue="
				+ cdcConfigUtilizationCongestionThresholdValue
				+ ", classifierCongestionConfidencePrediction="
				+ classifierCongestionConfidencePrediction
				+ ", classifierClearanceConfidencePrediction="
				+ classifierClearanceConfidencePrediction
				+ ", networkUnitId="
				+ Util.intToLong(networkUnitId)
				+ "]";
	}


}
