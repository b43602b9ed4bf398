/*
 * Maps each column of a netunit statistics CSV report to its zero-based position, 0 through 24, in
 * declaration order. toInt gives a column's index, and getHeaderLength gives the column count, 25,
 * one past the last index.
 */
package com.brivilio.cdc.server.statistics.enums;

public enum NetunitStatisticsReportCsvHeader {
	PERIOD_START_TIME(0),
	PERIOD_END_TIME(1),
	LINE_INSTANCE_TYPE(2),
	LINE_INSTANCE_KEY(3),
	LINE_ID(4),
	NEW_CONNECTIONS(5),
	INBW(6),
	OUTBW(7),
	INBW_WINDOW(8),
	OUTBW_WINDOW(9),
	PERCENTAGE_OF_PACKET_DROPS_IN(10),
	PERCENTAGE_OF_PACKET_DROPS_OUT(11),
	PERCENTAGE_OF_PACKET_DROPS_IN_WINDOW(12),
	PERCENTAGE_OF_PACKET_DROPS_OUT_WINDOW(13),
	RTT_INTERNAL_AVG_MSEC(14),
	RTT_INTERNAL_AVG_MSEC_WINDOW(15),
	RTT_EXTERNAL_AVG_MSE(16),
	RTT_EXTERNAL_AVG_MSEC_WINDOW(17),
	RTT_INTERNAL_AVG_MSEC_BASE(18),
	MIN_INBW(19),
	MIN_OUTBW(20),
	MAX_INBW(21),
	MAX_OUTBW(22),
	PERCENTAGE_OF_PACKET_DROPS_IN_BASE(23),
	PERCENTAGE_OF_PACKET_DROPS_OUT_BASE(24)

	;

    /**
     * The explicit index equals ordinal() for every constant, so a new constant must continue the
     * sequence.
     */
    private final int value;

    NetunitStatisticsReportCsvHeader(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

	public static int getHeaderLength() {
		return NetunitStatisticsReportCsvHeader.values().length;
	}
}
