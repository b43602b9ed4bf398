/*
 * Holds every known network unit in memory twice: by unit id in a concurrent map, and grouped by
 * channel in an AbcMapper slot chosen from the id. Writes to both indexes happen under mapsLock so
 * the two change together. Reads go straight to the concurrent map without locking. getInstance
 * returns a shared instance, and the id map is loaded from and committed to the repository through
 * TransactionManager.
 */
package com.brivilio.cdc.server.cdcServer.maps;

import com.brivilio.cdc.server.data.objects.IAbcData;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.persistency.TransactionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkUnitMapper {
	private static NetworkUnitMapper instance = new NetworkUnitMapper();
	private Map<Integer, NetworkUnitData> networkUnitDataMap;
	private AbcMapper abcMapper;
	private Object mapsLock = new Object();

	public static NetworkUnitMapper getInstance() {
		return instance;
	}

    public NetworkUnitMapper() {
		networkUnitDataMap = new ConcurrentHashMap<>();
		abcMapper = new AbcMapper();
	}

	public void cleanMaps() {
		synchronized (mapsLock) {
			if (networkUnitDataMap != null)
				networkUnitDataMap.clear();
			if (abcMapper != null)
				abcMapper.clearMap();
		}

	}
	public void putInMaps(NetworkUnitData networkUnitData) {
		synchronized (mapsLock) {
			networkUnitDataMap.put(networkUnitData.getNetworkUnitId(), networkUnitData);
			// The channel comes from AbcMapper.calcChannelId on the unit id, so the same id always
			// lands in the same slot. removeFromMaps relies on this to find the unit again.
			abcMapper.put(AbcMapper.calcChannelId(networkUnitData.getNetworkUnitId()), networkUnitData);
		}
	}

	public void removeFromMaps(NetworkUnitData networkUnitData) {
		synchronized (mapsLock) {
			networkUnitDataMap.remove(networkUnitData.getNetworkUnitId());
			// The slot set removes by the equality of the passed object, so the caller should pass
			// the stored object or one equal to it.
			abcMapper.remove(AbcMapper.calcChannelId(networkUnitData.getNetworkUnitId()), networkUnitData);
		}
	}

	public NetworkUnitData getNetworkUnitData(int networkUnitId) {
		return networkUnitDataMap.get(networkUnitId);
	}

	public Collection<NetworkUnitData> getAllNetworkUnits() {
		return networkUnitDataMap.values();
	}

	public HashMap<Short, Set<IAbcData>> getAbcMapList(ArrayList<Short> channelIdList) {
		return abcMapper.get(channelIdList);
	}

	public void saveInRepository() {
		synchronized (mapsLock) {
			// Holding mapsLock during the commit stops putInMaps and removeFromMaps from changing
			// the map while it is committed.
			TransactionManager.getInstance().commit(networkUnitDataMap);
		}
	}

    public void loadRepositoryData() {
        synchronized (mapsLock) {
            Map<Integer, NetworkUnitData> networkUnitDataList  = TransactionManager.getInstance().getNetunitsDataList();
            if (networkUnitDataList == null)
                return;
            // Existing entries are kept, and a loaded unit replaces one with the same id in the id
            // map. putInMaps re-enters mapsLock here, which Java monitors allow.
            networkUnitDataList.forEach( (key, networkUnitData) -> {
                putInMaps(networkUnitData);
            });
        }
    }


}
