/*
 * Command handler callback; unregister matches getOwner by identity.
 */
package com.brivilio.cdc.server.utils.admin;

public interface CommandExecutor {
	public void execute(CdcAdminCommand cdcAdminCommand);
	public Object getOwner();
}
