/*
 * Holds one network unit's statistics record for a time window and turns it into text for logs and
 * tables. One constructor fills the bandwidth, packet-drop, window RTT, baseline and min/max
 * fields. The other fills the shared bandwidth and RTT fields plus the machine-learning averages,
 * variances and record counts, and leaves the first group null. On every call, toString reads the
 * rule-engine configuration's machine-learning flag to pick which of the two groups to print.
 * printTable always lays out the non-machine-learning fields as a one-row table, and the AsString
 * getters turn nullable values into text, with "n/a" for null.
 */
package com.brivilio.cdc.server.statistics.objects;

import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.statistics.TableGenerator;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.util.ArrayList;

/**
 * Every instance field has a public setter and nothing is synchronized, so an instance that
 * several threads share needs coordination from outside.
 */
public class NetunitStatisticsData {

	/**
	 * Public text that the AsString getters return in place of a null value, so callers can
	 * compare against it to detect a missing figure.
	 */
	public static final String DATA_NA_STR = "n/a";

	/**
	 * Read and written through getNetunitId and setNetunitId, whose names differ from the field
	 * name; toString passes it through Util.intToLong before appending it.
	 */
	private Integer networkUnitId;

	/**
	 * Start and end times are kept as plain strings and printed as they are; nothing here parses
	 * them or checks that start comes before end.
	 */
	private String recordStartTime;

	private String recordEndTime;

	private String lineTemplateName;

	/**
	 * All numeric fields are boxed, so null means the value was not supplied; each constructor
	 * leaves the other constructor's group of fields null.
	 */
	private Integer newConnections;

	private Integer inboundBW;

	private Integer outboundBW;

	private Integer inboundWindowBW;

	private Integer outboundWindowBW;

	private Integer internalRTT;

	private Integer externalRTT;

	private Integer internalWindowRTT;

	/**
	 * Packet-drop figures are Float while bandwidth and RTT figures are Integer, so each kind goes
	 * through a different valueToString overload.
	 */
	private Float inboundPacketDrop;

	private Float outboundPacketDrop;

	private Float inboundWindowPacketDrop;

	private Float outboundWindowPacketDrop;

	private Integer externalWindowRTT;

	/**
	 * Baseline values are set only by the first constructor or by their setters, and have AsString
	 * getters that yield "n/a" when unset.
	 */
	private Integer internalRTTBaseline;

	private Float inboundPacketDropBaseline;

	private Float outboundPacketDropBaseline;

	/**
	 * Min and max bandwidths are filled only by the first constructor and appear only in the
	 * non-machine-learning branch of toString and in printTable.
	 */
	private Integer minInboundBW;

	private Integer maxInboundBW;

	private Integer minOutboundBW;

	private Integer maxOutboundBW;

	// Machine learning.
	private Integer volumeIn;
	/**
	 * These machine-learning fields are filled only by the second constructor; printTable never
	 * shows them, and toString shows them only when the configuration flag is on.
	 */
	private Integer volumeOut;
	private Float rttInternalSumWindowAvg;
	private Float rttInternalEventsWindowAvg;
	private Float newConnectionWindowAvg;
	private Float tcpDataSegmentInWindowAvg;
	private Float volumeInWindowAvg;
	private Float rttInternalSumWindowVar;
	private Float rttInternalEventsWindowVar;
	private Float newConnectionWindowVar;
	private Float tcpDataSegmentInWindowVar;
	private Float volumeInWindowVar;

	/**
	 * Record counts come only from the second constructor; nothing in this class compares actual
	 * with expected.
	 */
	private Integer numberActualRecords;
	private Integer numberExpectedRecords;


	/**
	 * Neither constructor touches this flag, so every new instance reports invalid until
	 * setValid(true) is called.
	 */
	private boolean valid = false;

	/**
	 * Takes 24 arguments, which is how overload resolution tells it apart from the 25-argument
	 * constructor. Here inboundBW and outboundBW come before newConnections, and the RTTs run
	 * internal, internal window, external, external window. Many adjacent parameters share a type,
	 * so a swapped argument still compiles and silently lands in the wrong field. Machine-learning
	 * fields and record counts stay null.
	 */
	public NetunitStatisticsData(Integer networkUnitId, String recordStartTime, String recordEndTime,
								 String lineTemplateName, Integer inboundBW, Integer outboundBW,
								 Integer inboundWindowBW, Integer outboundWindowBW, Integer newConnections,
								 Float inboundPacketDrop, Float outboundPacketDrop, Float inboundWindowPacketDrop,
								 Float outboundWindowPacketDrop, Integer internalRTT, Integer internalWindowRTT,
								 Integer externalRTT, Integer externalWindowRTT, Integer internalRTTBaseline,
								 Float inboundPacketDropBaseline, Float outboundPacketDropBaseline,
								 Integer minInboundBW, Integer maxInboundBW, Integer minOutboundBW,
								 Integer maxOutboundBW) {
		this.networkUnitId = networkUnitId;
		this.recordStartTime = recordStartTime;
		this.recordEndTime = recordEndTime;
		this.lineTemplateName = lineTemplateName;
		this.inboundBW = inboundBW;
		this.outboundBW = outboundBW;
		this.internalRTT = internalRTT;
		this.externalRTT = externalRTT;
		this.internalWindowRTT = internalWindowRTT;
		this.inboundWindowBW = inboundWindowBW;
		this.outboundWindowBW = outboundWindowBW;
		this.newConnections = newConnections;
		this.inboundPacketDrop = inboundPacketDrop;
		this.outboundPacketDrop = outboundPacketDrop;
		this.inboundWindowPacketDrop = inboundWindowPacketDrop;
		this.outboundWindowPacketDrop = outboundWindowPacketDrop;
		this.externalWindowRTT = externalWindowRTT;
		this.internalRTTBaseline = internalRTTBaseline;
		this.inboundPacketDropBaseline = inboundPacketDropBaseline;
		this.outboundPacketDropBaseline = outboundPacketDropBaseline;
		this.minInboundBW = minInboundBW;
		this.maxInboundBW = maxInboundBW;
		this.minOutboundBW = minOutboundBW;
		this.maxOutboundBW = maxOutboundBW;
	}

	/**
	 * Takes 25 arguments. Compared with the other constructor, newConnections comes before the
	 * bandwidths and externalRTT comes before internalRTT, so a call copied from the other form
	 * can misplace values without a compile error. Packet drops, window RTTs, baselines and
	 * min/max bandwidths stay null.
	 */
	public NetunitStatisticsData(Integer networkUnitId, String recordStartTime, String recordEndTime, String lineTemplateName,
								 Integer newConnections, Integer inboundBW, Integer outboundBW, Integer inboundWindowBW,
								 Integer outboundWindowBW, Integer externalRTT, Integer internalRTT, Integer volumeIn,
								 Integer volumeOut, Float rttInternalSumWindowAvg, Float rttInternalEventsWindowAvg,
								 Float newConnectionWindowAvg, Float tcpDataSegmentInWindowAvg, Float volumeInWindowAvg,
								 Float rttInternalSumWindowVar, Float rttInternalEventsWindowVar, Float newConnectionWindowVar,
								 Float tcpDataSegmentInWindowVar, Float volumeInWindowVar, Integer numberActualRecords,
								 Integer numberExpectedRecords) {
		this.networkUnitId = networkUnitId;
		this.recordStartTime = recordStartTime;
		this.recordEndTime = recordEndTime;
		this.lineTemplateName = lineTemplateName;
		this.newConnections = newConnections;
		this.inboundBW = inboundBW;
		this.outboundBW = outboundBW;
		this.inboundWindowBW = inboundWindowBW;
		this.outboundWindowBW = outboundWindowBW;
		this.externalRTT = externalRTT;
		this.internalRTT = internalRTT;
		this.volumeIn = volumeIn;
		this.volumeOut = volumeOut;
		this.rttInternalSumWindowAvg = rttInternalSumWindowAvg;
		this.rttInternalEventsWindowAvg = rttInternalEventsWindowAvg;
		this.newConnectionWindowAvg = newConnectionWindowAvg;
		this.tcpDataSegmentInWindowAvg = tcpDataSegmentInWindowAvg;
		this.volumeInWindowAvg = volumeInWindowAvg;
		this.rttInternalSumWindowVar = rttInternalSumWindowVar;
		this.rttInternalEventsWindowVar = rttInternalEventsWindowVar;
		this.newConnectionWindowVar = newConnectionWindowVar;
		this.tcpDataSegmentInWindowVar = tcpDataSegmentInWindowVar;
		this.volumeInWindowVar = volumeInWindowVar;
		this.numberActualRecords = numberActualRecords;
		this.numberExpectedRecords = numberExpectedRecords;
	}

	public Float getRttInternalEventsWindowAvg() {
		return rttInternalEventsWindowAvg;
	}

	public void setRttInternalEventsWindowAvg(Float rttInternalEventsWindowAvg) {
		this.rttInternalEventsWindowAvg = rttInternalEventsWindowAvg;
	}

	public Float getNewConnectionWindowAvg() {
		return newConnectionWindowAvg;
	}

	public void setNewConnectionWindowAvg(Float newConnectionWindowAvg) {
		this.newConnectionWindowAvg = newConnectionWindowAvg;
	}

	public Float getTcpDataSegmentInWindowAvg() {
		return tcpDataSegmentInWindowAvg;
	}

	public void setTcpDataSegmentInWindowAvg(Float tcpDataSegmentInWindowAvg) {
		this.tcpDataSegmentInWindowAvg = tcpDataSegmentInWindowAvg;
	}

	public Float getRttInternalSumWindowVar() {
		return rttInternalSumWindowVar;
	}

	public void setRttInternalSumWindowVar(Float rttInternalSumWindowVar) {
		this.rttInternalSumWindowVar = rttInternalSumWindowVar;
	}

	public Float getRttInternalEventsWindowVar() {
		return rttInternalEventsWindowVar;
	}

	public void setRttInternalEventsWindowVar(Float rttInternalEventsWindowVar) {
		this.rttInternalEventsWindowVar = rttInternalEventsWindowVar;
	}

	public Float getNewConnectionWindowVar() {
		return newConnectionWindowVar;
	}

	public void setNewConnectionWindowVar(Float newConnectionWindowVar) {
		this.newConnectionWindowVar = newConnectionWindowVar;
	}

	public Float getTcpDataSegmentInWindowVar() {
		return tcpDataSegmentInWindowVar;
	}

	public void setTcpDataSegmentInWindowVar(Float tcpDataSegmentInWindowVar) {
		this.tcpDataSegmentInWindowVar = tcpDataSegmentInWindowVar;
	}

	public Float getVolumeInWindowVar() {
		return volumeInWindowVar;
	}

	public void setVolumeInWindowVar(Float volumeInWindowVar) {
		this.volumeInWindowVar = volumeInWindowVar;
	}

	public Integer getNumberActualRecords() {
		return numberActualRecords;
	}

	public void setNumberActualRecords(Integer numberActualRecords) {
		this.numberActualRecords = numberActualRecords;
	}

	public Integer getNumberExpectedRecords() {
		return numberExpectedRecords;
	}

	public void setNumberExpectedRecords(Integer numberExpectedRecords) {
		this.numberExpectedRecords = numberExpectedRecords;
	}

	/**
	 * Getter and setter for networkUnitId use the shorter Netunit spelling; code that looks for
	 * getNetworkUnitId will not find it.
	 */
	public Integer getNetunitId() {
		return networkUnitId;
	}

	public void setNetunitId(Integer networkUnitId) {
		this.networkUnitId = networkUnitId;
	}

	public String getRecordStartTime() {
		return recordStartTime;
	}

	public void setRecordStartTime(String recordStartTime) {
		this.recordStartTime = recordStartTime;
	}

	public String getRecordEndTime() {
		return recordEndTime;
	}

	public void setRecordEndTime(String recordEndTime) {
		this.recordEndTime = recordEndTime;
	}

	public String getLineTemplateName() {
		return lineTemplateName;
	}

	public void setLineTemplateName(String lineTemplateName) {
		this.lineTemplateName = lineTemplateName;
	}

	public Integer getInboundBW() {
		return inboundBW;
	}

	public void setInboundBW(Integer inboundBW) {
		this.inboundBW = inboundBW;
	}

	public Integer getOutboundBW() {
		return outboundBW;
	}

	public void setOutboundBW(Integer outboundBW) {
		this.outboundBW = outboundBW;
	}

	public Integer getInboundWindowBW() {
		return inboundWindowBW;
	}

	public void setInboundWindowBW(Integer inboundWindowBW) {
		this.inboundWindowBW = inboundWindowBW;
	}

	public Integer getOutboundWindowBW() {
		return outboundWindowBW;
	}

	public void setOutboundWindowBW(Integer outboundWindowBW) {
		this.outboundWindowBW = outboundWindowBW;
	}

	public Integer getNewConnections() {
		return newConnections;
	}

	public void setNewConnections(Integer newConnections) {
		this.newConnections = newConnections;
	}

	public Float getInboundPacketDrop() {
		return inboundPacketDrop;
	}

	public void setInboundPacketDrop(Float inboundPacketDrop) {
		this.inboundPacketDrop = inboundPacketDrop;
	}

	public Float getOutboundPacketDrop() {
		return outboundPacketDrop;
	}

	public void setOutboundPacketDrop(Float outboundPacketDrop) {
		this.outboundPacketDrop = outboundPacketDrop;
	}

	public Float getInboundWindowPacketDrop() {
		return inboundWindowPacketDrop;
	}

	/**
	 * A null field yields "n/a"; otherwise the text comes from Float.toString, so 0.25f gives
	 * "0.25" and 0.0001f gives "1.0E-4".
	 */
	public String getInboundWindowPacketDropAsString() {
		return valueToString(inboundWindowPacketDrop);
	}

	public void setInboundWindowPacketDrop(Float inboundWindowPacketDrop) {
		this.inboundWindowPacketDrop = inboundWindowPacketDrop;
	}

	public Float getOutboundWindowPacketDrop() {
		return outboundWindowPacketDrop;
	}

	public String getOutboundWindowPacketDropAsString() {
		return valueToString(outboundWindowPacketDrop);
	}

	public void setOutboundWindowPacketDrop(Float outboundWindowPacketDrop) {
		this.outboundWindowPacketDrop = outboundWindowPacketDrop;
	}

	public Integer getInternalRTT() {
		return internalRTT;
	}

	public void setInternalRTT(Integer internalRTT) {
		this.internalRTT = internalRTT;
	}

	public Integer getInternalWindowRTT() {
		return internalWindowRTT;
	}

	/**
	 * Resolves to the Integer overload of valueToString, so a null window RTT gives "n/a" rather
	 * than "null".
	 */
	public String getInternalWindowRTTAsString() {
		return valueToString(internalWindowRTT);
	}

	public void setInternalWindowRTT(Integer internalWindowRTT) {
		this.internalWindowRTT = internalWindowRTT;
	}

	public Integer getExternalRTT() {
		return externalRTT;
	}

	public void setExternalRTT(Integer externalRTT) {
		this.externalRTT = externalRTT;
	}

	public Integer getExternalWindowRTT() {
		return externalWindowRTT;
	}

	public void setExternalWindowRTT(Integer externalWindowRTT) {
		this.externalWindowRTT = externalWindowRTT;
	}

	public Integer getInternalRTTBaseline() {
		return internalRTTBaseline;
	}

	/**
	 * Only some fields have AsString getters; callers that need "n/a" for other fields must check
	 * for null themselves.
	 */
	public String getInternalRTTBaselineAsString() {
		return valueToString(internalRTTBaseline);
	}

	public void setInternalRTTBaseline(Integer internalRTTBaseline) {
		this.internalRTTBaseline = internalRTTBaseline;
	}

	public Float getInboundPacketDropBaseline() {
		return inboundPacketDropBaseline;
	}

	public String getInboundPacketDropBaselineAsString() {
		return valueToString(inboundPacketDropBaseline);
	}

	public void setInboundPacketDropBaseline(Float inboundPacketDropBaseline) {
		this.inboundPacketDropBaseline = inboundPacketDropBaseline;
	}

	public Float getOutboundPacketDropBaseline() {
		return outboundPacketDropBaseline;
	}

	public String getOutboundPacketDropBaselineAsString() {
		return valueToString(outboundPacketDropBaseline);
	}

	public void setOutboundPacketDropBaseline(Float outboundPacketDropBaseline) {
		this.outboundPacketDropBaseline = outboundPacketDropBaseline;
	}

	public Integer getMinInboundBW() {
		return minInboundBW;
	}

	public void setMinInboundBW(Integer minInboundBW) {
		this.minInboundBW = minInboundBW;
	}

	public Integer getMaxInboundBW() {
		return maxInboundBW;
	}

	public void setMaxInboundBW(Integer maxInboundBW) {
		this.maxInboundBW = maxInboundBW;
	}

	public Integer getMinOutboundBW() {
		return minOutboundBW;
	}

	public void setMinOutboundBW(Integer minOutboundBW) {
		this.minOutboundBW = minOutboundBW;
	}

	public Integer getMaxOutboundBW() {
		return maxOutboundBW;
	}

	public void setMaxOutboundBW(Integer maxOutboundBW) {
		this.maxOutboundBW = maxOutboundBW;
	}

	/**
	 * Picked over the Float overload by the argument's static type. Null gives DATA_NA_STR; any
	 * other value goes through Util.intToLong and then Long.toString.
	 */
	private String valueToString(Integer value) {
		return (value == null) ? DATA_NA_STR : Long.toString(Util.intToLong(value));
	}

	/**
	 * Uses Float.toString, which switches to exponent form for magnitudes under 0.001 or at and
	 * above 10,000,000, for example 12345678f gives "1.2345678E7".
	 */
	private String valueToString(Float value) {
		return (value == null) ? DATA_NA_STR : Float.toString(value);
	}

	public Integer getVolumeIn() {
		return volumeIn;
	}

	public void setVolumeIn(Integer volumeIn) {
		this.volumeIn = volumeIn;
	}

	public Integer getVolumeOut() {
		return volumeOut;
	}

	public void setVolumeOut(Integer volumeOut) {
		this.volumeOut = volumeOut;
	}

	public Float getRttInternalSumWindowAvg() {
		return rttInternalSumWindowAvg;
	}

	public void setRttInternalSumWindowAvg(Float rttInternalSumWindowAvg) {
		this.rttInternalSumWindowAvg = rttInternalSumWindowAvg;
	}

	public Float getVolumeInWindowAvg() {
		return volumeInWindowAvg;
	}

	public void setVolumeInWindowAvg(Float volumeInWindowAvg) {
		this.volumeInWindowAvg = volumeInWindowAvg;
	}

	@Override
	public String toString() {
		// Builds one string of "<name: value>" segments; a null field shows as "null" through
		// StringBuilder.append(Object), not as "n/a".
		StringBuilder stringBuilder = new StringBuilder();

		try {
			// Only networkUnitId goes through Util.intToLong; the other Integer and Float fields
			// are appended as objects.
			stringBuilder.append("<networkUnitId: ").append(Util.intToLong(networkUnitId)).append(">")
					.append("<recordStartTime: ").append(recordStartTime).append(">")
					.append("<recordEndTime: ").append(recordEndTime).append(">")
					.append("<lineTemplateName: ").append(lineTemplateName).append(">")
					.append("<inboundBW: ").append(inboundBW).append(">")
					.append("<outboundBW: ").append(outboundBW).append(">")
					.append("<inboundWindowBW: ").append(inboundWindowBW).append(">")
					.append("<outboundWindowBW: ").append(outboundWindowBW).append(">")
					.append("<newConnections: ").append(newConnections).append(">")
					.append("<internalRTT: ").append(internalRTT).append(">")
					.append("<externalRTT: ").append(externalRTT).append(">");

			// The flag is read from the configuration singleton on every call. It decides which
			// field group is printed, not which constructor built the object, so a mismatch prints
			// a group of nulls.
			if (RuleEngineConfigFile.getInstance().isMachineLearningFlag()) {
				stringBuilder
						.append("<volumeIn: ").append(volumeIn).append(">")
						.append("<volumeOut: ").append(volumeOut).append(">")
						.append("<rttInternalSumWindowAvg: ").append(rttInternalSumWindowAvg).append(">")
						.append("<rttInternalEventsWindowAvg: ").append(rttInternalEventsWindowAvg).append(">")
						.append("<newConnectionWindowAvg: ").append(newConnectionWindowAvg).append(">")
						.append("<tcpDataSegmentInWindowAvg: ").append(tcpDataSegmentInWindowAvg).append(">")
						.append("<volumeInWindowAvg: ").append(volumeInWindowAvg).append(">")
						.append("<rttInternalSumWindowVar: ").append(rttInternalSumWindowVar).append(">")
						.append("<rttInternalEventsWindowVar: ").append(rttInternalEventsWindowVar).append(">")
						.append("<newConnectionWindowVar: ").append(newConnectionWindowVar).append(">")
						.append("<tcpDataSegmentInWindowVar: ").append(tcpDataSegmentInWindowVar).append(">")
						.append("<volumeInWindowVar: ").append(volumeInWindowVar).append(">")
						.append("<numberActualRecords: ").append(numberActualRecords).append(">")
						.append("<numberExpectedRecords: ").append(numberExpectedRecords).append(">");

			} else {
				// The non-machine-learning branch prints the packet drops, window RTTs, baselines
				// and min/max bandwidths that the first constructor fills.
				stringBuilder.append("<inboundPacketDrop: ").append(inboundPacketDrop).append(">")
						.append("<outboundPacketDrop: ").append(outboundPacketDrop).append(">")
						.append("<inboundWindowPacketDrop: ").append(inboundWindowPacketDrop).append(">")
						.append("<outboundWindowPacketDrop: ").append(outboundWindowPacketDrop).append(">")
						.append("<internalWindowRTT: ").append(internalWindowRTT).append(">")
						.append("<externalWindowRTT: ").append(externalWindowRTT).append(">")
						.append("<internalRTTBaseline: ").append(internalRTTBaseline).append(">")
						.append("<inboundPacketDropBaseline: ").append(inboundPacketDropBaseline).append(">")
						.append("<outboundPacketDropBaseline: ").append(outboundPacketDropBaseline).append(">")
						.append("<minInboundBW: ").append(minInboundBW).append(">")
						.append("<maxInboundBW: ").append(maxInboundBW).append(">")
						.append("<minOutboundBW: ").append(minOutboundBW).append(">")
						.append("<maxOutboundBW: ").append(maxOutboundBW).append(">");
			}
		} catch (Exception ex) {
			// Any exception, including one from reading the configuration, is logged and
			// swallowed. The method then returns whatever was appended before the failure, so the
			// text can be cut short.
			LogUtils.error(NetworkUnitData.class, "Failed to format to string: ",ex);
		}

		return stringBuilder.toString();
	}

	/**
	 * Builds a header list and a value list and hands both to TableGenerator. It ignores the
	 * machine-learning flag and leaves out networkUnitId and every machine-learning field.
	 */
	public String printTable() {

		TableGenerator tableGenerator = new TableGenerator();
		// headers and firstRow are parallel lists: the header at index i labels the value at index
		// i, so every add to one needs a matching add to the other, or later columns shift.
		ArrayList<String> headers = new ArrayList<String>();
		ArrayList<String> firstRow = new ArrayList<String>();

		// HEADERS
		headers.add("Record Start Time");
		// String.valueOf(Object) turns a null field into "null", so missing values print
		// differently here than through the AsString getters.
		firstRow.add(String.valueOf(recordStartTime));

		headers.add("Record End Time");
		firstRow.add(String.valueOf(recordEndTime));

		headers.add("Line Template Name");
		firstRow.add(String.valueOf(lineTemplateName));


		headers.add("InB BW");
		firstRow.add(String.valueOf(inboundBW));

		headers.add("OutB BW");
		firstRow.add(String.valueOf(outboundBW));

		headers.add("InB Window BW");
		firstRow.add(String.valueOf(inboundWindowBW));

		headers.add("OutB Window BW");
		firstRow.add(String.valueOf(outboundWindowBW));

		headers.add("New Connections");
		firstRow.add(String.valueOf(newConnections));

		headers.add("InB Packet Drop");
		firstRow.add(String.valueOf(inboundPacketDrop));

		headers.add("OutB Packet Drop");
		firstRow.add(String.valueOf(outboundPacketDrop));

		headers.add("InB Window Packet Drop");
		firstRow.add(String.valueOf(inboundWindowPacketDrop));

		headers.add("OutB Window Packet Drop");
		firstRow.add(String.valueOf(outboundWindowPacketDrop));

		headers.add("Int RTT");
		firstRow.add(String.valueOf(internalRTT));

		headers.add("Ext RTT");
		firstRow.add(String.valueOf(externalRTT));

		headers.add("Int Window RTT");
		firstRow.add(String.valueOf(internalWindowRTT));

		headers.add("Ext Window RTT");
		firstRow.add(String.valueOf(externalWindowRTT));

		headers.add("Int RTT BaseLine");
		firstRow.add(String.valueOf(internalRTTBaseline));

		headers.add("InB Packet Drop Baseline");
		firstRow.add(String.valueOf(inboundPacketDropBaseline));

		headers.add("OutB Packet Drop Baseline");
		firstRow.add(String.valueOf(outboundPacketDropBaseline));

		// In the table the column order is MIN InB, MIN OutB, MAX InB, MAX OutB, unlike the field
		// and constructor order of min and max for each direction.
		headers.add("MIN InB BW");
		firstRow.add(String.valueOf(minInboundBW));

		headers.add("MIN OutB BW");
		firstRow.add(String.valueOf(minOutboundBW));

		headers.add("MAX InB BW");
		firstRow.add(String.valueOf(maxInboundBW));

		headers.add("MAX OutB BW");
		firstRow.add(String.valueOf(maxOutboundBW));

		// A fresh StringBuilder and the width value 180 go straight to generateTable, and its
		// result is returned unchanged.
		return tableGenerator.generateTable(new StringBuilder(), headers, firstRow, 180);
	}

	/**
	 * Reports only the flag set through setValid; nothing here derives it from the record counts
	 * or from null fields.
	 */
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
