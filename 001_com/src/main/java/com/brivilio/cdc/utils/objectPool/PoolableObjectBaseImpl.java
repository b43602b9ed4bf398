package com.brivilio.cdc.utils.objectPool;

import com.brivilio.cdc.utils.objectPool.impl.AbstractPool;

import java.util.concurrent.atomic.AtomicInteger;

public class PoolableObjectBaseImpl<T extends PoolObjectInterface<T>> extends PoolableObjectBase<T> {
	private Class<T> clazz;
	public PoolableObjectBaseImpl(Class<T> clazz) {
		this.clazz = clazz;
	}
	/**
	 * create a new instance of the pooled class.
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	@Override
	public T make() throws InstantiationException, IllegalAccessException {
		// Needs an accessible no-arg constructor; failures surface as InstantiationException or
		// IllegalAccessException.
		return clazz.newInstance();
	}

	/**
	 *	return the object in an uninitiated state for future usage - erase all objects from this class.
	 */		
	@Override
	public void passivate(T obj) {
		// Cleaning on return means reused objects carry no state from their previous user.
		obj.clean();
	}

	/**
	 * clean the object before it is discarded.
	 */
	@Override
	public void destroy(T obj) {
		obj.clean();
	}

	@Override
	public void returnPrivateObjToPool(T obj) {
		obj.returnPrivateObjToPool();
	}
	/**
	 * The one-argument form does nothing; only the pool-aware overload attaches ownership.
	 */
	@Override
	public void activate(T t) throws PoolException {
	}

	@Override
	public void activate(T t, AbstractPool<T> pool) throws PoolException {
		// Binds the object to this pool so returnObjToPool sends it back here rather than
		// releasing only its nested objects.
		t.setPoolFactory(pool);						// when returning to the pool - insure it belongs to this pool...
		t.setReferenceCount(1);						// the pool returns active objects -> reference count starts at 1...
	}

	@Override
	public AtomicInteger getReferenceCount(T t) {
		return t.getReferenceCount();
	}

}
