/*
 * Logs bandwidth update events as CSV lines at info level, built from a record of the unit, the
 * direction and the previous and updated maximum bandwidth. Any exception while building or
 * formatting the record is logged as an error and swallowed, so a reporting failure does not reach
 * the caller.
 */
package com.brivilio.cdc.server.report;

import com.brivilio.cdc.common.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.report.objects.BWUpdateEventRecordData;
import com.brivilio.nms.infra.log.LogUtils;

public class BWUpdateEvent {

	public static void createReport(NetworkUnitData networkUnitData, TrafficDirection trafficDirection, Integer previousMaximumBW, Integer updatedMaximumBW) {
		try {
			BWUpdateEventRecordData bwUpdateEventRecordData = new BWUpdateEventRecordData(networkUnitData, trafficDirection,previousMaximumBW,updatedMaximumBW );
			LogUtils.info(BWUpdateEvent.class, bwUpdateEventRecordData.getCSVformat());
		
		} catch (Exception ex) {
			LogUtils.error(NetunitStatusReport.class, "fail to create BW update event report", ex);
		}
	}
	
	/**
	 * Same flow as createReport, but the group ID is passed into the record and the line is
	 * formatted with getCSVformatPerAos.
	 */
	public static void createReportPerAos(NetworkUnitData networkUnitData, TrafficDirection trafficDirection, Integer previousMaximumBW, Integer updatedMaximumBW, String groupID) {
		try {
			BWUpdateEventRecordData bwUpdateEventRecordData = new BWUpdateEventRecordData(networkUnitData, trafficDirection,previousMaximumBW,updatedMaximumBW, groupID );
			LogUtils.info(BWUpdateEvent.class, bwUpdateEventRecordData.getCSVformatPerAos());
		
		} catch (Exception ex) {
			LogUtils.error(NetunitStatusReport.class, "fail to create BW update event report", ex);
		}
	}
}
