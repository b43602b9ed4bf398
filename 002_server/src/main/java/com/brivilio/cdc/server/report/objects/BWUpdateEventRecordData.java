/*
 * Captures a bandwidth-limit change for one network unit as a fixed snapshot of strings and
 * renders it as a comma-separated row. Either constructor reads the unit's configured name, its
 * id, the traffic direction, the old and new maximum bandwidth and the latest window statistics,
 * and stamps the current UTC time. The five-argument constructor also keeps a group id, which only
 * getCSVformatPerAos writes out. Nothing changes after construction, so each row reflects the
 * unit's state at the moment the record was built.
 */
package com.brivilio.cdc.server.report.objects;

import com.brivilio.cdc.common.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.utils.TimeDateUtils;
import com.brivilio.cdc.server.utils.Util;

public class BWUpdateEventRecordData {
    /**
     * Column separator; both row formats also end with it, so each row carries a trailing comma.
     */
    public static final String COMMA = ",";
    private String netunitName;
    private String netunitId;
    /**
     * Set only by the five-argument constructor; stays null when the four-argument one is used.
     */
    private String groupId;
    private String direction;
    private String previousMaximumBW;
    private String updatedMaximumBW;
    private String timestamp;
    private String internalWindowRTT;
    private String inboundWindowPacketDrop;
    private String outboundWindowPacketDrop;

    /**
     * The unit's config and its last statistics are dereferenced directly, so both must be
     * non-null when this is called.
     */
    public BWUpdateEventRecordData(NetworkUnitData networkUnitData, TrafficDirection direction, Integer previousMaximumBW, Integer updatedMaximumBW) {
        this.netunitName = networkUnitData.getCongestionControlNetunitConfig().getNetUnitName();
        this.netunitId = Long.toString(Util.intToLong(networkUnitData.getNetworkUnitId()));
        this.direction = direction.toString();
        // A null bandwidth becomes an empty cell rather than the text null; for example 500 gives
        // 500 and null gives an empty string.
        this.previousMaximumBW = previousMaximumBW == null ? "" : previousMaximumBW.toString();
        this.updatedMaximumBW = updatedMaximumBW == null ? "" : updatedMaximumBW.toString();
        // The timestamp is the moment this record is built, formatted in UTC.
        this.timestamp = TimeDateUtils.getFormattedUTCTime(System.currentTimeMillis());
        this.inboundWindowPacketDrop = networkUnitData.getLastNetunitStatisticsData().getInboundWindowPacketDropAsString();
        this.internalWindowRTT = networkUnitData.getLastNetunitStatisticsData().getInternalWindowRTTAsString();
        this.outboundWindowPacketDrop = networkUnitData.getLastNetunitStatisticsData().getOutboundWindowPacketDropAsString();
    }

    /**
     * Same snapshot as the four-argument constructor, plus the group id stored for the per-group
     * row.
     */
    public BWUpdateEventRecordData(NetworkUnitData networkUnitData, TrafficDirection direction, Integer previousMaximumBW, Integer updatedMaximumBW, String apId) {
        this.netunitName = networkUnitData.getCongestionControlNetunitConfig().getNetUnitName();
        this.netunitId = Long.toString(Util.intToLong(networkUnitData.getNetworkUnitId()));
        this.groupId = apId;
        this.direction = direction.toString();
        this.previousMaximumBW = previousMaximumBW == null ? "" : previousMaximumBW.toString();
        this.updatedMaximumBW = updatedMaximumBW == null ? "" : updatedMaximumBW.toString();
        this.timestamp = TimeDateUtils.getFormattedUTCTime(System.currentTimeMillis());
        this.inboundWindowPacketDrop = networkUnitData.getLastNetunitStatisticsData().getInboundWindowPacketDropAsString();
        this.internalWindowRTT = networkUnitData.getLastNetunitStatisticsData().getInternalWindowRTTAsString();
        this.outboundWindowPacketDrop = networkUnitData.getLastNetunitStatisticsData().getOutboundWindowPacketDropAsString();
    }

    /**
     * Writes nine values, each followed by a comma, leaving out the group id; e.g. previous 500
     * and updated 400 give name,id,direction,500,400,time,rtt,inDrop,outDrop, with the window RTT
     * placed ahead of both drop values.
     */
    public String getCSVformat() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.netunitName);
        builder.append(COMMA);
        builder.append(this.netunitId);
        builder.append(COMMA);
        builder.append(this.direction);
        builder.append(COMMA);
        builder.append(this.previousMaximumBW);
        builder.append(COMMA);
        builder.append(this.updatedMaximumBW);
        builder.append(COMMA);
        builder.append(this.timestamp);
        builder.append(COMMA);
        builder.append(this.internalWindowRTT);
        builder.append(COMMA);
        builder.append(this.inboundWindowPacketDrop);
        builder.append(COMMA);
        builder.append(this.outboundWindowPacketDrop);
        builder.append(COMMA);
        return builder.toString();
    }

    /**
     * Same row as getCSVformat with the group id inserted as the third column; if the record came
     * from the four-argument constructor that column holds the text null, since StringBuilder
     * appends a null string that way.
     */
    public String getCSVformatPerAos() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.netunitName);
        builder.append(COMMA);
        builder.append(this.netunitId);
        builder.append(COMMA);
        builder.append(this.groupId);
        builder.append(COMMA);
        builder.append(this.direction);
        builder.append(COMMA);
        builder.append(this.previousMaximumBW);
        builder.append(COMMA);
        builder.append(this.updatedMaximumBW);
        builder.append(COMMA);
        builder.append(this.timestamp);
        builder.append(COMMA);
        builder.append(this.internalWindowRTT);
        builder.append(COMMA);
        builder.append(this.inboundWindowPacketDrop);
        builder.append(COMMA);
        builder.append(this.outboundWindowPacketDrop);
        builder.append(COMMA);
        return builder.toString();
    }
}
