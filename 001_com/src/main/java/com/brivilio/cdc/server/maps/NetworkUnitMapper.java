/*
 * Holds the in-memory set of network units, indexed two ways: by unit id in a concurrent map, and
 * by channel in an AbcMapper, where AbcMapper.calcChannelId turns the unit id into its channel.
 * Writes to both indexes happen together under mapsLock so they change as a pair, while single
 * lookups read the concurrent map without the lock. The unit map is saved to and reloaded from the
 * repository through TransactionManager.
 */
package com.brivilio.cdc.server.maps;

import com.brivilio.cdc.server.data.interfaces.IAbcData;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.persistency.TransactionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkUnitMapper {
    /**
     * Eagerly created shared instance that getInstance returns.
     */
    private static NetworkUnitMapper instance = new NetworkUnitMapper();

    public static NetworkUnitMapper getInstance() {
        return instance;
    }

    //network unit map
    private Map<Integer, NetworkUnitData> networkUnitDataMap;
    //abc map for fast channel calculation unity
    private AbcMapper abcMapper;

    /**
     * Guards every change that touches both indexes, and also the repository save and load.
     */
    private Object mapsLock = new Object();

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
            // A given unit id always yields the same channel, so removeFromMaps later targets the
            // same channel set this add used.
            abcMapper.put(AbcMapper.calcChannelId(networkUnitData.getNetworkUnitId()), networkUnitData);
        }
    }

    public void removeFromMaps(NetworkUnitData networkUnitData) {
        synchronized (mapsLock) {
            networkUnitDataMap.remove(networkUnitData.getNetworkUnitId());
            abcMapper.remove(AbcMapper.calcChannelId(networkUnitData.getNetworkUnitId()), networkUnitData);
        }
    }

    public NetworkUnitData getNetworkUnitData(int networkUnitId) {
        return networkUnitDataMap.get(networkUnitId);
    }

    public Collection<NetworkUnitData> getAllNetworkUnits() {
        // Returns the map's live values view rather than a copy, so later puts and removes show
        // through it.
        return  networkUnitDataMap == null ? null : networkUnitDataMap.values();
    }

    public HashMap<Short, Set<IAbcData>> getAbcMapList(ArrayList<Short> channelIdList) {
        return abcMapper.get(channelIdList);
    }

    public  void saveInRepository()
    {
        synchronized (mapsLock) {
            // Holding the lock stops puts and removes from changing the map while it is being
            // committed.
            TransactionManager.getInstance().commit(networkUnitDataMap);
        }
    }

    public void loadRepositoryData() {
        synchronized (mapsLock) {
            Map<Integer, NetworkUnitData> networkUnitDataList = TransactionManager.getInstance().getNetunitsDataList();

            // A null result leaves the maps unchanged. Otherwise each unit goes through putInMaps,
            // which takes mapsLock again on the same thread; monitors are reentrant, so this does
            // not block. Units with an existing id are overwritten, and units not in the result
            // are kept.
            if(networkUnitDataList == null)
                return;

            // Add contents from network unit map read from repository to Maps
            networkUnitDataList.forEach((key,networkUnitData) -> putInMaps(networkUnitData));
        }
    }
}
