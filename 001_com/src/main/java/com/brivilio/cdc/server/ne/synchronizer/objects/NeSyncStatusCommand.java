/*
 * Status reply for a synchronization process. It holds the status as an int code, an element
 * bitmask and a channel-id list, and inherits the issuing synchronizer and process id from
 * NeSyncCommandBase. The one-argument writeToStream emits the pid byte, the status int, the mask
 * int and then the channel-id block. readFromStream(ByteBuffer) reads the same layout back, taking
 * exactly 1024 channel-id bytes, so 1 + 4 + 4 + 1024 = 1033 matches size.
 */
package com.brivilio.cdc.server.ne.synchronizer.objects;

import com.brivilio.cdc.server.data.ABCList;
import com.brivilio.cdc.server.ne.enums.SyncStatus;
import com.brivilio.cdc.server.ne.interfaces.INeSynchronizerBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NeSyncStatusCommand extends NeSyncCommandBase 
{
	private static final int SYNC_STATUS_SIZE = 1033;
	private int 					status				= 0;
	private int 					syncElementBitMask	= 0;
	private ABCList 				abcList				= new ABCList();
	
	/**
	 * Starts with pid 0, status code 0, mask 0 and an empty list; readFromStream(ByteBuffer) can
	 * fill them later.
	 */
	public NeSyncStatusCommand(int commandType, INeSynchronizerBase commandSource) {
		super(commandType, commandSource, (byte)0);
	}	
	
	public NeSyncStatusCommand(int commandType, INeSynchronizerBase commandSource, byte syncProcessId, SyncStatus status, int syncElementBitmask, byte[] channelIds) {
		super(commandType, commandSource, syncProcessId);
		// Stored as its int code; getStatus turns it back into the enum through
		// SyncStatus.convert.
		this.status = status.toInt();
		this.syncElementBitMask = syncElementBitmask;
		abcList.loadChannelIds(channelIds);
	}
	
	
 	@Override
	public void clean() { 
 	}

	@Override
	public void returnPrivateObjToPool() { }

	@Override
	public void setPrivatesReferenceCount(int initialReferences) { }

	@Override
	public int size(int dsVersion) {
		return SYNC_STATUS_SIZE;
	}

	@Override
	public void writeToStream(DataOutputStream stream, int dsVersion, int deviceIP) throws IOException {
		writeToStream(stream);
	}

	public void writeToStream(DataOutputStream stream) throws IOException {
		stream.writeByte(getSyncProcessId());
		stream.writeInt(status);
		stream.writeInt(syncElementBitMask);
		stream.write	(abcList.buildChannelIds());
	}

	@Override
	public void readFromStream(DataInputStream stream, int dsVersion) throws IOException { }
	
	public void readFromStream(ByteBuffer stream) throws IOException { 
		// Each ByteBuffer get throws BufferUnderflowException if too few bytes remain. The ints
		// are read in the buffer's byte order, big-endian by default, which matches what
		// DataOutputStream writes.
		byte[] channelIds = new byte[1024];
		setSyncProcessId(stream.get());
		status = stream.getInt();
		syncElementBitMask = stream.getInt();
		stream.get(channelIds);
		abcList.loadChannelIds(channelIds);
	}

	public SyncStatus getStatus() {
		return SyncStatus.convert(status);
	}
	public void setStatus(SyncStatus status) {
		this.status = status.toInt();
	}
	public int getSyncElementBitMask() {
		return syncElementBitMask;
	}
	public void setSyncElementBitMask(int syncElementBitMask) {
		this.syncElementBitMask = syncElementBitMask;
	}

	public ArrayList<Short> getChannelIdList() {
		return abcList.getList();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append("<syncProcessId:").append(getSyncProcessId() & 0xFF).append(">");
		builder.append("<status:").append(status).append(">");
		builder.append("<syncElementBitMask:").append(syncElementBitMask).append(">");
		return builder.toString();
	}

	@Override
	public String toDebugString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toDebugString());
		// Prints the converted enum, while toString shows the raw int code.
		builder.append("<status:").append(getStatus()).append(">");
		builder.append("<syncElementBitMask:").append(syncElementBitMask).append(">");
		builder.append("<ABC:").append(abcList.getList()).append(">");
		return builder.toString();
	}
	
	
}
