package com.brivilio.cdc.server.ne.interfaces;

import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;

/**
 * Callback for commands that fail. Implementations receive the command itself, a status code and a
 * text reason.
 */
public interface NeManagerNotification
{
    /**
     * Called when a command fails.
     * 
     * @param neCommandBase the command that failed.
     * @param status The status error code.
     * @param statusReason A String describing the failure.
     */
    void commandFailureNotification(NeCommand<?> neCommandBase, DSCStatus status, String statusReason);
}
