/*
 * Holds the sync state of one channel, indexed by a short id: its provision channel, a queue of
 * pending sync requests, an out-of-sync flag, a sync counter, an optional synchronizer and a delay
 * start time. Atomic fields and a LinkedBlockingQueue let threads update counters and the queue
 * without locks, while the provision channel and the synchronizer are plain references. ABCMapper
 * holds these objects and forwards most per-channel updates to them by id.
 */
package com.brivilio.cdc.server.ne.objects;

import com.brivilio.cdc.server.ne.ProvisionChannel;
import com.brivilio.cdc.server.ne.synchronizer.NeSynchronizerBaseV2;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncRequest;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ABCInfo {

	private AtomicInteger channelId = new AtomicInteger();
	private ProvisionChannel provisionChannel;
	private LinkedBlockingQueue<NeSyncRequest> neSyncRequests = new LinkedBlockingQueue<NeSyncRequest>();
	private AtomicInteger syncCounter = new AtomicInteger();
	/**
	 * Starts true, so a new channel counts as out of sync until something clears the flag.
	 */
	private AtomicBoolean outOfSync = new AtomicBoolean(true);
	private NeSynchronizerBaseV2 neSynchronizerBaseV2;
	/**
	 * Zero means no delay is marked; otherwise it holds the wall-clock millis at which the delay
	 * began.
	 */
	private AtomicLong syncDelayTime = new AtomicLong();
	
	
	public ABCInfo(short channelId) {
		this.channelId.set(channelId);
	}

	public short getChannelId() {
		// The stored value always comes from a short through the constructor or setter, so
		// narrowing it back loses nothing.
		return (short)this.channelId.get();
	}

	public void setChannelId(short channelId) {
		this.channelId.set(channelId);
	}

	public ProvisionChannel getProvisionChannel() {
		return this.provisionChannel;
	}

	public void setProvisionChannel(ProvisionChannel provisionChannel) {
		this.provisionChannel = provisionChannel;
	}

	public LinkedBlockingQueue<NeSyncRequest> getNeSyncRequests() {
		return this.neSyncRequests;
	}

	public void addNeSyncRequests(NeSyncRequest neSyncRequest) {
		this.neSyncRequests.add(neSyncRequest);
	}

	public void removeNeSyncRequests(NeSyncRequest neSyncRequest) {
		this.neSyncRequests.remove(neSyncRequest);
	}
	
	public void clearNeSyncRequests() {
		this.neSyncRequests.clear();
	}

	public boolean isOutOfSync() {
		return this.outOfSync.get();
	}

	public void setOutOfSync(boolean outOfSync) {
		this.outOfSync.set(outOfSync);
	}

	public void setNeSynchronizer(NeSynchronizerBaseV2 neSynchronizerBaseV2) {
		this.neSynchronizerBaseV2 = neSynchronizerBaseV2;
	}

	public NeSynchronizerBaseV2 getNeSynchronizer() {
		return this.neSynchronizerBaseV2;
	}

	public int getSyncCounter() {
		return (int)this.syncCounter.get();
	}
	public void incSyncCounter() {
		this.syncCounter.incrementAndGet();
	}

	/**
	 * Clears this channel's counter and, when a synchronizer is attached, that synchronizer's
	 * counters as well.
	 */
	public void resetCounters() {
		this.syncCounter.set(0);
		if(this.neSynchronizerBaseV2 != null) {
			this.neSynchronizerBaseV2.resetCounters();
		}
	}

	/**
	 * Elapsed millis since markSyncDelayed, or 0 when no delay is marked; marked at 1000 and read
	 * at 1500 gives 500.
	 */
	public long getSyncDelayDuration() {
		return syncDelayTime.get() == 0 ? 
				0L : System.currentTimeMillis() - syncDelayTime.get(); 
	}
		
	public void resetSyncDelayed() {
		this.syncDelayTime.set(0);
	}
	
	public void markSyncDelayed() {
		//Must only be set once until reset
		if(this.syncDelayTime.get() == 0) {
			this.syncDelayTime.set(System.currentTimeMillis());
		}
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append("<ABC[").append(this.channelId).append("]>")
				.append("<ProvId: ").append((this.provisionChannel == null) ? "n/a" : this.provisionChannel.getProvisionChannelInfo().toString()).append(">")
				.append("<PandingSyncRequests: ").append(this.neSyncRequests.size()).append(">")
				.toString();
	}
	
	
}
