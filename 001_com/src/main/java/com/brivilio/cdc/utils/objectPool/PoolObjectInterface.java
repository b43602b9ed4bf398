package com.brivilio.cdc.utils.objectPool;

import com.brivilio.cdc.utils.objectPool.interfaces.ObjectPool;

import java.util.concurrent.atomic.AtomicInteger;

/**
 *	This class will usually contain a state machine (enum) which is less than or equals to reference count * states of object.
 *
 *	Remember to reset any private pool objects if these object are participating in a pool.
 */
public abstract class PoolObjectInterface<T>{
	/**
	 * Set by the pool on activation; null means the object was built outside a pool.
	 */
	private ObjectPool<T> poolFactory;									// owning pool. if not null - will use the pool to return to it...
	/**
	 * Starts at 0 for objects made outside a pool; the pool sets it to 1 when handing an object
	 * out.
	 */
	private AtomicInteger referenceCount = new AtomicInteger();

	/**
	 * set all fields to clean state (nulls will have to allocate new objects prior to getter...)
	 */
	public abstract void clean();

	/**
	 * return to owner (pool/non pool) - not private objects in this object...
	 * Must be thread safe.
	 */
	public void returnObjToPool() {
		// Pooled objects go back whole; non-pooled ones only release their nested objects.
		if (poolFactory != null) {
			// Unchecked cast: T must be the subclass itself, as in T extends
			// PoolObjectInterface<T>.
			poolFactory.returnObj((T)this);
		} else {
			returnPrivateObjToPool();
		}
	}
	/**
	 * return private objects to pool (e.g nested objects) - used mainly by objects constructed outside the pool factory...
	 */
	public abstract void returnPrivateObjToPool();
	/**
	 * 
	 * @param poolFactory
	 */
	public void setPoolFactory(ObjectPool<T> poolFactory) {
		this.poolFactory = poolFactory;
	}
	
	/**
	 * 
	 * @return	my own pool factory (or null)
	 */
	public ObjectPool<T> getPoolFactory() {
		return poolFactory;
	}

	/**
	 *	should Never be null
	 * @return
	 */
	public AtomicInteger getReferenceCount() {
		return referenceCount;
	}
	/**
	 * 
	 * @param count
	 */
	public final void setReferenceCount(int count) {
		// Sets the count on this object first, then passes the same count to nested objects so
		// both stay equal.
		referenceCount.set(count);
		setPrivatesReferenceCount(count);
	}
	/**
	 * all private object should annotated so they are added to reference count of this object...
	 *
	 * @param count
	 */
	public abstract void setPrivatesReferenceCount(int count);
}
