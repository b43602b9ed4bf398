package com.brivilio.cdc.utils.objectPool;

import com.brivilio.cdc.utils.objectPool.interfaces.PoolableObject;

/**
 *	default poolable object that treats every object as valid.
 * @param <T>
 */
public abstract class PoolableObjectBase<T>  implements PoolableObject<T>{
	@Override
	public boolean validate(T t) {
		// Every object passes validation, so nothing is dropped on this check.
		return true;
	}

}
