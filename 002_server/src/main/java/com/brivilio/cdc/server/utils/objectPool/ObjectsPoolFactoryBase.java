/*
 * Static helpers wrap a class in a PoolableObjectBaseImpl, place it in a PoolSettings builder, set
 * the limits and let getOrCreatePool supply the pool. Both pool helpers request a minimum of zero
 * pre-created objects. The instance getObj borrows from a given pool and turns creation or pool
 * failures into a logged warning and a null result.
 */
package com.brivilio.cdc.server.utils.objectPool;

import com.brivilio.nms.infra.log.LogUtils;

/**
 * this abstract class offer methods to create pools or objects.
 *
 */
public abstract class ObjectsPoolFactoryBase
{

	public static <T extends PoolObjectInterface<T>> ObjectPool<T> createUnboundedPool(int poolMaxIdle, Class<T> clazz) throws InstantiationException, IllegalAccessException
	{
		// Delegates with a maxWait of 0.
		return createUnboundedPool(poolMaxIdle, 0, clazz);
	}

	public static <T extends PoolObjectInterface<T>> ObjectPool<T> createUnboundedPool(int poolMaxIdle, int maxWait, Class<T> clazz) throws InstantiationException, IllegalAccessException
	{
		PoolSettings<T> poolSettings = createPool(clazz);
		poolSettings.
		        min(0).
		        maxIdle(poolMaxIdle).
		        maxWait(maxWait).unboundPool(true);

		// Only this helper sets unboundPool(true); createBoundedPool sets max instead.
		return poolSettings.getOrCreatePool();
	}

	public static <T extends PoolObjectInterface<T>> ObjectPool<T> createBoundedPool(int poolMaxSize, int poolMaxIdle, int maxWait, Class<T> clazz) throws InstantiationException, IllegalAccessException
	{
		PoolSettings<T> poolSettings = createPool(clazz);
		poolSettings.
		        min(0).
		        max(poolMaxSize).
		        maxIdle(poolMaxIdle).
		        maxWait(maxWait);

		return poolSettings.getOrCreatePool();
	}

	public static <T extends PoolObjectInterface<T>> PoolSettings<T> createPool(Class<T> clazz) throws InstantiationException, IllegalAccessException
	{
		return new PoolSettings<>(new PoolableObjectBaseImpl<>(clazz));
	}

	/**
	 * get instance of object from the pool
	 * @param obj pool for allocation
	 */
	public <T extends PoolObjectInterface<T>> PoolObjectInterface<?> getObj(ObjectPool<T> obj)
	{
		PoolObjectInterface<?> poolObj = null;
		try
		{
			poolObj = obj.getObj();
		}
		catch(InstantiationException | IllegalAccessException | PoolException ex)
		{
			LogUtils.warn(ObjectsPoolFactoryBase.class, "fail to allocate object from: " + obj, ex);
		}

		// Null means the borrow failed or the pool itself returned null, so callers must check it.
		return poolObj;
	}
}
