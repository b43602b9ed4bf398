/*
 * Keep-alive command with no payload: size is zero and both stream methods do nothing, so only the
 * message type passed to the constructor identifies it; it has no private pooled objects to
 * release or count.
 */
package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**<b><code>NePingCommand</code></b> implements an empty keep-alive message that is never resent
 *
 */
public class NePingCommand extends NeCommand<NePingCommand> {

    public NePingCommand() {
        super(DataSourceMessageType.DSC_M_KEEPALIVE);
        // Calling clean here, and not only on reuse, marks a fresh ping as not resendable from the
        // start.
        clean();
    }

    @Override
    public void clean() {
        super.clean();
        setResendAllowed(false);
    }

    @Override
    public void returnPrivateObjToPool() { }

    @Override
    public void setPrivatesReferenceCount(int newValue) { }

    @Override
    public int size(int version) {
        return 0;
    }

    @Override
    public void writeToStream(DataOutputStream data, int dataSourceVersion, int destinationIP) throws IOException {
    }

    @Override
    public void readFromStream(DataInputStream is, int dataSourceVersion) throws IOException {
    }
}
