/*
 * Holds process-wide configuration state in static fields: the current CdcConfigData, a set of
 * observers, a two-level string parameter map with defaults and an int IP value. load fills the
 * parameter map with defaults, get_IntVal parses values from it, and clean resets every field.
 * updateConfigration hands new data to CdcConfigLoader and then calls configurationUpdated on each
 * registered observer. The threshold getters resolve each metric for a network unit by falling
 * back from the unit's own setting to, for baselines only, its latest statistics, and finally to
 * the global value in the current CdcConfigData. Any call that reaches that global fallback needs
 * the data to have been set first.
 */
package com.brivilio.cdc.configuration;

import com.brivilio.cdc.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.configuration.interfaces.CdcConfigurationUpdatable;
import com.brivilio.cdc.configuration.loader.CdcConfigLoader;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.CdcPacketDropThresholdValue;
import com.brivilio.cdc.configuration.object.CdcRTTThresholdValue;
import com.brivilio.cdc.configuration.object.ControlNetunitConfig;
import com.brivilio.cdc.configuration.object.DetectionNetunitThresholds;
import com.brivilio.cdc.configuration.object.DetectionThresholds;
import com.brivilio.cdc.configuration.object.NeTargetInfoMapper;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.persistency.JsonPersistencyManager;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CdcConfiguration {

    /**
     * returns System property string, null if missing.
     */
    public static String getSystemProperty(String property) {
        return System.getProperties().getProperty(property);
    }

    // singleton for CdcConfigData
    private static CdcConfigData cdcConfigData = null;

    // set of objects that are updated when CDC configuration is changed
    private static Set<CdcConfigurationUpdatable> observersSet = ConcurrentHashMap.newKeySet();

    /**
     * Outer key is a component such as FUP or SMF and inner key a sub-key; values are stored as
     * strings and parsed on read. Only loadParamMap fills it, through paramMapPut, and clean
     * empties it.
     */
    private static HashMap<String, HashMap<String, String>> paramMap = new HashMap<String, HashMap<String, String>>();

    /**
     * Read and written only through getCdcIp and setCdcIp; clean resets it to 0.
     */
    private static int cdcIp;

    // ------------------------------------------------------------------------------

    public static final Object CONFIG_DATA_NA = null;
    /**
     * These are the no-value markers. get_IntVal returns -1 on any lookup failure, so a stored
     * "-1" and a missing entry look the same to callers.
     */
    public static final String NO_STRING_DATA = "-1";
    public static final int NO_INT_DATA = -1;
    public static final String DEFAULT_KEEPALIVE_INTERVAL = "30";
    public static final String DEFAULT_NE_PORT = "5555";

    public static final String KEY_FUP = "FUP";
    public static final String SUBKEY_KEEPALIVE_INTERVAL = "KEEPALIVE_INTERVAL";
    public static final String SUBKEY_REPLY_TIMEOUT = "REPLY_TIMEOUT";
    public static final String SUBKEY_NE_DOWN_TIMEOUT = "NE_DOWN_TIMEOUT";
    public static final String SUBKEY_MAX_QSIZE_WHILE_DISCONNECTED = "MAX_QSIZE_WHILE_DISCONNECTED";
    /**
     * Holds the same string as SUBKEY_REPLY_TIMEOUT, so under FUP the two constants read and write
     * one entry.
     */
    public static final String SUBKEY_NE_REPLY_TIMEOUT = "REPLY_TIMEOUT";
    public static final String KEY_SMF = "SMF";
    public static final String SUBKEY_NE_PORT = "NE_PORT";

    //  ------------------------------------------------------------------------------

    public static boolean load() {
        // Always returns true. Calling it again rewrites the same defaults rather than adding
        // entries, since paramMapPut replaces values by sub-key.
        loadParamMap();

        return true;
    }

    /**
     * Resets all four static fields, including the observer set, so observers must register again
     * after a clean.
     */
    public static void clean() {
        LogUtils.info(CdcConfiguration.class,"clean was called");
        cdcConfigData = null;
        observersSet.clear();
        paramMap.clear();
        cdcIp = 0;
    }

    private static void loadParamMap() {
        // Seeds FUP keepalive with 30, the FUP timeouts and queue size with "-1" (no data), and
        // the SMF NE port with 5555.
        paramMapPut(KEY_FUP, SUBKEY_KEEPALIVE_INTERVAL, DEFAULT_KEEPALIVE_INTERVAL);
        paramMapPut(KEY_FUP, SUBKEY_REPLY_TIMEOUT, "" + NO_INT_DATA);
        paramMapPut(KEY_FUP, SUBKEY_NE_DOWN_TIMEOUT, "" + NO_INT_DATA);
        paramMapPut(KEY_FUP, SUBKEY_MAX_QSIZE_WHILE_DISCONNECTED, "" + NO_INT_DATA);
        paramMapPut(KEY_FUP, SUBKEY_NE_REPLY_TIMEOUT, "" + NO_INT_DATA);
        paramMapPut(KEY_SMF, SUBKEY_NE_PORT, DEFAULT_NE_PORT);

    }

    private static void paramMapPut(String key, String subKey, String value) {
        // Creates the inner map the first time a key is used; a repeated sub-key overwrites the
        // earlier value.
        HashMap<String, String> ketMap = paramMap.get(key);
        if (ketMap == null) {
            ketMap = new HashMap<String, String>();
            paramMap.put(key, ketMap);
        }
        ketMap.put(subKey, value);
    }

    // ------------------------------------------------------------------------------

    public static int get_IntVal(String key, String subKey) {
        // Returns -1 in three cases: the key is missing (logged as a warning), the sub-key is
        // missing (parseInt of null throws NumberFormatException) or the value is not an integer.
        // After load, (FUP, KEEPALIVE_INTERVAL) gives 30 and (FUP, REPLY_TIMEOUT) gives -1.
        int res = NO_INT_DATA;

        HashMap<String, String> ketMap = paramMap.get(key);
        if (ketMap == null) {
            LogUtils.warn(CdcConfiguration.class,"Failed to find param in Map:" + key + "_" + subKey);
            return res;
        }

        try {
            res = Integer.parseInt(ketMap.get(subKey));
        } catch (NumberFormatException ex) {
            return res;
        }

        return res;
    }

    public static int get_IntVal(String key, String subKey, int defaultValue) {
        // A stored -1 and a failed lookup both become defaultValue; after load, (FUP,
        // NE_DOWN_TIMEOUT, 10) returns 10 and (FUP, KEEPALIVE_INTERVAL, 10) returns 30.
        int res = get_IntVal(key, subKey);
        return res == NO_INT_DATA ? defaultValue : res;
    }
    
    /*
    	fixed maximal message payload size
    */
    public static int getParamMaxMsgPayloadSize()
    {
        return 61440;
    }

    /*
    	always returns the given default size
    */
    public static int getResourceMaxSize(String configName, int defaultSize)
    {
        return defaultSize;
    }

    public static void registerForUpdates(CdcConfigurationUpdatable observer) {
        // Backed by a concurrent key set, so registering during an update's iteration is allowed
        // and registering the same observer twice keeps one entry.
        observersSet.add(observer);
    }

    public static void updateConfigration(CdcConfigData cdcConfigData) {
        try {
            // A null argument is logged and ignored, leaving the loader and all observers
            // untouched.
            if (cdcConfigData == null)
            {
                LogUtils.info(CdcConfiguration.class, "configuration not set");
                return;
            }

            // This message and the debug messages below are logged under NeTargetInfoMapper's
            // logger, not this class's.
            LogUtils.info(NeTargetInfoMapper.class, "Got new cdc configration data.");

            // The loader runs before notification, so observers see the new settings; if it
            // throws, the catch below logs the error and no observer is called.
            CdcConfigLoader.loadConfig(cdcConfigData);


            LogUtils.debug(NeTargetInfoMapper.class, "update observers with new configration");
            // update components with the new configuration
            observersSet.forEach((observer) -> {
                LogUtils.debug(NeTargetInfoMapper.class, "calling observer: " + observer);
                observer.configurationUpdated();
            });
        } catch (Exception ex) {
            LogUtils.error(CdcConfiguration.class, "Failed to update configuration", ex);
        }

    }

    public static CdcConfigData getCdcConfigData() {
        // Null until setCdcConfigData is called, and null again after clean.
        return cdcConfigData;
    }

    public static void setCdcConfigData(CdcConfigData cdcConfigData) {
        // Stores the reference and then writes it through the JSON persistency manager, so every
        // set also persists the data.
        CdcConfiguration.cdcConfigData = cdcConfigData;
        JsonPersistencyManager.getInstance().writeCdcConfigData(cdcConfigData);
    }

    public static int getCdcIp() {
        return cdcIp;
    }

    public static void setCdcIp(int cdcIp) {
        CdcConfiguration.cdcIp = cdcIp;
    }

    // ---------- RTTs

    public static CdcRTTThresholdValue getNetunitBaseLineInternalRTT(NetworkUnitData networkUnitData) {
        // Resolution order: the unit's own baseline when its type is not NA. Otherwise it uses the
        // unit's last statistics baseline, wrapped as a new RELATIVE threshold, when statistics
        // exist and the value isn't empty. Failing both, it returns the global baseline. For
        // example, a unit with an NA internal RTT and a statistics baseline value v returns
        // RELATIVE v. The chained getters expect the unit's thresholds and baseline objects to be
        // present.
        DetectionNetunitThresholds netunitDetectionThresholds = networkUnitData.getCongestionDetectionNetunitThresholds();
        DetectionThresholds netunitBaseLine = netunitDetectionThresholds.getCongestionDetectionNetunitBaseLine();
        CdcRTTThresholdValue netunitBaseLineInternalRTT = netunitBaseLine.getInternalRTT();
        if (netunitBaseLineInternalRTT.getThresholdType() != ThresholdTypes.NA) {
            // The guard checks the debug level while the message is logged at trace.
            if (LogUtils.isDebugEnabled(CdcConfiguration.class))
                LogUtils.trace(CdcConfiguration.class,"using net unit InternalRTT BaseLine: " + netunitBaseLineInternalRTT);
            return netunitBaseLineInternalRTT;
        } else {
            NetunitStatisticsData netunitStatisticsData = networkUnitData.getLastNetunitStatisticsData();
            if (netunitStatisticsData != null && !Util.isNetunitStatisticsDataValueEmpty(
                    netunitStatisticsData.getInternalRTTBaseline())) {
                if (LogUtils.isDebugEnabled(CdcConfiguration.class))
                    LogUtils.trace(CdcConfiguration.class,"using net unit statistics InternalRTT BaseLine: " + netunitStatisticsData.getInternalRTTBaseline());
                return new CdcRTTThresholdValue(ThresholdTypes.RELATIVE, netunitStatisticsData.getInternalRTTBaseline());
            } else {
                if (LogUtils.isDebugEnabled(CdcConfiguration.class))
                    LogUtils.trace(CdcConfiguration.class,"using net unit global InternalRTT BaseLine");
                // This last fallback reads the static CdcConfigData, so it must be set before a
                // unit without its own or statistics baseline is evaluated.
                return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalBaseLine().getInternalRTT();
            }
        }    
    }

    public static CdcRTTThresholdValue getNetunitCongestionInternalRTT(DetectionThresholds netunitCongestionThresholds) {
        CdcRTTThresholdValue netunitCongestionInternalRTT = netunitCongestionThresholds.getInternalRTT();
        // Congestion and clearance have no statistics step: a non-NA unit value wins, otherwise
        // the global congestion value is returned.
        if (netunitCongestionInternalRTT.getThresholdType() != ThresholdTypes.NA)
            return netunitCongestionInternalRTT;
        else
            return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalCongestion().getInternalRTT();
    }

    public static CdcRTTThresholdValue getNetunitClearanceInternalRTT(DetectionThresholds netunitClearanceThresholds) {
        CdcRTTThresholdValue netunitClearanceInternalRTT = netunitClearanceThresholds.getInternalRTT();
        // Same two-step choice as congestion, falling back to the global clearance value.
        if (netunitClearanceInternalRTT.getThresholdType() != ThresholdTypes.NA)
            return netunitClearanceInternalRTT;
        else
            return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalClearance().getInternalRTT();
    }


    // Inbound Packet Drops

    public static CdcPacketDropThresholdValue getNetunitBaseLineInboundPacketDrop(NetworkUnitData networkUnitData) {
        // Same three-step order as the internal RTT baseline: unit value, then statistics as
        // RELATIVE, then the global baseline, applied to inbound packet drop.
        DetectionNetunitThresholds netunitDetectionThresholds = networkUnitData.getCongestionDetectionNetunitThresholds();
        DetectionThresholds netunitBaseLine = netunitDetectionThresholds.getCongestionDetectionNetunitBaseLine();
        CdcPacketDropThresholdValue netunitBaseLineInboundPacketDrop = netunitBaseLine.getInboundPacketDrop();
        if (netunitBaseLineInboundPacketDrop.getThresholdType() != ThresholdTypes.NA) {
            if (LogUtils.isDebugEnabled(CdcConfiguration.class))
                LogUtils.trace(CdcConfiguration.class,"using net unit InboundPacketDrop BaseLine: " + netunitBaseLineInboundPacketDrop);
            return netunitBaseLineInboundPacketDrop;
        } else {
            NetunitStatisticsData netunitStatisticsData = networkUnitData.getLastNetunitStatisticsData();
            if (netunitStatisticsData != null && !Util.isNetunitStatisticsDataValueEmpty(
                    netunitStatisticsData.getInboundPacketDropBaseline())) {
                if (LogUtils.isDebugEnabled(CdcConfiguration.class))
                    LogUtils.trace(CdcConfiguration.class,"using net unit statistics InboundPacketDrop BaseLine: " + netunitStatisticsData.getInboundPacketDropBaseline());
                return new CdcPacketDropThresholdValue(ThresholdTypes.RELATIVE, netunitStatisticsData.getInboundPacketDropBaseline());
            } else {
                if (LogUtils.isDebugEnabled(CdcConfiguration.class))
                    LogUtils.trace(CdcConfiguration.class,"using net unit global InboundPacketDrop BaseLine");
                return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalBaseLine().getInboundPacketDrop();
            }
        }
        
    }

    public static CdcPacketDropThresholdValue getNetunitCongestionInboundPacketDrop(DetectionThresholds netunitCongestionThresholds) {
        CdcPacketDropThresholdValue netunitCongestionInboundPacketDrop = netunitCongestionThresholds.getInboundPacketDrop();
        // A non-NA unit inbound drop threshold wins; otherwise the global congestion inbound drop
        // is used.
        if (netunitCongestionInboundPacketDrop.getThresholdType() != ThresholdTypes.NA)
            return netunitCongestionInboundPacketDrop;
        else
            return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalCongestion().getInboundPacketDrop();
    }

    public static CdcPacketDropThresholdValue getNetunitClearanceInboundPacketDrop(DetectionThresholds netunitClearanceThresholds) {
        CdcPacketDropThresholdValue netunitClearanceInboundPacketDrop = netunitClearanceThresholds.getInboundPacketDrop();
        // Falls back to the global clearance inbound drop when the unit's type is NA.
        if (netunitClearanceInboundPacketDrop.getThresholdType() != ThresholdTypes.NA)
            return netunitClearanceInboundPacketDrop;
        else
            return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalClearance().getInboundPacketDrop();
    }


    // Outbound Packet Drops

    public static CdcPacketDropThresholdValue getNetunitBaseLineOutboundPacketDrop(NetworkUnitData networkUnitData) {
        // Same three-step order as the other baselines, applied to outbound packet drop.
        DetectionNetunitThresholds netunitDetectionThresholds = networkUnitData.getCongestionDetectionNetunitThresholds();
        DetectionThresholds netunitBaseLine = netunitDetectionThresholds.getCongestionDetectionNetunitBaseLine();
        CdcPacketDropThresholdValue netunitBaseLineOutboundPacketDrop = netunitBaseLine.getOutboundPacketDrop();
        if (netunitBaseLineOutboundPacketDrop.getThresholdType() != ThresholdTypes.NA) {
            if (LogUtils.isDebugEnabled(CdcConfiguration.class))
                LogUtils.trace(CdcConfiguration.class,"using net unit OutboundPacketDrop BaseLine: " + netunitBaseLineOutboundPacketDrop);
            return netunitBaseLineOutboundPacketDrop;
        } else {
            NetunitStatisticsData netunitStatisticsData = networkUnitData.getLastNetunitStatisticsData();
            if (netunitStatisticsData != null && !Util.isNetunitStatisticsDataValueEmpty(
                    netunitStatisticsData.getOutboundPacketDropBaseline())) {
                if (LogUtils.isDebugEnabled(CdcConfiguration.class))
                    LogUtils.trace(CdcConfiguration.class,"using net unit statistics OutboundPacketDrop BaseLine: " + netunitStatisticsData.getOutboundPacketDropBaseline());
                return new CdcPacketDropThresholdValue(ThresholdTypes.RELATIVE, netunitStatisticsData.getOutboundPacketDropBaseline());
            } else {
                if (LogUtils.isDebugEnabled(CdcConfiguration.class))
                    LogUtils.trace(CdcConfiguration.class,"using net unit global OutboundPacketDrop BaseLine");
                return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalBaseLine().getOutboundPacketDrop();
            }
        }    
    }

    public static CdcPacketDropThresholdValue getNetunitCongestionOutboundPacketDrop(DetectionThresholds netunitCongestionThresholds) {
        CdcPacketDropThresholdValue netunitCongestionOutboundPacketDrop = netunitCongestionThresholds.getOutboundPacketDrop();
        // A non-NA unit outbound drop threshold wins; otherwise the global congestion outbound
        // drop is used.
        if (netunitCongestionOutboundPacketDrop.getThresholdType() != ThresholdTypes.NA)
            return netunitCongestionOutboundPacketDrop;
        else
            return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalCongestion().getOutboundPacketDrop();
    }

    public static CdcPacketDropThresholdValue getNetunitClearanceOutboundPacketDrop(DetectionThresholds netunitClearanceThresholds) {
        CdcPacketDropThresholdValue netunitClearanceOutboundPacketDrop = netunitClearanceThresholds.getOutboundPacketDrop();
        // Falls back to the global clearance outbound drop when the unit's type is NA.
        if (netunitClearanceOutboundPacketDrop.getThresholdType() != ThresholdTypes.NA)
            return netunitClearanceOutboundPacketDrop;
        else
            return getCdcConfigData().getCongestionDetectionConfig().getCongestionDetectionGlobalClearance().getOutboundPacketDrop();
    }


    // BW Lower Limit

    public static Integer getNetunitInboundBWLowerLimit(ControlNetunitConfig netunitControlConfig) {
        // Here null, not NA, marks an unset unit value; the fallback reads the static
        // cdcConfigData field directly and returns the global dynamic inbound lower limit.
        Integer inboundBWLowerLimit= netunitControlConfig.getInboundBWLowerLimit();
        if (inboundBWLowerLimit != null)
            return inboundBWLowerLimit;
        else
            return cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig()
                    .getGlobalDynamicInboundBWLowerLimit();

    }

    public static Integer getNetunitOutboundBWLowerLimit(ControlNetunitConfig netunitControlConfig) {
        // Mirrors the inbound case: a null unit value falls back to the global dynamic outbound
        // lower limit from cdcConfigData.
        Integer outboundBWLowerLimit= netunitControlConfig.getOutboundBWLowerLimit();
        if (outboundBWLowerLimit != null)
            return outboundBWLowerLimit;
        else
            return cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig()
                    .getGlobalDynamicOutboundBWLowerLimit();

    }

}
