package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.server.configuration.loader.CdcConfigLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Class implements an HashMap that holds the {@link DetectionNetunitThresholds} and
 * netUnit ID
 * 
 * 
 */
public class DetectionNetunitThresholdsMappper {
	
	
	/**
	 * Stays null until loadNetunitList or the setter runs. The getter then returns null, while
	 * getDetectionNetunitThresholds guards against it.
	 */
	private HashMap<Integer,DetectionNetunitThresholds> detectionNetunitThresholdsMap = null;
	
	public DetectionNetunitThresholdsMappper(){}
	
	
	/**
	 * Loads and parses the {@link NetunitConfigData} list to
	 * {@link DetectionNetunitThresholds}
	 * 
	 * @param unitList
	 *            {@link List} of {@link NetunitConfigData} from which we parse
	 *            the {@link DetectionNetunitThresholds}
	 * 
	 */
	public void loadNetunitList(List<NetunitConfigData> unitList) {

		// Each load replaces the whole map and drops earlier entries. The map is replaced before
		// iterating, so a null or failing list leaves it empty.
		detectionNetunitThresholdsMap = new HashMap<Integer, DetectionNetunitThresholds>();

		for (NetunitConfigData netunitConfigData : unitList) {
			DetectionNetunitThresholds netunit = new DetectionNetunitThresholds(netunitConfigData);
			// When two entries share an ID, the later one overwrites the earlier.
			detectionNetunitThresholdsMap.put(netunit.getNetUnitId(), netunit);
		}

	}

	/**
	 * Sets the {@link DetectionNetunitThresholds} and netUnit ID
	 * 
	 * @param detectionNetunitThresholdsMap
	 *            the detectionNetunitThresholdsMap to set
	 */
	public void setDetectionNetunitThresholdsMap(HashMap<Integer, DetectionNetunitThresholds> detectionNetunitThresholdsMap) {
		// Keeps the caller's map itself, so later changes to it are seen here.
		this.detectionNetunitThresholdsMap = detectionNetunitThresholdsMap;
	}

	/**
	 * @return the detectionNetunitThresholdsMap
	 */
	public HashMap<Integer, DetectionNetunitThresholds> getDetectionNetunitThresholdsMap() {
		return detectionNetunitThresholdsMap;
	}
	
	/**
	 * Gets a {@link DetectionNetunitThresholds} for a given netUnit ID if exists
	 * 
	 * @param networkUnitId
	 *            netUnit ID
	 * @return {@link DetectionNetunitThresholds} if {@link #detectionNetunitThresholdsMap}
	 *         is not null, otherwise return null
	 */
	public DetectionNetunitThresholds getDetectionNetunitThresholds(Integer networkUnitId) {
		// Returns null both when nothing is loaded and when the ID is absent. Callers cannot tell
		// these cases apart.
		return detectionNetunitThresholdsMap == null ? null : detectionNetunitThresholdsMap.get(networkUnitId);
	}
	
	
	/**
	 * Checks whether {@link #detectionNetunitThresholdsMap} holds config data
	 * 
	 * @return true if config data is available, otherwise
	 *         false
	 *         
	 * @see CdcConfigLoader#isConfigDataAvailable(Map)
	 * 
	 */
	public boolean isConfigDataAvailable() {
		return CdcConfigLoader.isConfigDataAvailable(detectionNetunitThresholdsMap);
	}


}
