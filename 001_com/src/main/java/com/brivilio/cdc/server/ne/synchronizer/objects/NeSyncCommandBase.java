/*
 * Abstract base for synchronization commands: it extends NeCommand and keeps the synchronizer that
 * issued the command and a one-byte process id. Resend is switched off in the constructor and
 * switched off again after super.clean, so a cleaned command stays non-resendable.
 */
package com.brivilio.cdc.server.ne.synchronizer.objects;

import com.brivilio.cdc.server.ne.interfaces.INeSynchronizerBase;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;

public abstract class NeSyncCommandBase extends NeCommand<NeSyncCommandBase> {
	
	private INeSynchronizerBase commandSource = null;
	private byte				syncProcessId = 0;
	
	public NeSyncCommandBase(int commandType, INeSynchronizerBase commandSource, byte syncProcessId) {
		super(commandType);
		this.commandSource = commandSource;
		this.syncProcessId = syncProcessId;
		setResendAllowed(false);
	}

	@Override
	public void clean() { 
		super.clean();
		setResendAllowed(false);
	}

	public INeSynchronizerBase getCommandSource() {
		return commandSource;
	}

	public byte getSyncProcessId() {
		return syncProcessId;
	}

	public void setSyncProcessId(byte syncProcessId) {
		this.syncProcessId = syncProcessId;
	}

	@Override
	public String toString() {
		// Masking with 0xFF prints the byte as unsigned, so a stored -1 shows as 255;
		// toDebugString does the same.
		return super.toString() + "<pid:" + (syncProcessId & 0xFF) + ">";
	}

	@Override
	public String toDebugString() {
		return super.toDebugString() + "<pid:" + (syncProcessId & 0xFF) + ">";
	}

}
