/*
 * Holds a snapshot of one network unit's reported state on top of what CdcNetunit carries. It
 * records a status and last-update stamp for each direction, along with baselines, bandwidth caps
 * and limits, congestion and clearance thresholds, the latest window measurements and a working
 * mode per direction. Every field is a boxed type or an object, so null means the value was never
 * set. No setter checks ranges or the relation between paired values such as upper and lower
 * limits. Beyond plain access, the only behaviour is toString, which extends the parent's text
 * with each field in a fixed order.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.enums.BandwidthEnforcementType;
import com.brivilio.cdc.configuration.enums.InboundOutboundWorkingMode;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;

public class CdcNetunitStatusReport extends CdcNetunit {

	/**
	 * Not validated in any way; a null group name shows as the text null in toString.
	 */
	private String networkUnitGroupName;
	/**
	 * Inbound and outbound each keep their own status and last-update stamp. Setting a direction's
	 * status does not touch its stamp, so callers must set both to keep them in step.
	 */
	private NetunitStatusTypes inboundStatus;
	/**
	 * The stamp is a Long with no unit fixed here; it is stored and printed exactly as given.
	 */
	private Long inboundStatusLastUpdate;
	private NetunitStatusTypes outboundStatus;
	private Long outboundStatusLastUpdate;
	/**
	 * RTT values are kept as Integer while packet drop values use Float, matching the Integer and
	 * Float value types of CdcRTTThresholdValue and CdcPacketDropThresholdValue.
	 */
	private Integer internalRTTBaseline;
	private Float inboundPacketDropBaseline;
	private Float outboundPacketDropBaseline;
	/**
	 * Each cap is paired with an enforcement type, and nothing in this class interprets how the
	 * type changes the meaning of the cap.
	 */
	private Integer inboundMaxBW;
	private BandwidthEnforcementType inboundMaxBWType;
	/**
	 * Upper and lower limits have independent setters, and no check keeps lower at or below upper.
	 * A report with upper 50 and lower 80 is stored and printed unchanged.
	 */
	private Integer inboundBWUpperLimit;
	private Integer inboundBWLowerLimit;
	private Integer outboundMaxBW;
	private BandwidthEnforcementType outboundMaxBWType;
	private Integer outboundBWUpperLimit;
	private Integer outboundBWLowerLimit;
	/**
	 * Congestion and clearance thresholds come in pairs per metric; like the bandwidth limits,
	 * they are stored without any ordering check between the two.
	 */
	private Integer internalRTTCongestionThreshold;
	private Integer internalRTTClearanceThreshold;
	/**
	 * Despite the plural names, each packet drop threshold field holds a single Float.
	 */
	private Float inboundPacketDropCongestionThresholds;
	private Float inboundPacketDropClearanceThresholds;
	private Float outboundPacketDropCongestionThresholds;
	private Float outboundPacketDropClearanceThresholds;
	/**
	 * The most recent window measurements use the same types as the matching baselines, so each
	 * measurement can be compared with its baseline without conversion.
	 */
	private Integer lastInternalWindowRTT;
	private Float lastInboundWindowPacketDrop;
	private Float lastOutboundWindowPacketDrop;
	private InboundOutboundWorkingMode inboundWorkingMode;
	private InboundOutboundWorkingMode outboundWorkingMode;

	public NetunitStatusTypes getInboundStatus() {
		return inboundStatus;
	}

	public void setInboundStatus(NetunitStatusTypes inboundStatus) {
		this.inboundStatus = inboundStatus;
	}

	public Long getInboundStatusLastUpdate() {
		return inboundStatusLastUpdate;
	}

	public void setInboundStatusLastUpdate(Long inboundStatusLastUpdate) {
		this.inboundStatusLastUpdate = inboundStatusLastUpdate;
	}

	public NetunitStatusTypes getOutboundStatus() {
		return outboundStatus;
	}

	public void setOutboundStatus(NetunitStatusTypes outboundStatus) {
		this.outboundStatus = outboundStatus;
	}

	public Long getOutboundStatusLastUpdate() {
		return outboundStatusLastUpdate;
	}

	public void setOutboundStatusLastUpdate(Long outboundStatusLastUpdate) {
		this.outboundStatusLastUpdate = outboundStatusLastUpdate;
	}

	public Integer getInternalRTTBaseline() {
		return internalRTTBaseline;
	}

	public void setInternalRTTBaseline(Integer internalRTTBaseline) {
		this.internalRTTBaseline = internalRTTBaseline;
	}

	public Float getInboundPacketDropBaseline() {
		return inboundPacketDropBaseline;
	}

	public void setInboundPacketDropBaseline(Float inboundPacketDropBaseline) {
		this.inboundPacketDropBaseline = inboundPacketDropBaseline;
	}

	public Float getOutboundPacketDropBaseline() {
		return outboundPacketDropBaseline;
	}

	public void setOutboundPacketDropBaseline(Float outboundPacketDropBaseline) {
		this.outboundPacketDropBaseline = outboundPacketDropBaseline;
	}

	public Integer getInboundMaxBW() {
		return inboundMaxBW;
	}

	public void setInboundMaxBW(Integer inboundMaxBW) {
		this.inboundMaxBW = inboundMaxBW;
	}

	public BandwidthEnforcementType getInboundMaxBWType() {
		return inboundMaxBWType;
	}

	public void setInboundMaxBWType(BandwidthEnforcementType inboundMaxBWType) {
		this.inboundMaxBWType = inboundMaxBWType;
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

	public Integer getOutboundMaxBW() {
		return outboundMaxBW;
	}

	public void setOutboundMaxBW(Integer outboundMaxBW) {
		this.outboundMaxBW = outboundMaxBW;
	}

	public BandwidthEnforcementType getOutboundMaxBWType() {
		return outboundMaxBWType;
	}

	public void setOutboundMaxBWType(BandwidthEnforcementType outboundMaxBWType) {
		this.outboundMaxBWType = outboundMaxBWType;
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

	public Integer getInternalRTTCongestionThreshold() {
		return internalRTTCongestionThreshold;
	}

	public void setInternalRTTCongestionThreshold(Integer internalRTTCongestionThreshold) {
		this.internalRTTCongestionThreshold = internalRTTCongestionThreshold;
	}

	public Integer getInternalRTTClearanceThreshold() {
		return internalRTTClearanceThreshold;
	}

	public void setInternalRTTClearanceThreshold(Integer internalRTTClearanceThreshold) {
		this.internalRTTClearanceThreshold = internalRTTClearanceThreshold;
	}

	public Float getInboundPacketDropCongestionThresholds() {
		return inboundPacketDropCongestionThresholds;
	}

	public void setInboundPacketDropCongestionThresholds(Float inboundPacketDropCongestionThresholds) {
		this.inboundPacketDropCongestionThresholds = inboundPacketDropCongestionThresholds;
	}

	public Float getInboundPacketDropClearanceThresholds() {
		return inboundPacketDropClearanceThresholds;
	}

	public void setInboundPacketDropClearanceThresholds(Float inboundPacketDropClearanceThresholds) {
		this.inboundPacketDropClearanceThresholds = inboundPacketDropClearanceThresholds;
	}

	public Float getOutboundPacketDropCongestionThresholds() {
		return outboundPacketDropCongestionThresholds;
	}

	public void setOutboundPacketDropCongestionThresholds(Float outboundPacketDropCongestionThresholds) {
		this.outboundPacketDropCongestionThresholds = outboundPacketDropCongestionThresholds;
	}

	public Float getOutboundPacketDropClearanceThresholds() {
		return outboundPacketDropClearanceThresholds;
	}

	public void setOutboundPacketDropClearanceThresholds(Float outboundPacketDropClearanceThresholds) {
		this.outboundPacketDropClearanceThresholds = outboundPacketDropClearanceThresholds;
	}

	public Integer getLastInternalWindowRTT() {
		return lastInternalWindowRTT;
	}

	/**
	 * Writes only lastInternalWindowRTT; internalRTTBaseline is left unchanged whatever the
	 * parameter is called.
	 */
	public void setLastInternalWindowRTT(Integer internalRTTBaseline) {
		this.lastInternalWindowRTT = internalRTTBaseline;
	}

	public Float getLastInboundWindowPacketDrop() {
		return lastInboundWindowPacketDrop;
	}

	public void setLastInboundWindowPacketDrop(Float lastInboundWindowPacketDrop) {
		this.lastInboundWindowPacketDrop = lastInboundWindowPacketDrop;
	}

	public Float getLastOutboundWindowPacketDrop() {
		return lastOutboundWindowPacketDrop;
	}

	public void setLastOutboundWindowPacketDrop(Float lastOutboundWindowPacketDrop) {
		this.lastOutboundWindowPacketDrop = lastOutboundWindowPacketDrop;
	}

	public String getNetworkUnitGroupName() {
		return networkUnitGroupName;
	}

	public void setNetworkUnitGroupName(String networkUnitGroupName) {
		this.networkUnitGroupName = networkUnitGroupName;
	}

	@Override
	public String toString() {
		// The parent's text comes first with no separator, followed by a bracketed list of
		// name=value pairs. StringBuilder.append writes null fields as the text null, so an empty
		// report prints every field as null rather than failing.
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("CdcNetunitStatusReport: [");
		sb.append("<networkUnitGroupName=").append(networkUnitGroupName).append(">");
		sb.append("<inboundStatus=").append(inboundStatus).append(">");
		sb.append("<inboundStatusLastUpdate=").append(inboundStatusLastUpdate).append(">");
		sb.append("<outboundStatus=").append(outboundStatus).append(">");
		sb.append("<outboundStatusLastUpdate=").append(outboundStatusLastUpdate).append(">");
		sb.append("<internalRTTBaseline=").append(internalRTTBaseline).append(">");
		sb.append("<inboundPacketDropBaseline=").append(inboundPacketDropBaseline).append(">");
		sb.append("<outboundPacketDropBaseline=").append(outboundPacketDropBaseline).append(">");
		// Each direction's working mode is printed just before that direction's max bandwidth
		// type, so the output order differs from the field order. Anything that reads this text by
		// position must follow the printed order.
		sb.append("<inboundWorkingMode=").append(inboundWorkingMode).append(">");
		sb.append("<inboundMaxBWType=").append(inboundMaxBWType).append(">");
		sb.append("<inboundMaxBW=").append(inboundMaxBW).append(">");
		sb.append("<inboundBWUpperLimit=").append(inboundBWUpperLimit).append(">");
		sb.append("<inboundBWLowerLimit=").append(inboundBWLowerLimit).append(">");
		sb.append("<outboundWorkingMode=").append(outboundWorkingMode).append(">");
		sb.append("<outboundMaxBWType=").append(outboundMaxBWType).append(">");
		sb.append("<outboundMaxBW=").append(outboundMaxBW).append(">");
		sb.append("<outboundBWUpperLimit=").append(outboundBWUpperLimit).append(">");
		sb.append("<outboundBWLowerLimit=").append(outboundBWLowerLimit).append(">");
		sb.append("<internalRTTCongestionThreshold=").append(internalRTTCongestionThreshold).append(">");
		sb.append("<internalRTTClearanceThreshold=").append(internalRTTClearanceThreshold).append(">");
		sb.append("<inboundPacketDropCongestionThresholds=").append(inboundPacketDropCongestionThresholds).append(">");
		sb.append("<inboundPacketDropClearanceThresholds=").append(inboundPacketDropClearanceThresholds).append(">");
		sb.append("<outboundPacketDropCongestionThresholds=").append(outboundPacketDropCongestionThresholds).append(">");
		sb.append("<outboundPacketDropClearanceThresholds=").append(outboundPacketDropClearanceThresholds).append(">");
		sb.append("<lastInternalWindowRTT=").append(lastInternalWindowRTT).append(">");
		sb.append("<lastInboundWindowPacketDrop=").append(lastInboundWindowPacketDrop).append(">");
		sb.append("<lastOutboundWindowPacketDrop=").append(lastOutboundWindowPacketDrop).append(">");
		sb.append("]");
		return sb.toString();
	}

	public InboundOutboundWorkingMode getInboundWorkingMode() {
		return inboundWorkingMode;
	}

	public void setInboundWorkingMode(InboundOutboundWorkingMode inboundWorkingMode) {
		this.inboundWorkingMode = inboundWorkingMode;
	}

	public InboundOutboundWorkingMode getOutboundWorkingMode() {
		return outboundWorkingMode;
	}

	public void setOutboundWorkingMode(InboundOutboundWorkingMode outboundWorkingMode) {
		this.outboundWorkingMode = outboundWorkingMode;
	}

}
