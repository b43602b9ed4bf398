/*
 * Captures one change to a network unit's maximum bandwidth as a row of text for a CSV report. A
 * constructor reads the unit's configuration names, its id and its last statistics once and stores
 * them all as strings. It also stamps the row with the current UTC time, so later changes to the
 * unit do not alter the record. Either CSV method then joins the stored strings in a fixed column
 * order.
 */
package com.brivilio.cdc.server.report.objects;

import com.brivilio.cdc.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.utils.TimeDateUtils;
import com.brivilio.cdc.utils.Util;

public class BWUpdateEventRecordData {
	
	public static final String COMMA = ",";
	
	private String netunitName;
	private String netunitId;
	private String networkUnitGroupName;
	private String sgGroupName;
	private String direction;
	/**
	 * Held as text; a null Integer becomes an empty string so the column still appears in the row.
	 */
	private String previousMaximumBW;
	private String updatedMaximumBW;
	private String timestamp;
	private String internalWindowRTT;
	private String inboundWindowPacketDrop;
	private String outboundWindowPacketDrop;
	
	
	/**
	 * Leaves sgGroupName null, which the CSV methods write as an empty column. The timestamp is
	 * taken here at construction, not when the row is later formatted.
	 */
	public BWUpdateEventRecordData(NetworkUnitData bwNetworkUnit, TrafficDirection direction, Integer currentMaximumBW, Integer updatedMaximumBW){
		
		this.netunitName = bwNetworkUnit.getCongestionControlNetunitConfig().getNetUnitName();
		this.netunitId=  Long.toString(Util.intToLong(bwNetworkUnit.getNetworkUnitId()));
		this.networkUnitGroupName = bwNetworkUnit.getCongestionControlNetunitConfig().getNetworkUnitGroupName();
		this.direction = direction.toString();
		this.previousMaximumBW = currentMaximumBW == null ? "" : currentMaximumBW.toString(); 
		this.updatedMaximumBW = updatedMaximumBW == null ? "" : updatedMaximumBW.toString(); 
		// Formats the current epoch milliseconds as UTC text, marking the moment the record is
		// built.
		this.timestamp = TimeDateUtils.getFormattedUTCTime(System.currentTimeMillis());
		// The three window statistics are read as ready-made strings from the unit's last
		// statistics snapshot as it stands at construction time.
		this.inboundWindowPacketDrop = bwNetworkUnit.getLastNetunitStatisticsData().getInboundWindowPacketDropAsString();
		this.internalWindowRTT = bwNetworkUnit.getLastNetunitStatisticsData().getInternalWindowRTTAsString();
		this.outboundWindowPacketDrop = bwNetworkUnit.getLastNetunitStatisticsData().getOutboundWindowPacketDropAsString();
	}
	
	/**
	 * Performs the same capture as the four-argument constructor, and also keeps the sg group name
	 * that fills the fourth column.
	 */
	public BWUpdateEventRecordData(NetworkUnitData bwNetworkUnit, TrafficDirection direction, Integer currentMaximumBW, Integer updatedMaximumBW, String sgGroupName){
		
		this.netunitName = bwNetworkUnit.getCongestionControlNetunitConfig().getNetUnitName();
		this.netunitId=  Long.toString(Util.intToLong(bwNetworkUnit.getNetworkUnitId()));
		this.networkUnitGroupName = bwNetworkUnit.getCongestionControlNetunitConfig().getNetworkUnitGroupName();
		this.sgGroupName = sgGroupName;
		this.direction = direction.toString();
		this.previousMaximumBW = currentMaximumBW == null ? "" : currentMaximumBW.toString(); 
		this.updatedMaximumBW = updatedMaximumBW == null ? "" : updatedMaximumBW.toString(); 
		this.timestamp = TimeDateUtils.getFormattedUTCTime(System.currentTimeMillis());
		this.inboundWindowPacketDrop = bwNetworkUnit.getLastNetunitStatisticsData().getInboundWindowPacketDropAsString();
		this.internalWindowRTT = bwNetworkUnit.getLastNetunitStatisticsData().getInternalWindowRTTAsString();
		this.outboundWindowPacketDrop = bwNetworkUnit.getLastNetunitStatisticsData().getOutboundWindowPacketDropAsString();
	}
	
	/**
	 * Builds eleven columns: name, id, group, sg group, direction, previous and updated maximum
	 * bandwidth, timestamp, internal window RTT, and inbound and outbound window packet drop.
	 * Every column, the last one included, is followed by a comma, so the line ends with one. For
	 * example, a previous value of 100 and a null update yield "...,100,,<timestamp>,...".
	 */
	public String getCSVformat(){
		
		StringBuilder str= new StringBuilder();

		str.append(netunitName);
		str.append(COMMA);
		str.append(netunitId);
		str.append(COMMA);
		
		// A null or empty group name is written as the word Empty so this column is never blank.
		// The sg group column below stays blank instead.
		str.append(networkUnitGroupName == null ? "Empty" : networkUnitGroupName.isEmpty() ? "Empty" : networkUnitGroupName);
		str.append(COMMA);
		
		str.append((sgGroupName == null) ? "" : (sgGroupName.isEmpty() ? "" : sgGroupName));
		str.append(COMMA);

		str.append(direction);
		str.append(COMMA);
		str.append(previousMaximumBW);
		str.append(COMMA);
		str.append(updatedMaximumBW);
		str.append(COMMA);
		str.append(timestamp);
		str.append(COMMA);
		
		str.append(internalWindowRTT);
		str.append(COMMA);
		str.append(inboundWindowPacketDrop);
		str.append(COMMA);
		str.append(outboundWindowPacketDrop);
		str.append(COMMA);
		
		return str.toString();
	}
	
	/**
	 * Emits exactly the same columns, order and trailing comma as getCSVformat, so callers get an
	 * identical line from either method.
	 */
	public String getCSVformatPerAos(){
		
		StringBuilder str= new StringBuilder();

		str.append(netunitName);
		str.append(COMMA);
		str.append(netunitId);
		str.append(COMMA);
		str.append(networkUnitGroupName == null ? "Empty" : networkUnitGroupName.isEmpty() ? "Empty" : networkUnitGroupName);
		str.append(COMMA);
		
		str.append((sgGroupName == null) ? "" : (sgGroupName.isEmpty() ? "" : sgGroupName));
		str.append(COMMA);

		str.append(direction);
		str.append(COMMA);
		str.append(previousMaximumBW);
		str.append(COMMA);
		str.append(updatedMaximumBW);
		str.append(COMMA);
		str.append(timestamp);
		str.append(COMMA);
		
		str.append(internalWindowRTT);
		str.append(COMMA);
		str.append(inboundWindowPacketDrop);
		str.append(COMMA);
		str.append(outboundWindowPacketDrop);
		str.append(COMMA);
		
		return str.toString();
	}
}
