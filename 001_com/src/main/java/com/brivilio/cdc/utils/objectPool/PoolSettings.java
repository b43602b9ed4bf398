package com.brivilio.cdc.utils.objectPool;

import com.brivilio.cdc.utils.objectPool.impl.AbstractPool;
import com.brivilio.cdc.utils.objectPool.impl.BlockingQueueObjectPool;
import com.brivilio.cdc.utils.objectPool.impl.UnBoundedBlockingQueueObjectPool;
import com.brivilio.cdc.utils.objectPool.interfaces.PoolableObject;

/**
 * Fluent settings of one pool. getOrCreatePool builds the pool on its first call (unbounded or
 * bounded, as unboundPool says) and returns the same pool afterwards.
 */
public class PoolSettings<T> {
	private final PoolableObject<T> poolableObject;
	/**
	 * min, maxIdle and maxWait default to 0; unboundPool defaults to false, so the pool is
	 * bounded.
	 */
	private int min;
	/**
	 * No limit unless max is called.
	 */
	private int max = Integer.MAX_VALUE;
	private int maxIdle;
	private int maxWait;
	private boolean unboundPool;
	/**
	 * No method here changes this, so removeIdle() always reports true.
	 */
	private boolean removeIdle = true;
	private AbstractPool<T> pool;

	public PoolSettings(PoolableObject<T> poolableObject) {
		this.poolableObject = poolableObject;
	}

	public PoolSettings<T> min(int min) {
		this.min = min;
		return this;
	}

	public PoolSettings<T> max(int max) {
		this.max = max;
		return this;
	}

	public PoolSettings<T> maxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
		return this;
	}

	/**
	 * @param maxWait seconds to wait for an idle object in a bounded pool.
	 */
	public PoolSettings<T> maxWait(int maxWait) {
		this.maxWait = maxWait;
		return this;
	}

	public PoolSettings<T> unboundPool(boolean unboundPool) {
		this.unboundPool = unboundPool;
		return this;
	}

	public int min() {
		return min;
	}

	public int max() {
		return max;
	}

	public int maxIdle() {
		return maxIdle;
	}

	public int maxWait() {
		return maxWait;
	}

	public boolean removeIdle() {
		return removeIdle;
	}

	/**
	 * Synchronized so that concurrent first calls build only one pool. Settings changed after the
	 * first call never rebuild it.
	 */
	public synchronized AbstractPool<T> getOrCreatePool() throws InstantiationException, IllegalAccessException {
		if (pool == null) {
			pool = unboundPool ? new UnBoundedBlockingQueueObjectPool<T>(poolableObject, this) {}
					: new BlockingQueueObjectPool<T>(poolableObject, this) {};
		}
		return pool;
	}
}
