/*
 * Holds one statistics record of a network unit: its record time span, enforcer and line template
 * identifiers, inbound and outbound bandwidth, window bandwidth and new-connection count. The
 * constructor fills every field, and getters and setters expose them. Two renderings read the
 * fields: toString gives one line of angle-bracketed name/value pairs, while printTable hands a
 * header row and one value row to TableGenerator.
 */
package com.brivilio.cdc.server.statistics.objects;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.statistics.TableGenerator;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.util.ArrayList;

public class NetunitStatisticsDataPerAos
{
    /**
     * Cell text that printTable writes for a column that has no data in this record.
     */
    public static final String DATA_NA_STR = "n/a";
    /**
     * Exposed through getNetunitId and setNetunitId; printTable leaves it out, so only toString
     * shows it.
     */
    private Integer networkUnitId;
    private String recordStartTime;
    private String recordEndTime;
    private String lineTemplateName;
    private String enforcerId;
    /**
     * The bandwidth and connection fields are boxed Integers, so they may be null; both renderings
     * then print the text null.
     */
    private Integer inboundBW;
    private Integer outboundBW;
    private Integer inboundWindowBW;
    private Integer outboundWindowBW;
    private Integer newConnections;

    /**
     * The argument order puts enforcerId before lineTemplateName, the reverse of the field
     * declarations, so callers must pass them in that order; no value is checked or defaulted.
     */
    public NetunitStatisticsDataPerAos(Integer networkUnitId, String recordStartTime, String recordEndTime,
            String enforcerId, String lineTemplateName, Integer inboundBW,
            Integer outboundBW,
            Integer inboundWindowBW, Integer outboundWindowBW, Integer newConnections) {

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

    public String getEnforcerId() {
        return enforcerId;
    }

    public void setEnforcerId(String enforcerId) {
        this.enforcerId = enforcerId;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        try
        {
            // Each field becomes a <name: value> segment. The unit id goes through Util.intToLong
            // and the rest are appended directly, so a null String or Integer shows as null.
            stringBuilder
                    .append("<networkUnitId: ").append(Util.intToLong(networkUnitId)).append(">")
                    .append("<recordStartTime: ").append(recordStartTime).append(">")
                    .append("<recordEndTime: ").append(recordEndTime).append(">")
                    .append("<enforcerId: ").append(enforcerId).append(">")
                    .append("<lineTemplateName: ").append(lineTemplateName).append(">")
                    .append("<inboundBW: ").append(inboundBW).append(">")
                    .append("<outboundBW: ").append(outboundBW).append(">")
                    .append("<inboundWindowBW: ").append(inboundWindowBW).append(">")
                    .append("<outboundWindowBW: ").append(outboundWindowBW).append(">")
                    .append("<newConnections: ").append(newConnections).append(">")
                    ;
        }
        catch (Exception exception)
        {
            // Any exception raised while appending is logged, and the text built so far is still
            // returned, so toString does not throw from here.
            LogUtils.error(NetworkUnitData.class, "Failed to format to string: ", exception);
        }
        return stringBuilder.toString();
    }

    public String printTable() {
        TableGenerator tableGenerator = new TableGenerator();
        ArrayList<String> headers = new ArrayList<>();
        ArrayList<String> firstRow = new ArrayList<>();
        
        // Headers and cells are added in pairs so that column i of headers lines up with cell i of
        // firstRow; adding one without the other shifts every later column.
        headers.add("Record Start Time");
        // String.valueOf turns a null field into the text null rather than failing.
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
        // This header has no backing field, so its cell is filled with DATA_NA_STR.
        headers.add("InB Packet Drop");
        firstRow.add(DATA_NA_STR);
        
        // A fresh StringBuilder and the argument 180 go to TableGenerator, whose returned string
        // is the result; the table has ten columns and one data row.
        return tableGenerator.generateTable(new StringBuilder(), headers, firstRow, 180);
    }
}
