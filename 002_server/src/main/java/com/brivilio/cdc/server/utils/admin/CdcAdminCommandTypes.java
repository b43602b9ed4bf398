/*
 * Admin command kinds, each carrying a fixed integer code returned by toInt.
 */
package com.brivilio.cdc.server.utils.admin;

public enum CdcAdminCommandTypes {
	NONE(0), LIST_DB_COMMAND(2), NE_ADMIN_COMMAND(3);

	private final int value;

	private CdcAdminCommandTypes(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}
}
