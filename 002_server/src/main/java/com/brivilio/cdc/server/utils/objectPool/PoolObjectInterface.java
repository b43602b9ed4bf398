/*
 * Base class for pooled objects, holding the pool an object came from and an atomic reference
 * count. A pool's activate step can link the object and set the count; returnObjToPool then hands
 * the object back to that pool, or to the subclass's own return path when no pool is linked.
 */
package com.brivilio.cdc.server.utils.objectPool;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class PoolObjectInterface<T>
{
	private ObjectPool<T> poolFactory;
	private AtomicInteger referenceCount = new AtomicInteger();

	public abstract void clean();

	public void returnObjToPool()
	{
		if(poolFactory != null) {
			poolFactory.returnObj((T)this);
		} else {
			returnPrivateObjToPool();
		}
	}

	public abstract void returnPrivateObjToPool();

	public void setPoolFactory(ObjectPool<T> poolFactory)
	{
		this.poolFactory = poolFactory;
	}

	public ObjectPool<T> getPoolFactory()
	{
		return poolFactory;
	}

	public AtomicInteger getReferenceCount()
	{
		return referenceCount;
	}

	/**
	 * Final so the shared count and the subclass's own copies are set together.
	 */
	public final void setReferenceCount(int referenceCount)
	{
		this.referenceCount.set(referenceCount);
		setPrivatesReferenceCount(referenceCount);
	}

	public abstract void setPrivatesReferenceCount(int referenceCount);
}
