/*
 * Batches serialized NeCommands into one buffer bounded by payloadMaxSize. Each writeCommand
 * serializes a command with the stored dsVersion and deviceIp, then appends it only if it fits in
 * payloadFreeSize. Every reset sets payloadFreeSize to payloadMaxSize minus the 14-byte header.
 * writeToStream emits the header (channel id short, mask int, payload type int, command count int)
 * and then the appended bytes. After reset the same object can be filled again from empty.
 */
package com.brivilio.cdc.server.ne.synchronizer.objects;

import com.brivilio.cdc.server.ne.interfaces.INeSynchronizerBase;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NeSyncBufferCommand extends NeSyncCommandBase {
	
	/**
	 * Header bytes reserved from every payload: 2 + 4 + 4 + 4 = 14, taken off payloadMaxSize on each
	 * reset.
	 */
	private static final int CONST_SYNCHRONIZE_HEADER_VER_18_SIZE = 2 + 4 + 4 + 4;
	
	private int 					dsVersion 		  = 0;
	private int 					deviceIp	 	  = 0;
	private ByteArrayOutputStream 	dataByteArrayStream;
	private DataOutputStream		dataStream;
	private int 					commandCount;
	private int 					payloadType		  = 0;
	private int 					payloadMaxSize	  = 0;
	private int 					payloadFreeSize	  = 0;
	private short					channelId		  = 0;
	private int						syncElementBitMask = 0;
	
	public NeSyncBufferCommand(int commandType, INeSynchronizerBase commandSource, byte syncProcessId, int payloadType, int payloadMaxSize, int dsVersion, int deviceIp, short channelId, int syncElementBitMask) {
		super(commandType, commandSource, syncProcessId);
		dataByteArrayStream		= new ByteArrayOutputStream();
		dataStream				= null;
		commandCount			= 0;
		// -1 is overwritten by reset() at the end of the constructor.
		payloadFreeSize			= -1;
		this.payloadType		= payloadType;
		this.payloadMaxSize		= payloadMaxSize;
		this.dsVersion			= dsVersion;
		this.deviceIp 			= deviceIp;
		this.channelId			= channelId;
		this.syncElementBitMask	= syncElementBitMask;
		
		// reset must run last, after payloadMaxSize is assigned, because it computes the free
		// space from it and creates dataStream.
		reset();
	}
	
 	@Override
	public void clean() { }

	@Override
	public void returnPrivateObjToPool() { }

	@Override
	public void setPrivatesReferenceCount(int initialReferences) { }

	@Override
	public int size(int dsVersion) {
		// Bytes used so far, counting the reserved header; right after reset this is 14.
		return (payloadMaxSize - payloadFreeSize);
	}

	public int commandCount() {
		return commandCount;
	}

	@Override
	public void writeToStream(DataOutputStream stream, int dsVersion, int deviceIP) throws IOException {
		writeToStream(stream);
	}

	public void writeToStream(DataOutputStream stream) throws IOException {
		stream.writeShort	(channelId);
		stream.writeInt		(syncElementBitMask);
		stream.writeInt		(payloadType);
		stream.writeInt		(commandCount());
		// With no commands the data buffer is empty, so only the 14-byte header goes out, matching
		// size() after reset.
		if (commandCount() == 0)
			return;
		
		dataByteArrayStream.writeTo(stream);
	}

	@Override
	public void readFromStream(DataInputStream stream, int dsVersion) throws IOException { }

	/**
	 * Must run before writeCommand, since dataStream stays null until then. With payloadMaxSize
	 * 1000 this leaves 986 free bytes.
	 */
	public void reset() {
		payloadFreeSize = payloadMaxSize;
		commandCount = 0;
		
		payloadFreeSize -= CONST_SYNCHRONIZE_HEADER_VER_18_SIZE;

		dataByteArrayStream.reset();
		dataStream = new DataOutputStream(dataByteArrayStream);
	}
	
	/**
	 * writeCommand will write the command to stream
	 * @param neCommand
	 * @return if could write the inserted command return true, otherwise return false 
	 * @throws IOException
	 */
	public boolean writeCommand(NeCommand neCommand) throws IOException {
		// The command is serialized into its own buffer first so its exact byte count is known
		// before the fit check. A command that does not fit leaves the batch untouched.
		ByteArrayOutputStream cmdBufferStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(cmdBufferStream);
		neCommand.writeToStream(dataOutputStream, dsVersion, deviceIp);
		// canAddCommand returns true when the command does not fit, hence the early false. For
		// example, with 986 free a 1000-byte command gives -14 and is rejected.
		if (canAddCommand(cmdBufferStream.size())) {
			return false;
		}
		cmdBufferStream.writeTo(dataStream);
		commandCount++;
		// For example, 986 free minus a 40-byte command leaves 946, and size() then reports 1000 -
		// 946 = 54.
		payloadFreeSize -= cmdBufferStream.size();
		// The debug text is built only when debug logging is on.
		if (LogUtils.isDebugEnabled(getClass())) {
			LogUtils.debug(NeSyncBufferCommand.class, toString() + "payloadFreeSize: " + payloadFreeSize + ", PUSH: " + neCommand.toDebugString());
		}
		return true;
	}

	/**
	 * canAddCommand 
	 * @param neCommandSize
	 * @return true if a command of the given size does not fit into the remaining payload, otherwise false 
	 */
	public boolean canAddCommand(int neCommandSize) {
		// A result of exactly zero still counts as fitting; only a negative remainder rejects the
		// command.
		if (payloadFreeSize - neCommandSize < 0)
			return true;
		return false;
	}

	public short getChannelId() {
		return channelId;
	}

	public int getDsVersion() {
		return dsVersion;
	}

	public int getDeviceIp() {
		return deviceIp;
	}

	public int getPayloadType() {
		return payloadType;
	}

	public int getPayloadMaxSize() {
		return payloadMaxSize;
	}

	public int getPayloadFreeSize() {
		return payloadFreeSize;
	}

	public int getSyncElementBitMask() {
		return syncElementBitMask;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append("<payloadType: " 	).append(payloadType).append(">");
		builder.append("<ABC[" 				).append(channelId	).append("]>");
		builder.append("<msgCount: " 		).append(commandCount).append(">");
		// size ignores its argument, so any value works here.
		builder.append("<size: " 			).append(size(0)).append(">");
		return builder.toString();
	}

	@Override
	public String toDebugString() {
		return toString();
	}

	
}
