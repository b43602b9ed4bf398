/*
 * Packs serialized NeCommands into one bounded buffer that is sent as a single batch. writeCommand
 * serializes each command into a scratch buffer, checks its length against the free bytes, and
 * appends it only if it fits. writeToStream emits a header of a short channel id and three ints
 * (bitmask, payload type, count), which is 2 + 3×4 = 14 bytes, then the appended bytes. reset
 * restores the capacity and clears the buffer so the object can be refilled; the constructor calls
 * it.
 */
package com.brivilio.cdc.server.ne.synchronizer.objects;

import com.brivilio.cdc.server.ne.interfaces.INeSynchronizerBase;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NeSyncBufferCommand extends NeSyncCommandBase{
	private static final int CONST_SYNCHRONIZE_HEADER_VER_18_SIZE = 14;
	private int dsVersion = 0;
	private int deviceIp = 0;
	private ByteArrayOutputStream dataByteArrayStream = new ByteArrayOutputStream();
	private DataOutputStream dataStream = null;
	private int commandCount = 0;
	private int payloadType = 0;
	private int payloadMaxSize = 0;
	/**
	 * The -1 never survives construction because the constructor's reset overwrites it.
	 */
	private int payloadFreeSize = -1;
	private short channelId = 0;
	private int syncElementBitMask = 0;
	
	public NeSyncBufferCommand(int commandId, INeSynchronizerBase neData, byte syncPid, int payloadType, int payloadMaxSize, int dsVersion, int deviceIp, short channelId, int syncElementBitMask){
		super(commandId, neData, syncPid);
		this.payloadType = payloadType;
		this.payloadMaxSize = payloadMaxSize;
		this.dsVersion = dsVersion;
		this.deviceIp = deviceIp;
		this.channelId = channelId;
		this.syncElementBitMask = syncElementBitMask;
		reset();
	}

	@Override
	public int size(int dsVersion) {
		// Bytes used so far, header included: with a max of 1000 and one 100-byte command, 1000 -
		// (1000 - 14 - 100) = 114.
		return (payloadMaxSize - payloadFreeSize);
	}

	public int commandCount(){
		return commandCount;
	}

	@Override
	public void writeToStream(DataOutputStream dataOutStream, int dsVer, int deviceIp) throws IOException {
		writeToStream(dataOutStream);
	}
	
	public void writeToStream(DataOutputStream dataOutStream) throws IOException {
		dataOutStream.writeShort(channelId);
		dataOutStream.writeInt(syncElementBitMask);
		dataOutStream.writeInt(payloadType);
		dataOutStream.writeInt(commandCount());
		// With no commands only the 14 header bytes are written.
		if(commandCount() == 0){ return;}
		dataByteArrayStream.writeTo(dataOutStream);
	}

	@Override
	public void readFromStream(DataInputStream dataInStream, int dsVer) throws IOException {
		
	}
	
	public void reset(){
		payloadFreeSize = payloadMaxSize;
		commandCount = 0;
		// Reserves header space up front, so a 1000-byte maximum leaves 986 bytes for commands.
		payloadFreeSize -= CONST_SYNCHRONIZE_HEADER_VER_18_SIZE;
		dataByteArrayStream.reset();
		// Wraps the just-cleared byte stream so later appends start from an empty buffer.
		dataStream = new DataOutputStream(dataByteArrayStream);
	}

	public boolean writeCommand(NeCommand<?> neCmd) throws IOException {
		ByteArrayOutputStream cmdBufferStream = new ByteArrayOutputStream();
		DataOutputStream cmdBufferOutputStream = new DataOutputStream(cmdBufferStream);
		// Every command is serialized with the buffer's own dsVersion and deviceIp, fixed at
		// construction.
		neCmd.writeToStream(cmdBufferOutputStream, dsVersion, deviceIp);
		// A command that does not fit returns false and leaves the count, free size and buffer
		// unchanged.
		if(canAddCommand(cmdBufferStream.size())){ return false;}
		cmdBufferStream.writeTo(dataStream);
		commandCount++;
		payloadFreeSize -= cmdBufferStream.size();
		if(LogUtils.isDebugEnabled(getClass())){
			LogUtils.debug(NeSyncBufferCommand.class, 	toString() +
														"payloadFreeSize: " + payloadFreeSize + 
														", PUSH: " +
														neCmd.toDebugString());
		}
		
		return true;
	}
	
	// Returns true when the command does NOT fit in the remaining payload
	public boolean canAddCommand(int neCommandSize){
		// With 50 bytes free, a 50-byte command gives 0 and fits, while a 51-byte one gives -1 and
		// is rejected.
		return !((payloadFreeSize - neCommandSize) >= 0);
	}

	
	public short getChannelId(){
		return this.channelId;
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
	public String toString(){
		return 	super.toString() + 
				"<payloadType: " + payloadType  + ">" +
				"<ABC[" + this.channelId + "]>" +
				"<msgCount: " + commandCount + ">" +
				"<size: " + size(0) + ">";
	}

	@Override
	public String toDebugString(){
		return toString();
	}
	@Override
	public void clean() { }

	@Override
	public void returnPrivateObjToPool() { }

	@Override
	public void setPrivatesReferenceCount(int referenceCount) { }
}
