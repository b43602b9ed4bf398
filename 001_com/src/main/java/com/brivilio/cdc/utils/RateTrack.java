/*
 * Computes a per-second rate from successive cumulative totals. Each calcRate call divides the
 * growth since the last recorded total by the whole seconds elapsed, then moves the baseline
 * forward. setTotal records a total and its time, which the no-argument calcRate reads later.
 */
package com.brivilio.cdc.utils;

import java.util.concurrent.atomic.AtomicLong;

public class RateTrack {
	private AtomicLong lastCalcTime = new AtomicLong(System.currentTimeMillis());
	private AtomicLong lastTotal = new AtomicLong();
	private AtomicLong rate = new AtomicLong();
	private AtomicLong totalTime = new AtomicLong();
	private AtomicLong total = new AtomicLong();

	public RateTrack() {
	};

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
		// Integer division drops partial seconds, so under one second the stored rate and baseline
		// stay unchanged; e.g. totals 100 then 700 over 3500 ms give (700-100)/3 = 200.
		int elapsedTimeInSeconds = (int)((currentTime - lastCalcTime.get()) / 1000);
		if (elapsedTimeInSeconds != 0) {
			rate.set((total-lastTotal.get()) / elapsedTimeInSeconds);

			lastCalcTime.set(currentTime);
			lastTotal.set(total);
		}
		return rate.get();
	}
}
