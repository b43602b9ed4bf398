/*
 * Emits CSV lines describing network units to the debug log. initReport logs the line produced by
 * initCSV on an empty DataForClassifierRecordData, and createReport logs one record per unit.
 */
package com.brivilio.cdc.server.report;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.report.objects.DataForClassifierRecordData;
import com.brivilio.cdc.utils.logging.LogUtils;

public class DataForClassifierReport {

	/**
	 * Unlike createReport, this has no try block, so any exception from building or logging
	 * reaches the caller.
	 */
	public static void initReport() {
		DataForClassifierRecordData congestionStateChangeEventRecordData = new DataForClassifierRecordData();
		LogUtils.debug(DataForClassifierReport.class, congestionStateChangeEventRecordData.initCSV());
	}

	public static void createReport(NetworkUnitData networkUnitData) {

		try {
			DataForClassifierRecordData congestionStateChangeEventRecordData = new DataForClassifierRecordData(networkUnitData);
			LogUtils.debug(DataForClassifierReport.class, congestionStateChangeEventRecordData.getCSVformat());

		} catch (Exception ex) {
			LogUtils.error(DataForClassifierReport.class, "fail to create congestion state change event report", ex);
		}
	}
}
