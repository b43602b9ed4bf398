/*
 * Per-object callbacks for pooled T values: make creates one, validate checks it, activate and
 * passivate bracket its use, destroy disposes of it, and getReferenceCount exposes a counter kept
 * per object.
 */
package com.brivilio.cdc.utils.objectPool.interfaces;

import com.brivilio.cdc.utils.objectPool.PoolException;
import com.brivilio.cdc.utils.objectPool.impl.AbstractPool;

import java.util.concurrent.atomic.AtomicInteger;

public interface PoolableObject<T> {

	T make() throws PoolException, InstantiationException, IllegalAccessException;

	boolean validate(T object);

	void destroy(T object);

    void activate(T object) throws PoolException;

    void activate(T object, AbstractPool<T> pool) throws PoolException;

    void passivate(T object);

	AtomicInteger getReferenceCount(T object);

	void returnPrivateObjToPool(T object);

}
