/*
 * Admin command kinds, each with a fixed int code from toInt that differs from ordinal:
 * LIST_DB_COMMAND has ordinal 1 but code 2.
 */
package com.brivilio.cdc.utils.admin.enums;

public enum CdcAdminCommandTypes {
	NONE(0),
	LIST_DB_COMMAND(2),
	NE_ADMIN_COMMAND(3);
	
	
    private final int value;

    private CdcAdminCommandTypes(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
