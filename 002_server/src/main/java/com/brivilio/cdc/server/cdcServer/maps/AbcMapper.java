/*
 * Spreads IAbcData objects across 1024 fixed slots, each a concurrent set, addressed by a short
 * channel id. Every slot is created up front, so get never returns null for an id in 0..1023. An
 * id outside that range makes the array throw IndexOutOfBoundsException.
 */
package com.brivilio.cdc.server.cdcServer.maps;

import com.brivilio.cdc.server.data.objects.IAbcData;
import com.brivilio.cdc.server.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class AbcMapper {
	private AtomicReferenceArray<Set<IAbcData>> abcMAP;

	public AbcMapper() {
		abcMAP = new AtomicReferenceArray<>(1024);
		for (int abcId = 0; abcId < abcMAP.length(); abcId++) {
			abcMAP.set(abcId, Collections.newSetFromMap(new ConcurrentHashMap<IAbcData, Boolean>()));
		}
	}

	public void put(short abcId, IAbcData abcData) {
		get(abcId).add(abcData);
	}

	public void remove(short abcId, IAbcData abcData) {
		get(abcId).remove(abcData);
	}

	public Set<IAbcData> get(short abcId) {
		return abcMAP.get(abcId);
	}

	/**
	 * Returns the live slot sets themselves, keyed by the requested ids. Duplicate ids collapse
	 * into one entry.
	 */
	public HashMap<Short, Set<IAbcData>> get(ArrayList<Short> abcIdList) {
		HashMap<Short, Set<IAbcData>> abcMapper = new HashMap<>();
		for (short abcId : abcIdList) {
			abcMapper.put(abcId, get(abcId));
		}
		return abcMapper;
	}

	public void clearMap() {
		for (int abcId = 0; abcId < abcMAP.length(); abcId++) {
			get((short) abcId).clear();
		}
	}

	public void clearMap(short abcId) {
		abcMAP.get(abcId).clear();
	}

	/**
	 * The key goes through Long.hashCode and then Util.calcHashCode with 1024. The result is made
	 * non-negative and narrowed to short for use as a slot index.
	 */
	public static short calcChannelId(long key) {
		return (short) Math.abs(Util.calcHashCode(new Long(key).hashCode(), 1024));
	}
}
