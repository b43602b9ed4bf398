/*
 * Writes a CSV record of one network unit's congestion state in a given traffic direction to the
 * log, built by CongestionStateChangeEventRecordData. createReport always logs at info level,
 * while createReportForTrace logs at trace level. Failures in building or formatting the record
 * are logged as errors and not rethrown.
 */
package com.brivilio.cdc.server.report;

import com.brivilio.cdc.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.report.objects.CongestionStateChangeEventRecordData;
import com.brivilio.cdc.utils.logging.LogUtils;

/**
 *
 * This class gets a report of state change and write it to the log file
 *
 */

public class CongestionStateChangeEvent {

	public static void createReport(NetworkUnitData networkUnitData, TrafficDirection trafficDirection) {

		try {
			CongestionStateChangeEventRecordData congestionStateChangeEventRecordData = new CongestionStateChangeEventRecordData(networkUnitData, trafficDirection);
			LogUtils.info(CongestionStateChangeEvent.class, congestionStateChangeEventRecordData.getCSVformat());

		} catch (Exception ex) {
			LogUtils.error(NetunitStatusReport.class, "fail to create congestion state change event report", ex);
		}
	}

	public static void createReportForTrace(NetworkUnitData networkUnitData, TrafficDirection trafficDirection) {

		try {

			// Checked first so the record object and its CSV string are only built when trace
			// output will actually be written.
			if (LogUtils.isTraceEnabled(CongestionStateChangeEvent.class)) {
				CongestionStateChangeEventRecordData congestionStateChangeEventRecordData = new CongestionStateChangeEventRecordData(networkUnitData, trafficDirection);
				LogUtils.trace(CongestionStateChangeEvent.class, congestionStateChangeEventRecordData.getCSVformat());
			}

		} catch (Exception ex) {
			LogUtils.error(NetunitStatusReport.class, "fail to create congestion state change event report", ex);
		}
	}
}
