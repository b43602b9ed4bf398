/*
 * Holds one net unit's congestion detection thresholds as three DetectionThresholds: baseline,
 * congestion and clearance. Each combines an internal RTT threshold, an inbound packet drop
 * threshold and an outbound packet drop threshold read from NetunitConfigData.
 * DetectionNetunitThresholdsMappper builds one object per NetunitConfigData entry and keys it by
 * the inherited getNetUnitId. printTable renders the nine thresholds as a one-row table.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.server.statisticsServices.TableGenerator;

import java.util.ArrayList;

/**
 * {@link DetectionNetunitThresholds} contains the values for the {@link DetectionThresholds}
 * which dictate the congestion detection for each netUnit 
 *
 */
public class DetectionNetunitThresholds extends CdcNetunit{

	
	/**
	 * Each stage holds the RTT, inbound drop and outbound drop thresholds together, so printTable
	 * reads three values from each of these fields.
	 */
	private DetectionThresholds detectionNetunitBaseLine;
	private DetectionThresholds detectionNetunitCongestion;
	private DetectionThresholds detectionNetunitClearance;

	/**
	 * Leaves all three stages null. printTable must not be called until they are set, because it
	 * dereferences each one.
	 */
	public DetectionNetunitThresholds(){
	}
	
	/**
	 * 
	 * @param netunitConfigData {@link NetunitConfigData} from which we take the netUnitId, RTT, inbound and outbound packet loss thresholds
	 *  
	 */
	public DetectionNetunitThresholds(NetunitConfigData netunitConfigData){
		
		// Passes the same data to CdcNetunit; the mapper later keys this object by the inherited
		// getNetUnitId.
		super(netunitConfigData);
		
		// Each stage takes its values from the matching trio of NetunitConfigData getters in the
		// order RTT, inbound, outbound, which is the same order printTable uses for its columns.
		this.detectionNetunitBaseLine = new DetectionThresholds(netunitConfigData.getInternalRttBaseline(), netunitConfigData.getInboundPacketDropBaseline(), netunitConfigData.getOutboundPacketDropBaseline());
		this.detectionNetunitCongestion = new DetectionThresholds(netunitConfigData.getInternalRttCongestionThreshold(), netunitConfigData.getInboundPacketDropCongestionThreshold(), netunitConfigData.getOutboundPacketDropCongestionThreshold());
		this.detectionNetunitClearance = new DetectionThresholds(netunitConfigData.getInternalRttClearanceThreshold(), netunitConfigData.getInboundPacketDropClearanceThreshold(), netunitConfigData.getOutboundPacketDropClearanceThreshold());

	}

	/**
	 * @return the detectionNetunitBaseLine
	 */
	public DetectionThresholds getCongestionDetectionNetunitBaseLine() {
		return detectionNetunitBaseLine;
	}

	/**
	 * @param detectionNetunitBaseLine the detectionNetunitBaseLine to set
	 */
	public void setCongestionDetectionNetunitBaseLine(DetectionThresholds detectionNetunitBaseLine) {
		// Setters store the given object by reference without validation and accept null, which
		// later makes printTable throw NullPointerException.
		this.detectionNetunitBaseLine = detectionNetunitBaseLine;
	}

	/**
	 * @return the detectionNetunitCongestion
	 */
	public DetectionThresholds getCongestionDetectionNetunitCongestion() {
		return detectionNetunitCongestion;
	}

	/**
	 * @param detectionNetunitCongestion the detectionNetunitCongestion to set
	 */
	public void setCongestionDetectionNetunitCongestion(DetectionThresholds detectionNetunitCongestion) {
		this.detectionNetunitCongestion = detectionNetunitCongestion;
	}

	/**
	 * @return the detectionNetunitClearance
	 */
	public DetectionThresholds getCongestionDetectionNetunitClearance() {
		return detectionNetunitClearance;
	}

	/**
	 * @param detectionNetunitClearance the detectionNetunitClearance to set
	 */
	public void setCongestionDetectionNetunitClearance(DetectionThresholds detectionNetunitClearance) {
		this.detectionNetunitClearance = detectionNetunitClearance;
	}

	
	/**
	 * Prints the current data as a formatted table
	 * 
	 * @return String of the formatted table
	 */
	public String printTable() {

		// headers and firstRow are filled in pairs, so index i of each list describes the same
		// threshold. Adding an entry to one list without the other would misalign the table.
		TableGenerator tableGenerator = new TableGenerator();
		ArrayList<String> headers = new ArrayList<String>();
		ArrayList<String> firstRow = new ArrayList<String>();

		headers.add("Int Baseline RTT Threshold");
		// Each cell is the threshold type, then " / ", then the value, both through
		// String.valueOf; a value of 50 shows as the type name followed by " / 50". A null type or
		// value prints as null, but a null threshold object throws NullPointerException.
		firstRow.add(String.valueOf(this.detectionNetunitBaseLine.getInternalRTTThresholdValue().getThresholdType()) + " / "
				+ String.valueOf(this.detectionNetunitBaseLine.getInternalRTTThresholdValue().getThresholdValue()));

		headers.add("InB Baseline Packet Drop Threshold");
		firstRow.add(String.valueOf(this.detectionNetunitBaseLine.getInboundPacketDropThresholdValue().getThresholdType()) + " / "
				+ String.valueOf(this.detectionNetunitBaseLine.getInboundPacketDropThresholdValue().getThresholdValue()));

		headers.add("OutB Baseline Packet Drop Threshold");
		firstRow.add(String.valueOf(this.detectionNetunitBaseLine.getOutboundPacketDropThresholdValue().getThresholdType()) + " / "
				+ String.valueOf(this.detectionNetunitBaseLine.getOutboundPacketDropThresholdValue().getThresholdValue()));

		// Congestion columns follow the baseline ones in the same RTT, inbound, outbound order.
		headers.add("Int Congestion RTT Threshold");
		firstRow.add(String.valueOf(this.detectionNetunitCongestion.getInternalRTTThresholdValue().getThresholdType()) + " / "
				+ String.valueOf(this.detectionNetunitCongestion.getInternalRTTThresholdValue().getThresholdValue()));

		headers.add("InB Congestion Packet Drop Threshold");
		firstRow.add(String.valueOf(this.detectionNetunitCongestion.getInboundPacketDropThresholdValue().getThresholdType()) + " / "
				+ String.valueOf(this.detectionNetunitCongestion.getInboundPacketDropThresholdValue().getThresholdValue()));

		headers.add("OutB Congestion Packet Drop Threshold");
		firstRow.add(String.valueOf(this.detectionNetunitCongestion.getOutboundPacketDropThresholdValue().getThresholdType()) + " / "
				+ String.valueOf(this.detectionNetunitCongestion.getOutboundPacketDropThresholdValue().getThresholdValue()));

		// Clearance comes last, giving nine columns in all.
		headers.add("Int Clearance RTT Threshold");
		firstRow.add(String.valueOf(this.detectionNetunitClearance.getInternalRTTThresholdValue().getThresholdType()) + " / "
				+ String.valueOf(this.detectionNetunitClearance.getInternalRTTThresholdValue().getThresholdValue()));

		headers.add("InB Clearance Packet Drop Threshold");
		firstRow.add(String.valueOf(this.detectionNetunitClearance.getInboundPacketDropThresholdValue().getThresholdType()) + " / "
				+ String.valueOf(this.detectionNetunitClearance.getInboundPacketDropThresholdValue().getThresholdValue()));

		headers.add("OutB Clearance Packet Drop Threshold");
		firstRow.add(String.valueOf(this.detectionNetunitClearance.getOutboundPacketDropThresholdValue().getThresholdType()) + " / "
				+ String.valueOf(this.detectionNetunitClearance.getOutboundPacketDropThresholdValue().getThresholdValue()));
		

		// Hands a fresh StringBuilder, the nine headers and the single row to TableGenerator and
		// returns its string.
		return tableGenerator.generateTable(new StringBuilder(), headers, firstRow, 180);
	}
	
	
}
