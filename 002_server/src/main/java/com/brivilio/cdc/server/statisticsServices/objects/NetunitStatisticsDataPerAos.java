/*
 * Holds one per-enforcer statistics record for a network unit: its start and end time, enforcer
 * id, line template name, inbound and outbound bandwidth and window bandwidth, and new-connection
 * count. The numbers are boxed Integers and may be null. toString gives a one-line <name: value>
 * dump and printTable a single-row table through TableGenerator; both show null as "null".
 */
package com.brivilio.cdc.server.statisticsServices.objects;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.statisticsServices.TableGenerator;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.common.logging.LogUtils;

import java.util.ArrayList;

public class NetunitStatisticsDataPerAos
{
	public static final String DATA_NA_STR = "n/a";

	private Integer networkUnitId;

	private String recordStartTime;
	private String recordEndTime;

	private String lineTemplateName;
	/**
	 * The enforcer id is held as a String, unlike the Integer network unit id.
	 */
	private String enforcerId;

	private Integer inboundBW;
	private Integer outboundBW;

	private Integer inboundWindowBW;
	private Integer outboundWindowBW;

	private Integer newConnections;

	/**
	 * The argument order puts enforcerId before lineTemplateName, the reverse of the field
	 * declarations. Both are String, so swapping them at a call site compiles and stores each in
	 * the other's field; the six Integer arguments carry the same risk.
	 */
	public NetunitStatisticsDataPerAos(Integer networkUnitId, String recordStartTime, String recordEndTime
			, String enforcerId, String lineTemplateName, Integer inboundBW, Integer outboundBW
			, Integer inboundWindowBW, Integer outboundWindowBW, Integer newConnections)
	{
		this.networkUnitId = networkUnitId;
		this.recordStartTime = recordStartTime;
		this.recordEndTime = recordEndTime;
		this.enforcerId = enforcerId;
		this.lineTemplateName = lineTemplateName;
		this.inboundBW = inboundBW;
		this.outboundBW = outboundBW;
		this.inboundWindowBW = inboundWindowBW;
		this.outboundWindowBW = outboundWindowBW;
		this.newConnections = newConnections;
	}

	/**
	 * Named Netunit while the field is networkUnitId; both refer to the same value.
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

	private String valueToString(Integer value)
	{
		return (value == null) ? DATA_NA_STR : Long.toString(Util.intToLong(value));
	}
	private String valueToString(Float value)
	{
		return (value == null) ? DATA_NA_STR : Float.toString(value);
	}

	public String getEnforcerId()
	{
		return enforcerId;
	}

	public void setEnforcerId(String enforcerId)
	{
		this.enforcerId = enforcerId;
	}

	@Override
	public String toString()
	{
		// Writes the fields in constructor order, with enforcerId right after the times; null
		// fields come out as "null" through StringBuilder.append.
		StringBuilder stringBuilder = new StringBuilder();
		try
		{
			stringBuilder.append("<networkUnitId: ").append(Util.intToLong(networkUnitId)).append(">")
					.append("<recordStartTime: ").append(recordStartTime).append(">")
					.append("<recordEndTime: ").append(recordEndTime).append(">")
					.append("<enforcerId: ").append(enforcerId).append(">")
					.append("<lineTemplateName: ").append(lineTemplateName).append(">")
					.append("<inboundBW: ").append(inboundBW).append(">")
					.append("<outboundBW: ").append(outboundBW).append(">")
					.append("<inboundWindowBW: ").append(inboundWindowBW).append(">")
					.append("<outboundWindowBW: ").append(outboundWindowBW).append(">")
					.append("<newConnections: ").append(newConnections).append(">");
		}
		catch (Exception ex)
		{
			// Any exception raised while appending is logged, and the partial text built so far is
			// returned.
			LogUtils.error(NetworkUnitData.class, "Failed to format to string: ", ex);
		}

		return stringBuilder.toString();
	}

	/**
	 * Adds each header together with its value so the two lists stay index-aligned. networkUnitId
	 * is not shown, the enforcer id appears under "Enforcer (SG) Id", and String.valueOf turns
	 * nulls into "null".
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

		headers.add("Enforcer (SG) Id");
		firstRow.add(String.valueOf(enforcerId));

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

		// Passes a fresh StringBuilder, the two lists and 180 to TableGenerator.generateTable and
		// returns its text.
		return tableGenerator.generateTable(new StringBuilder(), headers, firstRow, 180);
	}
}
