/*
 * Network element client built on DSClient that frames outgoing commands and reads ACK replies.
 * sendMessage serialises the payload first so its length can go into the header, then writes
 * header and payload as one buffer, all under sendLock. readAck reads a reply under readLock,
 * checks its message id against the sent id with wraparound and records the accepted id. The
 * message and sync process counters start at 0, so the first generated ids are 1.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.server.communication.client.DSClient;
import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.ne.objects.messages.AckReply;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommandHeader;
import com.brivilio.cdc.server.utils.UnsignedInteger;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class NeClient extends DSClient {

    private Class<? extends NeClient> thisClass      = (Class<? extends NeClient>) getClass();
    /**
     * Largest distance, in ids, that an ACK id may be ahead of the sent id and still be accepted.
     */
    public static final int ACK_WARP_BOUND = 100000;

    private int dsVersion = 0;
    private AtomicInteger messageId = new AtomicInteger(0);
    private AtomicInteger syncProcessId = new AtomicInteger(0);
    /**
     * Holds -1 until readAck records the first ACK.
     */
    private AtomicInteger ackMessageId = new AtomicInteger(-1);
    private Object readLock       = new Object();
    private Object sendLock       = new Object();
    /**
     * Shared by all sends for the payload bytes, so it is only used while holding sendLock.
     */
    private ByteArrayOutputStream dataByteSendStream = new ByteArrayOutputStream();

    public NeClient(String  neIP, int nePort, int dsVersion, int srcIp, int replyTimeout, int sendBufferSize) {
        super(neIP, nePort, srcIp, replyTimeout, sendBufferSize);
        this.dsVersion = dsVersion;
    }

    public void sendMessage(NeCommandHeader neCommandHeader, NeCommand neCommand, int deviceIp) throws Exception {

        synchronized (sendLock) {

            // Clears the previous send's payload before this one is written.
            dataByteSendStream.reset();
            DataOutputStream dataStream = new DataOutputStream(dataByteSendStream);
            if (neCommand != null) {
                neCommand.writeToStream(dataStream, dsVersion, deviceIp);
            }

            // The length is known only after serialising; a null command gives 0.
            neCommandHeader.setPayloadLen(dataStream.size());

            //start sending data to socket
            ByteArrayOutputStream byteSend = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(byteSend);

            // The header goes first in the single buffer, followed by the payload, so both leave
            // in one send.
            neCommandHeader.writeToStream(stream, dsVersion, deviceIp);
            dataByteSendStream.writeTo(stream);

            sendMessage(byteSend);

        }

    }

    /**
     * An ACK id that the wrap compare places at or ahead of the sent id, within ACK_WARP_BOUND, is
     * recorded; one that passes the compare but lies further ahead ends as an IOException. Any
     * other id records the sent id instead and turns a success status into out of sequence. Read
     * errors are logged and rethrown unchanged.
     */
    public AckReply readAck(int commandMessageId) throws Exception {
        AckReply ackReply = new AckReply();
        synchronized (readLock) {
            try {
                ackReply.readFromStream(getReadBuffer(), dsVersion);
                // The ACK Id is valid when it is not behind the sent Id
                // and at most ACK_WARP_BOUND ahead of it; then the ACK Id is used
                if ((UnsignedInteger.compareWrap(commandMessageId, ackReply.getMessageId(), ACK_WARP_BOUND) <= 0)) {
                    // A second check on the raw delta catches replies that passed the wrap compare
                    // but lie beyond the bound; the catch below turns it into an IOException.
                    if (UnsignedInteger.calcDeltaDifference(ackReply.getMessageId(), commandMessageId) > ACK_WARP_BOUND) {
                        throw new IndexOutOfBoundsException();
                    }
                    setAckMessageId(ackReply.getMessageId());
                } else {
                    // Use the commandMessageId instead of the ackReply.getMessageId()
                    setAckMessageId(commandMessageId);
                    LogUtils.warn(thisClass, toString() + " fail to read ACK - sent message ID and ACK reply ID aren't correlated. Expected ID: " + commandMessageId + ", ACK:" + ackReply.toString());
                    if (ackReply.getStatus() == DSCStatus.DSC_SUCCESS) {
                        // Overwrite the status only when it was originally DSC_SUCCESS
                        ackReply.setStatus(DSCStatus.DSC_MESSAGE_ID_OUT_OF_SEQUENCE);
                    }
                }
            } catch (SocketTimeoutException ex) {
                LogUtils.warn(thisClass, toString() + " fail to read ACK - Socket Timeout. read:" + ackReply.toString());
                throw ex;
            } catch (SocketException ex) {
                LogUtils.warn(thisClass, toString() + " fail to read ACK - Socket Exception. read:" + ackReply.toString());
                throw ex;
            } catch (IOException ex) {
                LogUtils.warn(thisClass, toString() + " fail to read ACK (IOException). read:" + ex.getMessage() + " " + ackReply.toString());
                throw ex;
            } catch (IndexOutOfBoundsException ex) {
                LogUtils.warn(thisClass, toString() + " Throw IOException - ACK message ID is out of bounds. Expected ID:<" + commandMessageId + "> Read ACK:" + ackReply.toString());
                // This is an out of sequence message; report it as an IOException
                throw new IOException();
            } catch (Exception ex) {
                LogUtils.error(thisClass, toString() + " fail to read ACK. read:" + ackReply.toString(), ex);
                throw ex;
            }
        }
        return ackReply;
    }

    @Override
    public void openSocket() throws Exception {
        super.openSocket();
    }

    public int getDsVersion() {
        return dsVersion;
    }

    public void setDsVersion(int dsVersion) {
        this.dsVersion = dsVersion;
    }

    public int getAckMessageId() {
        return ackMessageId.get();
    }

    public void setAckMessageId(int ackMessageId) {
        this.ackMessageId.set(ackMessageId);
    }

    /**
     * Ids rise by one per call and, as int arithmetic, wrap past Integer.MAX_VALUE to negative,
     * which the wrap compare in readAck is meant to tolerate.
     */
    public synchronized int generateMessageId() {
        return messageId.incrementAndGet();
    }

    /**
     * Keeps only the low 8 bits, so ids cycle: call 128 returns -128, call 256 returns 0 and call
     * 257 returns 1.
     */
    public byte generateSyncProcessId() {
        return (byte)syncProcessId.incrementAndGet();
    }

    }
