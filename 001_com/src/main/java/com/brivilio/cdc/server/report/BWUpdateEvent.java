/*
 * Turns a maximum-bandwidth change of one network unit into a CSV record and writes it to the log
 * at info level. Both methods build a BWUpdateEventRecordData from their arguments and log its CSV
 * text. The per-AOS variant also carries a group id and uses the per-AOS CSV layout. Any exception
 * while building or formatting is logged as an error and swallowed, so callers never see it.
 */
package com.brivilio.cdc.server.report;

import com.brivilio.cdc.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.report.objects.BWUpdateEventRecordData;
import com.brivilio.cdc.utils.logging.LogUtils;

/**
 *
 * This class gets a report of BW change and write it to the log file
 *
 */

public class BWUpdateEvent {

	public static void createReport(NetworkUnitData networkUnitData, TrafficDirection trafficDirection, Integer previousMaximumBW, Integer updatedMaximumBW) {

		try {

			BWUpdateEventRecordData bwUpdateEventRecordData = new BWUpdateEventRecordData(networkUnitData, trafficDirection, previousMaximumBW, updatedMaximumBW);
			LogUtils.info(BWUpdateEvent.class, bwUpdateEventRecordData.getCSVformat());

		} catch (Exception ex) {
			LogUtils.error(NetunitStatusReport.class, "fail to create BW update event report", ex);
		}
	}

	public static void createReportPerAos(NetworkUnitData networkUnitData, TrafficDirection trafficDirection, Integer previousMaximumBW, Integer updatedMaximumBW,
			String groupId) {

		try {

			BWUpdateEventRecordData bwUpdateEventRecordData = new BWUpdateEventRecordData(networkUnitData, trafficDirection, previousMaximumBW, updatedMaximumBW,
					groupId);
			LogUtils.info(BWUpdateEvent.class, bwUpdateEventRecordData.getCSVformatPerAos());

		} catch (Exception ex) {
			LogUtils.error(NetunitStatusReport.class, "fail to create BW update event report", ex);
		}
	}
}
