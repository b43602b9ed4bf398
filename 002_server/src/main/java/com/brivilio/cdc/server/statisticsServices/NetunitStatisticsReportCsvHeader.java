/*
 * Gives the zero-based column position of each field in the global statistics CSV. getHeaderLength
 * returns the number of constants, which the parser uses as both split limit and minimum row
 * length, so positions must run 0 to 24 without gaps in declaration order.
 */
package com.brivilio.cdc.server.statisticsServices;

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
    PERCENTAGE_OF_PACKET_DROPS_OUT_BASE(24);

    private final int value;

    NetunitStatisticsReportCsvHeader(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * Counts constants, not the largest position: adding a column means adding a constant with the
     * next index.
     */
    public static int getHeaderLength() {
        return values().length;
    }
}
