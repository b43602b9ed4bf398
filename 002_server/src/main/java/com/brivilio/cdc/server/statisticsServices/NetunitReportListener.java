/*
 * Callback contract: implementers receive a list of per-unit statistics plus one report time
 * shared by the whole batch.
 */
package com.brivilio.cdc.server.statisticsServices;

import com.brivilio.cdc.server.statisticsServices.objects.NetunitStatisticsData;

import java.util.List;

public interface NetunitReportListener {
    void incomingNetunitStatisticsReport(List<NetunitStatisticsData> netunitStatistics, long reportTime);
}
