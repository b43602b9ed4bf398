/*
 * Sync request command carrying a 32-bit element bitmask and a channel-id list that limit what a
 * synchronization sends. It also holds a retry counter and a pid, which are kept in memory only
 * and never serialized. On the wire it is the int mask followed by the channel-id block.
 * readFromStream takes exactly 1024 bytes after the mask, and size reports a fixed 1028 = 4 +
 * 1024.
 */
package com.brivilio.cdc.server.ne.synchronizer.objects;

import com.brivilio.cdc.server.data.ABCList;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class NeSyncRequest extends NeCommand<NeSyncRequest> {
	private static final int SYNC_REQUST_NOTIF_SIZE = 1028;
	/**
	 * All 32 bits set, which is -1 as a signed int.
	 */
	public final static int FULL_SYNC_BIT_MASK = 0xFFFFFFFF;
	private int				syncElementBitMask; // Constrains what elements are to be sent by NeSynchronizer in synchronization operation 
	private ABCList 		abcList				= new ABCList(); // Constrains what elements of the ABC list are to be sent by NeSynchronizer in synchronization operation
	/**
	 * Atomic, so concurrent addSyncRetryCount calls are not lost; it starts at 0 and is only
	 * incremented in this class.
	 */
	private	AtomicInteger	syncRetryCount		= new AtomicInteger(0);
	private short			syncPid				= 0;
	
	/**
	 * The mask stays 0 and the ABC list stays empty until readFromStream or the setter fills them.
	 */
	public NeSyncRequest(int commandType) {
		super(commandType);
		syncElementBitMask = 0;
	}
	
	public NeSyncRequest(int commandType, int syncElementBitMask, short channelId) {
		super(commandType);
		this.syncElementBitMask = syncElementBitMask;
		abcList.setChannelId(channelId);
	}
	
 	@Override
	public void clean() { 
 		super.clean();
 	}

	@Override
	public void returnPrivateObjToPool() { }

	@Override
	public void setPrivatesReferenceCount(int initialReferences) { }

	public int getSyncElementBitMask() {
		return syncElementBitMask;
	}

	public void setSyncElementBitMask(int syncElementBitMask) {
		this.syncElementBitMask = syncElementBitMask;
	}

	public ABCList getAbcList() {
		return abcList;
	}

	public int getSyncRetryCount() {
		return syncRetryCount.get();
	}
	
	public void addSyncRetryCount() {
		syncRetryCount.incrementAndGet();
	}
	
	@Override
	public int size(int dsVersion) {
		return SYNC_REQUST_NOTIF_SIZE;
	}

	@Override
	public void writeToStream(DataOutputStream stream, int dsVersion,
			int deviceIP) throws IOException {
		stream.writeInt(syncElementBitMask);
		stream.write(abcList.buildChannelIds());
	}

	@Override
	public void readFromStream(DataInputStream stream, int dsVersion)
			throws IOException {
		// Fixed 1024-byte block. readFully throws EOFException if the stream ends early, and by
		// then the mask has already been overwritten.
		byte[] channelIds = new byte[1024];
		syncElementBitMask = stream.readInt();
		stream.readFully(channelIds);
		
		abcList.loadChannelIds(channelIds);
	}

	
	public short getSyncPid() {
		return syncPid;
	}

	public void setSyncPid(short pid) {
		syncPid = pid;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toDebugString());
		builder.append("<syncElementBitMask:").append(syncElementBitMask).append(">");
		// syncPid is a short but masked with 0xFF, so only its low byte is printed; for example
		// 0x0102 prints as 2.
		builder.append("<pid:").append(syncPid & 0xFF).append(">");
		builder.append("<syncRetry:").append(syncRetryCount).append(">");
		return builder.toString();
	}

	@Override
	public String toDebugString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toDebugString());
		builder.append("<syncElementBitMask:").append(syncElementBitMask).append(">");
		builder.append("<pid:").append(syncPid & 0xFF).append(">");
		builder.append("<syncRetry:").append(syncRetryCount).append(">");
		builder.append("<ABC:").append(abcList.getList()).append(">");
		return builder.toString();
	}
}
