/*
 * Process-wide holder for one CommonDataAccess implementation, created when the class loads;
 * getCommonDataAccess returns null until registerCommonDataAccess is called.
 */
package com.brivilio.cdc.server.data;

import com.brivilio.cdc.server.data.objects.CommonDataAccess;

public class ManagerDataAccessAdapter {

    private static ManagerDataAccessAdapter _instance = new ManagerDataAccessAdapter();
    CommonDataAccess commonDataAccess;

    public static ManagerDataAccessAdapter instance() {
        return _instance;
    }

    /**
     * A later registration replaces the earlier one.
     */
    public void registerCommonDataAccess(CommonDataAccess commonDataAccess) {
        this.commonDataAccess = commonDataAccess;
    }

    public CommonDataAccess getCommonDataAccess() {
        return commonDataAccess;
    }
}
