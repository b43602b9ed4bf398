/*
 * Pool with no cap on live objects, spread over 50 queues: getObj takes an idle object from the
 * next queue or makes a new one, then passes this pool to activate. returnObj counts down the
 * object's reference count and only when it reaches zero keeps the object idle, up to maxIdle, or
 * destroys it. The counters feed the statistics string.
 */
package com.brivilio.cdc.server.utils.objectPool.impl;

import com.brivilio.cdc.server.utils.RateTrack;
import com.brivilio.cdc.server.utils.objectPool.PoolException;
import com.brivilio.cdc.server.utils.objectPool.PoolSettings;
import com.brivilio.cdc.server.utils.objectPool.PoolableObject;
import com.brivilio.nms.infra.log.LogUtils;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class UnBoundedBlockingQueueObjectPool<T> extends AbstractPool<T>
{
	private static final int MAX_QUEUES = 50;

	private AtomicLong totalObjectCreated = new AtomicLong();
	private RateTrack objectCreateRate = new RateTrack();

	private AtomicLong totalGetObject = new AtomicLong();
	private RateTrack objectGetRate = new RateTrack();

	protected AtomicLong totalReturnObject = new AtomicLong();
	protected RateTrack objectReturnRate = new RateTrack();

	public UnBoundedBlockingQueueObjectPool(PoolableObject<T> poolableObject, PoolSettings<T> settings) throws InstantiationException, IllegalAccessException
	{
		super(poolableObject, settings);

		try
		{
			init(MAX_QUEUES);
		}
		catch(PoolException ex)
		{
			LogUtils.warn(UnBoundedBlockingQueueObjectPool.class, "fail to init queue", ex);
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

		// Only the next queue in turn is polled; if it is empty a new object is made even when
		// other queues hold idle ones.
		T t = queuePoll();
		if(t == null) {
			t = create();
			totalObjectCreated.incrementAndGet();
		}

		poolableObject.activate(t, this);

		return t;
	}

	@Override
	public boolean returnObj(T t)
	{
		synchronized(retObjectLock) {
			AtomicInteger referenceCount = poolableObject.getReferenceCount(t);
			// Example: with the count at 2, the first return leaves 1 and the object stays out;
			// the second reaches 0 and it is queued or destroyed. returnPrivateObjToPool runs on
			// every return, not only the last.
			referenceCount.decrementAndGet();
			poolableObject.returnPrivateObjToPool(t);

			if(referenceCount.get() == 0) {
				totalReturnObject.incrementAndGet();

				// Example: maxIdle 10 with 10 idle destroys the object instead of queuing it.
				if(getIdles() < settings.maxIdle()) {
					if(!super.returnObj(t)) {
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
	public String toString()
	{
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
