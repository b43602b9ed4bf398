package com.brivilio.cdc.server.ne.interfaces;

import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;

/**
 * NeManagerNotification interface is used by Managers to notify Session
 * on Commands execution failures on Provision Channels
 * 
 */
public interface NeManagerNotification {

	/**
	 * Argument carries extra detail for the failure, alongside its status.
	 */
	void commandFailureNotification(NeCommand neCommand, DSCStatus status,
			String argument);
}
