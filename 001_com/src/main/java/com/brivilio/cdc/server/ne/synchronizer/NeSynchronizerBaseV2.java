/*
 * Drives one synchronization run for a channel against a peer provision channel. init(short) loads
 * the ABC data mapping and must come first. startSync then validates its inputs, captures peer
 * buffer size, version and device address, takes a fresh process id and registers itself on the
 * channel. After that, getNextCommand is polled for commands the subclass builds through init(Set)
 * and getNextSyncCommand. Peer acks, failure notices, cancel requests and the quitSync flag all
 * end a run through syncCompleted. syncCompleted is the one place that sets a terminal state and
 * reports it to the channel manager; timings and counters are kept for reporting.
 */
package com.brivilio.cdc.server.ne.synchronizer;

import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.data.ManagerDataAccessAdapter;
import com.brivilio.cdc.server.data.interfaces.CommonDataAccess;
import com.brivilio.cdc.server.data.interfaces.IAbcData;
import com.brivilio.cdc.server.ne.ChannelManager;
import com.brivilio.cdc.server.ne.NeStatistics;
import com.brivilio.cdc.server.ne.ProvisionChannel;
import com.brivilio.cdc.server.ne.enums.SyncStatus;
import com.brivilio.cdc.server.ne.enums.SynchronizerState;
import com.brivilio.cdc.server.ne.interfaces.INeSynchronizerBase;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncCommandBase;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncRequest;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncStatusCommand;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * base class for channel based synchronizers
 */
public abstract class NeSynchronizerBaseV2 implements INeSynchronizerBase {
	/**
	 * Runtime subclass, used as the log category and as the name getVersion returns.
	 */
	private Class<? extends NeSynchronizerBaseV2> thisClass = this.getClass();
	/**
	 * Sixty seconds: startSync sets the deadline this far ahead, and isTimedout pushes it forward
	 * again by the same amount.
	 */
	private static final int MAX_SYNC_TIME = 60 * 1000;
	private ChannelManager channelManager;
	// peer connection details
	protected ProvisionChannel provisionChannel;
	/**
	 * Copied from the provision channel in startSync before the subclass init runs, so subclass
	 * commands can be sized and encoded for this peer.
	 */
	protected int peerSendBufferSize;
	protected int peerDsVersion;
	protected int peerDeviceIp;

	// process control
	private final Lock synchronizerStateLock = new ReentrantLock();
	/**
	 * Volatile so isRunning sees the latest value from other threads; terminal states are set only
	 * inside syncCompleted, under the lock object's monitor.
	 */
	private volatile SynchronizerState synchronizerState = SynchronizerState.SYNC_INIT;
	/**
	 * Channel id to its data set; filled by init(short), and startSync refuses to start while it
	 * is null.
	 */
	private HashMap<Short,Set<IAbcData>> abcMappper;
	protected CommonDataAccess commonDataAccess;
	/**
	 * Raised by cancelAndWait and by failed or canceled completion; getNextCommand checks it
	 * before each call into the subclass.
	 */
	protected AtomicBoolean quitSync = new AtomicBoolean(false);
	/**
	 * A new id per run, zeroed when the run ends; acks carrying a different id are ignored.
	 */
	protected volatile byte syncPid = 0;
	protected NeSyncRequest neSyncRequest;
	private NeSyncCommandBase lastSyncAck;
	private volatile long syncStartTime = 0;
	private volatile long syncTimeOut = 0;
	private volatile long lastSyncDuration = 0;
	private volatile long fullSyncStartTime = 0;
	private volatile long fullSyncEndTime = 0;
	/**
	 * Taken only when a full-sync request ends as SYNCED.
	 */
	private volatile long fullSyncTotalNetworkUnit = 0; // calc from sync start to end
	/**
	 * Counter keys into NeStatistics: key 1 counts network units, key 3 counts commands returned
	 * from getNextCommand.
	 */
	protected static final int SYNC_TOTAL_NETWORK_UNIT = 1;
	protected static final int SYNC_TOTAL_SYNC_MSG_SENT = 3;

	// reporting
	protected NeStatistics syncStatistics = new NeStatistics();
	protected short syncChannelId = 0;

	/**
	 * Receives abcMappper.get(syncChannelId), which is null when the mapping has no entry for the
	 * channel.
	 */
	protected abstract boolean init(Set<IAbcData> abcDataSet);
	protected abstract NeCommand<?> getNextSyncCommand(int neIp);

	public NeSynchronizerBaseV2(ChannelManager channelManager) {
		this.channelManager = channelManager;
	}

	/**
	 * Asks the data layer for the mapping of just this one channel id; returns false and leaves
	 * abcMappper unset when no common data access is available.
	 */
	public boolean init(short channelId) {
		syncChannelId = channelId;
		this.commonDataAccess = ManagerDataAccessAdapter.instance().getCommonDataAccess();
		if (commonDataAccess == null) {
			LogUtils.error(this.getClass(),
					toString() + " init sync failed. common data access interface not init." +
				    " fupId: " + provisionChannel.getFupId());
			return false;
		}
		ArrayList<Short> channelIdList = new ArrayList<Short>();
		channelIdList.add(channelId);
		this.abcMappper = commonDataAccess.getAbcMapList(channelIdList);
		return true;
	}

	public NeSyncRequest getSyncRequest() {
		return neSyncRequest;
	}

	/**
	 * A request made while a run is active returns false with nothing changed. Otherwise the state
	 * is reset to SYNC_INIT first, so any later validation failure or exception leaves the
	 * synchronizer not running and returns false.
	 */
	public boolean startSync(ProvisionChannel syncProvisionChannel, NeSyncRequest syncRequest) {
		try {
			// validate sync state
			if (isRunning()) {
				LogUtils.error(this.getClass(),
						toString() + " fail to start sync. sync currently running");
				return false;
			}

			synchronizerState = SynchronizerState.SYNC_INIT;

			// validate objects
			if (syncProvisionChannel == null || syncRequest == null) {
				LogUtils.error(this.getClass(), " fail to start sync: param not set. syncProvisionChannel=" +
			                   syncProvisionChannel + ", syncRequest=" + syncRequest);
				return false;
			}

			// validate init
			if (abcMappper == null) {
				LogUtils.error(this.getClass(), " fail to start sync: ABC Mappper is not init");
				return false;
			}

			// set peer details
			provisionChannel = syncProvisionChannel;
			neSyncRequest = syncRequest;
			peerSendBufferSize = provisionChannel.getSendBufferSize();
			// A negative send buffer size is taken to mean the peer socket is not ready yet.
			if (peerSendBufferSize < 0) {
				LogUtils.warn(this.getClass(), " fail to init sync peer: socket not init");
				return false;
			}
			// The id is also stored on the request as a short, so messages built from the request
			// carry the same id that acks are matched against.
			syncPid = provisionChannel.generateSyncProcessId();
			neSyncRequest.setSyncPid((short)syncPid);
			peerDsVersion = provisionChannel.getLastResolvedDsVersion();
			peerDeviceIp = provisionChannel.getDeviceIp();

			// init process object
			syncStartTime = System.currentTimeMillis();
			syncTimeOut = syncStartTime + MAX_SYNC_TIME;
			quitSync.set(false);
			syncStatistics = new NeStatistics();

			// init sub-class sync object
			if (!init(abcMappper.get(syncChannelId))) {
				LogUtils.error(this.getClass(), toString() + " fail to start sync: sub-class sync init failed");
				return false;
			}
			// lock the peer to sync
			provisionChannel.registerSynchronizer(this);
			synchronizerState = SynchronizerState.SYNCING;
		} catch (Exception ex) {
			LogUtils.error(this.getClass(), " fail to start sync.", ex);
			return false;
		}

		if(LogUtils.isDebugEnabled(this.getClass())) {
			LogUtils.debug(thisClass, toString() + " sync init and start");
		}
		return true;
	}

	/**
	 * return next message to be send to the peer for sync
	 */
	public NeCommand<?> getNextCommand(int neIp) {
		// no objects available for sync - ignore
		NeCommand<?> neCommand = null;
		// Guards against polling before startSync has set up the channel and request.
		if (provisionChannel == null ||
			channelManager == null ||
			neSyncRequest == null) {
			LogUtils.error(this.getClass(), " fail to sync: param not set. " +
						   "provisionChannel=" + provisionChannel +
						   ", neSyncRequest=" + neSyncRequest);
			return neCommand;
		}

		if (!isRunning()) {
			LogUtils.debug(this.getClass(),
					" getNextCommand: sync not running. synchronizerState=" +
					synchronizerState);
			return null;
		}

		try {
			// Turns a pending quit into SYNC_CANCELED here, which also unregisters from the
			// channel and reports to the manager.
			if (quitSync.get()) {
				LogUtils.warn(this.getClass(), toString() +
					" sync dispatching stopped. quit=" + quitSync.get() +
					", state=" + synchronizerState);
				syncCompleted(SynchronizerState.SYNC_CANCELED);
				return null;
			}

			// get the next sync command
			neCommand = getNextSyncCommand(neIp);

			// if we have something to send - increment counter
			if (neCommand != null) {
				// Counts every non-null command the subclass returns, status messages included.
				syncStatistics.addSentSuccess(SYNC_TOTAL_SYNC_MSG_SENT);
			}
			return neCommand;
		} catch (Exception ex) {
			LogUtils.error(this.getClass(), toString() + " fail to sync.", ex);
			syncCompleted(SynchronizerState.SYNC_FAILED);
			return null;
		}
	}

	/**
	 * The first terminal state wins; a later call only zeroes the pid. FAILED and CANCELED raise
	 * quitSync and unregister from the channel. The duration is updated for every new state; for
	 * example, start 1000 and now 5000 gives 4000, and fullSyncEndTime 5000 on a full SYNCED run.
	 */
	protected void syncCompleted(SynchronizerState state) {
		try {
			// Uses the lock object's monitor, the same one cancelAndWait holds and waits on;
			// monitors are reentrant, so calls from inside cancelAndWait proceed.
			synchronized (synchronizerStateLock) {
				if (synchronizerState == SynchronizerState.SYNC_FAILED ||
					synchronizerState == SynchronizerState.SYNCED ||
					synchronizerState == SynchronizerState.SYNC_CANCELED) {
					if(LogUtils.isDebugEnabled(this.getClass()))
						LogUtils.warn(thisClass, toString() + " IGNORE sync complete new state " +
							state + ", currently in state:" + synchronizerState);
					syncPid = 0;
					return;
				}

				synchronizerState = state;
				if (synchronizerState == SynchronizerState.SYNC_FAILED ||
					synchronizerState == SynchronizerState.SYNC_CANCELED) {
					LogUtils.debug(thisClass, toString() + "new synchronizerState =" + state);
					quitSync.set(true);
					provisionChannel.removeSynchronizer(this);
				}

				// update duration and timer
				lastSyncDuration = System.currentTimeMillis() - syncStartTime;
				if (synchronizerState == SynchronizerState.SYNCED && channelManager.isFullSyncRequest(neSyncRequest)) {
					fullSyncStartTime = syncStartTime;
					fullSyncEndTime = syncStartTime + lastSyncDuration;
					fullSyncTotalNetworkUnit = getTotalNetworkUnitSent();
				}

				// report the new sync state to the channel manager
				channelManager.reportSyncState(this, neSyncRequest);
				syncPid = 0;
			}
		} catch (Exception ex) {
			LogUtils.error(thisClass, toString() + " fail to process sync completed .", ex);
		}
	}

	/**
	 * unlock the provision channel once the sync start message was sent
	 */
	public void handleAfterSyncCommandSent(NeSyncCommandBase neSyncCommandBase) {
		// The channel is freed once the START status is sent, while the run itself keeps going.
		if (neSyncCommandBase instanceof NeSyncStatusCommand) {
			NeSyncStatusCommand neSyncStatusCommand = (NeSyncStatusCommand)neSyncCommandBase;
			if (neSyncStatusCommand.getStatus() == SyncStatus.DSC_SYNC_PROCESS_START) {
				if(LogUtils.isDebugEnabled(this.getClass())) {
					LogUtils.debug(thisClass, toString() + "start sync messages sent, unlock provision channel");
				}
				provisionChannel.removeSynchronizer(this);
			}
		}
	}

	/**
	 * handle sync ack notification received from peer
	 */
	public void handleSyncAckReply(NeSyncCommandBase neSyncCommandBase, DSCStatus status) {
		// Only the running check is made under the monitor; the pid check and the completion call
		// happen after it is released.
		synchronized (synchronizerStateLock) {
			// make sure we are running
			if (!isRunning()) {
				if (LogUtils.isDebugEnabled(this.getClass())) {
					LogUtils.debug(thisClass, toString() + "ignore sync ack. sync not running");
				}
				return;
			}
		}

		if (syncPid != neSyncCommandBase.getSyncProcessId()) {
			if (LogUtils.isDebugEnabled(this.getClass())) {
				LogUtils.debug(thisClass, toString() + "ignore sync ack. wrong process id: " + neSyncCommandBase);
			}
			return;
		}

		// process sync process end
		if (neSyncCommandBase instanceof NeSyncStatusCommand) {
			NeSyncStatusCommand neSyncStatusCommand = (NeSyncStatusCommand)neSyncCommandBase;
			// Only an END status completes the run; other acks are just kept so the timeout log
			// can show the last one.
			if (neSyncStatusCommand.getStatus() == SyncStatus.DSC_SYNC_PROCESS_END) {
				syncCompleted(SynchronizerState.SYNCED);
			}
		}

		// save last ack
		lastSyncAck = neSyncCommandBase;
	}

	/**
	 * handle failure notification received from peer
	 */
	public void handleFailureNotification(NeSyncCommandBase neCommand) {
		if (LogUtils.isDebugEnabled(this.getClass())) {
			LogUtils.debug(thisClass, toString() + " handle failure notification for sync message: " + neCommand);
		}

		// Ends the run as failed unless it has already reached a terminal state.
		lastSyncAck = neCommand;
		syncCompleted(SynchronizerState.SYNC_FAILED);
	}

	/**
	 * Returns true at once when nothing is running. If SYNCING, it raises quitSync and waits up to
	 * one second on the monitor, releasing it so the polling thread can cancel. Whatever is still
	 * running after that is forced to SYNC_CANCELED, and the method returns the final isRunning
	 * value.
	 */
	public boolean cancelAndWait() {
		synchronized (synchronizerStateLock) {
			// pending sync cancel is ignored
			if (!isRunning()) {
				return true;
			}

			// ask and wait for sync process to stop in case it is running
			if(LogUtils.isDebugEnabled(this.getClass())) {
				LogUtils.debug(thisClass, toString() + " cancel sync process");
			}

			// if we are currently running we need to cancel first
			if (synchronizerState == SynchronizerState.SYNCING) {
				quitSync.set(true);
				// wait for the thread to sync cancel or timeout
				try {
					synchronizerStateLock.wait(1000); // 1 second
				} catch (InterruptedException ex) {
					LogUtils.debug(thisClass, toString() + " interrupt in sync cancel wait.", ex);
				}
			}

			// check sync state cancel
			if (isRunning()) {
				syncCompleted(SynchronizerState.SYNC_CANCELED);
				if (LogUtils.isDebugEnabled(this.getClass())) {
					LogUtils.debug(thisClass, toString() + " running sync process is canceled");
				}
			} else {
				if (LogUtils.isDebugEnabled(this.getClass())) {
					LogUtils.debug(thisClass, toString() + " pending sync process is canceled");
				}
			}
		}

		return isRunning();
	}

	/**
	 * SYNC_FINALIZING also counts as running, so startSync is refused in that state too.
	 */
	public boolean isRunning() {
		return synchronizerState == SynchronizerState.SYNCING ||
		       synchronizerState == SynchronizerState.SYNC_FINALIZING;
	}

	public long getStartTime() {
		return syncStartTime;
	}

	public long getLastSyncDuration() {
		return lastSyncDuration;
	}

	public long getFullSyncStartTime() {
		return fullSyncStartTime;
	}

	public long getFullSyncTotalNetworkUnit() {
		return fullSyncTotalNetworkUnit;
	}

	public long getFullSyncEndTime() {
		return fullSyncEndTime;
	}

	public String getVersion() {
		return thisClass.getSimpleName();
	}

	public SynchronizerState getState() {
		return synchronizerState;
	}

	public long getTotalSyncMessageSent() {
		return syncStatistics.getSentSuccessCounter(SYNC_TOTAL_SYNC_MSG_SENT);
	}

	public long getTotalNetworkUnitSent() {
		return syncStatistics.getSentSuccessCounter(SYNC_TOTAL_NETWORK_UNIT);
	}

	public ProvisionChannel getProvisionChannel() {
		return provisionChannel;
	}

	/**
	 * Replaces the counters with a new set, so both totals start again from zero; startSync does
	 * the same for each run.
	 */
	public void resetCounters() {
		syncStatistics = new NeStatistics();
	}

	/**
	 * True only in SYNC_FINALIZING after the deadline has passed, and the deadline is then pushed
	 * forward. For example, deadline 70000 and now 71000 returns true and sets a new deadline of
	 * 131000.
	 */
	public boolean isTimedout() {
		// not currently running
		if (synchronizerState != SynchronizerState.SYNC_FINALIZING) {
			return false;
		}

		// check if timeout expired
		if (System.currentTimeMillis() < syncTimeOut) {
			return false;
		}

		// log a warning about timeout state
		LogUtils.warn(thisClass, toString() + " sync process timeout. last ack = " +
		((lastSyncAck == null) ? "n/a" : lastSyncAck.toDebugString()));

		// reset timeout again
		syncTimeOut = System.currentTimeMillis() + MAX_SYNC_TIME;
		return true;
	}

	public ArrayList<Short> getAbcList() {
		return (neSyncRequest == null) ? null : neSyncRequest.getAbcList().getList();
	}

	public String toString() {
		if (provisionChannel == null || neSyncRequest == null) {
			return getVersion();
		}
		// Masking prints the byte pid as 0 to 255, so -128 appears as 128.
		return new StringBuilder().
				append(provisionChannel.toString()).
				append("<pid:").append((syncPid & 0xff)).append(">").
				append("<ABC:").append("[").append(syncChannelId).append("]>").toString();
	}
	
	public short getChannelId() {
		return syncChannelId;		
	}
	
	public byte getSyncPid() {
		return syncPid;
	}
}
