/*
 * Builds, serialises and parses the fixed four-byte negotiation request sent with message type
 * DSC_M_FUP_NEGOTIATION_REQ. The two-argument constructor fills the fields for sending, and
 * writeToStream emits them. The ByteBuffer and DataInputStream readers fill the same two fields
 * from received bytes. The writer and both readers share one layout: server type, two zero padding
 * bytes, then the negotiation version.
 */
package com.brivilio.cdc.server.ne.objects.messages.neNegotiation;

import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNegotiationRequestCommand extends NeCommand<NeNegotiationRequestCommand> {
    /**
     * Value meant for the negotiation version field; the class does not apply it itself, so
     * callers pass it to the constructor.
     */
    public static final byte FUP_NEGOTIATION_REQ_VERSION_1 = (byte) 1;

    private static final int MESSAGE_SIZE = 4; // [type 1 + pad 1+ pad 1+ version 1]
    public static final int  SERVER_TYPE_SMP = 0;
    public static final byte SERVER_TYPE_CDC = 1;

    /**
     * The server type as referred in CDSMP as follows
     * # Server type
     * #define SERVER_SMP 0
     * #define SERVER_CDC 1
     */
    private byte serverType;

    /**
     * Negotiation version field.
     */
    private byte negotiationVersion;

    /**
     * Create NeNegotiationRequestCommand
     */
    public NeNegotiationRequestCommand() {
        super(DataSourceMessageType.DSC_M_FUP_NEGOTIATION_REQ);
    }

    /**
     * Create NeNegotiationRequestCommand
     * @param serverType ignored, the server type is always set to CDC
     * @param negotiationVersion negotiation version field
     */
    public NeNegotiationRequestCommand( byte serverType, byte negotiationVersion) {
        super(DataSourceMessageType.DSC_M_FUP_NEGOTIATION_REQ);
        this.negotiationVersion = negotiationVersion;
        this.serverType = SERVER_TYPE_CDC;
    }

    @Override
    public void clean() {
        super.clean();
    }

    /**
     * No pooled objects are held privately, so there is nothing to return to a pool or
     * reference-count here or in setPrivatesReferenceCount.
     */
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
        // The three writes give 1 + 2 + 1 = 4 bytes, matching size(); for example server type 1
        // and version 1 go out as the bytes 01 00 00 01.
        stream.writeByte(serverType);
        stream.writeShort(0); // padding short
        stream.writeByte(negotiationVersion);
    }

    public void readFromStream(ByteBuffer stream, int dsVersion) throws IOException {
        this.serverType = stream.get();
        // The padding short is read and discarded so the position moves on to the version byte.
        stream.getShort();
        this.negotiationVersion = stream.get();
    }

    @Override
    public void readFromStream(DataInputStream stream, int dsVersion) throws IOException {
        this.serverType = stream.readByte();
        stream.readShort();
        this.negotiationVersion = stream.readByte();
    }

    public byte getNegotiationVersion() {
        return negotiationVersion;
    }

    public byte getServerType() {
        return serverType;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Appends both fields after the inherited text so a logged request shows the server type
        // and version it carries.
        stringBuilder.append(super.toString()).append("<serverType: ").append(serverType).append(">").append("<negotiationVersion: ").append(negotiationVersion).append(">");
        return stringBuilder.toString();
    }

    @Override
    public String toDebugString() {
        return toString();
    }
}
