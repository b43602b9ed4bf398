/*
 * Keeps idle objects in a fixed list of queues, spreading returns and polls over them with two
 * separate round-robin counters and counting idle objects in a shared atomic. Subclasses choose
 * the queue type, supply getObj and call init, which builds the queues, queues the configured
 * minimum of new objects and only then marks the pool active. Returned objects are passivated
 * before queuing, and remove and removeIdle poll under getObjectLock and destroy what they get.
 */
package com.brivilio.cdc.server.utils.objectPool.impl;

import com.brivilio.cdc.server.utils.objectPool.ObjectPool;
import com.brivilio.cdc.server.utils.objectPool.PoolException;
import com.brivilio.cdc.server.utils.objectPool.PoolSettings;
import com.brivilio.cdc.server.utils.objectPool.PoolableObject;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractPool<T> implements ObjectPool<T>, Controlable
{
	protected final PoolSettings<T> settings;
	final PoolableObject<T> poolableObject;
	private int maxQueues;
	private ArrayList<Queue<T>> queueList = null;

	private AtomicInteger returnQueueIdx = null;
	private AtomicInteger pollQueueIdx = null;

	protected AtomicInteger idles = new AtomicInteger(0);

	protected Object getObjectLock = new Object();
	protected Object retObjectLock = new Object();

	private AtomicBoolean active = new AtomicBoolean();

	protected abstract Queue<T>createQueueFactory();

	public AbstractPool(PoolableObject<T> poolableObject, PoolSettings<T> settings)
	{
		this.poolableObject = poolableObject;
		this.settings = settings;

	}

	protected void init(int maxQueues) throws PoolException, InstantiationException, IllegalAccessException
	{
		this.maxQueues = maxQueues;
		this.queueList = new ArrayList<>(maxQueues);
		// Returns start halfway along the list and polls at queue 0, so with 50 queues they begin
		// on queues 25 and 0; with one queue both use queue 0.
		this.returnQueueIdx = new AtomicInteger(maxQueues / 2);
		this.pollQueueIdx = new AtomicInteger(0);

		createQueues();

		for(int n = 0; n < settings.min(); n++) {
			queueOffer(create());
		}

		// Set last: if init throws, the pool stays inactive and returnObj rejects every object.
		active.set(true);
	}

	private void createQueues()
	{
		for(int index = 0; index < maxQueues; index++) {
			queueList.add(index, createQueueFactory());
		}
	}

	protected T create() throws PoolException, InstantiationException, IllegalAccessException
	{
		T t = poolableObject.make();
		return t;
	}

	@Override
	public boolean returnObj(T t)
	{
		if(!isActive()) {
			return false;
		}

		return queueOffer(t);
	}

	private boolean queueOffer(T t)
	{
		if(t == null) {
			return false;
		}

		// Objects are cleaned before they become idle, so a later poll gets a passivated object.
		poolableObject.passivate(t);

		Queue<T> queue = getNextReturnQueue();
		synchronized(queue) {
			if(queue.offer(t)) {
				idles.incrementAndGet();
				return true;
			}
		}

		return false;
	}

	protected T queuePoll()
	{
		return queuePoll(getNextPollQueue());
	}

	private T queuePoll(Queue<T> queue)
	{
		T t;

		synchronized(queue) {
			t = queue.poll();
			if(t != null) {
				idles.decrementAndGet();
			}
		}

		return t;
	}

	private Queue<T> getNextReturnQueue()
	{
		// Math.abs keeps the index valid after the counter overflows: Integer.MIN_VALUE % 50 is
		// -48, giving queue 48.
		int index = Math.abs(returnQueueIdx.getAndIncrement() % maxQueues);
		return queueList.get(index);
	}

	public Queue<T> getNextPollQueue()
	{
		int index = Math.abs(pollQueueIdx.getAndIncrement() % maxQueues);
		return queueList.get(index);
	}

	protected boolean isActive()
	{
		return active.get();
	}

	protected void destroyObject(T t)
	{
		if(t == null) {
			return;
		}
		poolableObject.destroy(t);
	}

	// Controlable implementation-------------------------------
	@Override
	public int getIdles()
	{
		return idles.get();
	}

	@Override
	public void remove(int nbObjects)
	{
		for(int n = 0; n < nbObjects; n++) {
			T t = null;

			synchronized(getObjectLock) {
				t = queuePoll();
			}

			if(t == null) {
				break;
			}

			destroyObject(t);
		}
	}

	@Override
	public int removeIdle()
	{
		if(!settings.removeIdle()) {
			return 0;
		}

		int index = 0;
		int removed = 0;

		// At most idles minus maxIdle objects go: with maxIdle 10 and 13 idle, up to three are
		// destroyed, and the loop stops early once idles fall to the limit.
		for(int maxIdleToRemoves = (getIdles() - settings.maxIdle());
		    maxIdleToRemoves > 0 && getIdles() > settings.maxIdle();
		    maxIdleToRemoves--) {
			T t = null;

			synchronized(getObjectLock) {
				int lastIndex = index;
				// Tries queues in turn until one yields an object or the scan wraps back to where
				// it began; index carries over, so the next removal resumes where this one
				// stopped.
				while(true) {
					t = queuePoll(queueList.get(index++));
					if(index >= maxQueues) {
						index = 0;
					}

					if(t != null || lastIndex == index) {
						break;
					}
				}
			}

			if(t == null) {
				break;
			}
			destroyObject(t);
			removed++;
		}

		return removed;
	}

	@Override
	public void clear()
	{
		queueList.forEach(queue -> {
			while(queue.size() > 0) {
				T t = queue.poll();
				destroyObject(t);
			}
		});

		// Reset after draining because the drain polls queues directly and skips queuePoll's
		// decrement.
		idles.set(0);
	}

	@Override
	public void destroy()
	{
		// Deactivated before clearing so returnObj refuses objects from then on instead of
		// refilling the emptied queues.
		active.set(false);
		clear();
	}

	@Override
	public void validateIdles()
	{

	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append(getClass().getSimpleName());
		b.append(", idle: ").append(getIdles());
		b.append(", max: ").append(settings.max());

		return b.toString();
	}
}
