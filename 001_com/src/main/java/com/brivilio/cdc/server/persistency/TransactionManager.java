/*
 * Reads the whole network unit map from the JSON store and writes a whole map back. Both calls are
 * synchronized on the one shared instance, so a read and a write made through this class never
 * overlap.
 */
package com.brivilio.cdc.server.persistency;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;

import java.util.Map;

public class TransactionManager {

	private static TransactionManager instance = new TransactionManager();
	
	public static TransactionManager getInstance() {
		return instance;
	}
	public synchronized Map<Integer, NetworkUnitData> getNetunitsDataList() {
		return JsonPersistencyManager.getInstance().readNetworkUnitDataMap();
	}

	public synchronized void commit(Map<Integer, NetworkUnitData> netunitsDataList) {
		JsonPersistencyManager.getInstance().writeNetworkUnitDataMap(netunitsDataList);
	}

}
