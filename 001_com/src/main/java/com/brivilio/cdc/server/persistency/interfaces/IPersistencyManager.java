package com.brivilio.cdc.server.persistency.interfaces;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;

import java.util.Map;

/**
 * This class is a generic interface to persistency manager.
 */

public interface IPersistencyManager {

	/**
	 * Reads the stored network unit data, keyed by the integer network unit id.
	 */
	public Map<Integer, NetworkUnitData> readNetworkUnitDataMap();

	public void writeNetworkUnitDataMap(Map<Integer, NetworkUnitData> networkUnitDataMap);
	
}
