/*
 * Builds a new CDC configuration from a freshly loaded configuration and the current one, one
 * section at a time. load first settles the congestion detection and control section. It then
 * fills in the netunit threshold and control maps, the NE target info and the ClearSee target
 * list. Each section comes from the loaded data when that data's flag for it is set; otherwise it
 * is carried over from the current data. The netunit list arrives as a string that
 * parseQoeNetunitConfigFile passes through Util.unzipHexaString and then reads as comma-separated
 * lines, one NetunitConfigData per line. The congestion step must run first, because the later
 * steps write into mappers fetched from the configuration it returns.
 */
package com.brivilio.cdc.configuration.loader;

import com.brivilio.cdc.configuration.enums.BandwidthUpdateChangeTypes;
import com.brivilio.cdc.configuration.enums.NetunitConfigCsvHeader;
import com.brivilio.cdc.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.configuration.object.CDCConfigUtilizationThresholdValue;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.CdcPacketDropThresholdValue;
import com.brivilio.cdc.configuration.object.CdcRTTThresholdValue;
import com.brivilio.cdc.configuration.object.ControlConfig;
import com.brivilio.cdc.configuration.object.ControlNetunitConfigMapper;
import com.brivilio.cdc.configuration.object.DetectionConfig;
import com.brivilio.cdc.configuration.object.DetectionNetunitThresholdsMappper;
import com.brivilio.cdc.configuration.object.NeTargetInfoMapper;
import com.brivilio.cdc.configuration.object.NetunitConfigData;
import com.brivilio.cdc.configuration.object.QoeNetunitConfigFile;
import com.brivilio.cdc.server.persistency.JsonPersistencyManager;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

/**
 * Holds no per-call state apart from the logging class, so a single instance can serve repeated
 * loads.
 */
public class CdcConfigLoaderV1 {

    /*
     * Members
     */
    private Class<? extends CdcConfigLoaderV1> thisClass = this.getClass();

    /**
     * Split is a plain comma with no quoting, so a field value can never contain a comma.
     */
    private static final String CSV_DELIMITER = ",";
    /**
     * Caps how many split tokens are copied into a row; tokens past this count are ignored.
     */
    private static final Integer CSV_MAX_FIELDS_NUM = 31;


    /*
     * Public
     */
    public CdcConfigData load(CdcConfigData loadedCdcConfigData, CdcConfigData currCdcConfigData) throws Exception {

        CdcConfigData newCdcConfigData = null;

        // Returns null only when the loaded data has no congestion section and there is no current
        // configuration, for example on a first load without congestion data; that case aborts the
        // whole load.
        newCdcConfigData = loadCongestionConfig(loadedCdcConfigData, currCdcConfigData);
        if (newCdcConfigData == null) {
            LogUtils.error(thisClass, "basic cdc configuration is missing");
            throw new Exception("basic cdc configuration is missing");
        }

        // Always taken from the loaded data, even when the congestion section was reused. In that
        // case newCdcConfigData is the current object itself, so this and the following steps
        // change the current configuration in place.
        newCdcConfigData.setQualaTroEnabled(loadedCdcConfigData.getQualaTroEnabled());

        // The netunit step has to come after loadCongestionConfig, because it reads the detection
        // and control mappers from newCdcConfigData.
        loadNetunitList(loadedCdcConfigData, currCdcConfigData, newCdcConfigData);
        loadNeMapper(loadedCdcConfigData, currCdcConfigData, newCdcConfigData);
        loadClearSeeInfo(loadedCdcConfigData, currCdcConfigData, newCdcConfigData);

        return newCdcConfigData;
    }

    /*
     * Private
     */
    private void loadClearSeeInfo(CdcConfigData loadedCdcConfigData, CdcConfigData currCdcConfigData,
            CdcConfigData newCdcConfigData) {
        // With the flag set, the loaded list replaces the new one. Without it, the current list is
        // carried over only if it is non-empty. With no current configuration, the new object
        // keeps whatever list it was built with.
        if (loadedCdcConfigData.getClearSeeServiceInfoFlag()) {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, "load ClearSee info");
            }
            newCdcConfigData.setClearSeeTargetList(loadedCdcConfigData.getClearSeeTargetList());
        } else if (currCdcConfigData != null) {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, "copy ClearSee info");
            }
            if (!currCdcConfigData.getClearSeeTargetList().isEmpty()) {
                newCdcConfigData.setClearSeeTargetList(currCdcConfigData.getClearSeeTargetList());
            }
        }
    }

    /**
     * The two paths fill different things: the loaded path sets the NE target info list, and the
     * copy path hands the current mapper's map to the new object's mapper.
     */
    private void loadNeMapper(CdcConfigData loadedCdcConfigData, CdcConfigData currCdcConfigData,
            CdcConfigData newCdcConfigData) {
        if (loadedCdcConfigData.getNeTargetInfoListFlag()) {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, "load NE info");
            }
            newCdcConfigData.setNeTargetInfoList(loadedCdcConfigData.getNeTargetInfoList());
        } else if (currCdcConfigData != null) {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, "copy NE info");
            }
            if (currCdcConfigData.getNeTargetInfoMapper() != null) {
                // A freshly built CdcConfigData may have no mapper yet, so one is created before
                // the map is set on it.
                if (newCdcConfigData.getNeTargetInfoMapper() == null) {
                    newCdcConfigData.setNeTargetInfoMapper(new NeTargetInfoMapper());
                }
                newCdcConfigData.getNeTargetInfoMapper().setNeTargetInfoMap(currCdcConfigData.getNeTargetInfoMapper()
                            .getNeTargetInfoMap());
            }
        }
    }

    /**
     * Writes into the mappers of newCdcConfigData. Which source it uses depends on three cases: a
     * zipped file in the loaded data, no current configuration, or an existing current
     * configuration.
     */
    private void loadNetunitList(CdcConfigData loadedCdcConfigData, CdcConfigData currCdcConfigData,
            CdcConfigData newCdcConfigData) {
        DetectionNetunitThresholdsMappper detectionNetunitThresholdsMappper
            = newCdcConfigData.getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper();

        ControlNetunitConfigMapper controlNetunitConfigMapper
            = newCdcConfigData.getCongestionControlConfig().getControlNetunitConfigMapper();

        if (loadedCdcConfigData.getQoeNetunitConfigFileZippedFlag()) {
            List<NetunitConfigData> unitList =
                parseQoeNetunitConfigFile(loadedCdcConfigData.getQoeNetunitConfigFileZipped());
            // Null means the input string was null or could not be read. An empty string instead
            // yields an empty list, which still gets persisted and loaded. Before loading, the
            // parsed list and the raw zipped string are written together through
            // JsonPersistencyManager.
            if (unitList == null) {
                LogUtils.warn(thisClass, "Unit list data is missing");
                return;
            }

            // Update JSON File:
            JsonPersistencyManager.getInstance().writeQoeNetunitConfigFile(new QoeNetunitConfigFile(unitList, loadedCdcConfigData
                        .getQoeNetunitConfigFileZipped()));
            // Both mappers are loaded from the same parsed list, so detection thresholds and
            // control settings always describe the same set of units.
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, "load new Netunit Congestion Detection Config");
            }
            detectionNetunitThresholdsMappper.loadNetunitList(unitList);
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, "load new Netunit Congestion Control Config");
            }
            controlNetunitConfigMapper.loadNetunitList(unitList);
        } else if (currCdcConfigData == null && loadedCdcConfigData != null) {
            if (loadedCdcConfigData.getCongestionDetectionConfig()
                    .getDetectionNetunitThresholdsMapper().isConfigDataAvailable()) {
                if (LogUtils.isDebugEnabled(thisClass)) {
                    LogUtils.debug(thisClass, "copy Netunit Congestion Detection Config from DB");
                }
                detectionNetunitThresholdsMappper.setDetectionNetunitThresholdsMap(
                    loadedCdcConfigData.getCongestionDetectionConfig()
                        .getDetectionNetunitThresholdsMapper().getDetectionNetunitThresholdsMap());
            }
            if (loadedCdcConfigData.getCongestionControlConfig().getControlNetunitConfigMapper().isConfigDataAvailable()) {
                if (LogUtils.isDebugEnabled(thisClass)) {
                    LogUtils.debug(thisClass, "copy Netunit Congestion Control Config from DB");
                }
                controlNetunitConfigMapper
                    .setControlNetunitConfigMap(loadedCdcConfigData.getCongestionControlConfig()
                        .getControlNetunitConfigMapper().getControlNetunitConfigMap());
            }
        } else if (currCdcConfigData != null) {
            if (currCdcConfigData.getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper()
                    .isConfigDataAvailable()) {
                if (LogUtils.isDebugEnabled(thisClass)) {
                    LogUtils.debug(thisClass, "copy Netunit Congestion Detection Config");
                }
                detectionNetunitThresholdsMappper.setDetectionNetunitThresholdsMap(
                    currCdcConfigData.getCongestionDetectionConfig()
                        .getDetectionNetunitThresholdsMapper().getDetectionNetunitThresholdsMap());
            }
            if (currCdcConfigData.getCongestionControlConfig().getControlNetunitConfigMapper().isConfigDataAvailable()) {
                if (LogUtils.isDebugEnabled(thisClass)) {
                    LogUtils.debug(thisClass, "copy Netunit Congestion Control Config");
                }
                controlNetunitConfigMapper
                    .setControlNetunitConfigMap(currCdcConfigData.getCongestionControlConfig()
                        .getControlNetunitConfigMapper().getControlNetunitConfigMap());
            }
        }
    }

    /**
     * Returns a new CdcConfigData when the loaded congestion flag is set, otherwise the current
     * object, which may be null.
     */
    private CdcConfigData loadCongestionConfig(CdcConfigData loadedCdcConfigData, CdcConfigData currCdcConfigData) {
        CdcConfigData newCdcConfigData;

        if (loadedCdcConfigData.getCongestionConfigFlag()) {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, "creating new Congestion Config");
            }
            newCdcConfigData = new CdcConfigData();
            // The new object gets DetectionConfig and ControlConfig instances constructed from the
            // loaded sections, together with the loaded global bandwidth mode.
            newCdcConfigData.setDetectionConfig(new DetectionConfig(loadedCdcConfigData.getCongestionDetectionConfig()));
            newCdcConfigData.setControlConfig(new ControlConfig(loadedCdcConfigData.getCongestionControlConfig()));
            newCdcConfigData.setGlobalBwMode(loadedCdcConfigData.isGlobalBwMode());

            // Warn when ABSOLUTE_VALUE is used outside global BW mode
            if (!newCdcConfigData.isGlobalBwMode() && newCdcConfigData.getCongestionControlConfig()
                .getCongestionControlGlobalConfig().getSensitivityLevel()
                .getBandwidthUpdateChangeType() == BandwidthUpdateChangeTypes.IN_ABSOLUTE_VALUE) {
                // Only a warning: the configuration with the absolute-value change type is still
                // accepted and returned.
                LogUtils.warn(thisClass, "Absolute Value is not supported in distributed mode ");
            }

        } else {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, "using current Congestion Config");
            }
            // No new object is made here, so everything load does afterwards is applied to the
            // current configuration.
            newCdcConfigData = currCdcConfigData;
        }
        return newCdcConfigData;
    }

    /**
     * Null input gives null, and an empty string gives an empty list without unzipping. Otherwise
     * lines are read until end of input or the first blank line. A line that fails to parse is
     * logged and skipped, while a read error discards everything and returns null.
     */
    public List<NetunitConfigData> parseQoeNetunitConfigFile(String unitsStr) {

        if (unitsStr == null) {
            return null;
        }
        List<NetunitConfigData> unitList = new ArrayList<>();
        if (unitsStr.isEmpty()) {
            return unitList;
        }


        LogUtils.info(thisClass, "parseQoeNetunitConfigFile: Opening ZIP File ...");
        // The empty check above must stay before this call so that "" never reaches the unzip
        // step.
        unitsStr = Util.unzipHexaString(unitsStr);
        LogUtils.info(thisClass, "parseQoeNetunitConfigFile: File Was Successfully Unzipped.");
        if (LogUtils.isDebugEnabled(thisClass)) {
            LogUtils.debug(thisClass, "parseQoeNetunitConfigFile: Unzipped File = " + unitsStr);
        }

        String line;
        // The first line is read before the loop so the loop condition can stop at once on empty
        // content.
        BufferedReader bReader = new BufferedReader(new StringReader(unitsStr));
        try {
            line = bReader.readLine();
            if (line != null) {
                line = line.trim();
            }
        } catch (IOException e) {
            LogUtils.warn(thisClass, "parseQoeNetunitConfigFile: Could Not Read Input String", e);
            return null;
        }

        // Parsing stops at the first blank line, so any lines after it are ignored. No header row
        // is skipped: one whose unit-id field is not numeric fails parseInt below and is only
        // logged.
        while (line != null && !line.trim().isEmpty()) {

            try {
                // The row is pre-filled with "" so that columns missing from a short line read as
                // empty, and the read helpers turn them into null instead of failing.
                String[] row = new String[Math.min(NetunitConfigCsvHeader.getHeaderLength(), CSV_MAX_FIELDS_NUM)];
                Arrays.fill(row, "");

                // String.split drops trailing empty strings, so "5,cellA,100,,," gives three
                // tokens. The unfilled slots then stay "" from the fill above.
                String[] tokens = line.split(CSV_DELIMITER);
                System.arraycopy(tokens, 0, row, 0, Math.min(tokens.length, CSV_MAX_FIELDS_NUM));

                if (LogUtils.isDebugEnabled(thisClass)) {
                    LogUtils.debug(thisClass, "parseQoeNetunitConfigFile: parsing line - " + line);
                }


                // Parsed directly, not through readIntegerValue, and not trimmed. An empty or
                // non-numeric unit id therefore throws, and the whole line is skipped.
                Integer netUnitId = Integer.parseInt(row[NetunitConfigCsvHeader.UNIT_ID.toInt()]);
                // Text columns such as the name, model ids and frequency are kept as written,
                // without trimming.
                String netUnitName = row[NetunitConfigCsvHeader.UNIT_NAME.toInt()];
                // Numeric columns are trimmed first; an empty value becomes null and a non-numeric
                // one throws, skipping the line.
                Integer inboundMaxBW = readIntegerValue(row[NetunitConfigCsvHeader.INBOUND_MAX_BW.toInt()].trim());
                Integer outboundMaxBW = readIntegerValue(row[NetunitConfigCsvHeader.OUTBOUND_MAX_BW.toInt()].trim());
                Integer inboundBWUpperLimit =
                    readIntegerValue(row[NetunitConfigCsvHeader.INBOUND_BW_UPPER_LIMIT.toInt()].trim());
                Integer inboundBWLowerLimit =
                    readIntegerValue(row[NetunitConfigCsvHeader.INBOUND_BW_LOWER_LIMIT.toInt()].trim());
                Integer outboundBWUpperLimit =
                    readIntegerValue(row[NetunitConfigCsvHeader.OUTBOUND_BW_UPPER_LIMIT.toInt()].trim());
                Integer outboundBWLowerLimit =
                    readIntegerValue(row[NetunitConfigCsvHeader.OUTBOUND_BW_LOWER_LIMIT.toInt()].trim());
                Integer internalRttBaseline = readIntegerValue(row[NetunitConfigCsvHeader.INTERNAL_RTT_BASELINE.toInt()].trim());
                Float inboundPacketDropBaseline =
                    readFloatValue(row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_BASELINE.toInt()].trim());
                Float outboundPacketDropBaseline =
                    readFloatValue(row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_BASELINE.toInt()].trim());

                Integer internalRttCongestionThreshold =
                    readIntegerValue(row[NetunitConfigCsvHeader.INTERNAL_RTT_CONGESTION_THRESHOLD.toInt()].trim());
                // Each threshold type is read from its own column next to its value, and both go
                // into one threshold object below.
                ThresholdTypes internalRttCongestionThresholdType =
                    ThresholdTypes.convert(row[NetunitConfigCsvHeader.INTERNAL_RTT_CONGESTION_THRESHOLD_TYPE.toInt()].trim());
                Float inboundPacketDropCongestionThreshold =
                    readFloatValue(row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_CONGESTION_THRESHOLD.toInt()].trim());
                ThresholdTypes inboundPacketDropCongestionThresholdType =
                    ThresholdTypes.convert(
                        row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_CONGESTION_THRESHOLD_TYPE.toInt()].trim());
                Float outboundPacketDropCongestionThreshold =
                    readFloatValue(row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_CONGESTION_THRESHOLD.toInt()].trim());
                ThresholdTypes outboundPacketDropCongestionThresholdType =
                    ThresholdTypes.convert(
                        row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_CONGESTION_THRESHOLD_TYPE.toInt()].trim());

                Integer internalRttClearanceThreshold =
                    readIntegerValue(row[NetunitConfigCsvHeader.INTERNAL_RTT_CLEARANCE_THRESHOLD.toInt()].trim());
                ThresholdTypes internalRttClearanceThresholdType =
                    ThresholdTypes.convert(row[NetunitConfigCsvHeader.INTERNAL_RTT_CLEARANCE_THRESHOLD_TYPE.toInt()]
                            .trim());
                Float inboundPacketDropClearanceThreshold =
                    readFloatValue(row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_CLEARANCE_THRESHOLD.toInt()].trim());
                ThresholdTypes inboundPacketDropClearanceThresholdType =
                    ThresholdTypes.convert(
                        row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_CLEARANCE_THRESHOLD_TYPE.toInt()].trim());
                Float outboundPacketDropClearanceThreshold =
                    readFloatValue(row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_CLEARANCE_THRESHOLD.toInt()].trim());
                ThresholdTypes outboundPacketDropClearanceThresholdType =
                    ThresholdTypes.convert(
                        row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_CLEARANCE_THRESHOLD_TYPE.toInt()].trim());

                // An absent model id stays "", not null, because the row was pre-filled.
                String modelCongestionInID = row[NetunitConfigCsvHeader.MODEL_CONGESTESTION_IN_ID.toInt()];
                String modelCongestionOutID = row[NetunitConfigCsvHeader.MODEL_CONGESTESTION_OUT_ID.toInt()];
                Integer congestedConfidenceThresholds =
                    readIntegerValue(row[NetunitConfigCsvHeader.CONGECTED_CONFIDENCE_THRESHOLD.toInt()].trim());
                Integer clearingConfidenceThresholds =
                    readIntegerValue(row[NetunitConfigCsvHeader.CLEARING_CONFIDENCE_THRESHOLD.toInt()]
                            .trim());
                // An empty PRB capacity is passed on as null.
                Integer cellPRBCapacity = readIntegerValue(row[NetunitConfigCsvHeader.CELL_PRB_CAPACITY.toInt()].trim());
                String netUnitFrequency = row[NetunitConfigCsvHeader.NET_UNIT_FREQUENCY.toInt()];

                // Identify input file version: version 1 (before networkUnitGroup entry fields were added)
                // version 2 (after networkUnitGroup entry fields were added)
                boolean networkUnitGroupDataExist = row.length >= (NetunitConfigCsvHeader.NETWORK_UNIT_GROUP_NAME.toInt() + 1)
                    && !row[NetunitConfigCsvHeader.NETWORK_UNIT_GROUP_ID.toInt()].isEmpty();

                // Older files lack the group columns, or leave the group id blank. Such rows get
                // group id 1 and an empty group name; otherwise both come from the file. The check
                // also requires the row to reach the group-name index, and row length is capped by
                // CSV_MAX_FIELDS_NUM.
                Long networkUnitGroupId =
                    networkUnitGroupDataExist ? readLongValue(row[NetunitConfigCsvHeader.NETWORK_UNIT_GROUP_ID.toInt()]
                            .trim()) : 1L;
                String networkUnitGroupName =
                    networkUnitGroupDataExist ? row[NetunitConfigCsvHeader.NETWORK_UNIT_GROUP_NAME.toInt()] : "";

                // Baselines carry no type column: a null baseline gets type NA and a present one
                // gets ABSOLUTE, so "" becomes NA with null. The confidence thresholds are always
                // ABSOLUTE, while congestion and clearance types come from the file.
                NetunitConfigData unit = new NetunitConfigData(
                    netUnitId, netUnitName, inboundMaxBW, outboundMaxBW, inboundBWUpperLimit,
                    inboundBWLowerLimit, outboundBWUpperLimit, outboundBWLowerLimit,
                    new CdcRTTThresholdValue(internalRttBaseline == null ? ThresholdTypes.NA : ThresholdTypes.ABSOLUTE,
                        internalRttBaseline),
                    new CdcPacketDropThresholdValue(inboundPacketDropBaseline == null ? ThresholdTypes.NA
                        : ThresholdTypes.ABSOLUTE, inboundPacketDropBaseline),
                    new CdcPacketDropThresholdValue(outboundPacketDropBaseline == null ? ThresholdTypes.NA
                        : ThresholdTypes.ABSOLUTE, outboundPacketDropBaseline),
                    new CdcRTTThresholdValue(internalRttCongestionThresholdType, internalRttCongestionThreshold),
                    new CdcPacketDropThresholdValue(inboundPacketDropCongestionThresholdType,
                        inboundPacketDropCongestionThreshold),
                    new CdcPacketDropThresholdValue(outboundPacketDropCongestionThresholdType,
                        outboundPacketDropCongestionThreshold),
                    new CDCConfigUtilizationThresholdValue(ThresholdTypes.ABSOLUTE, congestedConfidenceThresholds),
                    new CdcRTTThresholdValue(internalRttClearanceThresholdType, internalRttClearanceThreshold),
                    new CdcPacketDropThresholdValue(inboundPacketDropClearanceThresholdType,
                        inboundPacketDropClearanceThreshold),
                    new CdcPacketDropThresholdValue(outboundPacketDropClearanceThresholdType,
                        outboundPacketDropClearanceThreshold),
                    new CDCConfigUtilizationThresholdValue(ThresholdTypes.ABSOLUTE, clearingConfidenceThresholds),netUnitFrequency,cellPRBCapacity,
                    modelCongestionInID,modelCongestionOutID);
                // Group fields are not constructor arguments, so they are set here before the unit
                // is added.
                unit.setNetworkUnitGroupId(networkUnitGroupId);
                unit.setNetworkUnitGroupName(networkUnitGroupName);
                unitList.add(unit);
                if (LogUtils.isDebugEnabled(thisClass)) {
                    LogUtils.debug(thisClass, "parseQoeNetunitConfigFile: " + unit.toString());
                }

            } catch (Exception e) {
                // The raw line is logged in hex so that invisible or odd characters behind the
                // failure show up. getBytes uses the platform default charset, and parsing
                // continues with the next line.
                LogUtils.warn(thisClass,
                    "parseQoeNetunitConfigFile: exception caught. line in HEXA = "
                            + Hex.encodeHexString(line.getBytes()), e);
            }

            try {
                // Each line is trimmed after reading, so a line of only spaces counts as blank and
                // ends the loop.
                line = bReader.readLine();
                if (line != null) {
                    line = line.trim();
                }
            } catch (IOException e) {
                LogUtils.warn(thisClass, "parseQoeNetunitConfigFile: Could not read input string", e);
                // A read error partway through discards the units parsed so far, and the caller
                // treats the result as missing data.
                return null;
            }
        }


        // Reports only the count of units that parsed; skipped lines appear in the earlier
        // warnings.
        LogUtils.info(thisClass,
            "parseQoeNetunitConfigFile: calling addNetunitConfigDatas WS with " + unitList.size() + " units");
        return unitList;
    }

    /**
     * Empty input, as judged by Util.isStrEmpty, gives null. Otherwise Integer.parseInt is used,
     * so "12.5" or "abc" throws and the caller's line is dropped.
     */
    private Integer readIntegerValue(String value) {
        return Util.isStrEmpty(value) ? null : Integer.parseInt(value);
    }

    /**
     * Float.parseFloat also accepts forms such as "0.5", "1e-3" or "NaN".
     */
    private Float readFloatValue(String value) {
        return Util.isStrEmpty(value) ? null : Float.parseFloat(value);
    }
    /**
     * Used only for the group id, which is parsed only when it is non-empty, so this never returns
     * null there.
     */
    private Long readLongValue(String value) {
        return Util.isStrEmpty(value) ? null : Long.parseLong(value);
    }

}
