/*
 * Tracks the per-second rate of a growing counter. Each rate is the counter's change divided by
 * the whole seconds since the last base point, after which the base moves forward. setTotal
 * records a total and its time for the no-argument calcRate.
 */
package com.brivilio.cdc.server.utils;

import java.util.concurrent.atomic.AtomicLong;

public class RateTrack {

	private AtomicLong lastCalcTime = new AtomicLong(System.currentTimeMillis());
	private AtomicLong lastTotal = new AtomicLong();
	private AtomicLong rate = new AtomicLong();
	private AtomicLong totalTime = new AtomicLong();
	private AtomicLong total = new AtomicLong();

	public RateTrack() {
	}

	public RateTrack(long lastCalcTime, long lastTotal) {
		this.lastCalcTime.set(lastCalcTime);
		this.lastTotal.set(lastTotal);
	}

	public void setTotal(long total) {
		this.totalTime.set(System.currentTimeMillis());
		this.total.set(total);
	}

	public long getRate() {
		return rate.get();
	}

	public synchronized long calcRate() {
		return calcRate(total.get(), totalTime.get());
	}

	public long calcRate(long total) {
		return calcRate(total, System.currentTimeMillis());
	}

	public long calcRate(long total, long currentTime) {
		
		// Only whole seconds count: 2500 ms elapsed with totals 1000 then 1500 gives 500 / 2 =
		// 250. A call made less than a second later leaves the base untouched, so the elapsed time
		// keeps accumulating.
		int elapsedTimeInSeconds = (int)((currentTime - lastCalcTime.get()) / 1000);
		
		// less than a second passed: keep the previous rate
		if (elapsedTimeInSeconds == 0)
			return rate.get();

		rate.set((total - lastTotal.get()) / elapsedTimeInSeconds);
		lastCalcTime.set(currentTime);
		lastTotal.set(total);
		return rate.get();
	}

}
