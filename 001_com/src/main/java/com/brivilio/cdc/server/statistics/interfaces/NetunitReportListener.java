/*
 * Callback contract for receiving one batch of netunit statistics together with a timestamp for
 * that batch.
 */
package com.brivilio.cdc.server.statistics.interfaces;

import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;

import java.util.List;

/**
 * a listener for netunit reports.
 *
 */
public interface NetunitReportListener {

	void incomingNetunitStatisticsReport(List<NetunitStatisticsData> netunitStatisticsList, long timestamp);
}
