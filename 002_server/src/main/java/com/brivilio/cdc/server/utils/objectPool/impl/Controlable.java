package com.brivilio.cdc.server.utils.objectPool.impl;

public interface Controlable
{
	// number of idle objects inside queue.
	int getIdles();

	void remove(int nbObjects);

	/**
	 * Trims idle objects down to maxIdle and returns how many were destroyed.
	 */
	int removeIdle();

	void clear();

	void destroy();

	void validateIdles();
}
