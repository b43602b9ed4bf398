/*
 * Holds one statistics record for a network unit: its start and end time, line template name,
 * bandwidth and window bandwidth, new-connection count, packet drop, round-trip time, baselines
 * and min/max bandwidth. Every number is boxed and may be null. The *AsString getters turn null
 * into DATA_NA_STR, while toString and printTable show it as the word "null". toString builds a
 * one-line <name: value> dump, and printTable hands header/value pairs to TableGenerator to render
 * a single-row table.
 */
package com.brivilio.cdc.server.statisticsServices.objects;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.statisticsServices.TableGenerator;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.common.logging.LogUtils;

import java.util.ArrayList;

public class NetunitStatisticsData
{
	/**
	 * Text the *AsString getters return in place of a null field.
	 */
	public static final String DATA_NA_STR = "n/a";

	/**
	 * Read and written through getNetunitId and setNetunitId; toString passes it through
	 * Util.intToLong, and printTable leaves it out.
	 */
	private Integer networkUnitId;

	/**
	 * Start and end times are kept as already-formatted strings; nothing here parses them or
	 * checks their order.
	 */
	private String recordStartTime;
	private String recordEndTime;

	private String lineTemplateName;

	/**
	 * Every metric is a boxed Integer or Float and may be null; neither the constructor nor any
	 * setter checks for it.
	 */
	private Integer inboundBW;
	private Integer outboundBW;

	private Integer inboundWindowBW;
	private Integer outboundWindowBW;

	private Integer newConnections;

	/**
	 * Packet-drop figures are Float while bandwidth and RTT figures are Integer, which decides
	 * which valueToString overload their AsString getters use.
	 */
	private Float inboundPacketDrop;
	private Float outboundPacketDrop;

	private Float inboundWindowPacketDrop;
	private Float outboundWindowPacketDrop;

	private Integer internalRTT;
	private Integer internalWindowRTT;

	private Integer externalRTT;
	private Integer externalWindowRTT;

	/**
	 * Like the window values, the baselines have AsString getters that map null to DATA_NA_STR.
	 */
	private Integer internalRTTBaseline;

	private Float inboundPacketDropBaseline;
	private Float outboundPacketDropBaseline;

	/**
	 * Min and max bandwidths are stored independently; nothing checks that min is at most max.
	 */
	private Integer minInboundBW;
	private Integer maxInboundBW;
	private Integer minOutboundBW;
	private Integer maxOutboundBW;

	/**
	 * Copies all 24 arguments into the fields of the same name without checks. The arguments are
	 * positional and most share the type Integer or Float, so swapping two of them still compiles
	 * and fills the wrong field; keep the order in line with the field list.
	 */
	public NetunitStatisticsData(Integer networkUnitId, String recordStartTime, String recordEndTime
			, String lineTemplateName, Integer inboundBW, Integer outboundBW, Integer inboundWindowBW
			, Integer outboundWindowBW, Integer newConnections, Float inboundPacketDrop, Float outboundPacketDrop
			, Float inboundWindowPacketDrop, Float outboundWindowPacketDrop, Integer internalRTT, Integer internalWindowRTT
			, Integer externalRTT, Integer externalWindowRTT, Integer internalRTTBaseline, Float inboundPacketDropBaseline
			, Float outboundPacketDropBaseline, Integer minInboundBW, Integer maxInboundBW, Integer minOutboundBW
			, Integer maxOutboundBW)
	{
		this.networkUnitId = networkUnitId;
		this.recordStartTime = recordStartTime;
		this.recordEndTime = recordEndTime;
		this.lineTemplateName = lineTemplateName;
		this.inboundBW = inboundBW;
		this.outboundBW = outboundBW;
		this.inboundWindowBW = inboundWindowBW;
		this.outboundWindowBW = outboundWindowBW;
		this.newConnections = newConnections;
		this.inboundPacketDrop = inboundPacketDrop;
		this.outboundPacketDrop = outboundPacketDrop;
		this.inboundWindowPacketDrop = inboundWindowPacketDrop;
		this.outboundWindowPacketDrop = outboundWindowPacketDrop;
		this.internalRTT = internalRTT;
		this.internalWindowRTT = internalWindowRTT;
		this.externalRTT = externalRTT;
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
	 * The accessor says Netunit while the field is networkUnitId; both refer to the same value.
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
	 * Formats inboundWindowPacketDrop through the Float overload: null gives "n/a", and 0.25f
	 * gives "0.25".
	 */
	public String getInboundWindowPacketDropAsString()
	{
		return valueToString(inboundWindowPacketDrop);
	}

	public void setInboundWindowPacketDrop(Float inboundWindowPacketDrop) {
		this.inboundWindowPacketDrop = inboundWindowPacketDrop;
	}

	public Float getOutboundWindowPacketDrop()
	{
		return outboundWindowPacketDrop;
	}

	/**
	 * Same mapping as the inbound variant, applied to outboundWindowPacketDrop.
	 */
	public String getOutboundWindowPacketDropAsString()
	{
		return valueToString(outboundWindowPacketDrop);
	}

	public void setOutboundWindowPacketDrop(Float outboundWindowPacketDrop)
	{
		this.outboundWindowPacketDrop = outboundWindowPacketDrop;
	}

	public Integer getInternalRTT()
	{
		return internalRTT;
	}

	public void setInternalRTT(Integer internalRTT)
	{
		this.internalRTT = internalRTT;
	}

	public Integer getInternalWindowRTT()
	{
		return internalWindowRTT;
	}
	/**
	 * Uses the Integer overload, which renders the value through Util.intToLong and Long.toString,
	 * or gives "n/a" when it is null.
	 */
	public String getInternalWindowRTTAsString()
	{
		return valueToString(internalWindowRTT);
	}

	public void setInternalWindowRTT(Integer internalWindowRTT)
	{
		this.internalWindowRTT = internalWindowRTT;
	}

	public Integer getExternalRTT()
	{
		return externalRTT;
	}

	public void setExternalRTT(Integer externalRTT)
	{
		this.externalRTT = externalRTT;
	}

	public Integer getExternalWindowRTT()
	{
		return externalWindowRTT;
	}

	public void setExternalWindowRTT(Integer externalWindowRTT)
	{
		this.externalWindowRTT = externalWindowRTT;
	}

	public Integer getInternalRTTBaseline() {
		return internalRTTBaseline;
	}

	/**
	 * Integer overload again; only the internal RTT has a baseline in this record.
	 */
	public String getInternalRTTBaselineAsString()
	{
		return valueToString(internalRTTBaseline);
	}

	public void setInternalRTTBaseline(Integer internalRTTBaseline) {
		this.internalRTTBaseline = internalRTTBaseline;
	}

	public Float getInboundPacketDropBaseline() {
		return inboundPacketDropBaseline;
	}

	/**
	 * Float overload; the outbound baseline below follows the same rule.
	 */
	public String getInboundPacketDropBaselineAsString()
	{
		return valueToString(inboundPacketDropBaseline);
	}

	public void setInboundPacketDropBaseline(Float inboundPacketDropBaseline) {
		this.inboundPacketDropBaseline = inboundPacketDropBaseline;
	}

	public Float getOutboundPacketDropBaseline() {
		return outboundPacketDropBaseline;
	}

	public String getOutboundPacketDropBaselineAsString()
	{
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
	 * Integer form: null maps to DATA_NA_STR. Otherwise the value goes through Util.intToLong and
	 * is printed with Long.toString, so the text is whatever long that call yields.
	 */
	private String valueToString(Integer value)
	{
		return (value == null) ? DATA_NA_STR : Long.toString(Util.intToLong(value));
	}
	/**
	 * Float form: null maps to DATA_NA_STR. Otherwise Float.toString is used, which always shows a
	 * decimal point, so 3f prints as "3.0"; very small values switch to exponent form, such as
	 * "1.0E-4".
	 */
	private String valueToString(Float value)
	{
		return (value == null) ? DATA_NA_STR : Float.toString(value);
	}

	@Override
	public String toString()
	{
		// Builds one line of <name: value> pairs in field order. Null fields appear as "null"
		// because StringBuilder.append(Object) writes that word, unlike the *AsString getters.
		StringBuilder stringBuilder = new StringBuilder();
		try
		{
			stringBuilder.append("<networkUnitId: ").append(Util.intToLong(networkUnitId)).append(">")
					.append("<recordStartTime: ").append(recordStartTime).append(">")
					.append("<recordEndTime: ").append(recordEndTime).append(">")
					.append("<lineTemplateName: ").append(lineTemplateName).append(">")
					.append("<inboundBW: ").append(inboundBW).append(">")
					.append("<outboundBW: ").append(outboundBW).append(">")
					.append("<inboundWindowBW: ").append(inboundWindowBW).append(">")
					.append("<outboundWindowBW: ").append(outboundWindowBW).append(">")
					.append("<newConnections: ").append(newConnections).append(">")
					.append("<inboundPacketDrop: ").append(inboundPacketDrop).append(">")
					.append("<outboundPacketDrop: ").append(outboundPacketDrop).append(">")
					.append("<inboundWindowPacketDrop: ").append(inboundWindowPacketDrop).append(">")
					.append("<outboundWindowPacketDrop: ").append(outboundWindowPacketDrop).append(">")
					.append("<internalRTT: ").append(internalRTT).append(">")
					.append("<internalWindowRTT: ").append(internalWindowRTT).append(">")
					.append("<externalRTT: ").append(externalRTT).append(">")
					.append("<externalWindowRTT: ").append(externalWindowRTT).append(">")
					.append("<internalRTTBaseline: ").append(internalRTTBaseline).append(">")
					.append("<inboundPacketDropBaseline: ").append(inboundPacketDropBaseline).append(">")
					.append("<outboundPacketDropBaseline: ").append(outboundPacketDropBaseline).append(">")
					.append("<minInboundBW: ").append(minInboundBW).append(">")
					.append("<maxInboundBW: ").append(maxInboundBW).append(">")
					.append("<minOutboundBW: ").append(minOutboundBW).append(">")
					.append("<maxOutboundBW: ").append(maxOutboundBW).append(">");
		}
		catch (Exception ex)
		{
			// Any exception thrown while appending is logged, and the text built up to that point
			// is returned instead of the exception propagating.
			LogUtils.error(NetworkUnitData.class, "Failed to format to string: ", ex);
		}

		return stringBuilder.toString();
	}

	/**
	 * Renders this record as a single-row table. Each header is added together with its value, so
	 * position i in headers always matches position i in firstRow, and adding a column means
	 * adding both lines. Nulls show as "null" through String.valueOf, and networkUnitId is not
	 * shown. The column order differs from toString: Ext RTT comes before the window RTTs, and
	 * both MIN columns come before both MAX columns.
	 */
	public String printTable()
	{
		TableGenerator tableGenerator = new TableGenerator();

		ArrayList<String> headers = new ArrayList<>();
		ArrayList<String> firstRow = new ArrayList<>();

		headers.add("Record Start Time");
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

		headers.add("MIN InB BW");
		firstRow.add(String.valueOf(minInboundBW));

		headers.add("MIN OutB BW");
		firstRow.add(String.valueOf(minOutboundBW));

		headers.add("MAX InB BW");
		firstRow.add(String.valueOf(maxInboundBW));

		headers.add("MAX OutB BW");
		firstRow.add(String.valueOf(maxOutboundBW));

		// A fresh StringBuilder is handed in together with the headers, the row and the value 180,
		// and whatever TableGenerator returns is passed back.
		return tableGenerator.generateTable(new StringBuilder(), headers, firstRow, 180);
	}
}
