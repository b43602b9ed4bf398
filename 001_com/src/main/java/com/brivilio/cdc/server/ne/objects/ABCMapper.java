/*
 * Maps each channel id to its ABCInfo in a fixed array of 1024 slots and forwards per-channel
 * calls to that entry. Slots start null, so an entry has to be stored through getAbcMAP before the
 * other methods touch its id; ids outside 0..1023, including negative shorts, throw
 * IndexOutOfBoundsException.
 */
package com.brivilio.cdc.server.ne.objects;

import com.brivilio.cdc.server.data.ABCList;
import com.brivilio.cdc.server.ne.ProvisionChannel;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncRequest;

import java.util.concurrent.atomic.AtomicReferenceArray;

public class ABCMapper {

	private AtomicReferenceArray<ABCInfo> abcMAP = new AtomicReferenceArray<ABCInfo>(1024);
	
	public ABCMapper() {
	}

	public AtomicReferenceArray<ABCInfo> getAbcMAP() {
		return this.abcMAP;
	}
	
	public ABCInfo get(short channelId) {
		return this.abcMAP.get(channelId);
	}
	
	public void reset() {
		for(int channelId = 0 ; channelId < this.abcMAP.length() ; channelId++) {
			ABCInfo abcInfo = this.abcMAP.get(channelId);
			abcInfo.setProvisionChannel(null);
		}
	}
		
	/**
	 * Attaches the same provision channel to every id in the list; reset detaches the provision
	 * channel from all 1024 slots.
	 */
	public void updateProvisionChannel(ABCList abstractChannelList, ProvisionChannel provisionChannel) {
		for(short channelId : abstractChannelList.getList()) {
			ABCInfo abcInfo = this.abcMAP.get(channelId);
			abcInfo.setProvisionChannel(provisionChannel);
		}
	}
	
	/**
	 * Requests for a channel that is out of sync are dropped rather than queued.
	 */
	public void addNeSyncRequests(short channelId, NeSyncRequest neSyncRequest) {
		ABCInfo abcInfo = this.abcMAP.get(channelId);
		if( ! abcInfo.isOutOfSync()) {
			this.abcMAP.get(channelId).addNeSyncRequests(neSyncRequest);
		}
	}
	
	public void removeNeSyncRequest(short channelId, NeSyncRequest neSyncRequest) {
		this.abcMAP.get(channelId).removeNeSyncRequests(neSyncRequest);
	}

	public void clearNeSyncRequests(short channelId) {
		this.abcMAP.get(channelId).clearNeSyncRequests();
	}
	
	/**
	 * Marking a channel out of sync also empties its queue so no stale requests stay behind;
	 * clearing the flag leaves the queue as it is.
	 */
	public void setOutOfSync(short channelId, boolean outOfSync) {
		ABCInfo abcInfo = this.abcMAP.get(channelId);
		abcInfo.setOutOfSync(outOfSync);
		if(outOfSync) {
			abcInfo.clearNeSyncRequests();
		}
	}

	public boolean isOutOfSync(short channelId) {
		return this.abcMAP.get(channelId).isOutOfSync();
	}

	public void incSyncCounter(short channelId) {
		this.abcMAP.get(channelId).incSyncCounter();
	}

	public void resetSyncDelayed(short channelId) {
		this.abcMAP.get(channelId).resetSyncDelayed();
	}
	
	public void markSyncDelayed(short channelId) {
		this.abcMAP.get(channelId).markSyncDelayed();
	}
	
	
}
