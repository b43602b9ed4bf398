/*
 * Extends DSClient with framing for NE commands and with ACK reading that checks each reply's
 * message id against the id that was sent. sendMessage writes the payload first, stamps its length
 * into the header, and sends header bytes followed by payload bytes as one buffer. readAck parses
 * an AckReply from the inherited read buffer and records the last accepted ACK id in ackMessageId.
 * It marks a reply as out of sequence when the ids don't correlate. Sends and reads are serialized
 * by separate locks, so one thread can send while another waits for an ACK.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.server.communication.client.DSClient;
import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.ne.objects.messages.AckReply;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommandHeader;
import com.brivilio.cdc.utils.UnsignedInteger;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class NeClient extends DSClient {
	private Class<? extends NeClient> thisClass = this.getClass();
	/**
	 * The window passed to UnsignedInteger.compareWrap. It is also the largest id distance readAck
	 * accepts before failing with an IOException.
	 */
	public static final int ACK_WARP_BOUND = 100000;
	private int dsVersion = 0;
	private AtomicInteger messageId = new AtomicInteger(0);
	private AtomicInteger syncProcessId = new AtomicInteger(0);
	/**
	 * Starts at -1 until the first readAck stores an id.
	 */
	private AtomicInteger ackMessageId = new AtomicInteger(-1);
	private Object readLock = new Object(); 
	private Object sendLock = new Object();
	/**
	 * A payload buffer reused on every send. It is safe to share only because it is touched solely
	 * inside the sendLock block.
	 */
	private ByteArrayOutputStream dataByteSendStream = new ByteArrayOutputStream();
	
	public NeClient(String neIP, int nePort, int dsVersion, int srcIp, int replyTimeout, int sendBufferSize) {
		super(neIP, nePort, srcIp, replyTimeout, sendBufferSize);
		this.dsVersion = dsVersion;
	}
	
	/**
	 * sends message to socket address 
	 * @param neCommandHeader - header to send. field payloadlen will be override
	 * @param neCommand - body of the message
	 * @param deviceIp
	 * @throws Exception
	 */
	public void sendMessage(NeCommandHeader<?> neCommandHeader, NeCommand<?> neCommand, int deviceIp) throws Exception {
		synchronized (sendLock) {
			// Reset first so that bytes from the previous payload are not sent again.
			dataByteSendStream.reset();
			DataOutputStream dataStream = new DataOutputStream(dataByteSendStream); //data stream of payload
			if (neCommand != null) {
				neCommand.writeToStream(dataStream, dsVersion,deviceIp);
			}
			
			// The header's payload length is overwritten with the bytes actually written, so any
			// value the caller set is ignored. For example, a 24-byte payload gives a payloadLen
			// of 24. A null command gives 0.
			neCommandHeader.setPayloadLen(dataStream.size());
			ByteArrayOutputStream byteSend = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(byteSend); //data stream 
			neCommandHeader.writeToStream(stream, dsVersion,deviceIp);
			// Frame layout: the header bytes, then the payload bytes, sent through the inherited
			// sendMessage as one buffer.
			dataByteSendStream.writeTo(stream);
			sendMessage(byteSend);
		}
	}
	
	/**
	 * reads ACK raply from NE, with verification of correspondence to message id
	 * @param commandMessageId - message id from which we expect ACK reply
	 * @return
	 * @throws Exception
	 */
	public AckReply readAck(int commandMessageId) throws Exception{
		AckReply ackReply = new AckReply();
		synchronized (readLock) {
			try {
				ackReply.readFromStream(getReadBuffer(),dsVersion);
				// A reply is accepted when compareWrap of the sent id against the reply id is not
				// positive. An accepted reply must still lie within ACK_WARP_BOUND of the sent id,
				// or it is thrown as IndexOutOfBoundsException.
				if (UnsignedInteger.compareWrap(commandMessageId, ackReply.getMessageId(), ACK_WARP_BOUND) <= 0){
					if (UnsignedInteger.calcDeltaDifference(ackReply.getMessageId(),commandMessageId) > ACK_WARP_BOUND){
						//somehow delta is too big - throw exception
						throw new IndexOutOfBoundsException();
					}
					setAckMessageId(ackReply.getMessageId());	//correct ack message id
						
				}else{ //wrong ack - mark reply as out of sequence
					// On a mismatch the sent id, not the reply id, is stored. Only a success
					// status is downgraded to DSC_MESSAGE_ID_OUT_OF_SEQUENCE. Error statuses from
					// the NE are returned unchanged.
					setAckMessageId(commandMessageId);
					LogUtils.warn(thisClass, this.toString() + " fail to read ACK - sent message ID and ACK reply ID aren't correlated. Expected ID: " + commandMessageId + ", ACK:" + ackReply.toString());
					if (ackReply.getStatus() == DSCStatus.DSC_SUCCESS)
						ackReply.setStatus(DSCStatus.DSC_MESSAGE_ID_OUT_OF_SEQUENCE);
				}
			}catch (SocketTimeoutException ex) {
				LogUtils.warn(thisClass, this.toString() + " fail to read ACK - Socket Timeout. read:" + ackReply.toString());
				throw ex;
			}catch (SocketException ex) {
				LogUtils.warn(thisClass, this.toString() + " fail to read ACK - Socket Exception. read:" + ackReply.toString());
				throw ex;
			}catch (IOException ex) { 
				LogUtils.warn(thisClass, this.toString() + " fail to read ACK (IOException). read:"+ ex.getMessage()+ " " +  ackReply.toString());
				throw ex;
			}catch (IndexOutOfBoundsException ex){
				LogUtils.warn(thisClass, this.toString() + " Throw IOException - ACK message ID is out of bounds. Expected ID:<" + commandMessageId + "> Read ACK:" + ackReply.toString());
				// The out-of-bounds case reaches callers as a plain IOException, the same type as
				// other I/O failures.
				throw new IOException();
			}
			
			catch(Exception ex) { 
				LogUtils.error(thisClass, this.toString() + " fail to read ACK. read:" + ackReply.toString(), ex);
				throw ex;  
			}
		}
		return ackReply;
	}

	@Override
	public void openSocket() throws Exception {
		
		try {
			super.openSocket();
		}catch(Exception ex){
			throw ex;
		}
	
	}
	
	
	/*****************************************************
	 * getters and setters
	******************************************************/
	
	public int getDsVersion() {
		return dsVersion;
	}
	public void setDsVersion(int dsVersion) {
		this.dsVersion = dsVersion;
	}	
	
	

	public int getAckMessageId() {
		return ackMessageId.get();
	}

	public void setAckMessageId(final int ackMessageId) {
		this.ackMessageId.set(ackMessageId);
	}
	
	/**
	 * Ids start at 1 and increase by one per call.
	 */
	public synchronized int generateMessageId() {
		return messageId.incrementAndGet();
	}
	
	/**
	 * The cast keeps only the low byte, so values wrap. The 127th call returns 127 and the 128th
	 * returns -128.
	 */
	public byte generateSyncProcessId() {
		return (byte) syncProcessId.incrementAndGet();
	}



}
