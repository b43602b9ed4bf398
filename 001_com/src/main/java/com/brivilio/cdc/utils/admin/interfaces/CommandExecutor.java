/*
 * Contract for handlers that run a CdcAdminCommand and report the object they belong to.
 */
package com.brivilio.cdc.utils.admin.interfaces;

import com.brivilio.cdc.utils.admin.CdcAdminCommand;

public interface CommandExecutor {
	void execute(CdcAdminCommand command);
	Object getOwner();
}
