/*
 * Callbacks a synchronizer receives for one sync command: after it is sent, when an
 * acknowledgement arrives with its status, and when it fails.
 */
package com.brivilio.cdc.server.ne.interfaces;

import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncCommandBase;

public interface INeSynchronizerBase {

	void handleFailureNotification(NeSyncCommandBase neSyncCommand);

	public void handleSyncAckReply(NeSyncCommandBase neSyncCommand,
								   DSCStatus dscStatus);

	void handleAfterSyncCommandSent(NeSyncCommandBase neSyncCommand);
}
