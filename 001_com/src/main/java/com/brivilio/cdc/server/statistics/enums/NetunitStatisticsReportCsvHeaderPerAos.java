/*
 * Maps the 11 columns of a per-enforcer netunit statistics CSV to indexes 0 through 10.
 * getHeaderLength returns 11.
 */
package com.brivilio.cdc.server.statistics.enums;

public enum NetunitStatisticsReportCsvHeaderPerAos {
	PERIOD_START_TIME(0),
	PERIOD_END_TIME(1),
	ENFORCER_ID(2),
	LINE_INSTANCE_KEY(3),
	LINE_ID(4),
	NEW_CONNECTIONS(5),
	INBW(6),
	OUTBW(7),
	INBW_WINDOW(8),
	OUTBW_WINDOW(9),
	OTHER(10)
	;

    private final int value;

    NetunitStatisticsReportCsvHeaderPerAos(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

	public static int getHeaderLength() {
		return NetunitStatisticsReportCsvHeaderPerAos.values().length;
	}
}
