package com.brivilio.cdc.server.maps;

import com.brivilio.cdc.server.data.interfaces.IAbcData;
import com.brivilio.cdc.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Spreads data objects over 1024 channel slots, each a concurrent set, so adds and removes in one
 * slot need no lock.
 */
public class AbcMapper {
    private AtomicReferenceArray<Set<IAbcData>> abcMAP = new AtomicReferenceArray<>(1024);

    public AbcMapper() {
        // Every slot is filled up front, so get never returns null for an index from 0 to 1023.
        for (int abcId = 0; abcId < abcMAP.length(); abcId++) {
            abcMAP.set(abcId, Collections.newSetFromMap(new ConcurrentHashMap<IAbcData, Boolean>()));
        }
    }

    //put abc data in the given channel and data entity
    public void put(short abcId, IAbcData abcData) {
        get(abcId).add(abcData);
    }

    //remove abc data object in the given channel and data entity
    public void remove(short abcId, IAbcData abcData) {
        get(abcId).remove(abcData);
    }

    //get abc data set per channel id
    public Set<IAbcData> get(short abcId) {
        // An id outside 0 to 1023, including a negative short, throws IndexOutOfBoundsException.
        return abcMAP.get(abcId);
    }

    //get abc data map per channels
    public HashMap<Short, Set<IAbcData>> get(ArrayList<Short> abcIdList) {
        // Returns the live sets rather than copies, and a duplicate id just maps the same set
        // twice.
        HashMap<Short, Set<IAbcData>> abcMapper = new HashMap<>();

        for (short abcId : abcIdList)
            abcMapper.put(abcId, get(abcId));
        return abcMapper;
    }

    public void clearMap() {
        for (short abcId = 0; abcId < abcMAP.length(); abcId++) {
            get(abcId).clear();
        }
    }

    public void clearMap(short abcId) {
        abcMAP.get(abcId).clear();
    }

    //calculate channel id according to the given key
    public static short calcChannelId(long key) {
        // Math.abs keeps the channel non-negative, provided calcHashCode returns a value below
        // 1024 in magnitude.
        return (short) Math.abs(Util.calcHashCode(new Long(key).hashCode(), 1024));
    }

}
