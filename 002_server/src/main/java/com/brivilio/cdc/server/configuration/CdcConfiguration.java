/*
 * Keeps process-wide CDC configuration in static state: a two-level string parameter map filled
 * with defaults by load, the current configuration data, the CDC IP, and observers notified after
 * updateConfigration hands new data to the loader. Threshold getters resolve each value by
 * precedence, taking the net unit's own setting unless its type is NA or it is null, then for
 * baselines the last statistics sample, then the global configuration. Callers need load before
 * reading parameters and configuration data set before any global fallback; clean resets all of
 * it.
 */
package com.brivilio.cdc.server.configuration;

import com.brivilio.cdc.common.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.common.configuration.interfaces.CdcConfigInfoInterface;
import com.brivilio.cdc.server.configuration.interfaces.CdcConfigurationUpdatable;
import com.brivilio.cdc.server.configuration.loader.CdcConfigLoader;
import com.brivilio.cdc.server.configuration.objects.CdcConfigData;
import com.brivilio.cdc.server.configuration.objects.CdcPacketDropThresholdValue;
import com.brivilio.cdc.server.configuration.objects.CdcRTTThresholdValue;
import com.brivilio.cdc.server.configuration.objects.ControlNetunitConfig;
import com.brivilio.cdc.server.configuration.objects.DetectionNetunitThresholds;
import com.brivilio.cdc.server.configuration.objects.DetectionThresholds;
import com.brivilio.cdc.server.configuration.objects.NeTargetInfoMapper;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.persistency.JsonPersistencyManager;
import com.brivilio.cdc.server.statisticsServices.objects.NetunitStatisticsData;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All members are static, so every caller in the process shares one configuration.
 */
public class CdcConfiguration {

	/**
	 * Null until setCdcConfigData runs and again after clean; every global-fallback getter
	 * dereferences it.
	 */
	private static CdcConfigData cdcConfigData = null;
	/**
	 * A concurrent key set lets observers register while a notification loop iterates without
	 * ConcurrentModificationException, and registering the same observer twice keeps one entry.
	 */
	private static Set<CdcConfigurationUpdatable> observersSet = ConcurrentHashMap.newKeySet();
	/**
	 * Maps a key such as "FUP" to its subkey-to-value map; values stay strings and are parsed on
	 * each read.
	 */
	private static HashMap<String, HashMap<String, String>> paramMap = new HashMap<>();
	private static int cdcIp;
	
	public static final Object CONFIG_DATA_NA=null;
	/**
	 * Stored as a value, "-1" parses to NO_INT_DATA, so get_IntVal reports it the same as a
	 * missing entry.
	 */
	public static final String NO_STRING_DATA = "-1";
	public static final int NO_INT_DATA = -1;

	public static final String DEFAULT_KEEPALIVE_INTERVAL = "30";
	public static final String DEFAULT_NE_PORT = "5555";

	public static final String KEY_FUP="FUP";
	public static final String SUBKEY_KEEPALIVE_INTERVAL="KEEPALIVE_INTERVAL";
	public static final String SUBKEY_REPLY_TIMEOUT="REPLY_TIMEOUT";
	public static final String SUBKEY_NE_DOWN_TIMEOUT="NE_DOWN_TIMEOUT";
	public static final String SUBKEY_MAX_QSIZE_WHILE_DISCONNECTED="MAX_QSIZE_WHILE_DISCONNECTED";
	/**
	 * Has the same text as SUBKEY_REPLY_TIMEOUT, so both names read and write one entry under a
	 * given key.
	 */
	public static final String SUBKEY_NE_REPLY_TIMEOUT="REPLY_TIMEOUT";

	public static final String KEY_SMF="SMF";
	public static final String SUBKEY_NE_PORT="NE_PORT";

	
	
	/**
	 * Never returns false; it only fills the parameter map, while configuration data and the IP
	 * are set separately.
	 */
	public static boolean load(){

		loadParamMap();
		return true;
	}
		




	/**
	 * Drops observers as well as data, so after clean each observer must register again and load
	 * must rerun before get_IntVal returns the defaults.
	 */
	public static void clean(){
		LogUtils.info(CdcConfiguration.class, "clean was called");
		cdcConfigData =null;
		observersSet.clear();

		paramMap.clear();

		cdcIp = 0;
	}
	
	
	/**
	 * Only the FUP keepalive interval ("30") and the SMF NE port ("5555") get usable numbers; the
	 * other FUP entries hold "-1" and read back as NO_INT_DATA.
	 */
	private static void loadParamMap() {

		//NOTE - DB LOAD ISN'T IMPLEMENTED FOR THESE VALUES- USE DEFAULTS ONLY(AVOID EXCEPTION)

		paramMapPut(KEY_FUP,SUBKEY_KEEPALIVE_INTERVAL,DEFAULT_KEEPALIVE_INTERVAL);
		paramMapPut(KEY_FUP,SUBKEY_REPLY_TIMEOUT,NO_STRING_DATA);
		paramMapPut(KEY_FUP,SUBKEY_NE_DOWN_TIMEOUT,NO_STRING_DATA);
		paramMapPut(KEY_FUP,SUBKEY_MAX_QSIZE_WHILE_DISCONNECTED,NO_STRING_DATA);
		paramMapPut(KEY_FUP,SUBKEY_REPLY_TIMEOUT,NO_STRING_DATA);

		paramMapPut(KEY_SMF,SUBKEY_NE_PORT,DEFAULT_NE_PORT);
	}



	/**
	 * Creates the inner map the first time a key is seen; a later put to the same key and subkey
	 * replaces the earlier value.
	 */
	private static void paramMapPut(String key, String subKey, String value) {

		HashMap<String, String> ketMap = paramMap.get(key);
		if(ketMap ==null)
		{
			ketMap = new HashMap<>();
			paramMap.put(key, ketMap);
		}

		ketMap.put(subKey, value);

	}
	

	/**
	 * Returns NO_INT_DATA when the key is unknown (logged as a warning) or the value is absent or
	 * not numeric; an unknown subkey yields null, which Integer.parseInt rejects with
	 * NumberFormatException. After load, ("FUP", "KEEPALIVE_INTERVAL") gives 30 and ("FUP",
	 * "REPLY_TIMEOUT") gives -1.
	 */
	public static int get_IntVal(String key,String subKey) {
		int res = NO_INT_DATA;

		HashMap<String, String> ketMap = paramMap.get(key);
		
		if(ketMap ==null)
		{
			LogUtils.warn(CdcConfiguration.class, "Failed to find param in Map:"+key+"_"+subKey);
			return res;
		}
		try {
			res = Integer.parseInt(ketMap.get(subKey));
		} catch (NumberFormatException ex) {
			// missing or non-numeric value: keep NO_INT_DATA
		}
		
		
		
		return res;
	}

	/**
	 * Substitutes defaultValue whenever the lookup yields -1, so a stored "-1" is replaced too:
	 * ("FUP", "NE_DOWN_TIMEOUT", 60) returns 60 after load.
	 */
	public static int get_IntVal(String key,String subKey,int defaultValue) {
		int res = NO_INT_DATA;

		res = get_IntVal(key, subKey);
		if(res==NO_INT_DATA)
		{
			res =  defaultValue;
		}
		return res;
	}
	
	/**
	 * Returns the fixed 61440 without consulting paramMap or the configuration data.
	 */
	public static int getParamMaxMsgPayloadSize() {
		return 61440;
	}
	
	/**
	 * configName is not read; the caller's defaultSize comes back unchanged.
	 */
	public static int getResourceMaxSize(String configName, int defaultSize) {
		return defaultSize;
	}

	public static void registerForUpdates(CdcConfigurationUpdatable observer) {
		observersSet.add(observer);
	}

	/**
	 * The parameter shadows the static field, so cdcConfigData here is the argument; this method
	 * hands it to CdcConfigLoader and does not assign the field itself. A null argument returns
	 * before any observer is called.
	 */
	public static void updateConfigration(CdcConfigInfoInterface cdcConfigData) {
		try {
			if (cdcConfigData == null) {
				LogUtils.info(CdcConfiguration.class, "configuration not set");
				return;
			}

			LogUtils.info(NeTargetInfoMapper.class, "Got new cdc configration data.");
			// Loading runs before notification; if it throws, the catch below logs it and no
			// observer is notified.
			CdcConfigLoader.loadConfig(cdcConfigData);
			LogUtils.debug(NeTargetInfoMapper.class, "update observers with new configration");
			// An exception from one observer leaves forEach, so observers not yet reached are
			// skipped; the catch only logs it and nothing reaches the caller.
			observersSet.forEach((observer) -> {
				LogUtils.debug(NeTargetInfoMapper.class, "calling observer: " + observer);
				observer.configurationUpdated();
			});
		} catch (Exception ex) {
			LogUtils.error(CdcConfiguration.class,"Failed to update configuration",ex);
		}

	}

	/**
	 * May return null before setCdcConfigData or after clean.
	 */
	public static CdcConfigData getCdcConfigData() {
		return cdcConfigData;
	}

	/**
	 * Assigns the field before persisting, so if writing throws, the new data is already in use
	 * and the exception reaches the caller.
	 */
	public static void setCdcConfigData(CdcConfigData cdcConfigData) {
		CdcConfiguration.cdcConfigData = cdcConfigData;
		JsonPersistencyManager.getInstance().writeCdcConfigData(cdcConfigData);
	}

	
	public static int getCdcIp() {
		return cdcIp;
	}

	public static void setCdcIp(int cdcIp) {
		CdcConfiguration.cdcIp = cdcIp;
	}

	/**
	 * Resolves the baseline in three steps: the unit's own internal RTT threshold unless its type
	 * is NA, then the last statistics sample's internal RTT baseline if present and non-empty, and
	 * last the global baseline. networkUnitData, its detection thresholds, its baseline and the
	 * threshold value must be non-null, since each is dereferenced before any check.
	 */
	public static CdcRTTThresholdValue getNetunitBaseLineInternalRTT(NetworkUnitData networkUnitData) {
		//first check if they are there
		DetectionNetunitThresholds netunitDetectionThresholds = networkUnitData.getCongestionDetectionNetunitThresholds();
		DetectionThresholds netunitBaseLine = netunitDetectionThresholds.getCongestionDetectionNetunitBaseLine();
		CdcRTTThresholdValue netunitBaseLineInternalRTT = netunitBaseLine.getInternalRTTThresholdValue();
		if(netunitBaseLineInternalRTT.getThresholdType() != ThresholdTypes.NA) {
			
			// The debug check keeps the concatenated message from being built when debug logging
			// is off; the message itself goes out at trace level.
			if(LogUtils.isDebugEnabled(CdcConfiguration.class)) {
				LogUtils.trace(CdcConfiguration.class, "using net unit InternalRTT BaseLine: "+netunitBaseLineInternalRTT);
			}
			
			return netunitBaseLineInternalRTT;
		}
		
		//no...so let's check statistics data
		NetunitStatisticsData netunitStatisticsData = networkUnitData.getLastNetunitStatisticsData();
		// A missing statistics object or an empty baseline value falls through to the global step
		// rather than failing.
		if(netunitStatisticsData != null &&
				!Util.isNetunitStatisticsDataValueEmpty(netunitStatisticsData.getInternalRTTBaseline())) {
			
			
			if(LogUtils.isDebugEnabled(CdcConfiguration.class)) {
				LogUtils.trace(CdcConfiguration.class, "using net unit statistics InternalRTT BaseLine: "+netunitStatisticsData.getInternalRTTBaseline());
			}
		
			//should be only relative
			return new CdcRTTThresholdValue(ThresholdTypes.RELATIVE, netunitStatisticsData.getInternalRTTBaseline());
		}
		
		
		if(LogUtils.isDebugEnabled(CdcConfiguration.class)) {
			LogUtils.trace(CdcConfiguration.class, "using net unit global InternalRTT BaseLine");
		}
		//both don't exist- take from global configuration 
		//NOTE- there might be a null pointer here...but its ok we want to know
		return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalBaseLine().getInternalRTTThresholdValue();
	}

	/**
	 * Has two steps, the unit's congestion threshold unless NA and then the global congestion
	 * value; there is no statistics step as with baselines.
	 */
	public static CdcRTTThresholdValue getNetunitCongestionInternalRTT(DetectionThresholds netunitCongestionThresholds) {
				
		CdcRTTThresholdValue netunitCongestionInternalRTT = netunitCongestionThresholds.getInternalRTTThresholdValue();
		
		if(netunitCongestionInternalRTT.getThresholdType() != ThresholdTypes.NA) {
			return netunitCongestionInternalRTT;
		}
		
		//global
		return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalCongestion().getInternalRTTThresholdValue();
	}

	/**
	 * Like the congestion lookup but falls back to the global clearance thresholds, so a unit can
	 * override clearance alone and inherit the global congestion value.
	 */
	public static CdcRTTThresholdValue getNetunitClearanceInternalRTT(DetectionThresholds netunitClearanceThresholds) {
		
		CdcRTTThresholdValue netunitClearanceInternalRTT = netunitClearanceThresholds.getInternalRTTThresholdValue();
		if(netunitClearanceInternalRTT.getThresholdType() != ThresholdTypes.NA) {
			return netunitClearanceInternalRTT;
		}
		
		//global
		return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalClearance().getInternalRTTThresholdValue();
	}
	
	/**
	 * Same three-step order as the internal RTT baseline, applied to inbound packet drop: unit
	 * value unless NA, then the statistics inbound baseline as RELATIVE, then the global baseline.
	 */
	public static CdcPacketDropThresholdValue getNetunitBaseLineInboundPacketDrop(NetworkUnitData networkUnitData) {
		//first check if they are there
		DetectionNetunitThresholds netunitDetectionThresholds = networkUnitData.getCongestionDetectionNetunitThresholds();
		DetectionThresholds netunitBaseLine = netunitDetectionThresholds.getCongestionDetectionNetunitBaseLine();
		CdcPacketDropThresholdValue netunitBaseLineInboundPacketDrop = netunitBaseLine.getInboundPacketDropThresholdValue();
		if(netunitBaseLineInboundPacketDrop.getThresholdType() != ThresholdTypes.NA) {
			
			if(LogUtils.isDebugEnabled(CdcConfiguration.class)) {
				LogUtils.trace(CdcConfiguration.class, "using net unit InboundPacketDrop BaseLine: "+netunitBaseLineInboundPacketDrop);
			}
			return netunitBaseLineInboundPacketDrop;
		}
		
		//no...so let's check statistics data
		NetunitStatisticsData netunitStatisticsData = networkUnitData.getLastNetunitStatisticsData();
		if(netunitStatisticsData != null &&
				!Util.isNetunitStatisticsDataValueEmpty(netunitStatisticsData.getInboundPacketDropBaseline())) {
			
			if(LogUtils.isDebugEnabled(CdcConfiguration.class)) {
				LogUtils.trace(CdcConfiguration.class, "using net unit statistics InboundPacketDrop BaseLine: "+netunitStatisticsData.getInboundPacketDropBaseline());
			}
		
			//should be only relative
			return new CdcPacketDropThresholdValue(ThresholdTypes.RELATIVE, netunitStatisticsData.getInboundPacketDropBaseline());
		}
		
		if(LogUtils.isDebugEnabled(CdcConfiguration.class)) {
			LogUtils.trace(CdcConfiguration.class, "using net unit global InboundPacketDrop BaseLine");
		}
		
		//both don't exist- take from global configuration 
		//NOTE- there might be a null pointer here...but its ok we want to know
		return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalBaseLine().getInboundPacketDropThresholdValue();
	}

	/**
	 * A unit whose inbound congestion type is NA takes the global congestion inbound value, which
	 * throws NullPointerException when cdcConfigData is null.
	 */
	public static CdcPacketDropThresholdValue getNetunitCongestionInboundPacketDrop(DetectionThresholds netunitCongestionThresholds) {
		
		CdcPacketDropThresholdValue netunitCongestionInboundPacketDrop = netunitCongestionThresholds.getInboundPacketDropThresholdValue();
		
		if(netunitCongestionInboundPacketDrop.getThresholdType() != ThresholdTypes.NA) {
			return netunitCongestionInboundPacketDrop;
		}
		
		//global
		return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalCongestion().getInboundPacketDropThresholdValue();
	}

	/**
	 * Unit inbound clearance value unless NA, otherwise the global clearance inbound value.
	 */
	public static CdcPacketDropThresholdValue getNetunitClearanceInboundPacketDrop(DetectionThresholds netunitClearanceThresholds) {
		
		CdcPacketDropThresholdValue netunitClearanceInboundPacketDrop = netunitClearanceThresholds.getInboundPacketDropThresholdValue();
		if(netunitClearanceInboundPacketDrop.getThresholdType() != ThresholdTypes.NA) {
			return netunitClearanceInboundPacketDrop;
		}
		
		//global
		return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalClearance().getInboundPacketDropThresholdValue();
	}
	
	
	/**
	 * Outbound counterpart of the inbound baseline lookup, reading the outbound fields at each of
	 * the three steps; the statistics step again wraps the value as RELATIVE.
	 */
	public static CdcPacketDropThresholdValue getNetunitBaseLineOutboundPacketDrop(NetworkUnitData networkUnitData) {
		//first check if they are there
		DetectionNetunitThresholds netunitDetectionThresholds = networkUnitData.getCongestionDetectionNetunitThresholds();
		DetectionThresholds netunitBaseLine = netunitDetectionThresholds.getCongestionDetectionNetunitBaseLine();
		CdcPacketDropThresholdValue netunitBaseLineOutboundPacketDrop = netunitBaseLine.getOutboundPacketDropThresholdValue();
		if(netunitBaseLineOutboundPacketDrop.getThresholdType() != ThresholdTypes.NA) {
			
			if(LogUtils.isDebugEnabled(CdcConfiguration.class)) {
				LogUtils.trace(CdcConfiguration.class, "using net unit OutboundPacketDrop BaseLine: "+netunitBaseLineOutboundPacketDrop);
			}
			
			return netunitBaseLineOutboundPacketDrop;
		}
		
		//no...so let's check statistics data
		NetunitStatisticsData netunitStatisticsData = networkUnitData.getLastNetunitStatisticsData();
		
		if(netunitStatisticsData != null &&
				!Util.isNetunitStatisticsDataValueEmpty(netunitStatisticsData.getOutboundPacketDropBaseline())) {
			
			if(LogUtils.isDebugEnabled(CdcConfiguration.class)) {
				LogUtils.trace(CdcConfiguration.class, "using net unit statistics OutboundPacketDrop BaseLine: "+netunitStatisticsData.getOutboundPacketDropBaseline());
			}
			
			//should be only relative
			return new CdcPacketDropThresholdValue(ThresholdTypes.RELATIVE,netunitStatisticsData.getOutboundPacketDropBaseline());
		}
		
		if(LogUtils.isDebugEnabled(CdcConfiguration.class)) {
			LogUtils.trace(CdcConfiguration.class, "using net unit global OutboundPacketDrop BaseLine");
		}
		
		//both don't exist- take from global configuration 
		//NOTE- there might be a null pointer here...but its ok we want to know
		return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalBaseLine().getOutboundPacketDropThresholdValue();
	}

	/**
	 * Unit outbound congestion value unless its type is NA, otherwise the global congestion
	 * outbound value.
	 */
	public static CdcPacketDropThresholdValue getNetunitCongestionOutboundPacketDrop(DetectionThresholds netunitCongestionThresholds) {
		
		CdcPacketDropThresholdValue netunitCongestionOutboundPacketDrop = netunitCongestionThresholds.getOutboundPacketDropThresholdValue();
		
		if(netunitCongestionOutboundPacketDrop.getThresholdType() != ThresholdTypes.NA) {
			return netunitCongestionOutboundPacketDrop;
		}
		
		//global
		return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalCongestion().getOutboundPacketDropThresholdValue();
	}

	/**
	 * Same two-step rule, falling back to the global clearance outbound value.
	 */
	public static CdcPacketDropThresholdValue getNetunitClearanceOutboundPacketDrop(DetectionThresholds netunitClearanceThresholds) {
		
		CdcPacketDropThresholdValue netunitClearanceOutboundPacketDrop = netunitClearanceThresholds.getOutboundPacketDropThresholdValue();
		if(netunitClearanceOutboundPacketDrop.getThresholdType() != ThresholdTypes.NA) {
			return netunitClearanceOutboundPacketDrop;
		}
		
		//global
		return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalClearance().getOutboundPacketDropThresholdValue();
	}

	
	/**
	 * Here a null Integer, not an NA type, marks an unset unit limit, and the fallback is the
	 * global dynamic inbound lower limit; the field is read directly, so a null cdcConfigData
	 * throws NullPointerException.
	 */
	public static Integer getNetunitInboundBWLowerLimit(ControlNetunitConfig netunitControlConfig) {
		
		Integer inboundBWLowerLimit = netunitControlConfig.getInboundBWLowerLimit();
		if(inboundBWLowerLimit != null) {
			return inboundBWLowerLimit;
		}
		
		//global
		return cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig().getGlobalDynamicInboundBWLowerLimit();
	}

	/**
	 * A non-null unit outbound limit wins, otherwise the global dynamic outbound lower limit is
	 * returned.
	 */
	public static Integer getNetunitOutboundBWLowerLimit(ControlNetunitConfig netunitControlConfig) {
		
		Integer outboundBWLowerLimit = netunitControlConfig.getOutboundBWLowerLimit();
		if(outboundBWLowerLimit != null) {
			return outboundBWLowerLimit;
		}
		
		//global
		return cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig().getGlobalDynamicOutboundBWLowerLimit();
	}
	
	
}
