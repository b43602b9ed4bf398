/*
 * Reads control messages from a network element connection and turns each one into a command for
 * the channel manager. Listen stores the connection details, then loops: readMessageHeader fills
 * msgHead from a fixed-size header, the switch on the header's type parses the payload from the
 * same buffered stream, and sendNeAck answers with the header's message id. Keep-alive ack times
 * are kept in atomics so other threads can poll them next to the send time they set. The loop ends
 * when a header cannot be read or handling throws, and both exception paths still send one ack
 * using the id held in msgHead.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.server.communication.messages.MsgHead;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;
import com.brivilio.cdc.server.ne.objects.messages.NeUpdatePCNLMapCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommandHeader;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncRequest;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public class ControlChannelListener {

    private       Class<? extends ControlChannelListener> thisClass               = (Class<? extends ControlChannelListener>) getClass();
    /**
     * Every header is exactly this many bytes, and readMessageHeader buffers it whole before
     * msgHead parses it, so payload parsing starts right after it in the stream.
     */
    private static final int                              HEADER_MESSAGE_SIZE      = 20;
    private       DataInputStream                         dataInputStream;
    private       MsgHead                                 msgHead;
    private       String                                  connDescriptor           = new String();
    private       NeClient                                neClient                 = null;
    private       int                                     srcIp, neIP;

    /**
     * Wall-clock millis of the last type 6 message; atomic so readers on other threads see the
     * value Listen writes.
     */
    private       AtomicLong                              keepAliveAckTime         = new AtomicLong();
    /**
     * Written only through setKeepAliveSendTime; this class stores it beside the ack time and
     * never sets it itself.
     */
    private       AtomicLong                              keepAliveSendTime        = new AtomicLong();


    public void Listen(NeClient neClient, int dsVersion, int srcIp, int neIP, ChannelManager channelManager, String connDescriptor, NeStatistics neStatistics) throws IOException {
        this.neClient = neClient;
        this.connDescriptor = connDescriptor;
        this.srcIp = srcIp;
        this.neIP = neIP;

        msgHead = new MsgHead();
        // readMessageHeader and the payload parsers below share this one buffered stream, so each
        // payload must be read in full before the next header read or later headers start at the
        // wrong byte.
        dataInputStream = new DataInputStream(new BufferedInputStream(neClient.getReadBuffer()));
        int msgType = 0;
        try {
            while (readMessageHeader()) {
                msgType = msgHead.getMsgType();
                // Counted before the switch, so unknown types are counted as well.
                neStatistics.addReceiveMsgs(msgType);
                switch (msgType) {

                    // Parsed with the data source version from Listen, then queued on the channel
                    // manager rather than handled here.
                    case 37:
                        NeUpdatePCNLMapCommand neUpdateABCMapCommand = new NeUpdatePCNLMapCommand();
                        neUpdateABCMapCommand.readFromStream(dataInputStream, dsVersion);
                        if (LogUtils.isDebugEnabled(getClass())) {
                            LogUtils.debug(thisClass, connDescriptor + " parse command: " + neUpdateABCMapCommand.toDebugString());
                        }
                        channelManager.pushControlCommand(neUpdateABCMapCommand);
                        break;

                    // These three types share one request class, which is built with the type so
                    // the channel manager can tell them apart.
                    case 35:
                    case 38:
                    case 42:
                        NeSyncRequest neSyncRequest = new NeSyncRequest(msgType);
                        neSyncRequest.readFromStream(dataInputStream, dsVersion);
                        if (LogUtils.isDebugEnabled(getClass())) {
                            LogUtils.debug(thisClass, connDescriptor + " parse Fup sync request: " + neSyncRequest.toDebugString());
                        }
                        channelManager.pushControlCommand(neSyncRequest);
                        break;

                    case 6:
                        keepAliveAckTime.set(System.currentTimeMillis());
                        break;

                    // Unknown types are only logged; they are still acked below like every other
                    // type.
                    default:
                        LogUtils.warn(thisClass, connDescriptor + " parse msg failed. unknown type:" + msgType);
                        break;
                }
                // Each handled message is acked with its own header id, including keep-alives and
                // unknown types.
                sendNeAck(msgHead.getMessageId());
            }
        } catch (IOException ioe) {
            LogUtils.warn(thisClass, connDescriptor + " failed to read message type: " + DataSourceMessageType.toString(msgType) + " socket:" + ioe.getMessage());
            sendNeAck(msgHead.getMessageId());
        } catch (Exception ex) {
            LogUtils.error(thisClass, connDescriptor + " failed to handle message: " + DataSourceMessageType.toString(msgType), ex);
            sendNeAck(msgHead.getMessageId());
        }
        LogUtils.info(thisClass, connDescriptor + " exiting ControlChannelListener ");
    }

    /**
     * Gathers the header across partial reads until 20 bytes arrive or read returns -1. A socket
     * timeout sets numRead to 0 so the outer loop retries, while offset keeps the bytes already
     * read; for example reads of 12 and then 8 bytes reach offset 20 and end both loops. Returns
     * false on end of stream before a full header or on a read or parse failure, and true once
     * msgHead is filled.
     */
    private boolean readMessageHeader() throws Exception {
        byte[] msg_bytes = new byte[HEADER_MESSAGE_SIZE];
        int offset = 0;
        int numRead = 0;
        while (numRead == 0) {
            try {
                while (offset < HEADER_MESSAGE_SIZE && (numRead = dataInputStream.read(msg_bytes, offset, msg_bytes.length - offset)) >= 0) {
                    offset += numRead;
                }
            } catch (SocketTimeoutException ex) {
                // Read timed out; keep waiting for data
                numRead = 0;
            } catch (IOException ex) {
                LogUtils.warn(thisClass, connDescriptor + " failed parse msg header:" + ex.getMessage());
                return false;
            }
        }
        try {
            // Only reached short when end of stream cut the header off.
            if (offset < HEADER_MESSAGE_SIZE) {
                LogUtils.warn(thisClass, connDescriptor + " failed to read header from socket");
                return false;
            }
            // Parsing from a copy of the 20 bytes means msgHead cannot read on into the payload.
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(msg_bytes));
            msgHead.readFromStream(reader);
            return true;
        } catch (IOException ex) {
            LogUtils.warn(thisClass, connDescriptor + " failed parse msg header:" + ex.getMessage());
            return false;
        }
    }

    /**
     * Sends a type 18 header with no command, so NeClient writes a payload length of 0. Failures
     * are logged and swallowed, so a failed ack neither stops the listen loop nor escapes the
     * catch blocks in Listen.
     */
    private void sendNeAck(int messageId) {
        try {
            NeCommandHeader neCommandHeader = new NeCommandHeader(18, srcIp, messageId, 0);
            neClient.sendMessage(neCommandHeader, null, neIP);
        } catch (Exception ex) {
            LogUtils.warn(thisClass, connDescriptor + " failed to send ack", ex);
        }
    }

    public long getKeepAliveAckTime() {
        return keepAliveAckTime.get();
    }

    public long getKeepAliveSendTime() {
        return keepAliveSendTime.get();
    }

    public void setKeepAliveSendTime(long keepAliveSendTime) {
        this.keepAliveSendTime.set(keepAliveSendTime);
    }

}
