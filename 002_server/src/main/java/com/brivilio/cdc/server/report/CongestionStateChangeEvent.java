/*
 * Logs a congestion state change for one network unit and traffic direction as a CSV line at info
 * level. Failures while building the record are logged as errors under the status report class and
 * not rethrown.
 */
package com.brivilio.cdc.server.report;

import com.brivilio.cdc.common.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.report.objects.CongestionStateChangeEventRecordData;
import com.brivilio.nms.infra.log.LogUtils;

public class CongestionStateChangeEvent {

	public static void createReport(NetworkUnitData networkUnitData, TrafficDirection trafficDirection) {
		try {
			CongestionStateChangeEventRecordData congestionStateChangeEventRecordData = new CongestionStateChangeEventRecordData(networkUnitData,trafficDirection);
			LogUtils.info(CongestionStateChangeEvent.class, congestionStateChangeEventRecordData.getCSVformat());
		
		} catch (Exception ex) {
			LogUtils.error(NetunitStatusReport.class, "fail to create congestion state change event report", ex);
		}
	}
}
