/*
 * Declares the contract for loading and saving the whole network unit map, keyed by integer.
 */
package com.brivilio.cdc.server.persistency;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;

import java.util.Map;

public interface IPersistencyManager {
    public Map<Integer,NetworkUnitData> readNetworkUnitDataMap();

    public void writeNetworkUnitDataMap(Map<Integer,NetworkUnitData> dataMap);
}
