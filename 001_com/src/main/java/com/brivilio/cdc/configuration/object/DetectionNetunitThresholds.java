/*
 * Holds one network unit's detection thresholds, on top of what it inherits from CdcNetunit: a
 * baseline set plus congestion and clearance sets, all built by the NetunitConfigData constructor.
 * The baseline is a DetectionThresholds made from three values: internal RTT, inbound packet drop
 * and outbound packet drop. Congestion and clearance are ClassifierDetectionThresholds that also
 * take a utilization threshold. printTable reads all three back and renders them as a one-row
 * table through TableGenerator.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.server.statistics.TableGenerator;

import java.util.ArrayList;

public class DetectionNetunitThresholds extends CdcNetunit {
    private DetectionThresholds detectionNetunitBaseLine;
    private ClassifierDetectionThresholds detectionNetunitCongestion;
    private ClassifierDetectionThresholds detectionNetunitClearance;

    /**
     * Leaves all three threshold sets null; printTable needs them set first, because it
     * dereferences each one.
     */
    public DetectionNetunitThresholds(){
        super();
    }

    public DetectionNetunitThresholds(NetunitConfigData netunitConfigData){
        super(netunitConfigData);
        // The baseline takes no utilization value, unlike the two sets below.
        this.detectionNetunitBaseLine = new DetectionThresholds(
                netunitConfigData.getInternalRttBaseline(),
                netunitConfigData.getInboundPacketDropBaseline(),
                netunitConfigData.getOutboundPacketDropBaseline());

        // Congestion and clearance are built the same way, from four values each with utilization
        // last; only the source getters differ.
        this.detectionNetunitCongestion = new ClassifierDetectionThresholds(
                netunitConfigData.getInternalRttCongestionThreshold(),
                netunitConfigData.getInboundPacketDropCongestionThreshold(),
                netunitConfigData.getOutboundPacketDropCongestionThreshold(),
                netunitConfigData.getUtilizationCongestionThreshold()
                );
        this.detectionNetunitClearance = new ClassifierDetectionThresholds(
                netunitConfigData.getInternalRttClearanceThreshold(),
                netunitConfigData.getInboundPacketDropClearanceThreshold(),
                netunitConfigData.getOutboundPacketDropClearanceThreshold(),
                netunitConfigData.getUtilizationClearanceThreshold()
                );
    }

    public DetectionThresholds getCongestionDetectionNetunitBaseLine() {
        return detectionNetunitBaseLine;
    }

    /**
     * These setters store the given reference as it is, unlike the DetectionConfig setters, which
     * build new instances.
     */
    public void setCongestionDetectionNetunitBaseLine(DetectionThresholds detectionNetunitBaseLine) {
        this.detectionNetunitBaseLine = detectionNetunitBaseLine;
    }

    public ClassifierDetectionThresholds getCongestionDetectionNetunitCongestion() {
        return detectionNetunitCongestion;
    }

    public void setCongestionDetectionNetunitCongestion(ClassifierDetectionThresholds detectionNetunitCongestion) {
        this.detectionNetunitCongestion = detectionNetunitCongestion;
    }

    public ClassifierDetectionThresholds getCongestionDetectionNetunitClearance() {
        return detectionNetunitClearance;
    }

    public void setCongestionDetectionNetunitClearance(ClassifierDetectionThresholds detectionNetunitClearance) {
        this.detectionNetunitClearance = detectionNetunitClearance;
    }

    /**
     * Renders nine columns: RTT, inbound drop and outbound drop for each of baseline, congestion
     * and clearance, in that order. Each cell holds the threshold type, a slash and the threshold
     * value.
     */
    public String printTable() {
        TableGenerator tableGenerator = new TableGenerator();

        ArrayList<String> headers = new ArrayList<>();
        ArrayList<String> firstRow = new ArrayList<>();

        headers.add("Int Baseline RTT Threshold");
        // String concatenation turns a null type or value into the text null, but a null threshold
        // set or a null getInternalRTT result throws NullPointerException here.
        firstRow.add(this.detectionNetunitBaseLine.getInternalRTT().getThresholdType() + " / " + this.detectionNetunitBaseLine.getInternalRTT().getThresholdValue());

        headers.add("InB Baseline Packet Drop Threshold");
        firstRow.add(this.detectionNetunitBaseLine.getInboundPacketDrop().getThresholdType() + " / " + this.detectionNetunitBaseLine.getInboundPacketDrop().getThresholdValue());

        headers.add("OutB Baseline Packet Drop Threshold");
        firstRow.add(this.detectionNetunitBaseLine.getOutboundPacketDrop().getThresholdType() + " / " + this.detectionNetunitBaseLine.getOutboundPacketDrop().getThresholdValue());

        headers.add("Int Congestion RTT Threshold");
        firstRow.add(this.detectionNetunitCongestion.getInternalRTT().getThresholdType() + " / " + this.detectionNetunitCongestion.getInternalRTT().getThresholdValue());

        headers.add("InB Congestion Packet Drop Threshold");
        firstRow.add(this.detectionNetunitCongestion.getInboundPacketDrop().getThresholdType() + " / " + this.detectionNetunitCongestion.getInboundPacketDrop().getThresholdValue());

        headers.add("OutB Congestion Packet Drop Threshold");
        firstRow.add(this.detectionNetunitCongestion.getOutboundPacketDrop().getThresholdType() + " / " + this.detectionNetunitCongestion.getOutboundPacketDrop().getThresholdValue());

        headers.add("Int Clearance RTT Threshold");
        firstRow.add(this.detectionNetunitClearance.getInternalRTT().getThresholdType() + " / " + this.detectionNetunitClearance.getInternalRTT().getThresholdValue());

        headers.add("InB Clearance Packet Drop Threshold");
        firstRow.add(this.detectionNetunitClearance.getInboundPacketDrop().getThresholdType() + " / " + this.detectionNetunitClearance.getInboundPacketDrop().getThresholdValue());

        headers.add("OutB Clearance Packet Drop Threshold");
        firstRow.add(this.detectionNetunitClearance.getOutboundPacketDrop().getThresholdType() + " / " + this.detectionNetunitClearance.getOutboundPacketDrop().getThresholdValue());

        // Uses the same fixed argument 180 as the control table, with a fresh StringBuilder on
        // each call.
        return tableGenerator.generateTable(new StringBuilder(), headers, firstRow, 180);
    }
}
