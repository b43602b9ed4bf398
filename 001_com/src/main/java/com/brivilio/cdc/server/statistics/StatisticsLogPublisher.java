/*
 * Periodically rewrites a statistics log file in the configured log directory. activate starts a
 * Timer that calls dumpStats every 5 seconds after a 5-second delay, and shutdown cancels it. Both
 * hold activateLock, so starting and stopping the timer can't interleave. Each dump truncates the
 * file and writes netunit congestion counts, then sections from NetunitReportService,
 * CdcServerManager and NeManagerAgent, all through one shared writer.
 */
package com.brivilio.cdc.server.statistics;

import com.brivilio.cdc.configuration.CdcConstants;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.server.CdcServerManager;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.ne.NeManagerAgent;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class manages the rule engine statistics log
 * 
 */
public class StatisticsLogPublisher {

	private Class<? extends StatisticsLogPublisher> thisClass = this.getClass();

	/** The Statistics log name */
	private String statisticsFileName = "Rule_engine_Statistics.log";

	private Object activateLock = new Object();
	/** the basic publisher timer */
	private Timer publisherTimer = null;

	/**
	 * Starts the periodic statistics publishing
	 */
	public void activate() {
		synchronized (activateLock) {
			LogUtils.info(thisClass, "activate NeManagerAgent");
			createPublisherTimer();
		}

	}

	/**
	 * Stops the periodic statistics publishing
	 */
	public void shutdown() {
		synchronized (activateLock) {
			LogUtils.info(thisClass, "deactivate NeManagerAgent");
			if (publisherTimer != null) {
				publisherTimer.cancel();
				// Nulling the field lets a later activate build a fresh Timer, since a cancelled
				// Timer can't schedule new tasks.
				publisherTimer = null;
			}
		}

	}

	private void createPublisherTimer() {
		// This check runs only under activateLock, so a repeated activate just logs a warning and
		// keeps the running timer.
		if (publisherTimer != null) {
			LogUtils.warn(thisClass, "Publisher timer already active");
			return;
		}
		publisherTimer = new Timer();

		// timer will rewrite the statistics log periodically
		publisherTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				dumpStats();
			}
		}, 5000, 5000);

	}

	/**
	 * dump all the statistics data (result, errors, ...)
	 */
	public void dumpStats() {
		BufferedWriter out = null;
		try {
			// FileWriter opened without append truncates the file, so it holds only the latest
			// dump.
			out = new BufferedWriter(new FileWriter(CdcConstants.getCdcLogPath() + File.separatorChar + statisticsFileName));
			NetworkUnitMapper networkUnitMapper = NetworkUnitMapper.getInstance();
			out.write("QOE STATISTICS");
			out.newLine();
			out.write("**************");
			out.newLine();
			Collection<NetworkUnitData> networkUnitDataList = networkUnitMapper.getAllNetworkUnits();
			// A null collection is reported as 0 netunits.
			out.write("Total NetUnits:  " + (networkUnitDataList == null ? 0 : networkUnitDataList.size()));
			out.newLine();
			int totalCongested = 0;
			int totalCleared = 0;
			if (networkUnitDataList != null) {
				for (NetworkUnitData networkUnitData : networkUnitDataList) {
					// Units in any other state fall into neither count, so Congested plus Cleared
					// can be below Total.
					if (networkUnitData.getInboundCongestionState() == NetunitStatusTypes.CONGESTED) {
						totalCongested++;
					} else if (networkUnitData.getInboundCongestionState() == NetunitStatusTypes.CLEARED) {
						totalCleared++;
					}
				}
			}
			out.write("Total Congested: " + totalCongested);
			out.newLine();
			out.write("Total Cleared:   " + totalCleared);
			out.newLine();
			out.newLine();
			out.write("    Report Netunit Statistics:");
			out.newLine();
			out.write("********************");
			out.newLine();
			NetunitReportService.getInstance().dumpStats(out);
			out.newLine();			
			CdcServerManager.getInstance().dumpStats(out);
			out.newLine();
			out.write("    Fups Statistics:");
			out.newLine();
			out.write("********************");
			out.newLine();
			NeManagerAgent.instance().printStatistics(out, CdcConstants.getCdcLogPath());
		} catch (Throwable e) {
			LogUtils.warn(thisClass, "Failed to write Statistics log", e);
		} finally {
			// Closing in finally flushes whatever was written even when a later section fails.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.warn(thisClass, "Failed to close Statistics log");
				}
			}
		}
	}

}
