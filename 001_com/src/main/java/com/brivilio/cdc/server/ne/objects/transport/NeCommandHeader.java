/*
 * Holds the fixed header that comes before a network message: command type, source IP, message id,
 * payload length and sync state, each written as a 4-byte int. writeToStream and readFromStream
 * use the same field order. The type is also copied into the parent command, so getCommandType and
 * getCommandHeaderType agree after construction or parsing. Instances are pooled, so clean resets
 * every field declared here to its default before reuse.
 */
package com.brivilio.cdc.server.ne.objects.transport;

import com.brivilio.cdc.server.ne.enums.SyncState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//Command header of a network message
public class NeCommandHeader<T> extends NeCommand<T> {


    /**
     * Five ints of four bytes each, so this must change together with the field order in
     * writeToStream and readFromStream.
     */
    public static final int MESSAGE_HEADER_SIZE = 20;

    private int commandHeaderType = 0;
    private int messageId = 0;
    private int srcIp = 0;
    private SyncState syncState = SyncState.SYNC_START;
    /**
     * The raw sync number as read from the wire, kept even when it cannot be converted to a
     * SyncState.
     */
    private int state = 0;
    private int payloadLen = 0;
    private int fupState = 0;

    //Constructors
    public NeCommandHeader() {
        super(0);
    }
    public NeCommandHeader(int commandType, int srcIp, int messageId, int payloadLen) {
        super(commandType);
        // Goes through setCommandHeaderType so the parent's command type and this copy are both
        // set.
        setCommandHeaderType(commandType);
        this.srcIp = srcIp;
        this.messageId = messageId;
        this.payloadLen = payloadLen;
    }

    public void setPayloadLen(int payloadLen) {
        this.payloadLen = payloadLen;
    }

    //Return proto header command size as binary
    @Override
    public int size(int dsVersion) {
        // Fixed whatever dsVersion or payloadLen is, and it does not include the payload.
        return MESSAGE_HEADER_SIZE;
    }

    //Write proto header as build for network message.
    @Override
    public void writeToStream(DataOutputStream dataOutputStream, int dsVersion, int deviceIP) throws IOException {
        //out to outputStream
        dataOutputStream.writeInt(commandHeaderType);
        dataOutputStream.writeInt(srcIp);
        dataOutputStream.writeInt(messageId);
        dataOutputStream.writeInt(payloadLen);
        // Writes the enum's value, not the raw state field, so a header whose state could not be
        // converted when parsed goes out as SYNC_START.
        dataOutputStream.writeInt(syncState.toInt());
    }
    //Parse proto header from network message.
    @Override
    public void readFromStream(DataInputStream dataInputStream, int dsVersion) throws IOException {
        //In from dataInput
        setCommandHeaderType(dataInputStream.readInt());
        this.srcIp = dataInputStream.readInt();
        this.messageId = dataInputStream.readInt();
        this.payloadLen = dataInputStream.readInt();
        this.state  = dataInputStream.readInt();
        // If SyncState.convert throws ArrayIndexOutOfBoundsException for the number, the header
        // falls back to SYNC_START, while getState still returns the raw number.
        try{
            syncState = SyncState.convert(state);
        }catch (ArrayIndexOutOfBoundsException ex){
            syncState = SyncState.SYNC_START;
        }
    }

    /**
     * Keeps NeCommand's commandType and this class's copy in step whenever the header type is set
     * here.
     */
    private void setCommandHeaderType(int commandHeaderType) {
        super.setCommandType(commandHeaderType);
        this.commandHeaderType = commandHeaderType;
    }

    public int getCommandHeaderType() {
        return commandHeaderType;
    }

    public int getSrcIp() {
        return srcIp;
    }

    public int getMessageId() {
        return messageId;
    }

    public SyncState getSyncState() {
        return syncState;
    }
    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public int getFupState() {
        return fupState;
    }

    public int getState() {
        return this.state;
    }

    public int getPayloadLen() {
        return payloadLen;
    }

    @Override
    public String toString() {
        // For messageId 255 this appends <messageId:255(ff)>.
        return super.toString() + "<messageId:" + this.messageId + "(" + Integer.toHexString(messageId) + ")>";
    }

    //Print debug data as strings
    @Override
    public String toDebugString(){
        return super.toDebugString() +
                "<messageId:"+this.messageId+"("+Integer.toHexString(messageId)+")>"+
                "<len: " + payloadLen + ">"+
                "<state: "+this.state+"("+this.syncState+")>";
    }


   @Override
   public void clean(){
        // Lets NeCommand reset resendAllowed to true before this header's own fields are cleared.
        super.clean();
        commandHeaderType = 0;
        messageId = 0;
        srcIp = 0;
        syncState = SyncState.SYNC_START;
        state = 0;
        payloadLen = 0;
        fupState = 0;
    }

    @Override
    public void returnPrivateObjToPool() {
        //NOT use commands private
    }
    @Override
    public void setPrivatesReferenceCount(int countToUseOfObject) {
        //NOT use commands private
    }
}
