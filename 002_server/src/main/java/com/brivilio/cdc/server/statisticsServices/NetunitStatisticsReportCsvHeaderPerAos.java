/*
 * Numbers the columns of a per-AOS statistics CSV row, from PERIOD_START_TIME at 0 through OTHER
 * at 10; toInt returns a column's index.
 */
package com.brivilio.cdc.server.statisticsServices;

public enum NetunitStatisticsReportCsvHeaderPerAos
{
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
	OTHER(10);

	private final int value;

	private NetunitStatisticsReportCsvHeaderPerAos(int value)
	{
		this.value = value;
	}

	public int toInt()
	{
		return value;
	}

	/**
	 * Counts the constants, so it returns 11.
	 */
	public static int getHeaderLength()
	{
		return NetunitStatisticsReportCsvHeaderPerAos.values().length;
	}
}
