/*
 * Holds one shared, eagerly created instance that stores whichever CommonDataAccess implementation
 * was registered last, so other code can reach it without being handed it directly.
 */
package com.brivilio.cdc.server.data;

import com.brivilio.cdc.server.data.interfaces.CommonDataAccess;

public class ManagerDataAccessAdapter {
	private static ManagerDataAccessAdapter _instance = new ManagerDataAccessAdapter();
	
	public static ManagerDataAccessAdapter instance() {
		return _instance;
	}
	
	CommonDataAccess commonDataAccess;
	public void registerCommonDataAccess(CommonDataAccess commonDataAccess) {
		this.commonDataAccess = commonDataAccess;
	}
	
	/**
	 * Returns null until registerCommonDataAccess has been called.
	 */
	public CommonDataAccess getCommonDataAccess() {
		return  commonDataAccess;
	}
}
