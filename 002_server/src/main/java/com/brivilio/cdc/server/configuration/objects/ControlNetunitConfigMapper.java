package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.server.configuration.loader.CdcConfigLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Class implements an HashMap that holds the {@link ControlNetunitConfig} and
 * netUnit ID
 * 
 * 
 */
public class ControlNetunitConfigMapper {

	/**
	 * Stays null until loadNetunitList or the setter runs. The getter then returns null, while
	 * getControlNetunitConfig guards against it.
	 */
	private HashMap<Integer, ControlNetunitConfig> controlNetunitConfigMap = null;

	public ControlNetunitConfigMapper() {
	}

	/**
	 * Loads and parses the {@link NetunitConfigData} list to
	 * {@link ControlNetunitConfig}
	 * 
	 * @param unitList
	 *            {@link List} of {@link NetunitConfigData} from which we parse
	 *            the {@link ControlNetunitConfig}
	 * 
	 */
	public void loadNetunitList(List<NetunitConfigData> unitList) {

		// Each load replaces the whole map and drops earlier entries. The map is replaced before
		// iterating, so a null or failing list leaves it empty.
		controlNetunitConfigMap = new HashMap<Integer, ControlNetunitConfig>();

		for (NetunitConfigData netunitConfigData : unitList) {
			ControlNetunitConfig netunit = new ControlNetunitConfig(netunitConfigData);
			// When two entries share an ID, the later one overwrites the earlier.
			controlNetunitConfigMap.put(netunit.getNetUnitId(),netunit);
		}

	}
	
	/**
	 * Sets the {@link ControlNetunitConfig} and netUnit ID
	 * 
	 * @param controlNetunitConfigMap
	 *            the controlNetunitConfigMap to set
	 */
	public void setControlNetunitConfigMap(HashMap<Integer, ControlNetunitConfig> controlNetunitConfigMap) {
		// Keeps the caller's map itself, so later changes to it are seen here.
		this.controlNetunitConfigMap = controlNetunitConfigMap;
	}

	/**
	 * @return the controlNetunitConfigMap
	 */
	public HashMap<Integer, ControlNetunitConfig> getControlNetunitConfigMap() {
		return controlNetunitConfigMap;
	}

	/**
	 * Gets a {@link ControlNetunitConfig} for a given netUnit ID if exists
	 * 
	 * @param networkUnitId
	 *            netUnit ID
	 * @return {@link ControlNetunitConfig} if {@link #controlNetunitConfigMap}
	 *         is not null, otherwise return null
	 */
	public ControlNetunitConfig getControlNetunitConfig(Integer networkUnitId) {
		// Returns null both when nothing is loaded and when the ID is absent. Callers cannot tell
		// these cases apart.
		return controlNetunitConfigMap == null ? null : controlNetunitConfigMap.get(networkUnitId);
	}
	
	/**
	 * Checks whether {@link #controlNetunitConfigMap} holds config data
	 * 
	 * @return true if config data is available, otherwise
	 *         false
	 *         
	 * @see CdcConfigLoader#isConfigDataAvailable(Map)
	 * 
	 */
	public boolean isConfigDataAvailable() {
		return CdcConfigLoader.isConfigDataAvailable(controlNetunitConfigMap);
	}

}
