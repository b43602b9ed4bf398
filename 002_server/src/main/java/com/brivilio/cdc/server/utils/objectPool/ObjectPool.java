/*
 * Contract for pools that lend objects, take them back and clear.
 */
package com.brivilio.cdc.server.utils.objectPool;

public interface ObjectPool<T>
{
	T getObj() throws PoolException, InstantiationException, IllegalAccessException;

	boolean returnObj(T t);

	void clear();

}
