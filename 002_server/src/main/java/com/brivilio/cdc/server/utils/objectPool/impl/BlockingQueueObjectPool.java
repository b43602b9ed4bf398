/*
 * Bounded pool over a single LinkedBlockingQueue that counts every object made and not yet
 * destroyed in totalInMemory. getObj creates a new object while the queue is empty and fewer than
 * max exist, otherwise waits up to maxWait seconds for a return and may give null. Gets and
 * returns use different locks, so a getter waiting on the queue does not stop a returner from
 * refilling it. Its removal paths subtract what they destroy from totalInMemory.
 */
package com.brivilio.cdc.server.utils.objectPool.impl;

import com.brivilio.cdc.server.utils.RateTrack;
import com.brivilio.cdc.server.utils.objectPool.PoolException;
import com.brivilio.cdc.server.utils.objectPool.PoolSettings;
import com.brivilio.cdc.server.utils.objectPool.PoolableObject;
import com.brivilio.nms.infra.log.LogUtils;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BlockingQueueObjectPool<T> extends AbstractPool<T>
{
	private AtomicLong totalGetObject = new AtomicLong();
	private RateTrack objectGetRate = new RateTrack();

	protected AtomicLong totalReturnObject = new AtomicLong();
	protected RateTrack objectReturnRate = new RateTrack();

	/**
	 * Idle and checked-out objects together; compared with settings.max() to cap creation.
	 */
	private AtomicInteger totalInMemory = new AtomicInteger(0);

	public BlockingQueueObjectPool(PoolableObject<T> poolableObject, PoolSettings<T> settings) throws InstantiationException, IllegalAccessException
	{
		super(poolableObject, settings);

		try
		{
			init(1);
			// The settings.min() objects that init queued are in memory too.
			totalInMemory.set(getIdles());
		}
		catch(PoolException ex)
		{
			LogUtils.warn(BlockingQueueObjectPool.class, "fail to init queue", ex);
		}
	}

	@Override
	protected Queue<T> createQueueFactory()
	{
		return new LinkedBlockingQueue<>();
	}

	@Override
	public T getObj() throws PoolException, InstantiationException, IllegalAccessException
	{
		totalGetObject.incrementAndGet();

		T t = null;

		synchronized(getObjectLock) {
			LinkedBlockingQueue<T> linkQueue = (LinkedBlockingQueue<T>)getNextPollQueue();

			// Example: max 4 with 4 in memory and an empty queue skips creation and waits for a
			// return.
			if(linkQueue.size() == 0 && totalInMemory.get() < settings.max()) {
				t = create();
				totalInMemory.incrementAndGet();
			} else {
				try {
					// Gives null on timeout; with maxWait 0 it returns at once when the queue is
					// empty.
					t = linkQueue.poll(settings.maxWait(), TimeUnit.SECONDS);
					if(t != null) {
						idles.decrementAndGet();
					}
				} catch(InterruptedException e) {
					// An interrupt is swallowed and yields null; the warning is logged only at
					// debug level.
					if(LogUtils.isDebugEnabled(BlockingQueueObjectPool.class)) {
						LogUtils.warn(BlockingQueueObjectPool.class, "fail to get object");
					}
				}
			}
		}

		if(t != null) {
			// Uses the one-argument activate, not the pool-linking form the unbounded pool calls.
			poolableObject.activate(t);
		}

		return t;
	}

	@Override
	public boolean returnObj(T t)
	{
		synchronized(retObjectLock) {
			// A rejected return, from an inactive pool or a failed offer, destroys the object and
			// frees its slot so a later getObj can create a replacement.
			if(!super.returnObj(t)) {
				super.destroyObject(t);
				totalInMemory.decrementAndGet();
			}

			totalReturnObject.incrementAndGet();
		}
		return true;
	}

	@Override
	public int removeIdle()
	{
		int removed = super.removeIdle();
		totalInMemory.addAndGet(-1 * removed);

		return removed;
	}

	@Override
	public void remove(int nbObjects)
	{
		// Holding both locks keeps gets and returns from moving idles between the two reads, so
		// the difference equals the number destroyed: 5 idle and remove(3) subtract 3.
		synchronized(getObjectLock) {
			synchronized(retObjectLock) {
				int idlesBefore = getIdles();
				super.remove(nbObjects);
				// Removed idle objects also leave totalInMemory, as in removeIdle.
				totalInMemory.addAndGet(getIdles() - idlesBefore);
			}
		}
	}

	@Override
	public void clear()
	{
		synchronized(getObjectLock) {
			synchronized(retObjectLock) {
				// clear destroys every idle object, so they also leave totalInMemory.
				totalInMemory.addAndGet(-1 * getIdles());
				super.clear();
			}
		}
	}

	public int actives()
	{
		// Example: 6 in memory with 2 idle means 4 are checked out.
		return totalInMemory.get() - getIdles();
	}

	@Override
	public String toString()
	{
		int inMemory = totalInMemory.get();
		int idles = getIdles();

		StringBuilder b = new StringBuilder();
		b.append(getClass().getSimpleName());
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
