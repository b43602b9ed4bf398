package com.brivilio.cdc.utils.objectPool;

import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.utils.objectPool.interfaces.ObjectPool;

/**
 *	generic factory for creating different object pools. should be used with any object you wish to pool (e.g. buffers)
 *
 */
public abstract class ObjectsPoolFactoryBase {

	/**
	 * create an unbounded pool that does not wait for idle objects.
	 * @param <T>
	 * @param poolMaxIdle
	 * @param clazz
	 * @return	a new unbounded pool.
	 */
	public static <T extends PoolObjectInterface<T>> ObjectPool<T> createUnboundedPool(int poolMaxIdle, Class<T> clazz) throws InstantiationException, IllegalAccessException{
		// A wait of 0 is passed through as the max wait for idle objects.
		return createUnboundedPool(poolMaxIdle, 0, clazz);
	}

	/**
	 * create an unbounded pool.
	 * @param <T>
	 * @param poolMaxIdle
	 * @param maxWaitTillIdelle - max time to wait for a new idle object.
	 * @param clazz
	 * @return	a new unbounded pool.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static <T extends PoolObjectInterface<T>> ObjectPool<T> createUnboundedPool(int poolMaxIdle, int maxWaitTillIdelle, Class<T> clazz) throws InstantiationException, IllegalAccessException{
		// Settings are built from the class template; objects are made through its no-arg
		// constructor.
		PoolSettings<T> poolSettings = createPool(clazz);
		// no max is set; the pool is marked as unbounded instead
		poolSettings.min(0).maxIdle(poolMaxIdle).maxWait(maxWaitTillIdelle).unboundPool(true);
		return poolSettings.getOrCreatePool();
	}
	/**
	 * create a bounded pool.
	 * @param <T>
	 * @param poolMaxSize
	 * @param poolMaxIdle
	 * @param maxWaitTillIdelle - max time to wait for a new idle object.
	 * @param clazz
	 * @return	a new bounded pool limited to poolMaxSize objects.
	 */
	public static <T extends PoolObjectInterface<T>> ObjectPool<T> createBoundedPool(int poolMaxSize, int poolMaxIdle, int maxWaitTillIdelle, Class<T> clazz) throws InstantiationException, IllegalAccessException{
		PoolSettings<T> poolSettings = createPool(clazz);
		// Unlike the unbounded variant, max caps the pool at poolMaxSize objects; unboundPool is
		// left at its default.
		poolSettings.min(0).max(poolMaxSize).maxIdle(poolMaxIdle).maxWait(maxWaitTillIdelle);
		return poolSettings.getOrCreatePool();
	}
	/**
	 * create a pool.
	 * @param <T>
	 * @param clazz				class template for making new objects for this pool
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static <T extends PoolObjectInterface<T>> PoolSettings<T> createPool(Class<T> clazz) throws InstantiationException, IllegalAccessException{
		// Each call makes new settings; whether getOrCreatePool reuses an existing pool depends on
		// PoolSettings.
		return new PoolSettings<T>(new PoolableObjectBaseImpl<T>(clazz));
	}
	
	/**
	 * Returns null instead of throwing when allocation fails, so callers must check for null; the
	 * failure is only logged at warn level.
	 */
	public <T extends PoolObjectInterface<T>> PoolObjectInterface<?> getObj(ObjectPool<T> pool) {
		try {
			PoolObjectInterface<?> obj = pool.getObj(); 			// will possibly inc ref' count by 1 (!)
			return obj;
		} catch (InstantiationException | IllegalAccessException | PoolException ex) {
			LogUtils.warn(ObjectsPoolFactoryBase.class, "fail to allocate object from: " + pool, ex);
		}		
		return null;
	}
}
