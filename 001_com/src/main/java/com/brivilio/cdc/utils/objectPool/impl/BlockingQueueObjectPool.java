/*
 * A pool with a single queue, capped at settings.max() live objects. getObj creates a new object
 * when the queue is empty and the cap is not reached; otherwise it waits up to maxWait seconds for
 * a returned one. totalInMemory counts objects created minus those destroyed, and actives and
 * toString derive lent counts from it and idles. Get and return totals feed rate figures in
 * toString.
 */
package com.brivilio.cdc.utils.objectPool.impl;

import com.brivilio.cdc.utils.RateTrack;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.utils.objectPool.PoolException;
import com.brivilio.cdc.utils.objectPool.PoolSettings;
import com.brivilio.cdc.utils.objectPool.interfaces.PoolableObject;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BlockingQueueObjectPool<T> extends AbstractPool<T> {


	private AtomicLong totalGetObject = new AtomicLong();
	/**
	 * Given the running total at each toString call to compute a rate.
	 */
	private RateTrack objectGetRate = new RateTrack();

	protected AtomicLong totalReturnObject = new AtomicLong();
	protected RateTrack objectReturnRate = new RateTrack();

	/**
	 * Counts idle plus lent objects; getObj compares it against max.
	 */
	private AtomicInteger totalInMemory = new AtomicInteger(0);

	public BlockingQueueObjectPool(PoolableObject<T> poolableObject, PoolSettings<T> settings) throws InstantiationException, IllegalAccessException {
		super(poolableObject, settings);
		try {
			// With one queue, every poll and return uses the same queue.
			init(1);
			// The settings.min() objects that init queued are in memory too.
			totalInMemory.set(getIdles());
		} catch (PoolException ex) {
			// init throws before it sets the pool active, so later returns are refused and the
			// returned objects are destroyed.
			LogUtils.warn(BlockingQueueObjectPool.class, "fail to init queue", ex);
		}
	}

	@Override
	protected Queue<T> createQueueFactory() {
		return new LinkedBlockingQueue<T>();
	}

	@Override
	public T getObj() throws PoolException, InstantiationException, IllegalAccessException {
		totalGetObject.incrementAndGet();
        T t = null;

        // The whole get, including a wait of up to maxWait, runs under getObjectLock, so other
        // takers queue behind a waiting caller. Returns use retObjectLock and can still arrive
        // during that wait. Example: max 10, 10 in memory and an empty queue means waiting, with
        // null on timeout.
        synchronized (getObjectLock) {
            @SuppressWarnings("unchecked")
            LinkedBlockingQueue<T> linkQueue = (LinkedBlockingQueue<T>)getNextPollQueue();
            if (linkQueue.size() == 0 && totalInMemory.get() < settings.max()) {
                t = create();
                totalInMemory.incrementAndGet();
            } else {
                try {
                    t = linkQueue.poll(settings.maxWait(), TimeUnit.SECONDS);
                    // The queue is polled directly rather than through queuePoll, so idles is
                    // decremented here.
                    if (t != null) idles.decrementAndGet();
                } catch (InterruptedException e) {
                    // An interrupt leaves t null, so the caller gets null.
                    if (LogUtils.isDebugEnabled(BlockingQueueObjectPool.class))
                        LogUtils.warn(BlockingQueueObjectPool.class, "fail to get object");
                }
            }
        } // end synchronization blocks

        // A timed-out or interrupted get returns null without activation.
        if (t != null) poolableObject.activate(t);
        return t;
    }

	public boolean returnObj(T t) {
		synchronized (retObjectLock) {
			// A refusal happens when the pool is inactive or the offer fails; the destroyed object
			// then leaves the in-memory count.
			if (!super.returnObj(t)) {// fail to queue offer
				// in this point we destroy the object
				super.destroyObject(t);
				totalInMemory.decrementAndGet();
			}
			totalReturnObject.incrementAndGet();
		}
		// Returns true even when the object was destroyed.
		return true;
	}

	public int removeIdle() {
		int removed = super.removeIdle();
		totalInMemory.addAndGet(-1 * removed);
		return removed;
	}

	@Override
	public void remove(int nbObjects) {
		// Takes getObjectLock and then retObjectLock, the same order clear uses. If idles drop
		// from 5 to 2, the count falls by 3.
		synchronized (getObjectLock) {
			synchronized (retObjectLock) {
				int idlesBefore = getIdles();
				super.remove(nbObjects);
				// Removed idle objects are subtracted, as in removeIdle.
				totalInMemory.addAndGet(getIdles() - idlesBefore);
			}
		}
	}

	@Override
	public void clear() {
		synchronized (getObjectLock) {
			synchronized (retObjectLock) {
				// clear destroys every idle object, so they leave the in-memory count.
				totalInMemory.addAndGet(-1 * getIdles());
				super.clear();
			}
		}
	}

	/**
	 * For example, 7 in memory and 3 idle means 4 objects are lent out.
	 */
	public int actives() {
		return totalInMemory.get() - getIdles();
	}

	public String toString() {
		// Both values are read once, so the printed active and idle counts add up to the printed
		// in-memory count.
		int inMemory = totalInMemory.get();
		int idles = getIdles();
		StringBuilder b = new StringBuilder();
		b.append(this.getClass().getSimpleName());

		b.append(", in memory: ").append(inMemory);

		b.append(", active: ").append(inMemory - idles);
		b.append(", idle: ").append(idles);
		b.append(", max: ").append(settings.max());
		b.append(", get: ").append(totalGetObject.get());
		b.append(" (").append(objectGetRate.calcRate(totalGetObject.get())).append(")");
		b.append(", return: ").append(totalReturnObject.get());
		b.append(" (").append(objectReturnRate.calcRate(totalReturnObject.get())).append(")");


		return b.toString();
	}

}
