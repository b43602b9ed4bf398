/*
 * Keeps running totals in four maps of AtomicLong counters, keyed by command type or by an int IP,
 * plus one global counter of out-of-sequence message ids. Increments go through addStatistics,
 * which creates a counter on first use, and reads return 0 for keys never seen. One instance can
 * fold another's maps into its own with add, which is how per-manager figures are summed. Reset
 * methods swap in fresh maps rather than clearing them, so maps taken earlier from the getters
 * keep their old counts.
 */
package com.brivilio.cdc.server.ne;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class NeStatistics {

	private HashMap<Integer, AtomicLong> sentSuccessCounters;
	private HashMap<Integer, AtomicLong> sentFailCounters;
	private HashMap<Integer, AtomicLong> receiveMsgsCounters;
	private HashMap<Integer, AtomicLong> openConnectionCounters;
	private AtomicLong messageIdOutOfSequence = new AtomicLong();

	public NeStatistics() {
		sentSuccessCounters = new HashMap<Integer, AtomicLong>();
		sentFailCounters = new HashMap<Integer, AtomicLong>();
		receiveMsgsCounters = new HashMap<Integer, AtomicLong>();
		openConnectionCounters = new HashMap<Integer, AtomicLong>();
	}

	public HashMap<Integer, AtomicLong> getSentSuccessCounters() {

		return sentSuccessCounters;
	}

	public HashMap<Integer, AtomicLong> getSentFailCounters() {

		return sentFailCounters;
	}

	public HashMap<Integer, AtomicLong> getReceiveMsgsCounters() {

		return receiveMsgsCounters;
	}

	public HashMap<Integer, AtomicLong> getOpenConnectionCounters() {

		return openConnectionCounters;
	}

	/**
	 * A missing key yields 0 rather than a null dereference, so callers can ask about command
	 * types that were never counted.
	 */
	private long getStatisticsCount(HashMap<Integer, AtomicLong> counterMaps, int key) {

		if (!counterMaps.containsKey(key)) {
			return 0;
		}

		return counterMaps.get(key).get();
	}

	/**
	 * Adds every counter in the given map: for {40: 3, 41: 2} the result is 5, and an empty map
	 * gives 0.
	 */
	public long getStatisticsSum(HashMap<Integer, AtomicLong> counterMaps) {
		long count = 0;
		// iterate over entries in counterMaps
		Iterator<Map.Entry<Integer, AtomicLong>> iterator = counterMaps.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, AtomicLong> entry = iterator.next();
			count += entry.getValue().get();
		}

		return count;
	}

	public long getOpenConnectionCounter(int ip) {

		return getStatisticsCount(openConnectionCounters, ip);
	}

	public long getSentSuccessCounter(int commandType) {

		return getStatisticsCount(sentSuccessCounters, commandType);
	}

	public long getSentFailCounter(int commandType) {

		return getStatisticsCount(sentFailCounters, commandType);
	}

	public long getMessageIDOutOfSequence() {
		return messageIdOutOfSequence.get();
	}

	public void addSentSuccess(int commandType) {
		addStatistics(sentSuccessCounters, commandType, 1);
	}

	public void addSentSuccess(int commandType, long count) {
		addStatistics(sentSuccessCounters, commandType, count);
	}

	public void addSentFail(int commandType, long count) {
		addStatistics(sentFailCounters, commandType, count);
	}

	public void addSentFail(int commandType) {
		addStatistics(sentFailCounters, commandType, 1);
	}

	public void addMessageIdOutOfSequence() {

		messageIdOutOfSequence.incrementAndGet();
	}

	public void addReceiveMsgs(int commandType) {
		addStatistics(receiveMsgsCounters, commandType, 1);

	}

	public void addOpenConnection(int ip) {
		addStatistics(openConnectionCounters, ip, 1);

	}

	/**
	 * The first lookup runs without a lock. Only when no counter exists does it lock the map and
	 * look again, so two threads adding the same new key do not each put a counter. A new counter
	 * starts at the value and the method returns at once, so the value is not added twice. If
	 * another thread created the counter in between, control falls through to addAndGet.
	 */
	private void addStatistics(HashMap<Integer, AtomicLong> counterMaps, int key, long value) {

		AtomicLong counter = counterMaps.get(key);
		if (counter == null) {
			synchronized (counterMaps) {
				counter = counterMaps.get(key);
				if (counter == null) {
					counterMaps.put(key, new AtomicLong(value));
					return;
				}
			}
		}

		counter.addAndGet(value);
	}

	/**
	 * Copies each source total into target by value, creating target keys as needed, so the source
	 * counters are read, not shared.
	 */
	private void add(HashMap<Integer, AtomicLong> target, HashMap<Integer, AtomicLong> source) {
		Iterator<Map.Entry<Integer, AtomicLong>> iterator = source.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, AtomicLong> entry = iterator.next();
			addStatistics(target, entry.getKey(), entry.getValue().get());
		}
	}

	/**
	 * A null source is ignored. Only the four maps are merged; the out-of-sequence counter is left
	 * as it is.
	 */
	public void add(NeStatistics source) {
		if (source != null) {
			add(sentSuccessCounters, source.getSentSuccessCounters());
			add(sentFailCounters, source.getSentFailCounters());
			add(receiveMsgsCounters, source.getReceiveMsgsCounters());
			add(openConnectionCounters, source.getOpenConnectionCounters());
		}
	}

	public void resetSentSuccessCounters() {
		sentSuccessCounters = new HashMap<Integer, AtomicLong>();
	}

	public void resetSentFailCounters() {
		sentFailCounters = new HashMap<Integer, AtomicLong>();
	}

	public void resetOpenConnectionCounters() {
		openConnectionCounters = new HashMap<Integer, AtomicLong>();
	}

	public void resetMessageIDOutOfSequence() {
		messageIdOutOfSequence.set(0);
	}
}
