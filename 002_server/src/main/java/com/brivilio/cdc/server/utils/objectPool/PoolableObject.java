/*
 * Lifecycle callbacks a pool runs on its objects: make new ones, clean them on return or
 * destruction, activate them on checkout, and reach each object's reference count.
 */
package com.brivilio.cdc.server.utils.objectPool;

import com.brivilio.cdc.server.utils.objectPool.impl.AbstractPool;

import java.util.concurrent.atomic.AtomicInteger;

public interface PoolableObject<T>
{
	T make() throws PoolException, InstantiationException, IllegalAccessException;

	boolean validate(T t);

	void destroy(T t);

	void passivate(T t);

	void activate(T t) throws PoolException;

	void activate(T t, AbstractPool<T> pool) throws PoolException;

	AtomicInteger getReferenceCount(T t);

	void returnPrivateObjToPool(T t);
}
