/*
 * Abstract poolable message sent to a network element. Subclasses define how large it is and how
 * it is written to and read from a stream for a given data-source version. The base keeps the
 * numeric message type and a resend flag. clean() re-enables resending when a pooled instance is
 * reused, but commandType keeps whatever the constructor or setCommandType last set.
 */
package com.brivilio.cdc.server.ne.objects.transport;

import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;
import com.brivilio.cdc.utils.objectPool.PoolObjectInterface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class NeCommand<T> extends PoolObjectInterface<T> {
	/**
	 * {@link DataSourceMessageType}.
	 */
    private int commandType;
    /**
     * true if this command might be sent again if necessary.
     */
    private boolean resendAllowed = true;

    public NeCommand(int commandType) {
    	this.commandType = commandType;
    }

    /**
     * provisionErrorEvent is accepted but not used.
     */
    public NeCommand(int commandType,
    		         int provisionErrorEvent) {
    	this.commandType = commandType;
    }
    
    public int getCommandType() {
        return commandType;
    }

    protected void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public void setResendAllowed(boolean resendAllowed) {
        this.resendAllowed = resendAllowed;
    }

    /**
     * true if this command might be sent again if necessary.
     */
    public boolean isResendAllowed() {
        return resendAllowed;
    }

    /**
     * Subclass reports the encoded size for the peer's data-source version; it may throw.
     */
    public abstract int size(int dsVersion) throws Exception;

    public abstract void writeToStream(DataOutputStream out,
    		                           int dsVersion,
    		                           int deviceIp) throws IOException;

    public abstract void readFromStream(DataInputStream in,
    		                            int dsVersion) throws IOException;

    /**
     * Default says every command is sent; subclasses may return false to skip a command for a
     * given version or deviceIp.
     */
    public boolean isCommandNeedToBeSend(int dsVersion, int deviceIp) {
        return true;
    }

    /**
     * Prints the raw type number, while toDebugString resolves it to a name through
     * DataSourceMessageType.
     */
    public String toString() {
        return new StringBuilder().
            append("<commandType: ").append(commandType).
            append(">").toString();
    }

    public String toDebugString() {
        return new StringBuilder().
            append("<commandType: ").append(DataSourceMessageType.toString(commandType)).
            append(">").toString();
    }

	@Override
	public void clean() {
		// Only the resend flag is restored here; commandType is left unchanged.
		resendAllowed = true;
	}
}
