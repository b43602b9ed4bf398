package com.brivilio.cdc.server.ne.synchronizer;

import com.brivilio.cdc.server.data.interfaces.IAbcData;
import com.brivilio.cdc.server.ne.ChannelManager;
import com.brivilio.cdc.server.ne.enums.SyncStatus;
import com.brivilio.cdc.server.ne.enums.SynchronizerState;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.NeNetworkUnitSetCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncBufferCommand;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncStatusCommand;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Sends a start status, then buffered network-unit bulks, then an end status; syncState tracks
 * this separately from the base state.
 */
public class NeSynchronizerV19 extends NeSynchronizerBaseV2 {
	private Class<? extends NeSynchronizerV19> thisClass = this.getClass();
	private Iterator<IAbcData> syncDataIterator = null;
	private NeSyncBufferCommand neSyncCommand = null;
	private NeNetworkUnitSetCommand lastCommand = null;
	private SynchronizerState syncState = SynchronizerState.SYNC_INIT;
	private NeNetworkUnitSetCommand neUpdateCommand;

	public NeSynchronizerV19(ChannelManager channelManager) {
		super(channelManager);
	}

	protected boolean init(Set<IAbcData> abcDataSet) {
		// Fails with a NullPointerException if the channel had no ABC set; startSync catches it
		// and returns false.
		syncDataIterator = abcDataSet.iterator();
		neSyncCommand = new NeSyncBufferCommand(DataSourceMessageType.DSC_M_NET_UNIT_SYNC_ENHANCE,
			                                    this,
				                                syncPid, DataSourceMessageType.DSC_M_NET_UNIT_SET,
				                                peerSendBufferSize,
				                                peerDsVersion,
				                                peerDeviceIp,
				                                syncChannelId,
				                                neSyncRequest.getSyncElementBitMask());
		syncState = SynchronizerState.SYNC_INIT;
		return true;
	}

	protected NeCommand<?> getNextSyncCommand(int neip) {
		// After the end message is built, every later call returns nothing.
		if (syncState == SynchronizerState.SYNCED) {
			if (LogUtils.isDebugEnabled(this.getClass())) {
				LogUtils.debug(thisClass, " sync ended, no more message");
			}
			return null;
		}

		// create a sync init message on the first call
		if (syncState == SynchronizerState.SYNC_INIT) {
			syncState = SynchronizerState.SYNCING;
			return createSyncStart();
		}

		// create a sync end message if needed
		if (syncState == SynchronizerState.SYNC_FINALIZING) {
			return createSyncEnd();
		}

		// resert sync command to reuse, already sent commands are returned to pool
		neSyncCommand.reset();

		// drain the last command from previous package
		if (lastCommand != null) {
			// this should not fail, if it does we must have a bug
			try {
				neSyncCommand.writeCommand(lastCommand);
			} catch (IOException e) {
				if (LogUtils.isDebugEnabled(this.getClass())) {
					LogUtils.debug(thisClass, " Thread got interrupt signal. abort");
				}

				syncCompleted(SynchronizerState.SYNC_FAILED);
				return null;
			}
			// Returned to the pool only after it was written into the new bulk.
			lastCommand.returnObjToPool();
			lastCommand = null;
		}
		// iterate and create as many message as can be fitted to one bulk
		while (syncDataIterator.hasNext()) {
			if (quitSync.get()) {
				if (LogUtils.isDebugEnabled(this.getClass())) {
					LogUtils.debug(thisClass, " Thread got interrupt signal. abort");
				}

				syncCompleted(SynchronizerState.SYNC_CANCELED);
				return null;
			}

			try {
				// get the next sync data from the collection
				IAbcData syncData = syncDataIterator.next();
				if (syncData == null) continue;
				// filter out types that should not be sync for this element
				neUpdateCommand = commonDataAccess.createSyncNetworkUnitSetCommand(syncData, provisionChannel.getNeCommandsObjectsPool(), neip);
				if (neUpdateCommand == null) continue;

				// success of prev commands unknown at this point, save stats in case sync is completed
				syncStatistics.addSentSuccess(SYNC_TOTAL_NETWORK_UNIT);
				// return value will be true if we can add more messages to this bulk
				if (neSyncCommand.writeCommand(neUpdateCommand))  {
					neUpdateCommand.returnObjToPool();
				} else {
					if (LogUtils.isDebugEnabled(this.getClass())) {
						LogUtils.debug(thisClass, "sync data, return: " + neSyncCommand.toDebugString());
					}
					lastCommand = neUpdateCommand;
					return neSyncCommand;
				}
				
			} catch (NoSuchElementException ex) {
				// iterator exhausted - the loop condition ends the loop
			} catch (Exception ex) {
				LogUtils.error(this.getClass(), toString() + " fail add message to sync buffer.", ex);
				syncCompleted(SynchronizerState.SYNC_FAILED);
				return null;
			}
		}

		// we are now in a finalize mode, if we have a pending bulk return it
		// or we should return a sync end message
		syncState = SynchronizerState.SYNC_FINALIZING;
		if (neSyncCommand.commandCount() > 0) {
			if (LogUtils.isDebugEnabled(this.getClass())) {
				LogUtils.debug(thisClass, " sync finalizing, return: " + neSyncCommand.toDebugString());
			}
			return neSyncCommand;
		} else return createSyncEnd();
	}

	/**
	 * send sync start to inform the peer staring to sync
	 */
	private NeSyncStatusCommand createSyncStart() {
		// create a sync message with a start pid
		if (LogUtils.isDebugEnabled(this.getClass())) {
			LogUtils.debug(thisClass, toString() + " create sync start");
		}

		NeSyncStatusCommand neSyncStartCommand =
			new NeSyncStatusCommand(DataSourceMessageType.DSC_M_NET_UNIT_SYNC_STATUS, this,
				                    syncPid, SyncStatus.DSC_SYNC_PROCESS_START,
				                    neSyncRequest.getSyncElementBitMask(),
				                    neSyncRequest.getAbcList().buildChannelIds());
		neSyncStartCommand.setStatus(SyncStatus.DSC_SYNC_PROCESS_START);
		return neSyncStartCommand;
	}

	/**
	 * signal status update to inform the peer data sync is completed
	 */
	private NeCommand<?> createSyncEnd() {
		if (LogUtils.isDebugEnabled(this.getClass())) {
			LogUtils.debug(thisClass, toString() + " create sync end");
		}

		// create a sync message with an end pid
		NeSyncStatusCommand neSyncEndCommand =
			new NeSyncStatusCommand(DataSourceMessageType.DSC_M_NET_UNIT_SYNC_STATUS,
				                    this, syncPid,
				                    SyncStatus.DSC_SYNC_PROCESS_END,
				                    neSyncRequest.getSyncElementBitMask(),
				                    neSyncRequest.getAbcList().buildChannelIds());

		// next time indicate sync is completed
		syncState = SynchronizerState.SYNCED;
		return neSyncEndCommand;
	}

	public String getVersion() {
		return getClass().getSimpleName();
	}
}
