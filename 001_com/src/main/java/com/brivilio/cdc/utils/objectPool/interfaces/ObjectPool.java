/*
 * Contract for a pool of T objects: getObj lends one, returnObj takes one back and reports the
 * outcome, and clear empties the pool.
 */
package com.brivilio.cdc.utils.objectPool.interfaces;

import com.brivilio.cdc.utils.objectPool.PoolException;

public interface ObjectPool<T> {

	 T getObj() throws PoolException, InstantiationException, IllegalAccessException;

	 boolean returnObj(T object);

	 void clear();

}
