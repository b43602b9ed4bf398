package com.brivilio.cdc.server.ne.objects.messages.neNegotiation;

import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNegotiationResolutionCommand extends NeCommand<NeNegotiationResolutionCommand> {

    private static final int MESSAGE_SIZE = 4;

    /**
     * FUP version declared in the resolution message.
     */
    private byte declaredFUPversion;

    /**
     * Create NeNegotiationResolutionCommand
     */
    public NeNegotiationResolutionCommand() {
        super(DataSourceMessageType.DSC_M_FUP_NEGOTIATION_RES);
    }

    /**
     * Create NeNegotiationResolutionCommand
     * @param declaredFUPversion the declared FUP version
     */
    public NeNegotiationResolutionCommand( byte declaredFUPversion) {
        super(DataSourceMessageType.DSC_M_FUP_NEGOTIATION_RES);
        this.declaredFUPversion = declaredFUPversion;
    }

    @Override
    public void clean() {
        super.clean();
    }

    @Override
    public void returnPrivateObjToPool() {

    }

    @Override
    public void setPrivatesReferenceCount(int refCount) {

    }

    @Override
    public int size(int dsVersion) {
        return MESSAGE_SIZE;  // 4 bytes length
    }

    @Override
    public void writeToStream(DataOutputStream stream, int dsVersion, int deviceIP) throws IOException {
        // Layout is 2-byte pad, sync flag byte, then declared FUP version, totalling MESSAGE_SIZE
        // of 4; the readers follow the same order.
        stream.writeShort(0); // padding short
        // The sync flag is always sent as 0 and skipped on read, so this message never carries a
        // sync request.
        stream.writeByte(0); // sync flag is not set in this message
        stream.writeByte(declaredFUPversion);
    }

    public void readFromStream(ByteBuffer stream, int dsVersion) throws IOException {

        stream.getShort(); //pad
        // The byte must still be consumed, otherwise the version would be read from the wrong
        // offset.
        stream.get(); //sync req byte  - should be ignored here
        this.declaredFUPversion = stream.get();
    }

    @Override
    public void readFromStream(DataInputStream stream, int dsVersion) throws IOException {

        stream.readShort(); //pad
        stream.readByte(); //sync req byte  - should be ignored here
        this.declaredFUPversion = stream.readByte();
    }

    public byte getDeclaredFUPversion() {
        return declaredFUPversion;
    }
}
