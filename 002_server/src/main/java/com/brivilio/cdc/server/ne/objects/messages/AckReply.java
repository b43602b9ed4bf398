/*
 * Acknowledgement record holding the acknowledged message type, source IP, message id, length and
 * a status code, encoded as five big-endian ints. readFromStream first resets every field with
 * clear and then fills them through readAck; if the read fails, it marks the status as a timeout,
 * logs and rethrows. writeToStream emits the same five ints in the same order, and size returns
 * their 20-byte total. Status is kept as a raw int and turned into a DSCStatus on each getStatus
 * call. compState is carried only through constructors and accessors and never reaches the stream.
 */
package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class AckReply extends NeCommand<AckReply> {

    /**
     * Runtime class cached once for log calls.
     */
    private Class<? extends AckReply> thisClass = getClass();
    private static final int MESSAGE_HEADER_SIZE = 20;
    /**
     * Type of the acknowledged message; the no-argument constructor leaves it at zero while the
     * command type is set.
     */
    int commandAckType;
    int srcIp;
    int messageId;
    int length;
    /**
     * Stays at failure until a successful read or a setter replaces it.
     */
    int status = DSCStatus.DSC_FAILURE.toInt();
    int compState;

    public AckReply() {
        super(18);
    }

    public AckReply(int masterMessageType) {
        super(masterMessageType);
        this.commandAckType = masterMessageType;
    }

    public AckReply(int masterMessageType, int srcIp, int seqId, int length, DSCStatus status) {
        super(masterMessageType);
        this.commandAckType = masterMessageType;
        this.srcIp = srcIp;
        this.messageId = seqId;
        this.length = length;
        this.status = status.toInt();
    }

    public AckReply(int masterMessageType, int srcIp, int seqId, int length, DSCStatus status, int compState) {
        super(masterMessageType);
        this.commandAckType = masterMessageType;
        this.srcIp = srcIp;
        this.messageId = seqId;
        this.length = length;
        this.status = status.toInt();
        this.compState = compState;
    }

    /**
     * A null source yields the same command type as the no-argument constructor and leaves every
     * field at its default.
     */
    public AckReply(AckReply ackReply) {
        super(ackReply != null ? ackReply.getCommandType() : 18);

        if (ackReply == null) {
            return;
        }

        this.commandAckType = ackReply.getCommandAckType();
        this.srcIp = ackReply.getSrcIp();
        this.messageId = ackReply.getMessageId();
        this.length = ackReply.getLength();
        // Status is copied by way of getStatus, so it passes through DSCStatus.convert.
        this.status = ackReply.getStatus().toInt();
        this.compState = ackReply.getCompState();
    }

    @Override
    public void readFromStream(DataInputStream dataIputStream, int dataSourceVersion) throws IOException {

        if (dataIputStream == null) {
            LogUtils.warn(getClass(), "fail to read ACK msg. socket buffer is closed)");
            throw new IOException();
        }

        try {
            // Because fields are reset before reading, a read that fails partway leaves only the
            // fields read so far set and the rest at defaults.
            clear();
            readAck(dataIputStream);
        } catch (EOFException e) {
            status = DSCStatus.DSC_TIME_OUT.toInt();
            LogUtils.warn(getClass(), "fail to read ACK msg. Socket Timeout (EOF)");
            throw e;
        } catch (SocketTimeoutException e) {
            status = DSCStatus.DSC_TIME_OUT.toInt();
            LogUtils.warn(thisClass, "fail to read ACK msg: Socket Timeout");
            throw e;
        } catch (SocketException e) {
            status = DSCStatus.DSC_TIME_OUT.toInt();
            LogUtils.warn(thisClass, "fail to read ACK msg: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            status = DSCStatus.DSC_TIME_OUT.toInt();
            LogUtils.warn(thisClass, "fail to read ACK msg", e);
            throw e;
        }
    }

    private void clear() {
        super.clean();
        commandAckType = 0;
        srcIp = 0;
        messageId = 0;
        length = 0;
        status = DSCStatus.DSC_FAILURE.toInt();
        compState = 0;
    }

    /**
     * read ACK bytes from given stream
     *
     * @param data the stream to read from
     */
    private void readAck(DataInputStream data) throws IOException {
        int statusInt = 0;
        commandAckType = data.readInt();
        srcIp = data.readInt();
        messageId = data.readInt();
        length = data.readInt();

        // Unknown status codes are not rethrown: any exception from convert is logged and the
        // status falls back to failure.
        statusInt = data.readInt();
        try {
            status = DSCStatus.convert(statusInt).toInt();
        } catch (Exception e) {
            // toString here shows the type and id already read, with status still at failure from
            // clear.
            LogUtils.warn(thisClass, toString() + ",fail to read status: " + statusInt);
            status = DSCStatus.DSC_FAILURE.toInt();
        }
    }

    @Override
    public void writeToStream(DataOutputStream dataOutputStream, int SourceVersion, int destinationIP) throws IOException {
        dataOutputStream.writeInt(commandAckType);
        dataOutputStream.writeInt(srcIp);
        dataOutputStream.writeInt(messageId);
        dataOutputStream.writeInt(length);
        // Field order must match readAck; compState is not written.
        dataOutputStream.writeInt(status);
    }

    public DSCStatus getStatus() {
        return DSCStatus.convert(status);
    }

    public int getMessageId() {
        return messageId;
    }

    public String toString() {
        return new StringBuffer().
                append("<MsgType: ").append(DataSourceMessageType.toString(getCommandAckType())).append(">").
                append("<messageId: ").append(messageId + "(" + Integer.toHexString(messageId)).append(")>").
                append("<Status: ").append(getStatus().toString()).append(">").toString();
    }

    public String toDebugString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<MsgType: ").append(DataSourceMessageType.toString(getCommandAckType())).append(">").
                append("<srcIp: ").append(Util.intToIp(srcIp)).append(">").
                append("<messageId: ").append(messageId + "(" + Integer.toHexString(messageId)).append(")>").
                append("<length: ").append(length).append(">");

        stringBuffer.append("<Status: ").append(status);
        // Status may hold any int through setStatus(int), so a failing conversion is skipped and
        // only the number is shown.
        try {
            stringBuffer.append(" (" + DSCStatus.convert(status).toString()).append(")");
        } catch (ArrayIndexOutOfBoundsException e) {
            //unknown status, nothing to do
        }

        stringBuffer.append(">");
        return stringBuffer.toString();
    }

    @Override
    public int size(int version) {
        // Five ints of four bytes each, as written by writeToStream.
        return MESSAGE_HEADER_SIZE;
    }

    @Override
    public void returnPrivateObjToPool() {	}

    @Override
    public void setPrivatesReferenceCount(int newValue) {	}

    public int getCommandAckType() {
        return commandAckType;
    }

    public void setCommandAckType(int commandAckType) {
        this.commandAckType = commandAckType;
    }

    public int getSrcIp() {
        return srcIp;
    }

    public void setSrcIp(int srcIp) {
        this.srcIp = srcIp;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getCompState() {
        return compState;
    }

    public void setCompState(int compState) {
        this.compState = compState;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setStatus(DSCStatus status) {
        this.status = status.toInt();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void clean() {
        // Unlike clear, this resets only the base state and leaves the ack fields untouched.
        super.clean();
    }
}
