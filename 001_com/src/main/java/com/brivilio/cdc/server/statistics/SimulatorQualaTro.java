/*
 * Serves canned statistics text. Each getter rereads a classpath resource whose name was given at
 * construction and returns its whole content as a UTF-8 string; all of its other arguments are
 * ignored.
 */
package com.brivilio.cdc.server.statistics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class SimulatorQualaTro {

	private String data;
	private String data2;
	
	private String globalCsvFile;
	private String distributedCsvFile;
	
	public SimulatorQualaTro(String globalCsvFile, String distributedCsvFile) {
	    this.globalCsvFile = globalCsvFile;
	    this.distributedCsvFile = distributedCsvFile;
	}
	
	public String getServerRtData(int index)
			throws InterruptedException {
		// The resource is reread on every call, so the result never depends on index.
		updateData();
		return data;
	}

	public String getServerRtData2(int timestamp, int allSGsOrList, String[] aosId, int allNetunitsOrList, int[] netUnitListPerGroup)
			throws InterruptedException {
		updateData2();
		return data2;
	}
	
	private void updateData() {
		InputStream is = getClass().getClassLoader().getResourceAsStream(globalCsvFile);
		try {
		    // On an IOException the stack trace is printed and data keeps its previous value,
		    // which is null before the first successful read.
		    data = IOUtils.toString(is, StandardCharsets.UTF_8);
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

	private void updateData2() {
		InputStream is = getClass().getClassLoader().getResourceAsStream(distributedCsvFile);
		try {
			data2 = IOUtils.toString(is, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
