/*
 * Maps each column of a netunit statistics CSV layout, which adds window averages, variances and
 * record counts, to its zero-based position 0 through 24. toInt returns a column's index, and
 * getHeaderLength returns the column count, 25.
 */
package com.brivilio.cdc.server.statistics.enums;

public enum NetunitStatisticsReportCsvHeaderML {
	NETWORKUNITID(0), 
	RECORDSTARTTIME(1), 
	RECORDENDTIME(2),
	LINETEMPLATENAME(3),
	NEWCONNECTIONS(4), 	
	INBOUNDBW(5), 
	OUTBOUNDBW(6), 
	INBOUNDWINDOWBW(7), 
	OUTBOUNDWINDOWBW(8), 
	VOLUMEIN(9), 	
	VOLUMEOUT(10), 
	RTTEXTERNALAVGMSEC(11), 
	RTTINTERNALAVGMSEC(12),
	RTTINTERNALSUMWINDOWAVG(13),
	RTTINTERNALEVENTSWINDOWAVG(14),
	NEWCONNECTIONWINDOWAVG(15),
	TCPDATASEGMENTINWINDOWAVG(16),
	VOLUMEINWINDOWAVG(17),
	RTTINTERNALSUMWINDOWVAR(18),
	RTTINTERNALEVENTSWINDOWVAR(19),
	NEWCONNECTIONWINDOWVAR(20),
	TCPDATASEGMENTINWINDOWVAR(21),
	VOLUMEINWINDOWVAR(22),
	NUMBERACTUALRECORDS(23),
	NUMBEREXPECTEDRECORDS(24)
	;

    /**
     * The explicit index matches ordinal() for every constant here, so insertions must renumber
     * the rest.
     */
    private final int value;

    NetunitStatisticsReportCsvHeaderML(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

	public static int getHeaderLength() {
		return NetunitStatisticsReportCsvHeaderML.values().length;
	}
}
