package com.brivilio.cdc.utils.objectPool;

/**
 * Failure to make, activate or hand out a pooled object.
 */
public class PoolException extends Exception {

	/**
	 * A checked exception, so every caller of the pool must handle or declare it.
	 */
	private static final long serialVersionUID = 1L;
}
