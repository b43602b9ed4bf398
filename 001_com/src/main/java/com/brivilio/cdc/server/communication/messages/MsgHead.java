/*
 * Models the fixed header in front of each message: five 32-bit ints, in the order msgType, srcIp,
 * messageId, length and status, for 20 bytes. The same order is used by both readers and by
 * writeToStream, so a header written here reads back field for field. neIp travels only inside the
 * object, set through its setter, and appears in the debug text but is never read or written on
 * the wire.
 */
package com.brivilio.cdc.server.communication.messages;

import com.brivilio.cdc.server.communication.messages.interfaces.IMessage;
import com.brivilio.cdc.server.communication.messages.interfaces.IMessageParser;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MsgHead implements IMessageParser, IMessage
{
	private int msgType;
	/**
	 * Not part of the wire header; stays 0 unless setNeIp is called.
	 */
	private int neIp;
	/**
	 * Source ip address of this message.
	 */
	private int srcIp;
	/**
	 * The message identifier.
	 */
	private int messageId; 
	/**
	 * The length of the message.
	 */
	private int length; 
	/**
	 * The status of the message.
	 */
	private int status; 		
	
	
	public MsgHead()
	{

	}
	
	public MsgHead(int msgType, int srcIp, int messageId, int length,
			int status) 
	{
		this.msgType = msgType;
		this.srcIp = srcIp;
		this.messageId = messageId;
		this.length = length;
		this.status = status;
	}

	@Override
	public int getMsgType() 
	{
		return msgType;
	}

	public void setMsgType(int msgType) 
	{
		this.msgType = msgType;
	}
	
	
	public int getSrcIp() 
	{
		return srcIp;
	}

	public void setSrcIp(int src_ip) 
	{
		this.srcIp = src_ip;
	}

	public int getMessageId() 
	{
		return messageId;
	}

	public void setMessageId(int messageId) 
	{
		this.messageId = messageId;
	}

	@Override
	public int getLength() 
	{
		return length;
	}

	public void setLength(int length) 
	{
		this.length = length;
	}

	public int getStatus() 
	{
		return status;
	}

	public void setStatus(int status) 
	{
		this.status = status;
	}
	
	

	public int getNeIp() {
		return neIp;
	}

	public void setNeIp(int neIp) {
		this.neIp = neIp;
	}

	/**
	 * ByteBuffer reads big-endian by default, the same as DataInputStream. The array must hold at
	 * least 20 bytes or a BufferUnderflowException is thrown; any bytes after them are ignored.
	 */
	public IMessage readFromStream(byte[] stream) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(stream);

		this.msgType 	= buffer.getInt();
		this.srcIp 	= buffer.getInt();
		this.messageId  = buffer.getInt();
		this.length 	= buffer.getInt();
		this.status 	= buffer.getInt();
		
		return this;
	}
	
	@Override
	public IMessage readFromStream(DataInputStream stream) throws IOException
	{
		// If the stream ends partway, the fields read so far keep their new values before the
		// exception is rethrown.
		try {
			this.msgType 	= stream.readInt();
			this.srcIp 	= stream.readInt();
			this.messageId  = stream.readInt();
			this.length 	= stream.readInt();
			this.status 	= stream.readInt();
		} catch (IOException ioe) {
			LogUtils.error(this.getClass(), "Failed to parse msg head");
			throw ioe;
		}
		return this;
	}

	/**
	 * The message argument is not used; the five fields of this header are what get written.
	 */
	@Override
	public void writeToStream(IMessage message, DataOutputStream stream)
	throws IOException 
	{
		stream.writeInt(msgType);
		stream.writeInt(srcIp);
		stream.writeInt(messageId);
		stream.writeInt(length);
		stream.writeInt(status);
	}

	
	@Override
	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		
		stringBuffer.	append("<msgType: ").append(msgType).append(">")
						.append("<messageId: ").append(messageId).append(">");
		return stringBuffer.toString();
	}
	 
	/**
	 * Shows every field, including neIp and both IPs in dotted form, whereas toString shows only
	 * the type and id.
	 */
	@Override
	public String toDebugString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		
		stringBuffer.	append("<msgType: ").append(msgType).append(">")
						.append("<srcIp: ").append(Util.intToIp(srcIp)).append(">")
						.append("<neIp: ").append(Util.intToIp(neIp)).append(">")
						.append("<messageId: ").append(messageId).append(">")
						.append("<length: ").append(length).append(">")
						.append("<status: ").append(status).append(">");
		return stringBuffer.toString();
	}
}
