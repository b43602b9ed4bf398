/*
 * Pool management operations on idle objects; AbstractPool implements them.
 */
package com.brivilio.cdc.utils.objectPool.impl;

public interface Controlable {
	public int getIdles();

	public void remove(int nbObjects);

	public int removeIdle();

	void clear();

	void destroy();

	void validateIdles();
}
