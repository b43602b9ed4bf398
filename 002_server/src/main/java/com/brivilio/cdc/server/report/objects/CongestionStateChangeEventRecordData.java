/*
 * Snapshots a network unit at the moment its congestion state changes for one traffic direction
 * and renders it as one comma-separated row. The constructor copies the unit's name and id, the
 * new state of the chosen direction, the current UTC time, the RTT and packet-drop baselines, the
 * configured congestion and clearance thresholds and the latest window statistics, all as strings.
 * Threshold groups that are not configured leave their three fields null. getCSVformat then emits
 * the seventeen fields in a fixed order with no trailing separator.
 */
package com.brivilio.cdc.server.report.objects;

import com.brivilio.cdc.common.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.configuration.CdcConfiguration;
import com.brivilio.cdc.server.configuration.objects.DetectionThresholds;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.utils.TimeDateUtils;
import com.brivilio.cdc.server.utils.Util;

public class CongestionStateChangeEventRecordData {
    /**
     * Separator placed between columns only, never after the last one.
     */
    public static final String COMMA = ",";
    private String netunitName;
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
     * newState is the congestion state of the direction passed.
     */
    public CongestionStateChangeEventRecordData(NetworkUnitData networkUnitData, TrafficDirection direction) {
        this.netunitName = networkUnitData.getCongestionControlNetunitConfig().getNetUnitName();
        this.netunitId = Long.toString(Util.intToLong(networkUnitData.getNetworkUnitId()));
        this.direction = direction.toString();
        // OUTBOUND reads the outbound state; every other direction value reads the inbound state.
        this.newState = (direction == TrafficDirection.OUTBOUND ? networkUnitData.getOutboundCongestionState()
                : networkUnitData.getInboundCongestionState()).toString();
        // Time of building this record, formatted in UTC.
        this.timestamp = TimeDateUtils.getFormattedUTCTime(System.currentTimeMillis());
        this.internalRTTBaseline = networkUnitData.getLastNetunitStatisticsData().getInternalRTTBaselineAsString();
        this.inboundPacketDropBaseline = networkUnitData.getLastNetunitStatisticsData().getInboundPacketDropBaselineAsString();
        this.outboundPacketDropBaseline = networkUnitData.getLastNetunitStatisticsData().getOutboundPacketDropBaselineAsString();
        // Congestion thresholds may be absent; when null, the three congestion fields stay null
        // and appear as the text null in the row.
        DetectionThresholds netunitCongestionThresholds = networkUnitData.getCongestionDetectionNetunitThresholds().getCongestionDetectionNetunitCongestion();
        if (netunitCongestionThresholds != null) {
            // The RTT threshold is written as a whole number via intValue and the packet-drop
            // thresholds via Float.toString, so a drop threshold of 2.5 appears as 2.5 and an RTT
            // threshold of 150 as 150.
            this.congestionInternalRTTThreshold = Integer.toString(CdcConfiguration.getNetunitCongestionInternalRTT(netunitCongestionThresholds).getThresholdValue().intValue());
            this.congestionInboundPacketDropThresholds = Float.toString(CdcConfiguration.getNetunitCongestionInboundPacketDrop(netunitCongestionThresholds).getThresholdValue().floatValue());
            this.congestionOutboundPacketDropThresholds = Float.toString(CdcConfiguration.getNetunitCongestionOutboundPacketDrop(netunitCongestionThresholds).getThresholdValue().floatValue());
        }
        // Clearance thresholds are handled independently of the congestion ones, so either group
        // can be present without the other.
        DetectionThresholds netunitClearanceThresholds = networkUnitData.getCongestionDetectionNetunitThresholds().getCongestionDetectionNetunitClearance();
        if (netunitClearanceThresholds != null) {
            this.clearanceInternalRTTThreshold = Integer.toString(CdcConfiguration.getNetunitClearanceInternalRTT(netunitClearanceThresholds).getThresholdValue().intValue());
            this.clearanceInboundPacketDropThresholds = Float.toString(CdcConfiguration.getNetunitClearanceInboundPacketDrop(netunitClearanceThresholds).getThresholdValue().floatValue());
            this.clearanceOutboundPacketDropThresholds = Float.toString(CdcConfiguration.getNetunitClearanceOutboundPacketDrop(netunitClearanceThresholds).getThresholdValue().floatValue());
        }
        this.internalWindowRTT = networkUnitData.getLastNetunitStatisticsData().getInternalWindowRTTAsString();
        this.inboundWindowPacketDrop = networkUnitData.getLastNetunitStatisticsData().getInboundWindowPacketDropAsString();
        this.outboundWindowPacketDrop = networkUnitData.getLastNetunitStatisticsData().getOutboundWindowPacketDropAsString();
    }

    /**
     * Columns go identity, state and time, then the three baselines, then congestion and clearance
     * thresholds paired per metric (RTT, inbound drop, outbound drop), then the three window
     * values; unlike the bandwidth record there is no comma after the last value.
     */
    public String getCSVformat() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.netunitName);
        builder.append(COMMA);
        builder.append(this.netunitId);
        builder.append(COMMA);
        builder.append(this.direction);
        builder.append(COMMA);
        builder.append(this.newState);
        builder.append(COMMA);
        builder.append(this.timestamp);
        builder.append(COMMA);
        builder.append(this.internalRTTBaseline);
        builder.append(COMMA);
        builder.append(this.inboundPacketDropBaseline);
        builder.append(COMMA);
        builder.append(this.outboundPacketDropBaseline);
        builder.append(COMMA);
        builder.append(this.congestionInternalRTTThreshold);
        builder.append(COMMA);
        builder.append(this.clearanceInternalRTTThreshold);
        builder.append(COMMA);
        builder.append(this.congestionInboundPacketDropThresholds);
        builder.append(COMMA);
        builder.append(this.clearanceInboundPacketDropThresholds);
        builder.append(COMMA);
        builder.append(this.congestionOutboundPacketDropThresholds);
        builder.append(COMMA);
        builder.append(this.clearanceOutboundPacketDropThresholds);
        builder.append(COMMA);
        builder.append(this.internalWindowRTT);
        builder.append(COMMA);
        builder.append(this.inboundWindowPacketDrop);
        builder.append(COMMA);
        builder.append(this.outboundWindowPacketDrop);
        return builder.toString();
    }
}
