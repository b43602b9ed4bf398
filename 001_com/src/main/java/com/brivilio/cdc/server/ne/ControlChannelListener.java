/*
 * Reads control messages from a network element's connection and hands them on. Listen loops on
 * readMessageHeader, which fills a fixed 20-byte header into msgHead; it then reads the body
 * matching the header's type from the same stream and pushes map-update and sync commands to the
 * ChannelManager. Every handled message, known type or not, is answered through sendNeAck with the
 * header's message id. Keep-alive replies only stamp keepAliveAckTime, readable through an atomic
 * getter next to keepAliveSendTime. The loop ends, after one last ack, when a header can't be read
 * or handling throws.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.server.communication.messages.MsgHead;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;
import com.brivilio.cdc.server.ne.objects.messages.NeUpdatePCNLMapCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommandHeader;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncRequest;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/*
 * listens to pcc control messages on the control socket 
 */

public class ControlChannelListener {
    /**
     * Class passed as the log source to every LogUtils call in this listener.
     */
    @SuppressWarnings("unchecked")
    private Class<? extends ControlChannelListener> thisClass = (Class<? extends ControlChannelListener>) this
            .getClass();
    /**
     * Number of header bytes readMessageHeader must collect before it parses anything.
     */
    private static final int HEADER_MESSAGE_SIZE = 20;
    private DataInputStream dataInputStream;
    private MsgHead msgHead;
    private String connDescriptor = new String();
    private NeClient neClient = null;
    private int srcIp;
    private int neIP;
    /**
     * Time in ms of the last keep-alive reply, which stays 0 until one arrives; it is atomic so
     * the getter can read it while Listen runs.
     */
    private AtomicLong keepAliveAckTime = new AtomicLong();
    /**
     * Only changed through setKeepAliveSendTime; nothing in this class updates it on its own.
     */
    private AtomicLong keepAliveSendTime = new AtomicLong();

    /*
     * Main loop of the control channel: reads and handles messages,
     * acknowledging each one, until a message header can no longer be read.
     */
    public void Listen(NeClient neClient, int dsVersion, int srcIp, int neIP,
                       ChannelManager channelManager,
                       String connDescriptor, NeStatistics neStatistics) throws IOException {
        this.neClient = neClient;
        this.connDescriptor = connDescriptor;
        this.srcIp = srcIp;
        this.neIP = neIP;
        this.msgHead = new MsgHead();
        // Built anew on each Listen call over the client's read buffer. Headers and message bodies
        // are both read from this one stream, in that order.
        this.dataInputStream = new DataInputStream(new BufferedInputStream(neClient.getReadBuffer()));
        int msgType = 0;
        // main loop of this function
        try {
            // Each pass consumes one header and then that type's body, so a body reader taking too
            // few or too many bytes shifts every later header.
            while (readMessageHeader()) {
                msgType = msgHead.getMsgType();
                // Counted before dispatch, so unknown types are counted too.
                neStatistics.addReceiveMsgs(msgType);
                switch (msgType) {
                    // map update command
                    case DataSourceMessageType.DSC_M_UPD_ABC_IP:
                        NeUpdatePCNLMapCommand neUpdateABCMapCommand = new NeUpdatePCNLMapCommand();
                        // The body layout depends on dsVersion, which is passed through from the
                        // caller.
                        neUpdateABCMapCommand.readFromStream(dataInputStream, dsVersion);
                        if (LogUtils.isDebugEnabled(getClass())) {
                            LogUtils.debug(thisClass, connDescriptor + " parse command: "
                                    + neUpdateABCMapCommand.toDebugString());
                        }
                        channelManager.pushControlCommand(neUpdateABCMapCommand);
                        break;
                    // sync requests
                    case DataSourceMessageType.DSC_M_FUP_SYNC_REQ:
                    case DataSourceMessageType.DSC_M_FUP_THIN_SYN_REQ:
                    case DataSourceMessageType.DSC_M_NET_UNIT_SYNC_REQ:
                        // One request class serves all three sync types and carries msgType, so
                        // the three stay distinct downstream.
                        NeSyncRequest neSyncRequest = new NeSyncRequest(msgType);
                        neSyncRequest.readFromStream(dataInputStream, dsVersion);
                        if (LogUtils.isDebugEnabled(getClass())) {
                            LogUtils.debug(thisClass, connDescriptor + " parse Fup sync request: "
                                    + neSyncRequest.toDebugString());
                        }
                        channelManager.pushControlCommand(neSyncRequest);
                        break;
                    // keep-alive reply
                    case DataSourceMessageType.DSC_M_KEEPALIVE:
                        // Nothing beyond the header is read for a keep-alive; only the local
                        // receive time is stored.
                        keepAliveAckTime.set(System.currentTimeMillis());
                        break;
                    default:
                        // Nothing beyond the header is read for an unknown type before it is
                        // acked.
                        LogUtils.warn(thisClass, connDescriptor + " parse msg failed. unknown type:" + msgType);
                }
                // Acks every message after dispatch, including keep-alives and unknown types.
                sendNeAck(msgHead.getMessageId());
            }
        } catch (IOException ioe) {
            LogUtils.warn(thisClass,
                    connDescriptor + " failed to read message type: " + DataSourceMessageType.toString(msgType) + " socket:"
                            + ioe.getMessage());
            // The id acked here is whatever msgHead last parsed, sent before leaving the loop.
            sendNeAck(msgHead.getMessageId());
        } catch (Exception ex) {
            LogUtils.error(thisClass, connDescriptor + " failed to handle message: "
                    + DataSourceMessageType.toString(msgType), ex);
            // Any other failure, such as a body parse error or one thrown by pushControlCommand,
            // also ends listening after an ack.
            sendNeAck(msgHead.getMessageId());
        }
        // Reached on every exit path, whether readMessageHeader returned false or an exception was
        // caught.
        LogUtils.info(thisClass, connDescriptor + " exiting ControlChannelListener ");
    }

    /*
     * read MsgHead object from the stream
     */
    private boolean readMessageHeader() throws Exception {
        // A fresh buffer for each header, so msgHead is overwritten only after all 20 bytes are
        // in.
        byte[] msg_bytes = new byte[HEADER_MESSAGE_SIZE];
        int offset = 0;
        int numRead = 0;
        // Retries until the header is complete or the stream ends, which covers a timeout on any
        // read.
        while (numRead >= 0 && offset < HEADER_MESSAGE_SIZE) {
            try {
                // Reads into the rest of the buffer until 20 bytes are in or read returns -1. For
                // example, 12 bytes and then 8 fill it. A timeout keeps offset, so the outer loop
                // resumes where it stopped.
                while (offset < HEADER_MESSAGE_SIZE
                        && (numRead = dataInputStream.read(msg_bytes, offset, msg_bytes.length - offset)) >= 0) {
                    offset += numRead;
                }
            } catch (SocketTimeoutException ex) {
                // read timeouts are ignored; keep waiting for data
            } catch (IOException ex) {
                LogUtils.warn(thisClass, connDescriptor + " failed parse msg header:" + ex.getMessage());
                // Any other I/O error ends the header read at once, with no retry.
                return false;
            }
        }
        try {

            // Only end of stream reaches here with fewer than 20 bytes, since timeouts loop back;
            // 12 bytes followed by end of stream leaves offset at 12.
            if (offset < HEADER_MESSAGE_SIZE) {
                // an incomplete header is treated as a disconnect
                LogUtils.warn(thisClass, connDescriptor + " failed to read header from socket");
                return false;
            }
            // Parsing from a copy of the buffer keeps the header parser from reading body bytes
            // off the socket.
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(msg_bytes));
            // read the header
            msgHead.readFromStream(reader);

        } catch (IOException ex) {
            LogUtils.warn(thisClass, connDescriptor + " failed parse msg header:" + ex.getMessage());
            return false;
        }
        // msgHead now holds the new header for Listen to read.
        return true;
    }

    private void sendNeAck(int messageId) {
        try {
            // Ack of type DSC_M_ACK_FUP carrying srcIp and the acked message id, sent to neIP with
            // no payload.
            NeCommandHeader<?> neCommandHeader = new NeCommandHeader<>(DataSourceMessageType.DSC_M_ACK_FUP, srcIp,
                    messageId, 0);
            neClient.sendMessage(neCommandHeader, null, neIP);
        } catch (Exception ex) {
            // Errors are logged and swallowed, so a failed ack never ends the listening loop by
            // itself.
            LogUtils.warn(thisClass, connDescriptor + " failed to send ack", ex);
        }
    }

    /**
     * Returns 0 until the first keep-alive reply has been received.
     */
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
