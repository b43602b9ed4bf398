/*
 * Captures a change of congestion state for one network unit in one traffic direction as a CSV
 * row. The constructor copies the unit's name, id and group, the new state for the given direction
 * and the current UTC time into strings. It does the same for the last statistics baselines and
 * windows and for the congestion and clearance thresholds. getCSVformat then joins them into
 * eighteen columns in a fixed order.
 */
package com.brivilio.cdc.server.report.objects;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.enums.TrafficDirection;
import com.brivilio.cdc.configuration.object.DetectionThresholds;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.utils.TimeDateUtils;
import com.brivilio.cdc.utils.Util;

public class CongestionStateChangeEventRecordData {
	
	public static final String COMMA = ",";
	
	private String netunitName;
	private String networkUnitGroupName;
	private String netunitId;
	private String direction;
	private String newState;
	private String timestamp;
	private String internalRTTBaseline;
	private String inboundPacketDropBaseline;
	private String outboundPacketDropBaseline;
	private String congestionInternalRTTThreshold;
	private String clearanceInternalRTTThreshold;
	private String congestionInboundPacketDropThresholds;
	private String clearanceInboundPacketDropThresholds;
	private String congestionOutboundPacketDropThresholds;
	private String clearanceOutboundPacketDropThresholds;
	
	private String internalWindowRTT;
	private String inboundWindowPacketDrop;
	private String outboundWindowPacketDrop;
	
	
	/**
	 * Reads everything once, so later changes to the unit are not reflected in the record.
	 */
	public CongestionStateChangeEventRecordData(NetworkUnitData bwNetworkUnit, TrafficDirection direction){
		
		this.netunitName = bwNetworkUnit.getCongestionControlNetunitConfig().getNetUnitName();
		this.netunitId=  Long.toString(Util.intToLong(bwNetworkUnit.getNetworkUnitId()));
		this.networkUnitGroupName = bwNetworkUnit.getCongestionControlNetunitConfig().getNetworkUnitGroupName();
		this.direction = direction.toString();
		// OUTBOUND selects the outbound state, and any other direction value falls back to the
		// inbound state. The enum's toString text becomes the column value.
		this.newState = (direction == TrafficDirection.OUTBOUND ? bwNetworkUnit.getOutboundCongestionState()
				: bwNetworkUnit.getInboundCongestionState()).toString();
		
		this.timestamp = TimeDateUtils.getFormattedUTCTime(System.currentTimeMillis());
		
		// Baselines are taken as preformatted strings from the last statistics snapshot.
		this.internalRTTBaseline = bwNetworkUnit.getLastNetunitStatisticsData().getInternalRTTBaselineAsString();
		this.inboundPacketDropBaseline =  bwNetworkUnit.getLastNetunitStatisticsData().getInboundPacketDropBaselineAsString();
		this.outboundPacketDropBaseline =  bwNetworkUnit.getLastNetunitStatisticsData().getOutboundPacketDropBaselineAsString();
		
		
		// If the unit has no congestion thresholds, the three congestion threshold fields stay
		// null. StringBuilder then writes them as the text null in the CSV.
		DetectionThresholds congestionNetunitThresholds = bwNetworkUnit.getCongestionDetectionNetunitThresholds().getCongestionDetectionNetunitCongestion();
		if (congestionNetunitThresholds !=null){
			// The RTT threshold is written as an integer through intValue, which drops any
			// fractional part, so 150.7 becomes 150. The packet drop thresholds keep float form,
			// so 0.5 stays 0.5.
			this.congestionInternalRTTThreshold = Integer.toString(CdcConfiguration.getNetunitCongestionInternalRTT(congestionNetunitThresholds).getThresholdValue().intValue());
			this.congestionInboundPacketDropThresholds = Float.toString(CdcConfiguration.getNetunitCongestionInboundPacketDrop(congestionNetunitThresholds).getThresholdValue().floatValue());
			this.congestionOutboundPacketDropThresholds = Float.toString(CdcConfiguration.getNetunitCongestionOutboundPacketDrop(congestionNetunitThresholds).getThresholdValue().floatValue());
		}
		
		// Clearance thresholds are handled the same way. A null clearance object leaves its three
		// fields null regardless of whether congestion thresholds were present.
		DetectionThresholds clearanceNetunitThresholds = bwNetworkUnit.getCongestionDetectionNetunitThresholds().getCongestionDetectionNetunitClearance();
		if (clearanceNetunitThresholds !=null){
			this.clearanceInternalRTTThreshold = Integer.toString(CdcConfiguration.getNetunitClearanceInternalRTT(clearanceNetunitThresholds).getThresholdValue().intValue());
			this.clearanceInboundPacketDropThresholds = Float.toString(CdcConfiguration.getNetunitClearanceInboundPacketDrop(clearanceNetunitThresholds).getThresholdValue().floatValue());
			this.clearanceOutboundPacketDropThresholds = Float.toString(CdcConfiguration.getNetunitClearanceOutboundPacketDrop(clearanceNetunitThresholds).getThresholdValue().floatValue());
		}
		
		// Window values come from the same last statistics snapshot as the baselines.
		this.internalWindowRTT = bwNetworkUnit.getLastNetunitStatisticsData().getInternalWindowRTTAsString();
		this.inboundWindowPacketDrop = bwNetworkUnit.getLastNetunitStatisticsData().getInboundWindowPacketDropAsString();
		this.outboundWindowPacketDrop = bwNetworkUnit.getLastNetunitStatisticsData().getOutboundWindowPacketDropAsString();
		
	}
	
	/**
	 * Threshold columns alternate congestion and clearance for each metric in turn: RTT, then
	 * inbound drop, then outbound drop. This differs from the order in which the fields are
	 * declared. Unlike BWUpdateEventRecordData, the last column has no trailing comma.
	 */
	public String getCSVformat(){
		
		StringBuilder str= new StringBuilder();

		str.append(netunitName).append(COMMA);
		str.append(netunitId).append(COMMA);
		// A null or empty group name becomes the word Empty, matching the bandwidth record's
		// handling.
		str.append(networkUnitGroupName == null ? "Empty" : networkUnitGroupName.isEmpty() ? "Empty" : networkUnitGroupName).append(COMMA);
		str.append(direction).append(COMMA);
		str.append(newState).append(COMMA);
		str.append(timestamp).append(COMMA);
		str.append(internalRTTBaseline).append(COMMA);
		str.append(inboundPacketDropBaseline).append(COMMA);
		str.append(outboundPacketDropBaseline).append(COMMA);
		str.append(congestionInternalRTTThreshold).append(COMMA);
		str.append(clearanceInternalRTTThreshold).append(COMMA);
		str.append(congestionInboundPacketDropThresholds).append(COMMA);
		str.append(clearanceInboundPacketDropThresholds).append(COMMA);
		str.append(congestionOutboundPacketDropThresholds).append(COMMA);
		str.append(clearanceOutboundPacketDropThresholds).append(COMMA);
		
		// The three window statistics close the row, and outboundWindowPacketDrop is the
		// eighteenth and final column.
		str.append(internalWindowRTT).append(COMMA);
		str.append(inboundWindowPacketDrop).append(COMMA);
		str.append(outboundWindowPacketDrop);
		
		return str.toString();
	}
}
