/*
 * A pool spread over 50 queues that never waits and has no cap. getObj polls the next queue in
 * rotation and creates an object when that queue is empty. Each object carries a reference count
 * obtained through poolableObject. A return decrements the count, and only at zero is the object
 * kept as idle, while below maxIdle, or else destroyed. Counters of creates, gets and final
 * returns feed rates in toString.
 */
package com.brivilio.cdc.utils.objectPool.impl;

import com.brivilio.cdc.utils.RateTrack;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.utils.objectPool.PoolException;
import com.brivilio.cdc.utils.objectPool.PoolSettings;
import com.brivilio.cdc.utils.objectPool.interfaces.PoolableObject;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * pool logic:
 * objects are created on demand when no idle object is available;
 * a returned object whose reference count drops to zero is kept
 * while idles < max idle, otherwise it is destroyed
 */
public abstract class UnBoundedBlockingQueueObjectPool<T> extends AbstractPool<T> {
	/**
	 * Offers and polls lock only their own queue, so operations landing on different queues do not
	 * block each other.
	 */
	private static final int MAX_QUEUES = 50;

	private AtomicLong totalObjectCreated = new AtomicLong();
	private RateTrack objectCreateRate = new RateTrack();

	private AtomicLong totalGetObject = new AtomicLong();
	private RateTrack objectGetRate = new RateTrack();

	protected AtomicLong totalReturnObject = new AtomicLong();
	protected RateTrack objectReturnRate = new RateTrack();

	public UnBoundedBlockingQueueObjectPool(PoolableObject<T> poolableObject, PoolSettings<T> settings) throws InstantiationException, IllegalAccessException {
		super(poolableObject, settings);
		try {
			// If init throws, the pool stays inactive, so super.returnObj fails and returned
			// objects are destroyed.
			init(MAX_QUEUES);
		} catch (PoolException ex) {
			LogUtils.warn(UnBoundedBlockingQueueObjectPool.class, "fail to init queue", ex);
		}
	}

	@Override
	protected Queue<T> createQueueFactory() {
		return new LinkedBlockingQueue<T>();
	}

	@Override
	public T getObj() throws PoolException, InstantiationException, IllegalAccessException {
		totalGetObject.incrementAndGet();

		// Only one queue is tried. If it is empty, a new object is made even when other queues
		// hold idle ones; for example, an idle object in queue 3 is skipped when the poll index
		// points at an empty queue 7.
		T t = queuePoll();
		if (t == null) {
			t = create();
			totalObjectCreated.incrementAndGet();
		}

		poolableObject.activate(t, this);
		return t;
	}

	@Override
	public boolean returnObj(T t) {

		synchronized (retObjectLock) {

			// get object ref count
			AtomicInteger referenceCount = poolableObject.getReferenceCount(t);

			referenceCount.decrementAndGet();
			// Runs on every return, before the zero check.
			poolableObject.returnPrivateObjToPool(t);
			// Only the last holder's return pools the object: a count of 2 drops to 1 on the first
			// return and nothing is queued; the second return reaches 0.
			if (referenceCount.get() == 0) {

				totalReturnObject.incrementAndGet();

				// For example, with maxIdle 8 and 8 idles the object is destroyed; with 7 idles it
				// is offered back.
				if (getIdles() < settings.maxIdle()) {
					if (!super.returnObj(t)) {
						super.destroyObject(t);
					}
				} else {
					super.destroyObject(t);
				}
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// Unlike the base toString, no class name or max is included.
		StringBuilder b = new StringBuilder();
		b.append(" created: ").append(totalObjectCreated.get());
		b.append(" (").append(objectCreateRate.calcRate(totalObjectCreated.get())).append(")");
		b.append(", get: ").append(totalGetObject.get());
		b.append(" (").append(objectGetRate.calcRate(totalGetObject.get())).append(")");
		b.append(", return: ").append(totalReturnObject.get());
		b.append(" (").append(objectReturnRate.calcRate(totalReturnObject.get())).append(")");
		b.append(", idle: ").append(getIdles());
		return b.toString();
	}
}
