/*
 * Polls a remote statistics web service for per-netunit traffic figures and hands them to one
 * registered listener. activate starts a single background loop that, every 15 seconds while a
 * service URL is set, fetches a CSV report, parses it into NetunitStatisticsData and passes it
 * through sendReport. configurationUpdated builds or clears that URL, and the loop reads it fresh
 * on each cycle. reportPerAos runs a second query on demand for a set of netunit ids and parses
 * the per-AOS layout. Counters shared by the loop and sendReport are printed by dumpStats. When
 * clearseeSimulatorFlag is set, both queries read from SimulatorQualaTro instead of the remote
 * service.
 */
package com.brivilio.cdc.server.statisticsServices;

import qualatro.dwh.clearsee.allot.QualaTro;
import qualatro.dwh.clearsee.allot.NetunitList;

import com.brivilio.cdc.server.configuration.objects.TargetIpInfo;
import com.brivilio.cdc.server.statisticsServices.objects.NetunitStatisticsData;
import com.brivilio.cdc.server.statisticsServices.objects.NetunitStatisticsDataPerAos;
import com.brivilio.cdc.server.utils.TimeDateUtils;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.binary.Hex;

public class NetunitReportService {
	/**
	 * Eager singleton, created when the class loads; every caller shares its state through
	 * getInstance.
	 */
	private static NetunitReportService instance = new NetunitReportService();
	private Class<? extends NetunitReportService> thisClass = getClass();
	private static final String CSV_DELIMITER = ",";
	private static final long STATISTICS_PULLER_SLEEP = 15 * 1000;
	private static final int DEFAULT_CLEAR_SEE_PORT = 8888;
	/**
	 * Also serves as the lock object, so activate and shutdown never interleave.
	 */
	private AtomicBoolean active = new AtomicBoolean(false);
	/**
	 * Number of global queries attempted; dumpStats reports it together with the failure count
	 * below.
	 */
	private AtomicLong countConnection = new AtomicLong();
	private AtomicLong countConnectionFailed = new AtomicLong();
	/**
	 * Row count and time of the last report handed to the listener; a zero time means no report
	 * yet.
	 */
	private AtomicLong countLastTotalNetunitReport = new AtomicLong();
	private AtomicLong lastReportTime = new AtomicLong();
	private NetunitReportListener netunitReportListener;
	private String wsdlLocation;
	private ExecutorService executor;
	/**
	 * Set while active and cleared by shutdown, so a later activate can start a new loop.
	 */
	private FutureTask<Boolean> pullerThread = null;
	/**
	 * When true, both queries read from SimulatorQualaTro with the two CSV files below instead of
	 * contacting the service.
	 */
	public static boolean clearseeSimulatorFlag = false;
	private static final String csvSourceFile = "C:\\Users\\sampleuser\\Documents\\conf8.csv";
	private static final String csvSourceFile2 = "C:\\Users\\sampleuser\\Documents\\conf5.csv";
	private long lastInterimTimeStamp = System.currentTimeMillis();


	public static NetunitReportService getInstance() {
		return instance;
	}

	public void configurationUpdated(TargetIpInfo targetIpInfo) {
		if(targetIpInfo != null && !Util.isStrEmpty(targetIpInfo.getIp())) {
			// A null or zero port falls back to the default, so port 0 gives a URL ending in
			// ":8888/?wsdl".
			int port = (targetIpInfo.getPort() == null || (targetIpInfo.getPort() != null && targetIpInfo.getPort() == 0)) ? DEFAULT_CLEAR_SEE_PORT : targetIpInfo.getPort();
			wsdlLocation = "http://" + targetIpInfo.getIp() + ":" + port + "/?wsdl";
			LogUtils.info(thisClass, "CleraSee connection is enabled using url: " + wsdlLocation);
		} else {
			LogUtils.info(thisClass, "CleraSee connection is disabled.");
			// A null URL makes the polling loop skip queries but keep sleeping, so a later update
			// re-enables it without a restart.
			wsdlLocation = null;
		}
	}

	public void activate() {
		synchronized (active) {
			// getAndSet returns the old value, so only a call made while inactive creates the
			// executor and starts the loop; repeated calls do nothing.
			if(!active.getAndSet(true)) {
				executor = Executors.newCachedThreadPool();
				if(pullerThread == null) {
					pullerThread = new FutureTask<>(new Callable<Boolean>() {
						@Override
						public Boolean call() { return statisticsPuller(); }
					});
					executor.execute(pullerThread);
				}
			}
		}
	}

	public void shutdown() {
		synchronized (active) {
			if(active.getAndSet(false)) {
				try {
					// cancel(true) interrupts the loop thread, which the loop checks along with
					// the active flag; shutdownNow then stops the pool.
					pullerThread.cancel(true);
					executor.shutdownNow();
					pullerThread = null;
					executor = null;
				} catch(Throwable ex) {
					LogUtils.error(thisClass, "Failed shutdown", ex);
				}
			}
		}
	}

	private boolean statisticsPuller() {
		// Runs until shutdown clears active or interrupts the thread; a failed call is counted
		// and logged, and the loop goes on.
		while(active.get() && !Thread.currentThread().isInterrupted()) {
			// Holds the raw response so the failure path can log whatever was received before the
			// exception.
			String csWebService = "check";
			try {
				if(!Util.isStrEmpty(wsdlLocation)) {
					countConnection.set(countConnection.get() + 1);
					LogUtils.info(thisClass, "Sending a request to CS, global query");
					//##### - start simulator
					if (! clearseeSimulatorFlag) {
						// A new client is built on every cycle from the current URL, so a
						// configuration change takes effect on the next query.
						QualaTro server = new QualaTro(new URL(wsdlLocation));
						csWebService = server.getMyApplication().getServerRtData(null);
						if(LogUtils.isDebugEnabled(thisClass))
							LogUtils.debug(getClass(), csWebService == null ? "No data recieved from global query" : "Data recieved from global query");
					}
					else{
						 SimulatorQualaTro demoserver = new SimulatorQualaTro(csvSourceFile,csvSourceFile2) ;
						 csWebService= demoserver.getServerRtData(5);
					}
					//##### - end simulator
					long reportTime = System.currentTimeMillis();
					// A null response parses to null, and sendReport ignores a null list, so that
					// cycle delivers nothing.
					List<NetunitStatisticsData> netunitStatisticsData = parseNetunitStatisticsReport(csWebService);

					sendReport(netunitStatisticsData, reportTime);
					LogUtils.debug(getClass(), TimeDateUtils.getFullFormattedTimestamp(System.currentTimeMillis())
							+" Global Bw report process ended successful");
				}
			} catch(Exception e) {
				countConnectionFailed.set(countConnectionFailed.get() + 1);
				LogUtils.warn(getClass(), csWebService == null ? null : csWebService);
				String errMsg = TimeDateUtils.getFullFormattedTimestamp(System.currentTimeMillis())
						+" wsdl call failed - first query. path: " + wsdlLocation + ", reason: " + e.getMessage();
				LogUtils.warn(getClass(), errMsg, e);
			}
			try {
				// The pause runs after every cycle, including failed or skipped ones; an interrupt
				// restores the flag and ends the loop.
				Thread.sleep(STATISTICS_PULLER_SLEEP);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return true;
	}

	/**
	 * Returns null when no URL is set or the call fails, because the parser receives the
	 * still-null response.
	 */
	public List<NetunitStatisticsDataPerAos> reportPerAos(Set<Integer> netUnitListPerGroup){
		String csWebServicePerAos = null;
		SimulatorQualaTro demoserver = new SimulatorQualaTro(csvSourceFile,csvSourceFile2) ;
		try {
			if (!Util.isStrEmpty(wsdlLocation)) {
				LogUtils.info(thisClass, "Sending a request to CS ,second query. Netunit list size = " + netUnitListPerGroup.size());
				//##### - start simulator
				if (! clearseeSimulatorFlag) {
					QualaTro server = new QualaTro(new URL(wsdlLocation));
					NetunitList netunitList = new NetunitList();
					for(Integer netunitId : netUnitListPerGroup)
						netunitList.getString().add(Integer.toUnsignedString(netunitId));
					csWebServicePerAos = server.getMyApplication().getServerRtByEnforcer(null, null, netunitList, null);
				}//### end if is (!clearseeSimulatorFlag
				else {
					int[] netUnitId = netUnitListPerGroup.stream().mapToInt(Number::intValue).toArray();
					String[] sArr = {"A", "B"};
					Integer timestamp = 1;
					// The simulator takes the ids as an int array together with fixed sample
					// arguments.
					csWebServicePerAos = demoserver.getServerRtData2(timestamp, 1, sArr, 1, netUnitId);
				}
			}//***end if wsdlLocation
		}// ***end try
			catch (Exception e) {
				String errMsg = TimeDateUtils.getFullFormattedTimestamp(System.currentTimeMillis())
						+ " wsdl call failed  - second query. path: " + wsdlLocation
						+ ", reason: " + e.getMessage();
				LogUtils.warn(getClass(), errMsg, e);
			}//****end catch

		return parseNetunitStatisticsReportPerAos(csWebServicePerAos);
	}//***** end reportPerAos *****/



	/**
	 * Counters are updated before the listener runs, so dumpStats reflects this report even while
	 * the listener is still working; with no listener or a null list nothing changes.
	 */
	public void sendReport(List<NetunitStatisticsData> netunitStatisticsDataList, long reportTime) {
		if(netunitReportListener != null && netunitStatisticsDataList != null) {
			countLastTotalNetunitReport.set(netunitStatisticsDataList.size());
			lastReportTime.set(reportTime);
			netunitReportListener.incomingNetunitStatisticsReport(netunitStatisticsDataList, reportTime);
			LogUtils.info(thisClass, "Total netunit in statistics report: " + netunitStatisticsDataList.size() + " units");
		}
	}

	public void register(NetunitReportListener netunitReportListener) {
		this.netunitReportListener = netunitReportListener;
	}

	/**
	 * Returns null for a null input, a read error or any short row; returns an empty list for an
	 * empty input. Otherwise it returns one entry per row whose netunit id is present and whose
	 * numbers parse.
	 */
	public List<NetunitStatisticsData> parseNetunitStatisticsReport(String statisticsCsv) {
		if(statisticsCsv == null) {
			LogUtils.trace(thisClass, "netunit statistics report is N/A");
			return null;
		}
		List<NetunitStatisticsData> unitStatisticsList = new ArrayList<>();
		if(statisticsCsv.isEmpty()) {
			LogUtils.trace(thisClass, "netunit statistics report is empty");
			return unitStatisticsList;
		}
		LogUtils.info(thisClass, "process netunit statistics report");
		if(LogUtils.isDebugEnabled(thisClass))
			LogUtils.trace(thisClass, "parseNetunitStatisticsReport: got = \n" + statisticsCsv);
		BufferedReader bReader = new BufferedReader(new StringReader(statisticsCsv));
		String line;
		try {
			line = bReader.readLine();
			if(line != null) {
				// Removes one surrounding double quote at each end, so "\"a,b\"" becomes "a,b";
				// quotes inside the line are kept.
				line = line.trim().replaceAll("^\"|\"$", "");
			}
		} catch (IOException e) {
			LogUtils.warn(thisClass, "parseNetunitStatisticsReport: Could not read input string", e);
			return null;
		}
		// Parsing stops at the first blank line, so any rows after it are ignored.
		while(line != null && !line.trim().isEmpty()) {
			try {
				// The split limit equals the column count (25), so surplus commas stay inside the
				// last field instead of adding columns.
				String[] row = line.split(CSV_DELIMITER, NetunitStatisticsReportCsvHeader.getHeaderLength());
				if(row.length < NetunitStatisticsReportCsvHeader.getHeaderLength()) {
					LogUtils.warn(thisClass, "parseNetunitStatisticsReport: Length of CVS row (" + row.length + ") is smaller than defined cvs header length (" + NetunitStatisticsReportCsvHeader.getHeaderLength() + ") in line: " + line);
					// One short row discards the whole report, including rows already parsed.
					return null;
				} else {
					if(LogUtils.isDebugEnabled(thisClass))
						LogUtils.trace(thisClass, "parseNetunitStatisticsReport: parsing line - " + line);
				}

				String recordStartTime = row[NetunitStatisticsReportCsvHeader.PERIOD_START_TIME.toInt()].trim();
				String recordEndTime = row[NetunitStatisticsReportCsvHeader.PERIOD_END_TIME.toInt()].trim();
				// An empty key gives null, and that row is logged and skipped; a non-numeric key
				// such as a title row throws, and it is logged and skipped below.
				Integer networkUnitId = readIntegerValue(row[NetunitStatisticsReportCsvHeader.LINE_INSTANCE_KEY.toInt()].trim());
				if(networkUnitId == null) {
					LogUtils.error(thisClass, "parseNetunitStatisticsReport: dump statistics got null net unit id at line: " + line);
				} else {
					String lineTemplateName = row[NetunitStatisticsReportCsvHeader.LINE_ID.toInt()].trim();
					Integer newConnections = readIntegerValue(row[NetunitStatisticsReportCsvHeader.NEW_CONNECTIONS.toInt()].trim());
					Integer inboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.INBW.toInt()].trim());
					Integer outboundBW= readIntegerValue(row[NetunitStatisticsReportCsvHeader.OUTBW.toInt()].trim());
					Integer inboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.INBW_WINDOW.toInt()].trim());
					Integer outboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.OUTBW_WINDOW.toInt()].trim());
					// Packet-drop percentages are read as floats; the other counters are unsigned
					// integers.
					Float inboundPacketDrop = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_IN.toInt()].trim());
					Float outboundPacketDrop = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_OUT.toInt()].trim());
					Float inboundWindowPacketDrop =  readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_IN_WINDOW.toInt()].trim());
					Float outboundWindowPacketDrop =  readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_OUT_WINDOW.toInt()].trim());
					Integer internalRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_INTERNAL_AVG_MSEC.toInt()].trim());
					Integer internalWindowRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_INTERNAL_AVG_MSEC_WINDOW.toInt()].trim());
					Integer externalRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_EXTERNAL_AVG_MSE.toInt()].trim());
					Integer externalWindowRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_EXTERNAL_AVG_MSEC_WINDOW.toInt()].trim());
					Integer internalRTTBaseline = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_INTERNAL_AVG_MSEC_BASE.toInt()].trim());
					Integer minInboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.MIN_INBW.toInt()].trim());
					Integer minOutboundBW= readIntegerValue(row[NetunitStatisticsReportCsvHeader.MIN_OUTBW.toInt()].trim());
					Integer maxInboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.MAX_INBW.toInt()].trim());
					Integer maxOutboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.MAX_OUTBW.toInt()].trim());
					Float inboundPacketDropBaseline = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_IN_BASE.toInt()].trim());
					Float outboundPacketDropBaseline = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_OUT_BASE.toInt()].trim());

					NetunitStatisticsData netunitStatisticsData = new NetunitStatisticsData(networkUnitId, recordStartTime,
							recordEndTime, lineTemplateName, inboundBW, outboundBW,
							inboundWindowBW, outboundWindowBW,newConnections, inboundPacketDrop, outboundPacketDrop,
							inboundWindowPacketDrop, outboundWindowPacketDrop,
							internalRTT, internalWindowRTT, externalRTT, externalWindowRTT, internalRTTBaseline, inboundPacketDropBaseline, outboundPacketDropBaseline,
							minInboundBW,maxInboundBW, minOutboundBW, maxOutboundBW);

					unitStatisticsList.add(netunitStatisticsData);
					if(LogUtils.isDebugEnabled(thisClass))
						LogUtils.trace(thisClass, "parseNetunitStatisticsReport : " + netunitStatisticsData.toString());
				}
			} catch (Exception e) {
				// The line is logged as hex so invisible or control characters can be seen; the
				// loop continues with the next row.
				LogUtils.warn(thisClass, "parseNetunitStatisticsReport: exception caught. line in HEXA = " + Hex.encodeHexString(line.getBytes()), e);
			}
			try {
				line = bReader.readLine();
				if(line != null) {
					line = line.trim().replaceAll("^\"|\"$", "");
				}
			} catch (IOException e) {
				LogUtils.warn(thisClass, "parseNetunitStatisticsReport: Could not read input string", e);
				return null;
			}
		}
		LogUtils.debug(thisClass, "parseNetunitStatisticsReport: calling addNetunitConfigDatas WS with " + unitStatisticsList.size() + " units");
		unitStatisticsList.toArray(new NetunitStatisticsData[unitStatisticsList.size()]);

		return unitStatisticsList;
	}


	/**
	 * Same flow and return rules as the global parser, but it uses the per-AOS column layout and
	 * also keeps the enforcer id as text.
	 */
	public List<NetunitStatisticsDataPerAos> parseNetunitStatisticsReportPerAos(String statisticsCsv) {
		if(statisticsCsv == null) {
			LogUtils.trace(thisClass, "netunit statistics report per AOS is N/A");
			return null;
		}
		List<NetunitStatisticsDataPerAos> unitStatisticsListPerAos = new ArrayList<>();
		if(statisticsCsv.isEmpty()) {
			LogUtils.trace(thisClass, "netunit statistics report per AOS is empty");
			return unitStatisticsListPerAos;
		}
		LogUtils.info(thisClass, "process netunit statistics report per AOS report");
		if(LogUtils.isDebugEnabled(thisClass))
			LogUtils.trace(thisClass, "parseNetunitStatisticsReportPerAos: got = \n" + statisticsCsv);
		BufferedReader bReader = new BufferedReader(new StringReader(statisticsCsv));
		String line;
		try {
			line = bReader.readLine();
			if(line != null) {
				line = line.trim().replaceAll("^\"|\"$", "");
			}
		} catch (IOException e) {
			LogUtils.warn(thisClass, "parseNetunitStatisticsReportPerAos: Could not read input string", e);
			return null;
		}
		while(line != null && !line.trim().isEmpty()) {
			try {
				// Column count and indices come from NetunitStatisticsReportCsvHeaderPerAos, so
				// that enum must match the per-AOS report layout.
				String[] row = line.split(CSV_DELIMITER, NetunitStatisticsReportCsvHeaderPerAos.getHeaderLength());
				if(row.length < NetunitStatisticsReportCsvHeaderPerAos.getHeaderLength()) {
					LogUtils.warn(thisClass, "parseNetunitStatisticsReportPerAos: Length of CVS row (" + row.length + ") is smaller than defined cvs header length (" + NetunitStatisticsReportCsvHeaderPerAos.getHeaderLength() + ") in line: " + line);
					return null;
				} else {
					if(LogUtils.isDebugEnabled(thisClass))
						LogUtils.trace(thisClass, "parseNetunitStatisticsReportPerAos: parsing line - " + line);
				}

				String recordStartTime = row[NetunitStatisticsReportCsvHeaderPerAos.PERIOD_START_TIME.toInt()].trim();
				String recordEndTime = row[NetunitStatisticsReportCsvHeaderPerAos.PERIOD_END_TIME.toInt()].trim();
				// Kept as text, unlike the numeric columns around it.
				String enforcerId = row[NetunitStatisticsReportCsvHeaderPerAos.ENFORCER_ID.toInt()].trim();
				Integer networkUnitId = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.LINE_INSTANCE_KEY.toInt()].trim());
				if(networkUnitId == null) {
					LogUtils.error(thisClass, "parseNetunitStatisticsReportPerAos: dump statistics got null net unit id at line: " + line);
				} else {
					String lineTemplateName = row[NetunitStatisticsReportCsvHeaderPerAos.LINE_ID.toInt()].trim();
					Integer newConnections = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.NEW_CONNECTIONS.toInt()].trim());
					Integer inboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.INBW.toInt()].trim());
					Integer outboundBW= readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.OUTBW.toInt()].trim());
					Integer inboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.INBW_WINDOW.toInt()].trim());
					Integer outboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.OUTBW_WINDOW.toInt()].trim());

					NetunitStatisticsDataPerAos netunitStatisticsData2 = new NetunitStatisticsDataPerAos(networkUnitId, recordStartTime, recordEndTime, enforcerId, lineTemplateName, inboundBW, outboundBW,
							inboundWindowBW, outboundWindowBW,newConnections);
							unitStatisticsListPerAos.add(netunitStatisticsData2);
					if(LogUtils.isDebugEnabled(thisClass))
						LogUtils.trace(thisClass, "parseNetunitStatisticsReportPerAos : " + netunitStatisticsData2.toString());
				}
			} catch (Exception e) {
				LogUtils.warn(thisClass, "parseNetunitStatisticsReportPerAos: exception caught. line in HEXA = " + Hex.encodeHexString(line.getBytes()), e);
			}
			try {
				line = bReader.readLine();
				if(line != null) {
					line = line.trim().replaceAll("^\"|\"$", "");
				}
			} catch (IOException e) {
				LogUtils.warn(thisClass, "parseNetunitStatisticsReportPerAos: Could not read input string", e);
				return null;
			}
		}
		LogUtils.info(thisClass, "parseNetunitStatisticsReportPerAos: calling addNetunitConfigDatas WS with " + unitStatisticsListPerAos.size() + " units");
		unitStatisticsListPerAos.toArray(new NetunitStatisticsDataPerAos[unitStatisticsListPerAos.size()]);

		return unitStatisticsListPerAos;
	}


	/**
	 * Empty text gives null. Values above Integer.MAX_VALUE up to 4294967295 wrap to negative ints
	 * ("4294967295" gives -1), while a leading minus sign or a larger value throws
	 * NumberFormatException.
	 */
	private static Integer readIntegerValue(String value) {
		return Util.isStrEmpty(value) ? null : Integer.parseUnsignedInt(value);
	}

	private static Float readFloatValue(String value) {
		// Empty text gives null; malformed text throws NumberFormatException, which the caller's
		// per-row catch handles.
		return Util.isStrEmpty(value) ? null : Float.parseFloat(value);
	}

	/**
	 * Writes four labelled lines; the caller owns the writer and flushing it.
	 */
	public void dumpStats(BufferedWriter out) throws IOException {
		out.write("Total opened connection  : " + countConnection.get());
		out.newLine();
		out.write("Total connection failed  : " + countConnectionFailed.get());
		out.newLine();
		out.write("Last report time         : " + (lastReportTime.get() == 0 ? "n/a" : TimeDateUtils.getFormattedUTCTime(lastReportTime.get())));
		out.newLine();
		out.write("Last report netunit count: " + countLastTotalNetunitReport.get());
		out.newLine();
	}

	// ##### - start simulator
	public static void main(String args[]) throws Exception{
		// Starts the loop first and sets the target afterwards; the loop skips queries until a URL
		// is present.
		NetunitReportService.getInstance().activate();
		NetunitReportService.getInstance().configurationUpdated(new TargetIpInfo(null, "10.152.125.2"));
	}
	// ##### -end  simulator

	public long getLastInterimTimeStamp() {
		// Set when the instance is created and changed only through the setter.
		return lastInterimTimeStamp;
	}

	public void setLastInterimTimeStamp(long timer) {
		this.lastInterimTimeStamp = timer;
	}
}
