/*
 * Keeps idle pooled objects in a fixed number of queues that the subclass's factory supplies.
 * Returns and polls each pick a queue in round-robin order from their own counter, and the shared
 * idles counter totals the objects across all queues. A subclass constructor must call init before
 * any other method, because the queue list and counters stay null until then. init sets the pool
 * active, and destroy clears that flag so later returns are refused.
 */
package com.brivilio.cdc.utils.objectPool.impl;

import com.brivilio.cdc.utils.objectPool.PoolException;
import com.brivilio.cdc.utils.objectPool.PoolSettings;
import com.brivilio.cdc.utils.objectPool.interfaces.ObjectPool;
import com.brivilio.cdc.utils.objectPool.interfaces.PoolableObject;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * base on queue impl
 */
public abstract class AbstractPool<T> implements ObjectPool<T> , Controlable {
	/**
	 * Supplies the values read here: min for prefilling, maxIdle and removeIdle for trimming, and
	 * max for toString.
	 */
	protected final PoolSettings<T> settings;
	final PoolableObject<T> poolableObject;

	// queue mgmt.
	private int maxQueues;

	/**
	 * Holds maxQueues queues, filled by createQueues during init; indexes run from 0 to
	 * maxQueues-1.
	 */
	private ArrayList<Queue<T>> queueList = null;
	// return queue
	private AtomicInteger returnQueueIdx = null;
	// poll queue
	private AtomicInteger pollQueueIdx = null;


	/**
	 * Goes up only on a successful offer and down only on a non-null poll; a subclass that polls a
	 * queue directly must decrement it itself.
	 */
	protected AtomicInteger idles = new AtomicInteger(0);

	/**
	 * Serializes takers; remove and removeIdle hold it while polling so they do not race subclass
	 * getObj calls.
	 */
	protected Object getObjectLock = new Object();
	/**
	 * Serializes returners in subclasses.
	 */
	protected Object retObjectLock = new Object();

	private AtomicBoolean active = new AtomicBoolean();

	// create new queue factory
	protected abstract Queue<T> createQueueFactory();

	public AbstractPool(PoolableObject<T> poolableObject, PoolSettings<T> settings) {
		this.poolableObject = poolableObject;
		this.settings = settings;
	}

	protected void init(int maxQueues) throws PoolException, InstantiationException, IllegalAccessException {
		this.maxQueues = maxQueues;
		queueList = new ArrayList<>(maxQueues);
		// Returns start at queue maxQueues/2 and polls at queue 0. With 50 queues the first return
		// goes to queue 25; with 1 queue both start at 0 because 1/2 is 0.
		returnQueueIdx = new AtomicInteger(maxQueues / 2);
		pollQueueIdx = new AtomicInteger(0);
		createQueues();
		// Prefilled objects go through queueOffer, so they are passivated and counted in idles;
		// this runs before active is set, which returnObj would otherwise need.
		for (int n = 0; n < settings.min(); n++)
			queueOffer(create());
		active.set(true);
	}

	private void createQueues() {
		for (int index = 0; index < maxQueues; index++)
			queueList.add(index, createQueueFactory());
	}

	protected T create() throws PoolException, InstantiationException, IllegalAccessException {
		T t = poolableObject.make();
		return t;
	}

	/**
	 * Before init completes or after destroy, the object is not taken and false is returned.
	 */
	public boolean returnObj(T t) {
		if (!isActive())
			return false;

		return queueOffer(t);
	}

	/*
	 * return false in case object not accepted
	 */
	private boolean queueOffer(T t) {
		if (t == null)
			return false;
		// Passivation happens before the offer, so an object refused by its queue is already
		// passivated.
		poolableObject.passivate(t);
		Queue<T> queue = getNextReturnQueue();
		// we want synchronize on same queue only
		synchronized (queue) {
			if (queue.offer(t)) {
				// optimistic
				idles.incrementAndGet();
				return true;
			} else
				return false;
		}
	}

	protected T queuePoll() {
		return queuePoll(getNextPollQueue());
	}

	private T queuePoll(Queue<T> queue) {
		T t;

		synchronized (queue) {
			t = queue.poll();
			if (t != null)
				idles.decrementAndGet();
		}
		return t;
	}

	private Queue<T> getNextReturnQueue() {
		// getAndIncrement wraps to negative values after Integer.MAX_VALUE, and Java's % keeps the
		// dividend's sign. Math.abs brings, for example, -7 % 50 = -7 back to index 7.
		int index = Math.abs(returnQueueIdx.getAndIncrement() % maxQueues);
		return queueList.get(index);
	}

	public Queue<T> getNextPollQueue() {
		int index = Math.abs(pollQueueIdx.getAndIncrement() % maxQueues);
		return queueList.get(index);
	}

	protected boolean isActive() {
		return active.get();
	}

	protected void destroyObject(T t) {
		if (t == null)
			return;
		poolableObject.destroy(t);
	}

	@Override
	public int getIdles() {
		return idles.get();
	}

	@Override
	public void remove(int nbObjects) {
		for (int n = 0; n < nbObjects; n++) {
			T t = null;
			// Each pass polls one queue in rotation; a null from that queue ends the loop, even if
			// other queues still hold objects.
			synchronized (getObjectLock) {
				t = queuePoll();
			}

			if (t == null)
				break;

			destroyObject(t);
		}
	}

	@Override
	public int removeIdle() {
		if (!settings.removeIdle())
			return 0;

		int index = 0;
		int removed = 0;
		// For example, with 12 idles and maxIdle 8, at most 4 objects are removed. The loop also
		// rechecks idles, because concurrent gets can lower it.
		int maxIdleToRemoves = getIdles() - settings.maxIdle();
		while (maxIdleToRemoves > 0 && getIdles() > settings.maxIdle()) {
			T t = null;
			synchronized (getObjectLock) {
				int lastIndex = index;
				// Scans forward from index with wrap-around until a queue yields an object or the
				// scan returns to its start. index persists, so the next removal resumes where
				// this one stopped.
				do {
					t = queuePoll(queueList.get(index++));
					// roll over
					if (index >= maxQueues)
						index = 0;
				} while (t == null && lastIndex != index);
			}
			maxIdleToRemoves--;
			if (t == null)
				break;

			destroyObject(t);
			removed++;
		}

		return removed;
	}

	@Override
	public void clear() {
		queueList.forEach(q -> {
			// Polls without the per-queue locks and destroys each object; idles is then reset to 0
			// rather than decremented one by one.
			while (q.size() > 0) {
				T t = q.poll();
				destroyObject(t);
			}
		});
		// reset idles
		idles.set(0);
	}

	@Override
	public void destroy() {
		// Deactivating first makes returns that arrive during clearing fail instead of refilling
		// the queues.
		active.set(false);
		this.clear();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(this.getClass().getSimpleName());

		b.append(", idle: ").append(getIdles());
		b.append(", max: ").append(settings.max());

		return b.toString();
	}

	@Override
	public void validateIdles() {
	}
}
