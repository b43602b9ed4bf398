/*
 * Base lifecycle handler whose validate accepts every object by returning true.
 */
package com.brivilio.cdc.server.utils.objectPool;

public abstract class PoolableObjectBase<T> implements PoolableObject<T>
{
	@Override
    public boolean validate(T t)
    {
        return true;
    }
}
