/*
 * A singleton that polls a statistics server on a fixed schedule, turns its CSV replies into
 * per-netunit records and pushes them to one registered listener. Target configuration comes in
 * through configurationUpdated, which rebuilds the IP-keyed ClearSeeData map and calls
 * csIpForRelevantSite to choose primaryCs, and that choice in turn sets restUri. After activate,
 * statisticsPuller runs on its own thread: it fetches under the static lock, parses with the ML or
 * legacy layout, and hands the result to sendReport. On REST failures it spends the primary's
 * retry budget through needToUpdateCS, which can switch to another active target. reportPerAos is
 * a separate, on-demand distributed query whose parser keeps only the latest record per netunit
 * and enforcer pair.
 */
package com.brivilio.cdc.server.statistics;

import qualatro.dwh.clearsee.allot.NetunitList;

import com.brivilio.cdc.configuration.CdcConstants;
import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.configuration.object.CdcLocalConfig;
import com.brivilio.cdc.configuration.object.TargetIpInfo;
import com.brivilio.cdc.rest.RestClient;
import com.brivilio.cdc.server.persistency.JsonPersistencyManager;
import com.brivilio.cdc.server.statistics.enums.NetunitStatisticsReportCsvHeader;
import com.brivilio.cdc.server.statistics.enums.NetunitStatisticsReportCsvHeaderML;
import com.brivilio.cdc.server.statistics.enums.NetunitStatisticsReportCsvHeaderPerAos;
import com.brivilio.cdc.server.statistics.interfaces.NetunitReportListener;
import com.brivilio.cdc.server.statistics.objects.ClearSeeData;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsDataPerAos;
import com.brivilio.cdc.server.statistics.objects.TurnOnTimer;
import com.brivilio.cdc.utils.TimeDateUtils;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.web.client.RestClientException;

/**
 * One instance is created eagerly in a static field and reached through getInstance, so the
 * counters, the target map and the listener are shared by the whole process.
 */
public class NetunitReportService {

	private static NetunitReportService instance = new NetunitReportService();
	private Class<? extends NetunitReportService> thisClass = getClass();

	private static final String CSV_DELIMITER = ",";
	/**
	 * configurationUpdated treats a target list longer than this as invalid and clears restUri.
	 */
	private static final long NUMBER_OF_SUPPORTED_CLEARSEES = 2;
	/**
	 * updateRestUri uses this when the primary target's port is null or 0.
	 */
	private static final int DEFAULT_CLEAR_SEE_PORT = 9030;
	/**
	 * checkVer returns one of these two codes and passes it to the REST client. It picks 2 in ML
	 * mode and 1 otherwise.
	 */
	private static final int REST_VERSION_LEGACY_CODE = 1;
	private static final int REST_VERSION_ML_CODE = 2;
	/**
	 * When set, the statistics come from SimulatorQualaTro (the CSV resources below) instead of
	 * the statistics service.
	 */
	public static boolean clearseeSimulatorFlag = false;
	/**
	 * These resource names are handed to SimulatorQualaTro by both the global and the distributed
	 * query while clearseeSimulatorFlag is set.
	 */
	private static final String csvSourceFile = "conf8.csv";
	private static final String csvSourceFile2 = "conf5.csv";

	/**
	 * Keyed by target IP. configurationUpdated assigns a new map instead of clearing this one, so
	 * a reference taken earlier through getClearSeeDataMap keeps the old entries.
	 */
	private ConcurrentHashMap<String, ClearSeeData> clearSeeDataMap = new ConcurrentHashMap<>();

	/**
	 * The target currently queried. updateRestUri builds restUri from it, or from the simulator IP
	 * setting.
	 */
	private TargetIpInfo primaryCs;
	/**
	 * activate and shutdown synchronize on this object and flip it, so at most one executor exists
	 * per activation.
	 */
	private AtomicBoolean active = new AtomicBoolean(false);
	/**
	 * Counts global query attempts and failures. Only the puller updates them, and dumpStats
	 * reports them.
	 */
	private AtomicLong countConnection = new AtomicLong();
	private AtomicLong countConnectionFailed = new AtomicLong();
	/**
	 * sendReport sets these two for dumpStats. lastReportTime stays 0 until the first delivery,
	 * and dumpStats shows that as n/a.
	 */
	private AtomicLong countLastTotalNetunitReport = new AtomicLong();
	private AtomicLong lastReportTime = new AtomicLong(); // as millis
	private NetunitReportListener netunitReportListener;
	/**
	 * Null or empty means the connection is disabled. The puller and reportPerAos then skip the
	 * REST call.
	 */
	private String restUri;
	private ScheduledExecutorService executor = null;
	/**
	 * Starts at construction time and changes only through setLastInterimTimeStamp.
	 */
	private long lastInterimTimeStamp = System.currentTimeMillis();
	private final RestClient restClient = new RestClient();
	 /**
	  * Static, so every user of the class shares it. configurationUpdated and the fetch step of
	  * the puller hold it, and needToUpdateCS hands it to TurnOnTimer.
	  */
	 private static Lock lock = new ReentrantLock();

	public static NetunitReportService getInstance() {
		return instance;
	}

	/******************************************
	 * PUBLIC API
	 *******************************************/
	public void configurationUpdated(List<TargetIpInfo> csTargetListFromNx) {
		lock.lock();
		try {
			// The current targets are compared with the new list only when a URI already exists,
			// so a disabled service always reprocesses the list it receives.
			List<TargetIpInfo> currentCsTargetList = clearSeeDataMap.values().stream()
					.map(ClearSeeData::getTargetIpInfo).collect(Collectors.toList());

			// When the same targets arrive in any order, the method returns early, so retry counts
			// and activation states survive a repeated configuration.
			if (!Util.isStrEmpty(restUri) && Util.listEqualsIgnoreOrder(csTargetListFromNx, currentCsTargetList)) {
				LogUtils.info(thisClass, "No change in ClearSee configuration recieved from NX no update for CS required");
				return;
			}
			// A null, empty or oversized list clears restUri but leaves the map and primaryCs as
			// they were.
			if(csTargetListFromNx == null || csTargetListFromNx.isEmpty() || csTargetListFromNx.size() > NUMBER_OF_SUPPORTED_CLEARSEES) {
				LogUtils.info(thisClass, "ClearSee Connection List is Empty or has more than 2 CS");
				this.restUri = null;
			}
			else {
				// Each target is rebuilt as active with the configured retry count. Earlier retry
				// and activation state is dropped rather than merged.
				clearSeeDataMap = new ConcurrentHashMap<>();
				csTargetListFromNx.forEach(targetIpInfo -> {
					// put is keyed by IP, so two targets sharing an IP leave only the later one in
					// the map.
					ClearSeeData data = clearSeeDataMap.put(targetIpInfo.getIp(), new ClearSeeData(true, RuleEngineConfigFile.getInstance().getNumberOfRetriesForCS(), targetIpInfo));
				});
				// Passing true skips the only-one-active shortcut. With two targets, the site name
				// always decides.
				csIpForRelevantSite(true);
			}
		}finally
		{
			lock.unlock();
		}

	}

	/**
	 * The first call after construction or shutdown starts a single-thread scheduler that runs
	 * statisticsPuller at once and then every getCsUpdateInterval seconds. Repeated calls while
	 * active do nothing. The interval is read only here, so a new value applies after shutdown and
	 * activate.
	 */
	public void activate() {
		synchronized (active) {
			if (!active.getAndSet(true)) {
				executor = Executors.newSingleThreadScheduledExecutor();
				executor.scheduleAtFixedRate(() -> statisticsPuller(), 0, RuleEngineConfigFile.getInstance().getCsUpdateInterval(), TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Stops further runs, and executor.shutdown lets a pull already in progress finish. Calling it
	 * while inactive does nothing. A later activate creates a new executor.
	 */
	public void shutdown() {
		synchronized (active) {
			if (active.getAndSet(false)) {
				try {
					executor.shutdown();
					executor = null;
				} catch (Throwable ex) {
					LogUtils.error(thisClass, "Failed shutdown", ex);
				}
			}
		}
	}

	/******************************************
	 * REPORT PULL/PUSH
	 *******************************************/

	/**
	 * Rest call for statistics, parse it and report it to the listener
	 * global query
	 */
	private void statisticsPuller() {
		String csWebService = null;
		try {
			lock.lock();
			try {
				// When there is no URI or no target, csWebService stays null and the run ends at
				// the null check below without counting a failure.
				if (!Util.isStrEmpty(restUri) && clearSeeDataMap != null && !clearSeeDataMap.isEmpty()) {
					countConnection.set(countConnection.get() + 1);
					LogUtils.info(thisClass, "Sending a request to CS, global query");
					csWebService = clearseeSimulatorFlag ? new SimulatorQualaTro(csvSourceFile, csvSourceFile2).getServerRtData(5)
							: getRestClient().getServerRtData(restUri, checkVer());
				}
			} catch (RestClientException restClientException) {
				if (needToUpdateCS()) {
					LogUtils.info(thisClass, "New ClearSee Connection Updated " + primaryCs.getIp());
				}
				else {
					ClearSeeData currentCs = clearSeeDataMap.get(primaryCs.getIp());
					currentCs.setNumberOfRetries(currentCs.getNumberOfRetries() -1);
				}
				throw restClientException;
			} finally {
				lock.unlock();
			}
			
			// Null here means the service is disabled, there are no targets, or the server
			// returned null.
			if (csWebService == null) {
				LogUtils.warn(getClass(), "No data recieved from global query");
				return;
			}
			// Taken after the fetch and before parsing. This becomes the timestamp of the report.
			long reportTime = System.currentTimeMillis();
			List<NetunitStatisticsData> unitStatisticsList = null;
			// The ML flag is read again here, apart from checkVer. The parser matches the
			// requested version only if the flag did not change between the two reads.
			if (RuleEngineConfigFile.getInstance().isMachineLearningFlag()){
				unitStatisticsList = parseNetunitStatisticsReportML(csWebService);
			}
			else
				unitStatisticsList = parseNetunitStatisticsReport(csWebService);

			// A null list, produced by a read error or a short row, is ignored by sendReport. An
			// empty list is still delivered.
			sendReport(unitStatisticsList, reportTime);
			if (LogUtils.isDebugEnabled(thisClass)) {
				LogUtils.debug(getClass(), TimeDateUtils.getFullFormattedTimestamp(System.currentTimeMillis()) + " Global Bw report process ended successful");
			}
		} catch (Exception e) {
				countConnectionFailed.set(countConnectionFailed.get() + 1);
			String errMsg = TimeDateUtils.getFullFormattedTimestamp(System.currentTimeMillis()) + " rest call failed - Global query. path: " + restUri + ", reason: " + e.getMessage();
			LogUtils.warn(getClass(), errMsg, e);
		}
	}

	/**
	 * Rest call for statistics distribution query
	 * 
	 * @param netUnitListPerGroup
	 */
	public List<NetunitStatisticsDataPerAos> reportPerAos(Set<Integer> netUnitListPerGroup) {
		String csWebServicePerAos = null;
		try {
			if (!Util.isStrEmpty(restUri)) {
				LogUtils.info(thisClass, "Sending a request to CS ,distributed query. Netunit list size = " + netUnitListPerGroup.size());
				NetunitList netunitList = new NetunitList();
				for (Integer netunitId : netUnitListPerGroup) {
					netunitList.getString().add(Integer.toUnsignedString(netunitId));
				}
				csWebServicePerAos = clearseeSimulatorFlag ? new SimulatorQualaTro(csvSourceFile, csvSourceFile2).getServerRtData2(1, 1,
						new String[] {"A", "B"}, 1, netUnitListPerGroup.stream().mapToInt(Number::intValue).toArray())
						: getRestClient().getServerRtByEnforcer(restUri, checkVer() , netunitList.getString());
			}
		} catch (Exception e) {
			String errMsg = TimeDateUtils.getFullFormattedTimestamp(System.currentTimeMillis()) + " rest call failed  - Distributed query. path: " + restUri + ", reason: " + e.getMessage();
			LogUtils.warn(getClass(), errMsg, e);
		}
		return parseNetunitStatisticsReportPerAos(csWebServicePerAos);
	}

	/**
	 * report netunit statistics to listeners
	 * 
	 * @param netunitStatisticsDataList
	 * @param reportTime
	 */
	public void sendReport(List<NetunitStatisticsData> netunitStatisticsDataList, long reportTime) {
		if (this.netunitReportListener != null && netunitStatisticsDataList != null) {
			countLastTotalNetunitReport.set(netunitStatisticsDataList.size());
			lastReportTime.set(reportTime);
			netunitReportListener.incomingNetunitStatisticsReport(netunitStatisticsDataList, reportTime);
			LogUtils.info(thisClass, "Total netunit in statistics report for global query: " + netunitStatisticsDataList.size() + " units");
		}
	}

	/**
	 * add PUSH notification to listener
	 * 
	 * @param netunitReportListener
	 */
	public void register(NetunitReportListener netunitReportListener) {
		this.netunitReportListener = netunitReportListener;
	}

	/**
	 * Iterate each CSV row , parse it to NetunitStatisticsData Global query
	 * 
	 * @param statisticsCsv
	 */
	public List<NetunitStatisticsData> parseNetunitStatisticsReport(String statisticsCsv) {
		if (statisticsCsv == null) {
			LogUtils.trace(thisClass, "netunit statistics report is N/A");
			return null;
		}
		List<NetunitStatisticsData> unitStatisticsList = new ArrayList<>();

		if (statisticsCsv.isEmpty()) {
			LogUtils.trace(thisClass, "netunit statistics report is empty");
			return unitStatisticsList;
		}

		LogUtils.info(thisClass, "process netunit statistics report");
		if (LogUtils.isDebugEnabled(thisClass)) {
			LogUtils.trace(thisClass, "parseNetunitStatisticsReport: got = \n" + statisticsCsv);
		}
		BufferedReader bReader = new BufferedReader(new StringReader(statisticsCsv));
		String line;
		try {
			line = bReader.readLine();
			if (line != null) {
				// Removes one leading and one trailing double quote, so "a,b" becomes a,b. Quotes
				// inside the line stay.
				line = line.trim().replaceAll("^\"|\"$", "");
			}
		} catch (IOException e) {
			LogUtils.warn(thisClass, "parseNetunitStatisticsReport: Could not read input string", e);
			return null;
		}
		while (line != null && !line.trim().isEmpty()) {
			try {
				// The split is capped at the header length N, so a line with N+2 fields yields N
				// elements and the last one keeps the extra commas. A line with fewer than N
				// fields aborts the whole parse.
				String[] row = line.split(CSV_DELIMITER, NetunitStatisticsReportCsvHeader.getHeaderLength());
				if (row.length < NetunitStatisticsReportCsvHeader.getHeaderLength()) {
					LogUtils.warn(thisClass, "parseNetunitStatisticsReport: Length of CVS row (" + row.length + ") is smaller than defined cvs header length (" + NetunitStatisticsReportCsvHeader.getHeaderLength() + ") in line: " + line);
					return null;
				}
				if (LogUtils.isDebugEnabled(thisClass)) {
					LogUtils.trace(thisClass, "parseNetunitStatisticsReport: parsing line - " + line);
				}
				String recordStartTime = row[NetunitStatisticsReportCsvHeader.PERIOD_START_TIME.toInt()].trim();
				String recordEndTime = row[NetunitStatisticsReportCsvHeader.PERIOD_END_TIME.toInt()].trim();
				// The ID is parsed as unsigned, so values up to 4294967295 fit and wrap to
				// negative ints. An empty cell gives null, and the row is logged and skipped.
				Integer networkUnitId = readIntegerValue(row[NetunitStatisticsReportCsvHeader.LINE_INSTANCE_KEY.toInt()].trim());
				if (networkUnitId == null) {
					LogUtils.error(thisClass, "parseNetunitStatisticsReport: dump statistics got null net unit id at line: " + line);
				} else {
					String lineTemplateName = row[NetunitStatisticsReportCsvHeader.LINE_ID.toInt()].trim();
					// Empty cells become null fields. Non-numeric text throws, and the catch below
					// skips only this row.
					Integer newConnections = readIntegerValue(row[NetunitStatisticsReportCsvHeader.NEW_CONNECTIONS.toInt()].trim());
					Integer inboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.INBW.toInt()].trim());
					Integer outboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.OUTBW.toInt()].trim());
					Integer inboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.INBW_WINDOW.toInt()].trim());
					Integer outboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.OUTBW_WINDOW.toInt()].trim());
					Float inboundPacketDrop = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_IN.toInt()].trim());
					Float outboundPacketDrop = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_OUT.toInt()].trim());
					Float inboundWindowPacketDrop = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_IN_WINDOW.toInt()].trim());
					Float outboundWindowPacketDrop = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_OUT_WINDOW.toInt()].trim());
					Integer internalRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_INTERNAL_AVG_MSEC.toInt()].trim());
					Integer internalWindowRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_INTERNAL_AVG_MSEC_WINDOW.toInt()].trim());
					Integer externalRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_EXTERNAL_AVG_MSE.toInt()].trim());
					Integer externalWindowRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_EXTERNAL_AVG_MSEC_WINDOW.toInt()].trim());
					Integer internalRTTBaseline = readIntegerValue(row[NetunitStatisticsReportCsvHeader.RTT_INTERNAL_AVG_MSEC_BASE.toInt()].trim());
					Integer minInboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.MIN_INBW.toInt()].trim());
					Integer minOutboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.MIN_OUTBW.toInt()].trim());
					Integer maxInboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.MAX_INBW.toInt()].trim());
					Integer maxOutboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeader.MAX_OUTBW.toInt()].trim());
					Float  inboundPacketDropBaseline = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_IN_BASE.toInt()].trim());
					Float  outboundPacketDropBaseline = readFloatValue(row[NetunitStatisticsReportCsvHeader.PERCENTAGE_OF_PACKET_DROPS_OUT_BASE.toInt()].trim());
					// The argument order differs from the ML constructor call below. Each position
					// must match the legacy constructor of NetunitStatisticsData.
					NetunitStatisticsData netunitStatisticsData = new NetunitStatisticsData(networkUnitId,recordStartTime, recordEndTime, lineTemplateName, inboundBW, outboundBW, inboundWindowBW, outboundWindowBW, newConnections, inboundPacketDrop,
							outboundPacketDrop, inboundWindowPacketDrop, outboundWindowPacketDrop, internalRTT, internalWindowRTT, externalRTT, externalWindowRTT, internalRTTBaseline, inboundPacketDropBaseline, outboundPacketDropBaseline,
							minInboundBW, maxInboundBW, minOutboundBW, maxOutboundBW);
					unitStatisticsList.add(netunitStatisticsData);
					if (LogUtils.isDebugEnabled(thisClass)) {
						LogUtils.trace(thisClass, "parseNetunitStatisticsReport : " + netunitStatisticsData.toString());
					}
				}
			} catch (Exception e) {
				// line holds the trimmed, unquoted text, so the hex dump shows exactly what was
				// split, encoded with the platform default charset.
				LogUtils.warn(thisClass, "parseNetunitStatisticsReport: exception caught. line in HEXA = " + Hex.encodeHexString(line.getBytes()), e);
			}
			try {
				line = bReader.readLine();
				if (line != null) {
					line = line.trim().replaceAll("^\"|\"$", "");
				}
			} catch (IOException e) {
				LogUtils.warn(thisClass, "parseNetunitStatisticsReport: Could not read input string", e);
				return null;
			}
		}
		LogUtils.debug(thisClass, "parseNetunitStatisticsReport: calling addNetunitConfigDatas WS with " + unitStatisticsList.size() + " units");
		return unitStatisticsList;
	}

	/**
	 * Accepts an ML record only when at least one record was expected, the ratio of actual to
	 * expected records reaches getCsValidationValue, and all ten window averages and variances are
	 * strictly positive. Example: 45 actual of 60 expected gives 0.75, which is rejected when the
	 * threshold is 0.8. The ML parser maps empty or non-numeric cells to 0, so such a cell fails
	 * here.
	 */
	private boolean isNetUnitStatisticsDataValid(NetunitStatisticsData netunitStatisticsData){
		Integer numberExpectedRecords = netunitStatisticsData.getNumberExpectedRecords();
		Integer numberActualRecords = netunitStatisticsData.getNumberActualRecords();
		Float rttInternalEventsWindowAvg = netunitStatisticsData.getRttInternalEventsWindowAvg();
		Float rttInternalSumWindowAvg = netunitStatisticsData.getRttInternalSumWindowAvg();
		Float newConnectionWindowAvg = netunitStatisticsData.getNewConnectionWindowAvg();
		Float tcpDataSegmentInWindowAvg = netunitStatisticsData.getTcpDataSegmentInWindowAvg();
		Float volumeInWindowAvg = netunitStatisticsData.getVolumeInWindowAvg();
		Float rttInternalSumWindowVar = netunitStatisticsData.getRttInternalSumWindowVar();
		Float rttInternalEventsWindowVar = netunitStatisticsData.getRttInternalEventsWindowVar();
		Float newConnectionWindowVar = netunitStatisticsData.getNewConnectionWindowVar();
		Float tcpDataSegmentInWindowVar = netunitStatisticsData.getTcpDataSegmentInWindowVar();
		Float volumeInWindowVar = netunitStatisticsData.getVolumeInWindowVar();

		// Checked first so the division below never divides by zero.
		if (numberExpectedRecords <= 0){
			LogUtils.warn(thisClass, "Netunit statistic expected records number is 0 " + Util.intToLong(netunitStatisticsData.getNetunitId()));
			return false;
		}
		// Casting to float before dividing makes 45/60 give 0.75 instead of the integer 0.
		if ((((float) numberActualRecords /numberExpectedRecords) < RuleEngineConfigFile.getInstance().getCsValidationValue()) ||
				(rttInternalEventsWindowAvg <= 0) || (rttInternalSumWindowAvg <= 0) || (newConnectionWindowAvg <= 0) ||
				(tcpDataSegmentInWindowAvg <= 0) || (volumeInWindowAvg <= 0) || (rttInternalSumWindowVar <= 0) ||
				(rttInternalEventsWindowVar <= 0) || (newConnectionWindowVar <= 0) || (tcpDataSegmentInWindowVar <= 0) || (volumeInWindowVar <= 0)) {
			LogUtils.warn(thisClass, "Netunit statistic record field not valid " + Util.intToLong(netunitStatisticsData.getNetunitId()));
			return false;
		}
		LogUtils.debug(thisClass, "Netunit statistic record valid " + Util.intToLong(netunitStatisticsData.getNetunitId()));
		return true;
	}

	/**
	 * Any text that NumberUtils.isCreatable rejects becomes "0", for example an empty cell or NaN.
	 * Such cells parse as zero instead of giving null or throwing.
	 */
	private String checkNan(String data) {

		return NumberUtils.isCreatable(data) ? data : "0";
	}

	/**
	 * Reads the flag on every call, so the fetch version follows configuration changes between
	 * runs.
	 */
	private Integer checkVer() {
		return RuleEngineConfigFile.getInstance().isMachineLearningFlag() ? REST_VERSION_ML_CODE : REST_VERSION_LEGACY_CODE;
	}
	/**
	 * Iterate each CSV row , parse it to NetunitStatisticsData Global query -
	 * ML
	 * 
	 * @param statisticsCsv
	 */
	public List<NetunitStatisticsData> parseNetunitStatisticsReportML(String statisticsCsv) {
		if (statisticsCsv == null) {
			return null;
		}

		List<NetunitStatisticsData> unitStatisticsList = new ArrayList<>();
		if (statisticsCsv.isEmpty()) {
			LogUtils.trace(thisClass, "netunit statistics report is empty");
			return unitStatisticsList;
		} else {
			LogUtils.info(thisClass, "process netunit statistics report");
		}
		if (LogUtils.isDebugEnabled(thisClass)) {
			LogUtils.trace(thisClass, "parseNetunitStatisticsReport: got = \n" + statisticsCsv);
		}
		BufferedReader bReader = new BufferedReader(new StringReader(statisticsCsv));
		String line;
		try {
			line = bReader.readLine();
			if (line != null) {
				line = line.trim().replaceAll("^\"|\"$", "");
			}
		} catch (IOException e) {
			LogUtils.warn(thisClass, "parseNetunitStatisticsReport: Could not read input string", e);
			return null;
		}
		while (line != null && !line.trim().isEmpty()) {
			try {
				String[] row = line.split(CSV_DELIMITER, NetunitStatisticsReportCsvHeaderML.getHeaderLength());
				if (row.length < NetunitStatisticsReportCsvHeaderML.getHeaderLength()) {
					LogUtils.warn(thisClass, "parseNetunitStatisticsReport: Length of CVS row (" + row.length + ") is smaller than defined cvs header length (" + NetunitStatisticsReportCsvHeaderML.getHeaderLength() + ") in line: " + line);
					return null;
				}
				if (LogUtils.isDebugEnabled(thisClass)) {
					LogUtils.trace(thisClass, "parseNetunitStatisticsReport: parsing line - " + line);
				}
				// The ID does not go through checkNan, so an empty ID cell gives null and the row
				// is skipped instead of becoming netunit 0.
				Integer networkUnitId = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.NETWORKUNITID.toInt()].trim());
				String recordStartTime = row[NetunitStatisticsReportCsvHeaderML.RECORDSTARTTIME.toInt()].trim();
				String recordEndTime = row[NetunitStatisticsReportCsvHeaderML.RECORDENDTIME.toInt()].trim();
				if (networkUnitId == null) {
					LogUtils.error(thisClass, "parseNetunitStatisticsReport: dump statistics got null net unit id at line: " + line);
				} else {
					String lineTemplateName = row[NetunitStatisticsReportCsvHeaderML.LINETEMPLATENAME.toInt()].trim();
					Integer newConnections = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.NEWCONNECTIONS.toInt()].trim());
					Integer inboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.INBOUNDBW.toInt()].trim());
					Integer outboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.OUTBOUNDBW.toInt()].trim());
					Integer inboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.INBOUNDWINDOWBW.toInt()].trim());
					Integer outboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.OUTBOUNDWINDOWBW.toInt()].trim());
					Integer volumeIn = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.VOLUMEIN.toInt()].trim());
					Integer volumeOut = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.VOLUMEOUT.toInt()].trim());
					Integer externalRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.RTTEXTERNALAVGMSEC.toInt()].trim());
					Integer internalRTT = readIntegerValue(row[NetunitStatisticsReportCsvHeaderML.RTTINTERNALAVGMSEC.toInt()].trim());
					// Because checkNan runs first, a NaN or empty cell becomes 0.0 and then fails
					// validation instead of being null.
					Float rttInternalSumWindowAvg = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.RTTINTERNALSUMWINDOWAVG.toInt()].trim()));
					Float volumeInWindowAvg = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.VOLUMEINWINDOWAVG.toInt()].trim()));
					Float rttInternalEventsWindowAvg = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.RTTINTERNALEVENTSWINDOWAVG.toInt()].trim()));
					Float newConnectionWindowAvg = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.NEWCONNECTIONWINDOWAVG.toInt()].trim()));
					Float tcpDataSegmentInWindowAvg = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.TCPDATASEGMENTINWINDOWAVG.toInt()].trim()));
					Float rttInternalSumWindowVar = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.RTTINTERNALSUMWINDOWVAR.toInt()].trim()));
					Float rttInternalEventsWindowVar = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.RTTINTERNALEVENTSWINDOWVAR.toInt()].trim()));
					Float newConnectionWindowVar = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.NEWCONNECTIONWINDOWVAR.toInt()].trim()));
					Float tcpDataSegmentInWindowVar = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.TCPDATASEGMENTINWINDOWVAR.toInt()].trim()));
					Float volumeInWindowVar = readFloatValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.VOLUMEINWINDOWVAR.toInt()].trim()));
					// Record counts also pass through checkNan, so an empty expected count becomes
					// 0 and validation rejects the record.
					Integer numberActualRecords = readIntegerValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.NUMBERACTUALRECORDS.toInt()].trim()));
					Integer numberExpectedRecords = readIntegerValue(checkNan(row[NetunitStatisticsReportCsvHeaderML.NUMBEREXPECTEDRECORDS.toInt()].trim()));
					// The argument order is the ML constructor order and differs from the legacy
					// call above.
					NetunitStatisticsData netunitStatisticsData = new NetunitStatisticsData(networkUnitId, recordStartTime, recordEndTime, lineTemplateName, newConnections, inboundBW, outboundBW, inboundWindowBW,
							outboundWindowBW, externalRTT, internalRTT, volumeIn, volumeOut, rttInternalSumWindowAvg, rttInternalEventsWindowAvg, newConnectionWindowAvg, tcpDataSegmentInWindowAvg, volumeInWindowAvg, rttInternalSumWindowVar,
							rttInternalEventsWindowVar, newConnectionWindowVar, tcpDataSegmentInWindowVar, volumeInWindowVar, numberActualRecords, numberExpectedRecords);

					if (isNetUnitStatisticsDataValid(netunitStatisticsData)) {
						unitStatisticsList.add(netunitStatisticsData);
						if (LogUtils.isDebugEnabled(thisClass)) {
							LogUtils.trace(thisClass, "parseNetunitStatisticsReport : " + netunitStatisticsData.toString());
						}
					}
				}
			} catch (Exception e) {
				LogUtils.warn(thisClass, "parseNetunitStatisticsReport: exception caught. line in HEXA = " + Hex.encodeHexString(line.getBytes()), e);
			}
			try {
				line = bReader.readLine();
				if (line != null) {
					line = line.trim().replaceAll("^\"|\"$", "");
				}
			} catch (IOException e) {
				LogUtils.warn(thisClass, "parseNetunitStatisticsReport: Could not read input string", e);
				return null;
			}
		}
		LogUtils.info(thisClass, "Global query, total number of netunits recieved " + unitStatisticsList.size());
		return unitStatisticsList;
	}

	/**
	 * Iterate each CSV row , parse it to NetunitStatisticsDataPerAos
	 * Distribution query
	 * 
	 * @param statisticsCsv
	 */
	public List<NetunitStatisticsDataPerAos> parseNetunitStatisticsReportPerAos(String statisticsCsv) {
		if (statisticsCsv == null) {
			LogUtils.trace(thisClass, "netunit statistics report per AOS is N/A");
			return null;
		}
		List<NetunitStatisticsDataPerAos> unitStatisticsListPerAos = new ArrayList<>();

		// Local to one call, so duplicates are detected only within a single response.
		MultiKeyMap<Object, NetunitStatisticsDataPerAos> unitStatisticsListPerAosValidation = new MultiKeyMap<Object, NetunitStatisticsDataPerAos>();

		if (statisticsCsv.isEmpty()) {
			LogUtils.trace(thisClass, "netunit statistics report per AOS is empty");
			return unitStatisticsListPerAos;
		}

		LogUtils.info(thisClass, "process netunit statistics report per AOS report");
		if (LogUtils.isDebugEnabled(thisClass)) {
			LogUtils.trace(thisClass, "parseNetunitStatisticsReportPerAos: got = \n" + statisticsCsv);
		}
		BufferedReader bReader = new BufferedReader(new StringReader(statisticsCsv));
		String line;
		try {
			line = bReader.readLine();
			if (line != null) {
				line = line.trim().replaceAll("^\"|\"$", "");
			}
		} catch (IOException e) {
			LogUtils.warn(thisClass, "parseNetunitStatisticsReportPerAos: Could not read input string", e);
			return null;
		}
		while (line != null && !line.trim().isEmpty()) {
			try {
				String[] row = line.split(CSV_DELIMITER, NetunitStatisticsReportCsvHeaderPerAos.getHeaderLength());
				if (row.length < NetunitStatisticsReportCsvHeaderPerAos.getHeaderLength()) {
					LogUtils.warn(thisClass, "parseNetunitStatisticsReportPerAos: Length of CVS row (" + row.length + ") is smaller than defined cvs header length (" + NetunitStatisticsReportCsvHeaderPerAos.getHeaderLength() + ") in line: "
							+ line);
					return null;
				}

				if (LogUtils.isDebugEnabled(thisClass)) {
					LogUtils.trace(thisClass, "parseNetunitStatisticsReportPerAos: parsing line - " + line);
				}
				// Start times stay as text. They are parsed only when a repeated pair must be
				// compared.
				String recordStartTime = row[NetunitStatisticsReportCsvHeaderPerAos.PERIOD_START_TIME.toInt()].trim();
				String recordEndTime = row[NetunitStatisticsReportCsvHeaderPerAos.PERIOD_END_TIME.toInt()].trim();
				// The trimmed enforcer text and the netunit ID together form the duplicate key. An
				// empty enforcer ID is still a usable key.
				String enforcerId = row[NetunitStatisticsReportCsvHeaderPerAos.ENFORCER_ID.toInt()].trim();
				Integer networkUnitId = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.LINE_INSTANCE_KEY.toInt()].trim());
				if (networkUnitId == null) {
					LogUtils.error(thisClass, "parseNetunitStatisticsReportPerAos: dump statistics got null net unit id at line: " + line);
				} else {

					String lineTemplateName = row[NetunitStatisticsReportCsvHeaderPerAos.LINE_ID.toInt()].trim();
					Integer newConnections = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.NEW_CONNECTIONS.toInt()].trim());
					Integer inboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.INBW.toInt()].trim());
					Integer outboundBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.OUTBW.toInt()].trim());
					Integer inboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.INBW_WINDOW.toInt()].trim());
					Integer outboundWindowBW = readIntegerValue(row[NetunitStatisticsReportCsvHeaderPerAos.OUTBW_WINDOW.toInt()].trim());
					NetunitStatisticsDataPerAos netunitStatisticsDataPerAos = new NetunitStatisticsDataPerAos(networkUnitId, recordStartTime, recordEndTime, enforcerId, lineTemplateName, inboundBW, outboundBW, inboundWindowBW,
							outboundWindowBW, newConnections);
					if (isNetUnitStatisticsDataPerAosValid(netunitStatisticsDataPerAos, unitStatisticsListPerAosValidation, unitStatisticsListPerAos)) {
						unitStatisticsListPerAos.add(netunitStatisticsDataPerAos);
						if (LogUtils.isDebugEnabled(thisClass)) {
							LogUtils.trace(thisClass, "parseNetunitStatisticsReportPerAos : " + netunitStatisticsDataPerAos.toString());
						}
					} else {
						LogUtils.warn(thisClass, "Duplicate record recieved from distributed query, data = " + netunitStatisticsDataPerAos.toString());
					}
				}
			} catch (Exception e) {
				LogUtils.warn(thisClass, "parseNetunitStatisticsReportPerAos: exception caught. line in HEXA = " + Hex.encodeHexString(line.getBytes()), e);
			}
			try {
				line = bReader.readLine();
				if (line != null) {
					line = line.trim().replaceAll("^\"|\"$", "");
				}
			} catch (IOException e) {
				LogUtils.warn(thisClass, "parseNetunitStatisticsReportPerAos: Could not read input string", e);
				return null;
			}
		}
		LogUtils.info(thisClass, "Distributed query: total number of netunits recieved " + unitStatisticsListPerAos.size());
		return unitStatisticsListPerAos;
	}

	/**
	 * Returns true when the caller should add the record. The first record for a pair is stored
	 * and accepted. For a repeat, both start times are parsed as yyyy-MM-dd HH:mm:ss with an
	 * optional offset. Example: stored 10:00:00Z and new 10:05:00Z, so the old record is removed
	 * from the list and the new one accepted. A new 09:55:00Z is rejected. A time that cannot be
	 * parsed into a zoned time throws, and the caller skips the new row.
	 */
	private boolean isNetUnitStatisticsDataPerAosValid(NetunitStatisticsDataPerAos netunitStatisticsDataPerAos, MultiKeyMap<Object, NetunitStatisticsDataPerAos> unitStatisticsListPerAosValidation,
			List<NetunitStatisticsDataPerAos> unitStatisticsListPerAos) {

		NetunitStatisticsDataPerAos currentRecord = unitStatisticsListPerAosValidation.get(netunitStatisticsDataPerAos.getNetunitId(), netunitStatisticsDataPerAos.getEnforcerId());

		if (currentRecord == null) {
			unitStatisticsListPerAosValidation.put(netunitStatisticsDataPerAos.getNetunitId(), netunitStatisticsDataPerAos.getEnforcerId(), netunitStatisticsDataPerAos);
		} else {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[X]");
			ZonedDateTime newRecordStartTime = ZonedDateTime.parse(netunitStatisticsDataPerAos.getRecordStartTime(), formatter);
			ZonedDateTime currentRecordStartTime = ZonedDateTime.parse(currentRecord.getRecordStartTime(), formatter);
			if (newRecordStartTime.isAfter(currentRecordStartTime)) {
				unitStatisticsListPerAosValidation.put(netunitStatisticsDataPerAos.getNetunitId(), netunitStatisticsDataPerAos.getEnforcerId(), netunitStatisticsDataPerAos);
				// Removes the stored record before the caller appends the newer one, so the list
				// and the map keep the same record for this pair.
				unitStatisticsListPerAos.remove(currentRecord);
				LogUtils.warn(thisClass, "Duplicate records recieved form distributed query ,New record = " + netunitStatisticsDataPerAos + ",current record = " + currentRecord);
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Read int value or null if empty string (or null)
	 * 
	 * @param value
	 */
	private static Integer readIntegerValue(String value) {
		return Util.isStrEmpty(value) ? null : Integer.parseUnsignedInt(value);
	}

	/**
	 * Read float value or null if empty string (or null)
	 * 
	 * @param value
	 */
	private static Float readFloatValue(String value) {
		return Util.isStrEmpty(value) ? null : Float.parseFloat(value);
	}

	/******************************************
	 * DEBUG API
	 *******************************************/

	public void dumpStats(BufferedWriter out) throws IOException {
		out.write("Total opened connection  : " + countConnection.get());
		out.newLine();
		out.write("Total connection failed  : " + countConnectionFailed.get());
		out.newLine();
		out.write("Last report time         : " + ((lastReportTime.get() == 0) ? "n/a" : TimeDateUtils.getFormattedUTCTime(lastReportTime.get())));
		out.newLine();
		out.write("Last report netunit count: " + countLastTotalNetunitReport.get());
		out.newLine();
	}
	
	/**
	 * Chooses primaryCs, then rebuilds or clears restUri. A single target is used whatever its
	 * state. When the call does not come from a configuration update and exactly one target is
	 * active, that target is chosen. Otherwise the site name from rule_engine_site.conf picks the
	 * first target with an equal site in the map's unspecified order. configurationUpdated calls
	 * this while holding the lock.
	 */
	public void csIpForRelevantSite(boolean UpdateFromNx) {
		if (clearSeeDataMap.size() == 1) {
			LogUtils.info(thisClass, "One ClearSee System received from Nx");
			primaryCs = clearSeeDataMap.values().stream().collect(Collectors.toList()).get(0).getTargetIpInfo();
		}else if (!UpdateFromNx && clearSeeDataMap.entrySet().stream().filter(clearSeeDataObject -> clearSeeDataObject.getValue().isCsActive()).count() == 1) {
			ClearSeeData clearSee = clearSeeDataMap.entrySet().stream().filter(clearSeeDataObject -> clearSeeDataObject.getValue().isCsActive())
			.map(Map.Entry::getValue).findFirst().orElse(null);
			primaryCs = clearSee.getTargetIpInfo();
		}
		else {
			// The config file is read from disk each time this branch runs. A target's site must
			// equal the configured name exactly, including case.
			CdcLocalConfig localConfig = JsonPersistencyManager.getInstance().readCdcConfig(CdcConstants.getCdcPrivateConfigPath() + "rule_engine_site.conf", new TypeToken<CdcLocalConfig>() {}.getType());
			ClearSeeData clearSeeState = clearSeeDataMap.entrySet().stream().filter(clearSeeDataObject -> clearSeeDataObject.getValue().getTargetIpInfo().getSite().equals(localConfig.getSiteName()))
			.map(Map.Entry::getValue).findFirst().orElse(null);
			// No match leaves primaryCs null, and the check below disables the connection.
			primaryCs =  clearSeeState == null ? null : clearSeeState.getTargetIpInfo();
		}
		// An empty IP is treated the same as having no target.
		if(primaryCs == null || Util.isStrEmpty(primaryCs.getIp())) {
			LogUtils.info(thisClass, "ClearSee Connection is Disabled.");
			this.restUri = null;
		}
		else {
			updateRestUri();
		}
	}

	private void updateRestUri() {
		int port = primaryCs.getPort() == null || primaryCs.getPort() == 0 ? DEFAULT_CLEAR_SEE_PORT : primaryCs.getPort();
		if (RuleEngineConfigFile.getInstance().getCsSimulatorIp().equals("/")) {
			this.restUri = "https://" + primaryCs.getIp() + ":" + port;
		} else {
			this.restUri = "https://" + RuleEngineConfigFile.getInstance().getCsSimulatorIp() + ":" + port;
		}
		LogUtils.info(thisClass, "ClearSee Connection is Enabled Using URL: " + restUri);
	}
	
	/**
	 * Runs on the puller's REST failure path with the lock held. It decrements a local copy of the
	 * retry count and does not store it. Only when that copy reaches exactly 0 while the target is
	 * activated does it deactivate the target, start TurnOnTimer with the shared lock and switch
	 * to the first target whose isCsActive is true. It returns true only on a switch. On false,
	 * primaryCs and restUri are unchanged.
	 */
	private boolean needToUpdateCS() {
		ClearSeeData currentCs = clearSeeDataMap.get(primaryCs.getIp());
 		Integer numberOfRetries = currentCs.getNumberOfRetries();
		if ((--numberOfRetries == 0 && currentCs.getCsActivationState())) {
			currentCs.setCsActivationState(false);
			TurnOnTimer.activateCsTimer(currentCs, lock);
			ClearSeeData newClearSee = clearSeeDataMap.entrySet().stream().filter(clearSeeDataObject -> clearSeeDataObject.getValue().isCsActive())
					.map(Map.Entry::getValue).findFirst().orElse(null);
			if (newClearSee != null && newClearSee.getTargetIpInfo() != null && !Util.isStrEmpty(newClearSee.getTargetIpInfo().getIp())) {
				primaryCs = newClearSee.getTargetIpInfo();
				updateRestUri();
				return true;
			}
			LogUtils.info(thisClass, "ClearSee Connection is Disabled.");
			return false;
		}
		return false;
	}

	public long getLastInterimTimeStamp() {
		return lastInterimTimeStamp;
	}

	public void setLastInterimTimeStamp(long timer) {
		this.lastInterimTimeStamp = timer;
	}
	
	public RestClient getRestClient() {
		return restClient;
	}
	
	public TargetIpInfo getPrimaryCs() {
		return primaryCs;
	}

	public void setPrimaryCs(TargetIpInfo primaryCs) {
		this.primaryCs = primaryCs;
	}
	
	/**
	 * Returns the live map. configurationUpdated assigns a new map, so a reference held across an
	 * update can go stale.
	 */
	public ConcurrentHashMap<String, ClearSeeData> getClearSeeDataMap() {
		return clearSeeDataMap;
	}
	
	/**
	 * Replaces the map without the lock and without re-selecting a target. primaryCs and restUri
	 * keep their values until csIpForRelevantSite runs.
	 */
	public void setClearSeeDataMap(ConcurrentHashMap<String, ClearSeeData> clearSeeDataMap) {
		this.clearSeeDataMap = clearSeeDataMap;
	}
}
