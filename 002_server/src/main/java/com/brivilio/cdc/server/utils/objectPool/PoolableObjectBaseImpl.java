/*
 * Lifecycle handler for PoolObjectInterface subclasses: makes instances reflectively from the
 * given class, cleans them on passivate and destroy, and on activate with a pool links the object
 * to that pool with a reference count of one.
 */
package com.brivilio.cdc.server.utils.objectPool;

import com.brivilio.cdc.server.utils.objectPool.impl.AbstractPool;

import java.util.concurrent.atomic.AtomicInteger;

public class PoolableObjectBaseImpl<T extends PoolObjectInterface<T>> extends PoolableObjectBase<T>
{
	private Class<T> clazz;

	public PoolableObjectBaseImpl(Class<T> clazz)
	{
		this.clazz = clazz;
	}

	@Override
	public T make() throws InstantiationException, IllegalAccessException
	{
		// Needs an accessible no-argument constructor; reflection failures propagate to the pool's
		// getObj.
		return clazz.newInstance();
	}

	@Override
	public void passivate(T t)
	{
            t.clean();
	}

	@Override
	public void destroy(T t)
	{
            t.clean();
	}

	@Override
	public void returnPrivateObjToPool(T t)
	{
		t.returnPrivateObjToPool();
	}

	@Override
	public void activate(T t) throws PoolException
	{

	}

	@Override
	public void activate(T t, AbstractPool<T> pool) throws PoolException
	{
		t.setPoolFactory(pool);
		t.setReferenceCount(1);
	}

	@Override
	public AtomicInteger getReferenceCount(T t)
	{
		return t.getReferenceCount();
	}
}
