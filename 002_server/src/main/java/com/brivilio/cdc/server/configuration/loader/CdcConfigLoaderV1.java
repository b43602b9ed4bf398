/*
 * Builds a new CDC configuration from an incoming configuration message, section by section, where
 * a flag per section says whether the message carries it. load settles the congestion detection
 * and control config first, then the netunit list, the NE target info and the ClearSee info. A
 * section whose flag is false is copied from the current configuration when one exists. The
 * netunit list arrives as a zipped hex string that parseQoeNetunitConfigFile turns into
 * NetunitConfigData rows, which feed both the detection and the control netunit mappers.
 */
package com.brivilio.cdc.server.configuration.loader;

import com.brivilio.cdc.common.configuration.enums.BandwidthUpdateChangeTypes;
import com.brivilio.cdc.common.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.common.configuration.interfaces.CdcConfigInfoInterface;
import com.brivilio.cdc.server.configuration.enums.NetunitConfigCsvHeader;
import com.brivilio.cdc.server.configuration.objects.CdcConfigData;
import com.brivilio.cdc.server.configuration.objects.CdcPacketDropThresholdValue;
import com.brivilio.cdc.server.configuration.objects.CdcRTTThresholdValue;
import com.brivilio.cdc.server.configuration.objects.ControlConfig;
import com.brivilio.cdc.server.configuration.objects.ControlNetunitConfigMapper;
import com.brivilio.cdc.server.configuration.objects.DetectionConfig;
import com.brivilio.cdc.server.configuration.objects.DetectionNetunitThresholdsMappper;
import com.brivilio.cdc.server.configuration.objects.NetunitConfigData;
import com.brivilio.cdc.server.configuration.objects.QoeNetunitConfigFile;
import com.brivilio.cdc.server.persistency.JsonPersistencyManager;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

/**
 * This class handles loading of CDC configuration data. 
 */
public class CdcConfigLoaderV1 {
	
	/**
	 * Logging category for every message here; getClass gives the runtime class, so a subclass
	 * would log under its own name.
	 */
	private Class<? extends CdcConfigLoaderV1> thisClass = this.getClass();
	/**
	 * A plain comma split: a comma inside a unit name shifts every later column one place to the
	 * right.
	 */
	private static final String CSV_DELIMITER = ",";
	
	/**
	 * Loads CDC configuration data.
	 */
	public CdcConfigData load(CdcConfigInfoInterface loadedCdcConfigData, CdcConfigData currCdcConfigData) throws Exception {
			CdcConfigData newCdcConfigData = null;
		
			// Null here means the congestion flag was false and there is no current configuration
			// to reuse, so nothing can be built and the load fails.
			newCdcConfigData = loadCongestionConfig(loadedCdcConfigData, currCdcConfigData);
			if (newCdcConfigData == null) {
				LogUtils.error(thisClass, "basic cdc configuration is missing");
				throw new Exception("basic cdc configuration is missing");
			}
			
			// Always taken from the message, with no flag and no fallback. When the congestion
			// section was reused, this step and the ones after it change the current configuration
			// object directly.
			newCdcConfigData.setQualaTroEnabled(loadedCdcConfigData.getQualaTroEnabled());
				
			// Must come after the congestion step, because it fills the mappers inside the
			// detection and control configs that step created or reused.
			loadNetunitList(loadedCdcConfigData, currCdcConfigData, newCdcConfigData);
		
			loadNeMapper(loadedCdcConfigData, currCdcConfigData, newCdcConfigData);
			
			loadClearSeeInfo(loadedCdcConfigData, currCdcConfigData, newCdcConfigData);
			
			return newCdcConfigData;
	}
	
	/**
	 * With the flag set, the message's ClearSee info replaces the old value even when it is null.
	 * Without the flag, the current value is carried over only when it is non-null.
	 */
	private void loadClearSeeInfo(CdcConfigInfoInterface loadedCdcConfigData, CdcConfigData currCdcConfigData, CdcConfigData newCdcConfigData) {
		if (loadedCdcConfigData.getClearSeeServiceInfoFlag()) {
			if (LogUtils.isDebugEnabled(thisClass)) {
				LogUtils.debug(thisClass, "load ClearSee info");
			}
			
			newCdcConfigData.setClearSeeServiceInfo(loadedCdcConfigData.getClearSeeServiceInfo());
			
		} else if (currCdcConfigData != null) {
			if (LogUtils.isDebugEnabled(thisClass)) {
				LogUtils.debug(thisClass, "copy ClearSee info");
			}
			
			if (currCdcConfigData.getClearSeeServiceInfo() != null)
				newCdcConfigData.setClearSeeServiceInfo(currCdcConfigData.getClearSeeServiceInfo());
		}
		
	}

	/**
	 * Follows the ClearSee pattern, but the copy path hands the current NE target map to the new
	 * mapper. When the congestion config was reused, new and current are the same object, so the
	 * map is set back on its own mapper.
	 */
	private void loadNeMapper(CdcConfigInfoInterface loadedCdcConfigData, CdcConfigData currCdcConfigData, CdcConfigData newCdcConfigData) {
		if (loadedCdcConfigData.getNeTargetInfoListFlag()) {
			if (LogUtils.isDebugEnabled(thisClass)) {
				LogUtils.debug(thisClass, "load NE info");
			}
			
			newCdcConfigData.setNeTargetInfoList(loadedCdcConfigData.getNeTargetInfoList());
			
		} else if (currCdcConfigData != null) {
			if (LogUtils.isDebugEnabled(thisClass)) {
				LogUtils.debug(thisClass, "copy NE info");
			}
			
			if (currCdcConfigData.getNeTargetInfoMapper() != null)
				newCdcConfigData.getNeTargetInfoMapper().setNeTargetInfoMap(currCdcConfigData.getNeTargetInfoMapper().getNeTargetInfoMap());
		}
	}

	/**
	 * Both mappers are fetched up front from the new configuration, so they must already exist
	 * inside its detection and control configs.
	 */
	private void loadNetunitList(CdcConfigInfoInterface loadedCdcConfigData, CdcConfigData currCdcConfigData, CdcConfigData newCdcConfigData) {
		DetectionNetunitThresholdsMappper detectionNetunitThresholdsMappper = newCdcConfigData.getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper();
		ControlNetunitConfigMapper controlNetunitConfigMapper = newCdcConfigData.getCongestionControlConfig().getControlNetunitConfigMapper();
				
		// With the flag set, the parsed list goes to both mappers, so the detection side and the
		// control side get the same unit list.
		if (loadedCdcConfigData.getQoeNetunitConfigFileZippedFlag()) {
			List<NetunitConfigData> unitList = null;
			unitList = parseQoeNetunitConfigFile(loadedCdcConfigData.getQoeNetunitConfigFileZipped());
			// Persists the parsed list together with the raw zipped string it came from.
			JsonPersistencyManager.getInstance().writeQoeNetunitConfigFile(new QoeNetunitConfigFile(unitList, loadedCdcConfigData.getQoeNetunitConfigFileZipped()));
			// A null list comes from a null input, a failed read or a row with too many columns;
			// both mappers are then left untouched.
			if (unitList == null) {
				LogUtils.warn(thisClass, "Unit list data is missing");
				return;
			}
			
			if (LogUtils.isDebugEnabled(thisClass)) {
				LogUtils.debug(thisClass, "load new Netunit Congestion Detection Config");
			}
			
		    detectionNetunitThresholdsMappper.loadNetunitList(unitList);
		    
			if (LogUtils.isDebugEnabled(thisClass)) {
				LogUtils.debug(thisClass, "load new Netunit Congestion Control Config");
			}
			
			controlNetunitConfigMapper.loadNetunitList(unitList);
		} else if (currCdcConfigData != null) {
			if (currCdcConfigData.getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper().isConfigDataAvailable()) {
				if (LogUtils.isDebugEnabled(thisClass)) {
					LogUtils.debug(thisClass, "copy Netunit Congestion Detection Config");
				}
				
				detectionNetunitThresholdsMappper.setDetectionNetunitThresholdsMap(currCdcConfigData.getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper().getDetectionNetunitThresholdsMap());
			}
			
			if (currCdcConfigData.getCongestionControlConfig().getControlNetunitConfigMapper().isConfigDataAvailable()) {
				if (LogUtils.isDebugEnabled(thisClass)) {
					LogUtils.debug(thisClass, "copy Netunit Congestion Control Config");
				}
				
				controlNetunitConfigMapper.setControlNetunitConfigMap(currCdcConfigData.getCongestionControlConfig().getControlNetunitConfigMapper().getControlNetunitConfigMap());
			}
		}
	}

	/**
	 * Returns a fresh configuration when the message carries congestion config. Otherwise it
	 * returns the current object itself, not a copy, which is null on a first load.
	 */
	private CdcConfigData loadCongestionConfig(CdcConfigInfoInterface loadedCdcConfigInfoInterface, CdcConfigData currCdcConfigData) {
		CdcConfigData newCdcConfigData;
		
		if (loadedCdcConfigInfoInterface.getCongestionConfigFlag()) {
			if (LogUtils.isDebugEnabled(thisClass)) {
				LogUtils.debug(thisClass, "creating new Congestion Config");
			}
			newCdcConfigData = new CdcConfigData();
			
			newCdcConfigData.setDetectionConfig(new DetectionConfig(loadedCdcConfigInfoInterface.getCongestionDetectionConfig()));
			newCdcConfigData.setControlConfig(new ControlConfig(loadedCdcConfigInfoInterface.getCongestionControlConfig()));
			newCdcConfigData.setGlobalBwMode(loadedCdcConfigInfoInterface.isGlobalBwMode());
						
			// Only a warning: the absolute-value bandwidth change type is kept even when global
			// bandwidth mode is off.
			if(!newCdcConfigData.isGlobalBwMode() && 
					(newCdcConfigData.getCongestionControlConfig().getSensitivityLevel().getBandwidthUpdateChangeType() == BandwidthUpdateChangeTypes.IN_ABSOLUTE_VALUE)) {
				LogUtils.warn(thisClass, "Absolute Value is not supported in distributed mode ");
			}
    	
		} else {
			if (LogUtils.isDebugEnabled(thisClass)) {
				LogUtils.debug(thisClass, "using current Congestion Config");
			}
			newCdcConfigData = currCdcConfigData;
		}
		
		return newCdcConfigData;
	}
	
	/**
	 * Returns null for null input, a failed read or any row longer than the header, and an empty
	 * list for an empty string. Parsing stops at the end of input or at the first blank line. A
	 * row that fails to parse is logged and skipped, and the rows after it are still read.
	 */
	public List<NetunitConfigData> parseQoeNetunitConfigFile(String unitsStr) {
		if (unitsStr == null)
			return null;
		
		List<NetunitConfigData> unitList = new ArrayList<NetunitConfigData>();
		if (unitsStr.isEmpty())	
			return unitList;
		
		LogUtils.info(thisClass, "parseQoeNetunitConfigFile: Opening ZIP File ...");				
		
		// The input is replaced by the text Util.unzipHexaString returns, and that text is read
		// line by line as CSV.
		unitsStr = Util.unzipHexaString(unitsStr);
		
		LogUtils.info(thisClass, "parseQoeNetunitConfigFile: File Was Successfully Unzipped.");
		
		if (LogUtils.isDebugEnabled(thisClass))
			LogUtils.debug(thisClass, "parseQoeNetunitConfigFile: Unzipped File = " + unitsStr);
		
		BufferedReader bReader = new BufferedReader(new StringReader(unitsStr));
		
		String line;
		
		try {
			line = bReader.readLine();
			if (line != null)
				line = line.trim();
		} catch (IOException e) {
			LogUtils.warn(thisClass, "parseQoeNetunitConfigFile: Could Not Read Input String", e);			
			return null;
		}
		
		// A blank line ends parsing, so any rows after it are ignored; for "1,A\n\n2,B" only unit
		// 1 is read.
		while (line != null && !line.trim().isEmpty()) {
			try {
				// Each row starts as 23 empty strings, so columns missing from a short line read
				// as empty and become null values below.
				String[] row = new String[NetunitConfigCsvHeader.getHeaderLength()];
				Arrays.fill(row, ""); 										// initialize row so missing columns are left as empty cells.
				// String.split drops trailing empty fields, so "7,Core,,," yields only 2 tokens
				// and the other columns stay empty.
				String [] tokens = line.split(CSV_DELIMITER);
				
				// One overlong row discards the whole file by returning null, whereas a row that
				// fails to parse is only skipped.
				if (tokens.length > row.length) {
					LogUtils.error(thisClass, "parseQoeNetunitConfigFile: Length of CSV Row (" + tokens.length + ") is More Than Defined CSV Header Length (" + NetunitConfigCsvHeader.getHeaderLength() + ")");			
					return null;
				}
				
				System.arraycopy(tokens, 0, row, 0, tokens.length);			// in case some columns are missing/were not added to file, copying tokens to row.
				
				if (LogUtils.isDebugEnabled(thisClass))
					LogUtils.debug(thisClass, "parseQoeNetunitConfigFile: parsing line - " + line);
	
				// The unit id is required: an empty or non-numeric first column throws, and the
				// catch below skips the row. The id is not trimmed, so "7 ,Core" is skipped too.
				Integer netUnitId = Integer.parseInt(row[NetunitConfigCsvHeader.UNIT_ID.toInt()]);
				String netUnitName = row[NetunitConfigCsvHeader.UNIT_NAME.toInt()];
				// Numeric cells are trimmed and read through the helpers below: an empty cell
				// gives null, while text such as "abc" throws and the row is skipped.
				Integer inboundMaxBW = readIntegerValue(row[NetunitConfigCsvHeader.INBOUND_MAX_BW.toInt()].trim());
				Integer outboundMaxBW = readIntegerValue(row[NetunitConfigCsvHeader.OUTBOUND_MAX_BW.toInt()].trim());
				Integer inboundBWUpperLimit = readIntegerValue(row[NetunitConfigCsvHeader.INBOUND_BW_UPPER_LIMIT.toInt()].trim());
				Integer inboundBWLowerLimit = readIntegerValue(row[NetunitConfigCsvHeader.INBOUND_BW_LOWER_LIMIT.toInt()].trim());
				Integer outboundBWUpperLimit = readIntegerValue(row[NetunitConfigCsvHeader.OUTBOUND_BW_UPPER_LIMIT.toInt()].trim());
				Integer outboundBWLowerLimit = readIntegerValue(row[NetunitConfigCsvHeader.OUTBOUND_BW_LOWER_LIMIT.toInt()].trim());
				Integer internalRttBaseline = readIntegerValue(row[NetunitConfigCsvHeader.INTERNAL_RTT_BASELINE.toInt()].trim());
				Float inboundPacketDropBaseline = readFloatValue(row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_BASELINE.toInt()].trim());
				Float outboundPacketDropBaseline = readFloatValue(row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_BASELINE.toInt()].trim());
				Integer internalRttCongestionThreshold = readIntegerValue(row[NetunitConfigCsvHeader.INTERNAL_RTT_CONGESTION_THRESHOLD.toInt()].trim());
				ThresholdTypes internalRttCongestionThresholdType = ThresholdTypes.convert(row[NetunitConfigCsvHeader.INTERNAL_RTT_CONGESTION_THRESHOLD_TYPE.toInt()].trim());
				Float inboundPacketDropCongestionThreshold = readFloatValue(row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_CONGESTION_THRESHOLD.toInt()].trim());
				ThresholdTypes inboundPacketDropCongestionThresholdType = ThresholdTypes.convert(row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_CONGESTION_THRESHOLD_TYPE.toInt()].trim());
				Float outboundPacketDropCongestionThreshold = readFloatValue(row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_CONGESTION_THRESHOLD.toInt()].trim());
				ThresholdTypes outboundPacketDropCongestionThresholdType = ThresholdTypes.convert(row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_CONGESTION_THRESHOLD_TYPE.toInt()].trim());
				Integer internalRttClearanceThreshold = readIntegerValue(row[NetunitConfigCsvHeader.INTERNAL_RTT_CLEARANCE_THRESHOLD.toInt()].trim());
				ThresholdTypes internalRttClearanceThresholdType = ThresholdTypes.convert(row[NetunitConfigCsvHeader.INTERNAL_RTT_CLEARANCE_THRESHOLD_TYPE.toInt()].trim());
				Float inboundPacketDropClearanceThreshold = readFloatValue(row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_CLEARANCE_THRESHOLD.toInt()].trim());
				ThresholdTypes inboundPacketDropClearanceThresholdType = ThresholdTypes.convert(row[NetunitConfigCsvHeader.INBOUND_PACKET_DROP_CLEARANCE_THRESHOLD_TYPE.toInt()].trim());
				Float outboundPacketDropClearanceThreshold = readFloatValue(row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_CLEARANCE_THRESHOLD.toInt()].trim());
				ThresholdTypes outboundPacketDropClearanceThresholdType = ThresholdTypes.convert(row[NetunitConfigCsvHeader.OUTBOUND_PACKET_DROP_CLEARANCE_THRESHOLD_TYPE.toInt()].trim());
				
				// Baselines have no type column, so a present baseline is marked ABSOLUTE and a
				// missing one NA. Each congestion and clearance threshold pairs its value with the
				// type from its own column. For "7,Core,100", inbound max bandwidth is 100 and
				// every later value is null.
				NetunitConfigData unit = new NetunitConfigData(netUnitId, netUnitName, inboundMaxBW, outboundMaxBW,
															   inboundBWUpperLimit, inboundBWLowerLimit, outboundBWUpperLimit, outboundBWLowerLimit,
															   new CdcRTTThresholdValue((internalRttBaseline == null) ? ThresholdTypes.NA : ThresholdTypes.ABSOLUTE, internalRttBaseline),
															   new CdcPacketDropThresholdValue((inboundPacketDropBaseline == null) ? ThresholdTypes.NA : ThresholdTypes.ABSOLUTE, inboundPacketDropBaseline), 
															   new CdcPacketDropThresholdValue((outboundPacketDropBaseline == null) ? ThresholdTypes.NA : ThresholdTypes.ABSOLUTE, outboundPacketDropBaseline),
															   new CdcRTTThresholdValue(internalRttCongestionThresholdType, internalRttCongestionThreshold),
															   new CdcPacketDropThresholdValue(inboundPacketDropCongestionThresholdType, inboundPacketDropCongestionThreshold), 
														 	   new CdcPacketDropThresholdValue(outboundPacketDropCongestionThresholdType, outboundPacketDropCongestionThreshold),
															   new CdcRTTThresholdValue(internalRttClearanceThresholdType, internalRttClearanceThreshold),
															   new CdcPacketDropThresholdValue(inboundPacketDropClearanceThresholdType, inboundPacketDropClearanceThreshold), 
															   new CdcPacketDropThresholdValue(outboundPacketDropClearanceThresholdType, outboundPacketDropClearanceThreshold));
				unitList.add(unit);
				
				if (LogUtils.isDebugEnabled(thisClass))
					LogUtils.debug(thisClass, "parseQoeNetunitConfigFile: " + unit.toString());
				
			} catch (Exception e) {
				// The line is logged in hex so that hidden or non-printable characters that broke
				// parsing can be seen; the loop then moves on to the next line.
				LogUtils.warn(thisClass, "parseQoeNetunitConfigFile: exception caught. line in HEXA = "+Hex.encodeHexString(line.getBytes()), e);
			}
					
			try {
				line = bReader.readLine();
				if (line != null)
					line = line.trim();
			} catch (IOException e) {
				LogUtils.warn(thisClass, "parseQoeNetunitConfigFile: Could not read input string", e);
				
				return null;
			}
		}
		
		// Reports only the rows that parsed, which can be fewer than the data lines read.
		LogUtils.info(thisClass, "parseQoeNetunitConfigFile: calling addNetunitConfigDatas WS with " + unitList.size() + " units");

		unitList.toArray(new NetunitConfigData[unitList.size()]);
		
		return unitList;
	}

	/**
	 * A cell that Util.isStrEmpty reports as empty maps to null, meaning not set; other text goes
	 * to Float.parseFloat, which throws on malformed input.
	 */
	private Float readFloatValue(String value) {
		return (Util.isStrEmpty(value)) ? null : Float.parseFloat(value);
	}

	/**
	 * Same rule for integers; "12.5" throws because Integer.parseInt accepts no decimal point.
	 */
	private Integer readIntegerValue(String value) {
		return (Util.isStrEmpty(value)) ? null : Integer.parseInt(value);
	}
	
}
