/*
 * Manages commands and resynchronization for one network element. Callers queue commands into 32
 * bounded deques, chosen by channel id, or into one unbounded control deque. A single command
 * thread drains the control deque first, then takes from the other deques in turn, and either
 * handles sync requests and ABC remaps itself or routes the command to provision channels. Each
 * ABC slot in the mapper owns a synchronizer, and a sync monitor thread, started again after each
 * remap, scans every slot to start full or partial syncs within channel and concurrency limits.
 * Synchronizers report back through reportSyncState, and the notify methods flag ABCs and wake the
 * monitor through a semaphore. activate must run before commands are accepted, and deactivate
 * tears everything down in a fixed order.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.ne.enums.SynchronizerState;
import com.brivilio.cdc.server.ne.objects.ABCInfo;
import com.brivilio.cdc.server.ne.objects.ABCMapper;
import com.brivilio.cdc.server.ne.objects.NeVersionInfo;
import com.brivilio.cdc.server.ne.objects.ProvisionChannelInfo;
import com.brivilio.cdc.server.ne.objects.messages.NePingCommand;
import com.brivilio.cdc.server.ne.objects.messages.NeUpdatePCNLMapCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeHostCommandBase;
import com.brivilio.cdc.server.ne.synchronizer.NeSynchronizerBaseV2;
import com.brivilio.cdc.server.ne.synchronizer.NeSynchronizerV19;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeAbcSync;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncRequest;
import com.brivilio.cdc.utils.RateTrack;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Created once per element and identified by fupId and IP. All mutable sync and channel state is
 * held in the ABC mapper and the provision channel set.
 */
public class ChannelManager {

	/**
	 * Runtime class of this instance, passed as the source of every log call.
	 */
	private Class<? extends ChannelManager> thisClass = this.getClass();
	/**
	 * Failed-attempt limit for a partial sync request; reportSyncState removes the request once
	 * its retry count reaches this value.
	 */
	private static final int MAX_SYNC_RETRY = 100;
	/**
	 * syncABC holds back a sync on a near-full channel only while the ABC's delay duration is at
	 * most this value; after that the sync starts anyway.
	 */
	private static final int MAX_TIME_SYNC_DELAY = 10000; // time to wait until provision channel can accept next sync command
	/**
	 * Cap on active synchronizers per provision channel. runSyncMonitorTask resets
	 * maxConcurrentSync to this value on every start, and a cap of 0 turns the check off.
	 */
	private static final int DEFAULT_MAX_CONCURRENT_SYNC = 10;
	/**
	 * Resource name used to read the total queue capacity from configuration.
	 */
	private static final String PCNL_QUEUE = "NE manager queue";
	/**
	 * Fallback total capacity, shared evenly across the deques: 300000 / 32 = 9375 commands per
	 * deque after integer division.
	 */
	private static final int NE_MANAGER_QUEUE_DEFAULT_SIZE = 300000;
	/**
	 * Number of command deques. Host commands are spread across them by channel id modulo this
	 * value.
	 */
	private static final int MAX_QUEUES = 32;
	/**
	 * handleSyncRequest refuses a new partial request for an ABC once more than this many are
	 * already pending.
	 */
	private static final int MAX_ABC_SYNC_REQUEST = 100;

	/**
	 * Round-robin cursor used by cmdQueuePoll, which only the command thread calls; each poll
	 * resumes from where the previous one stopped.
	 */
	protected int currentQueueIndex = 0;
	/**
	 * Checked by pushCommand to drop input and by the command loop to exit. It is true only
	 * between the end of activate and the start of deactivate.
	 */
	private AtomicBoolean active = new AtomicBoolean(false);
	/**
	 * Used as the monitor object that serializes activate and deactivate.
	 */
	private final Lock activeStateLock = new ReentrantLock();

	//
	// identification
	//
	private int fupId = 0;
	/**
	 * IPv4 address held as an int. It is formatted into the descriptor and compared directly in
	 * isManagingNeIp.
	 */
	private int neIp = 0;
	/**
	 * Given to each new provision channel and pushed to reused ones during a remap; setDsVersion
	 * replaces it only for later remaps.
	 */
	private NeVersionInfo neVersionInfo = null;
	/**
	 * Selects DSC_PRIMARY_FAIL or DSC_SECONDARY_FAIL when a push fails, and is passed to every
	 * provision channel created here.
	 */
	private boolean primary = true;
	/**
	 * Fixed in the constructor and returned by toString, so it prefixes every log line.
	 */
	private String objDescriptor = new String();

	//
	// queue control
	//
	private int queueCapacity = CdcConfiguration.getResourceMaxSize(PCNL_QUEUE, NE_MANAGER_QUEUE_DEFAULT_SIZE);

	/**
	 * Filled with MAX_QUEUES deques by activate; cmdQueueSize tracks the combined count.
	 */
	private ArrayList<LinkedBlockingDeque<NeCommand<?>>> cmdQueue = new ArrayList<LinkedBlockingDeque<NeCommand<?>>>(MAX_QUEUES);
	/**
	 * Incremented only after a successful offer and decremented only after a successful poll, so
	 * the total is read without walking the 32 deques.
	 */
	private AtomicInteger cmdQueueSize = new AtomicInteger();

	//
	// submodules
	//
	private LinkedBlockingDeque<NeCommand<?>> cmdControlQueue;
	/**
	 * Per-ABC state: sync flag, pending requests, synchronizer, provision channel and counters. It
	 * is rebuilt by activate and reset on every remap.
	 */
	private ABCMapper abcMapper;
	/**
	 * Copy-on-write set: every change builds a new HashSet and swaps the volatile reference, so a
	 * loop that is already iterating keeps an unchanged snapshot.
	 */
	private volatile HashSet<ProvisionChannel> provisionChannelMap = new HashSet<ProvisionChannel>();

	//
	// threads
	//
	private ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Handle for the command thread; deactivate cancels it with an interrupt.
	 */
	private FutureTask<Boolean> cmdThread = null;
	/**
	 * Null until the first remap starts the monitor. The monitor polls isCancelled on this handle
	 * to know when to stop.
	 */
	private FutureTask<Boolean> syncMonitorThread = null;
	/**
	 * Counts queued commands: each successful enqueue releases one permit, and the command thread
	 * acquires one before each poll.
	 */
	private Semaphore cmdThreadSem = new Semaphore(0);
	/**
	 * Wakes the sync monitor early; without a permit the monitor still rescans after its
	 * one-second wait times out.
	 */
	private Semaphore syncNotifSem = new Semaphore(0);

	//
	// statistics
	//
	private long provisionChannelInstanceNumber = 0;
	/**
	 * Duration of the last finished full sync in seconds. Zero means printStatistics still has to
	 * compute it, and each full sync request resets it to zero.
	 */
	private float lastFullSyncDuration = 0;
	/**
	 * Time of the latest full sync request. Synchronizer timestamps earlier than this belong to an
	 * earlier round.
	 */
	private long fullSyncInitTime = 0;
	/**
	 * Commands accepted by pushCommand; the rate and its peak are derived from this in
	 * printStatistics.
	 */
	private AtomicLong incomingCommandCounter = new AtomicLong(0);
	/**
	 * Commands taken off a queue by the command thread and dispatched.
	 */
	private AtomicLong outgoingCommandCounter = new AtomicLong(0);
	/**
	 * Turns the incoming counter into a rate each time printStatistics runs.
	 */
	private RateTrack incomingCommandRate = new RateTrack();
	private RateTrack outgoingCommandRate = new RateTrack();
	/**
	 * Highest incoming rate seen by printStatistics, printed in brackets after the current rate.
	 */
	private long incomingCommandMaxRate;
	/**
	 * Highest outgoing rate seen by printStatistics.
	 */
	private long outgoingCommandMaxRate;
	/**
	 * High-water mark of the total queue size, sampled only when statistics are printed.
	 */
	private int cmdQueueMaxSize;

	//
	// sync control parameters
	//
	private int maxConcurrentSync = DEFAULT_MAX_CONCURRENT_SYNC;
	
	// ----------------------------- //
	// setup / tear down
	// ----------------------------- //
	
	public ChannelManager(int fupId, int neIp, NeVersionInfo neVersionInfo, boolean primary) {
		this.fupId = fupId;
		this.neIp = neIp;
		this.neVersionInfo = neVersionInfo;
		this.primary = primary;

		// The descriptor combines fupId with the IP formatted by Util.intToIp, and is built once
		// because neIp never changes.
		this.objDescriptor = "<id:" + this.fupId + "/" + Util.intToIp(neIp) + ">";
	}

	/**
	 * activate the channel manager module
	 */

	public void activate() {

		// All setup runs under the monitor so it cannot interleave with deactivate.
		synchronized (activeStateLock) {
			// Synchronizers are created for every ABC slot before the queues, so dispatched
			// commands always find a populated mapper.
			initAbcMapper();

			for (int i = 0; i < MAX_QUEUES; i++) {
				// Each deque is bounded at capacity / MAX_QUEUES, so offers fail once a single
				// deque is full, even when the others have room.
				this.cmdQueue.add(i, new LinkedBlockingDeque<NeCommand<?>>(this.queueCapacity / MAX_QUEUES));
			}

			// Has no capacity bound, so offering a control command does not fail for lack of room.
			this.cmdControlQueue = new LinkedBlockingDeque<NeCommand<?>>();

			// The flag is set only after the queues exist; until then pushCommand drops commands
			// and reports them as accepted.
			this.active.set(true);
			// Started last, because the command loop exits right away unless active is already
			// true.
			createCmdThread();

			LogUtils.info(this.thisClass, toString() + "- CHANNEL MANAGER IS ACTIVE");
		}
	}

	/**
	 * Fills every slot of the mapper's array with an ABCInfo holding its own synchronizer,
	 * initialized with the slot index. The array length is decided by ABCMapper.
	 */
	private void initAbcMapper() {
		this.abcMapper = new ABCMapper();
		AtomicReferenceArray<ABCInfo> abcMAP = this.abcMapper.getAbcMAP();
		for (short i = 0; i < abcMAP.length(); i++) {
			ABCInfo abcInfo = new ABCInfo(i);
			final NeSynchronizerBaseV2 neSynchronizerBaseV2 = this.createSynchronizer();
			neSynchronizerBaseV2.init(i);
			abcInfo.setNeSynchronizer(neSynchronizerBaseV2);
			abcMAP.set(i, abcInfo);
		}
	}

	/**
	 * Teardown runs in order: flag off, synchronizers cancelled, command thread cancelled,
	 * channels destroyed, executor stopped, queues cleared.
	 */
	public void deactivate() {

		synchronized (activeStateLock) {
			// Cleared first, so the interrupted command loop sees false and exits and pushCommand
			// starts dropping new input.
			this.active.set(false);

			try {
				// Stops the sync monitor and every running synchronizer before the channels they
				// use are destroyed. A failure is logged and teardown continues.
				deactivateSynchronizer();
			} catch (Exception ex) {
				LogUtils.warn(this.thisClass, toString() + " deactivateSynchronizer:", ex);
			}

			// The interrupt breaks the command thread out of its semaphore wait; with active false
			// the loop then ends.
			this.cmdThread.cancel(true);

			try {
				// Must run before shutdownNow, because it submits its destroy tasks to the same
				// executor.
				destroyProvisionChannels();
			} catch (Exception ex) {
				LogUtils.warn(this.thisClass, toString() + " deactivateProvisionChannels:", ex);
			}

			this.executor.shutdownNow();

			// Clears every deque and resets the shared counter to zero, so queueSize starts from
			// zero after deactivation.
			cmdQueueClear();
			this.cmdControlQueue.clear();

			LogUtils.info(this.thisClass, toString() + "- CHANNEL MANAGER IS NOT ACTIVE");
		}
	}

	/**
	 * Destroys every provision channel in parallel on the executor, then waits for all of them.
	 * Wait failures are logged and not rethrown.
	 */
	private void destroyProvisionChannels() {
		Collection<Future<Boolean>> tasks = null;

		LogUtils.info(this.thisClass, toString() + " deactivate all provision channels");
		tasks = new LinkedList<Future<Boolean>>();
		// Iterates one snapshot of the copy-on-write set.
		for (final ProvisionChannel provisionChannel : this.provisionChannelMap) {
			tasks.add(this.executor.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					provisionChannel.destroy();
					provisionChannel.awaitThreadsTermination();
					return true;
				}
			}));
		}

		// wait for all prov channels
		for (Future<Boolean> task : tasks) {
			try {
				task.get();
			} catch (InterruptedException ex) {
				LogUtils.warn(this.thisClass, toString() + " fail to wait till all channel are rolled back", ex);
			} catch (ExecutionException ex) {
				LogUtils.warn(this.thisClass, toString() + " fail to wait till all channel are rolled back", ex);
			}
		}

	}

	// ----------------------------- //
	// threads
	// ----------------------------- //

	private void createCmdThread() {
		// Wrapping the loop in a FutureTask keeps a handle that deactivate can cancel.
		this.cmdThread = new FutureTask<Boolean>(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return runCmdMonitorTask();
			}
		});
		this.executor.execute(this.cmdThread);
	}

	/**
	 * Called again after every remap, once deactivateSynchronizer has cancelled the previous
	 * monitor; the field then points to the new task.
	 */
	private void createSyncMonitorThread() {
		this.syncMonitorThread = new FutureTask<Boolean>(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return runSyncMonitorTask();
			}
		});
		this.executor.execute(this.syncMonitorThread);
	}

	/**
	 * create full SYNC request for ABC
	 * @param channelId the ABC to sync
	 * @return a sync request covering all sync elements
	 */
	private NeSyncRequest createFullABCSyncRequest(short channelId) {
		// A bit mask of -1 marks the request as full, which isFullSyncRequest checks.
		return new NeSyncRequest(DataSourceMessageType.DSC_M_NET_UNIT_SYNC_REQ, -1, channelId);
	}

	/**
	 * Loops while active: waits for a permit, takes the next command and dispatches it. Always
	 * returns true once the flag is cleared.
	 */
	private Boolean runCmdMonitorTask() {

		if (LogUtils.isDebugEnabled(getClass())) {
			LogUtils.debug(this.thisClass, toString() + " run CMD monitor task");
		}

		while (this.active.get()) {
			try {
				if (!this.active.get()) {
					break;
				}

				try {
					// An interrupt while active falls through to polling, so one interrupt cannot
					// stop the loop.
					this.cmdThreadSem.acquire();
				} catch (InterruptedException ex) {
					if (!this.active.get()) {
						break;
					}

				}

				// Control commands go first; the data deques are polled only when the control
				// deque is empty.
				NeCommand<?> neCommand = this.cmdControlQueue.poll();
				if (neCommand == null) {
					neCommand = cmdQueuePoll();
				}

				// A null comes back when a permit had no command behind it, for example after the
				// queues were cleared.
				if (neCommand == null) {
					continue;
				}

				// Counted before dispatch, so commands that are later dropped still count as
				// outgoing.
				this.outgoingCommandCounter.incrementAndGet();

				// Runs on this thread, so remaps and sync-request handling block all other
				// commands until they finish.
				handleNeCommand(neCommand);

			} catch (Exception ex) {
				// Any failure is logged and the loop continues, so one bad command does not stop
				// the thread.
				LogUtils.error(this.thisClass, toString() + " fail to read next command", ex);
			} catch (Throwable throwable) {
				LogUtils.error(this.thisClass, toString() + " fail to read next command: ", throwable);
			}
		}

		return true;
	}

	/**
	 * Polls deques round-robin from the cursor and stops at the first command or after a full
	 * circle. Example: cursor 30, deques 30 and 31 empty, deque 0 holds a command; it polls 30,
	 * then 31, wraps to 0, takes the command and leaves the cursor at 1.
	 */
	private NeCommand<?> cmdQueuePoll() {
		int lastQueueIndex = this.currentQueueIndex;
		NeCommand<?> neCommand = null;

		do {
			// The post-increment moves the cursor past the deque just polled, so the next call
			// starts at the following deque.
			neCommand = this.cmdQueue.get(this.currentQueueIndex++).poll();
			if (neCommand != null) {
				this.cmdQueueSize.decrementAndGet();
			}

			if (this.currentQueueIndex >= MAX_QUEUES) {
				this.currentQueueIndex = 0;
			}
		} while ((neCommand == null) && (lastQueueIndex != this.currentQueueIndex));

		return neCommand;
	}

	/**
	 * A false result means the target deque is full; the counter and the permit change only on
	 * success.
	 */
	private boolean cmdQueueOfferLast(NeCommand<?> neCommand) {
		if (getCmdQueue(neCommand).offerLast(neCommand)) {
			this.cmdQueueSize.incrementAndGet();
			wakeupCmdThread();
			return true;
		}
		return false;
	}

	/**
	 * Places the command at the head of its own deque only; commands in other deques keep their
	 * turn.
	 */
	private boolean cmdQueueOfferFirst(NeCommand<?> neCommand) {
		if (getCmdQueue(neCommand).offerFirst(neCommand)) {
			this.cmdQueueSize.incrementAndGet();
			wakeupCmdThread();
			return true;
		}
		return false;
	}

	/**
	 * Host commands go to deque abs(channelId % 32), so channel 37 maps to 5 and -5 maps to 5. All
	 * other commands use deque 0. One channel's commands therefore stay in one deque and keep
	 * their order.
	 */
	private LinkedBlockingDeque<NeCommand<?>> getCmdQueue(NeCommand<?> neCommand) {
		int index = 0;
		if (neCommand instanceof NeHostCommandBase) {
			index = Math.abs(((NeHostCommandBase) neCommand).getChannelId() % MAX_QUEUES);
		}
		return this.cmdQueue.get(index);
	}

	private void cmdQueueClear() {
		this.cmdQueue.forEach(queue -> queue.clear());
		this.cmdQueueSize.set(0);
	}

	private int cmdQueueSize() {
		return this.cmdQueueSize.get();
	}

	/**
	 * Sync requests and ABC remaps are handled here on the command thread; everything else is
	 * routed to provision channels.
	 */
	private void handleNeCommand(NeCommand<?> neCommand) {

		switch (neCommand.getCommandType()) {
			case DataSourceMessageType.DSC_M_FUP_SYNC_REQ:
			case DataSourceMessageType.DSC_M_FUP_THIN_SYN_REQ:
			case DataSourceMessageType.DSC_M_NET_UNIT_SYNC_REQ:
				handleSyncRequest((NeSyncRequest) neCommand);
				break;

			case DataSourceMessageType.DSC_M_UPD_ABC_IP:
				handleABCMapUpdateCommand((NeUpdatePCNLMapCommand) neCommand);
				break;
			default:
				routeNeCommand(neCommand);
				break;
		}
	}

	/**
	 * Host commands go to the one channel that owns their ABC; any other command is pushed to
	 * every provision channel.
	 */
	private void routeNeCommand(NeCommand<?> neCommand) {
		if (neCommand instanceof NeHostCommandBase) {
			routeNeHostCommandBase((NeHostCommandBase<?>) neCommand);
		} else {
			for (ProvisionChannel provisionChannel : this.provisionChannelMap) {
				provisionChannel.pushCommand(neCommand);
			}
		}
	}

	/**
	 * Delivers a host command to its ABC's provision channel. Commands for an out-of-sync ABC are
	 * dropped, because syncABC will send that ABC a full sync instead.
	 */
	private void routeNeHostCommandBase(NeHostCommandBase<?> neHostCommandBase) {

		boolean pushCommand = false;
		ABCInfo abcInfo = this.abcMapper.get(neHostCommandBase.getChannelId());

		if (abcInfo == null) {
			LogUtils.warn(this.thisClass, toString() + " fail to process command, ABC not found in map: " + neHostCommandBase.toDebugString());
			return;
		}

		// Dropped commands go back to the pool here, since nothing else will use them.
		if (abcInfo.isOutOfSync()) {

			if (LogUtils.isDebugEnabled(getClass())) {
				LogUtils.debug(this.thisClass, toString() + " command drop. ABC out of sync  " + neHostCommandBase.toDebugString());
			}

			neHostCommandBase.returnObjToPool();
			return;
		}

		ProvisionChannel provisionChannel = abcInfo.getProvisionChannel();
		if (provisionChannel == null) {
			LogUtils.warn(this.thisClass, toString() + " fail to process command, Provision Channel is " + "not set for ABC: "
					+ neHostCommandBase.toDebugString());
			return;
		}

		// On a false result the command fails: a failure notice is sent with the primary or
		// secondary status, the ABC is flagged so the monitor schedules a full sync, and the
		// command goes back to the pool.
		pushCommand = provisionChannel.pushCommand(neHostCommandBase);

		// if we failed to push command, we declare the ABC out of sync
		if (!pushCommand) {
			failureNotification(neHostCommandBase, this.primary ? DSCStatus.DSC_PRIMARY_FAIL : DSCStatus.DSC_SECONDARY_FAIL);
			notifyOutOfSync(neHostCommandBase.getChannelId());
			neHostCommandBase.returnObjToPool();
		}
	}

	/**
	 * Remaps in a fixed order: stop the monitor and synchronizers, roll back every channel, reset
	 * the mapper, rebuild channels and their ABC mapping, then start a new monitor. Syncs cannot
	 * start against half-built mappings.
	 */
	private void handleABCMapUpdateCommand(NeUpdatePCNLMapCommand neCommand) {

		LogUtils.info(this.thisClass, toString() + " handle ABC remap:" + neCommand.toString());
		deactivateSynchronizer();
		rollbackProvisionChannels();
		this.abcMapper.reset();
		createProvisionChannels(neCommand);
		createSyncMonitorThread(); // after we re-created all prov channel we should "free-up" the synchronizer to do its job
	}

	/**
	 * Reuses each active channel that matches an entry, creates a new channel for any entry
	 * without one, and maps the entry's ABCs to it. Channels left unmatched are destroyed after a
	 * one-second pause. Newly created channels are then activated, and reused ones are unblocked
	 * and pinged.
	 */
	private void createProvisionChannels(NeUpdatePCNLMapCommand neCommand) {

		// search all current configured provision channel and remove channel which are not found in ABC remap
		HashSet<ProvisionChannel> inactiveProvisionChannelList = new HashSet<>(this.provisionChannelMap);

		// for each provision channel info: create or update the prov channel and map its ABCs to it
		for (ProvisionChannelInfo provisionChannelInfo : neCommand.getProvisionChannelList()) {

			// The first channel whose info matches wins. An inactive match is not reused, and it
			// stays in the inactive set for removal.
			ProvisionChannel provisionChannel = findProvisionChannel(provisionChannelInfo);
			if ((provisionChannel == null) || (!provisionChannel.isActive())) {
				LogUtils.info(this.thisClass, toString() + " create prov: " + provisionChannelInfo.toDebugString());
				provisionChannel = new ProvisionChannel(getNextPCnlInstanceNumber(), this, this.fupId, this.neIp, provisionChannelInfo,
						this.neVersionInfo,
						this.primary);
				// Copy-on-write, so readers iterating the old set are not disturbed.
				HashSet<ProvisionChannel> updatedMap = new HashSet<>(this.provisionChannelMap);
				updatedMap.add(provisionChannel);
				this.provisionChannelMap = updatedMap;
			} else {
				LogUtils.info(this.thisClass, toString() + " update prov: " + provisionChannelInfo.toDebugString());
				provisionChannel.setProvisionChannelInfo(provisionChannelInfo);
				provisionChannel.setDsVersion(this.neVersionInfo);
				// Reused channels are taken out of the removal set; whatever remains there after
				// the loop is destroyed.
				inactiveProvisionChannelList.remove(provisionChannel);
			}

			// map the ABCs to the provision channel
			this.abcMapper.updateProvisionChannel(provisionChannelInfo.getAbcList(), provisionChannel);
		}

		removeInactiveProvisionChannels(inactiveProvisionChannelList);

		// Runs after the removal, so destroyed channels are not activated again.
		for (ProvisionChannel provisionChannel : this.provisionChannelMap) {

			if (!provisionChannel.isActive()) {
				provisionChannel.activate();
			} else {
				if (provisionChannel.isBlocked()) {
					LogUtils.warn(this.thisClass, toString() + " create provision channels: " + "provision channel is blocked!" + provisionChannel);
					// A reused channel left blocked would refuse syncs in syncABC, so it is forced
					// out of the blocked state here.
					provisionChannel.exitBlockingState("force in create provision channels");
				}

				// if active, send PING
				provisionChannel.pushCommand(new NePingCommand());
				continue;
			}
		}
	}

	/**
	 * Pre-increment, so instance numbers start at 1. It is called only from the remap path on the
	 * command thread.
	 */
	private long getNextPCnlInstanceNumber() {
		return ++this.provisionChannelInstanceNumber;
	}

	/**
	 * Cancels the monitor first so it starts no more syncs, then cancels every running
	 * synchronizer in parallel and waits for all of them.
	 */
	private void deactivateSynchronizer() {

		Collection<Future<Boolean>> tasks;

		if (LogUtils.isDebugEnabled(getClass())) {
			LogUtils.debug(this.thisClass, toString() + " deactivate Synchronizer");
		}

		if (this.syncMonitorThread != null) {
			this.syncMonitorThread.cancel(true);
		}

		tasks = new LinkedList<Future<Boolean>>();
		AtomicReferenceArray<ABCInfo> abcMAP = this.abcMapper.getAbcMAP();
		for (int i = 0; i < abcMAP.length(); i++) {
			// Relies on initAbcMapper having filled every slot.
			NeSynchronizerBaseV2 neSynchronizerBaseV2 = abcMAP.get(i).getNeSynchronizer();
			if ((neSynchronizerBaseV2 != null) && (neSynchronizerBaseV2.isRunning())) {
				tasks.add(this.executor.submit(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return neSynchronizerBaseV2.cancelAndWait();
					}
				}));
			}
		}

		// wait for all synchronizers
		for (Future<Boolean> task : tasks) {
			try {
				task.get();
			} catch (InterruptedException ex) {
				LogUtils.warn(this.thisClass, toString() + " fail to wait till all channel are rolled back", ex);
			} catch (ExecutionException ex) {
				LogUtils.warn(this.thisClass, toString() + " fail to wait till all channel are rolled back", ex);
			}
		}
	}

	/**
	 * Pauses one second, then destroys each listed channel and drops it from the set. An
	 * interrupted pause is ignored, so removal still happens.
	 */
	private void removeInactiveProvisionChannels(HashSet<ProvisionChannel> inactiveProvisionChannelList) {
		// sleep a while before we remove the inactive channels
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// nothing to do...
		}

		for (ProvisionChannel provisionChannel : inactiveProvisionChannelList) {
			if (LogUtils.isDebugEnabled(getClass())) {
				LogUtils.debug(this.thisClass, toString() + " remove inactive provision channel: " + provisionChannel.toString());
			}
			provisionChannel.destroy();
			HashSet<ProvisionChannel> updatedMap = new HashSet<>(this.provisionChannelMap);
			updatedMap.remove(provisionChannel);
			this.provisionChannelMap = updatedMap;
		}
	}

	/**
	 * For a full request (mask -1), every listed ABC is flagged out of sync. Otherwise, each
	 * in-sync ABC gets its own single-ABC copy of the request. For example, mask -1 with ABCs 1
	 * and 2 flags both; any other mask queues one copy for each. The monitor is woken in both
	 * cases.
	 */
	private void handleSyncRequest(NeSyncRequest neSyncRequest) {

		LogUtils.info(this.thisClass, toString() + " handle SyncRequest: " + neSyncRequest.toDebugString());
		boolean fullSyncRequest = false;

		// if this is a full request (bit mask -1), we mark all ABC out of sync and re-sync via background task
		if (isFullSyncRequest(neSyncRequest)) {
			fullSyncRequest = true;
			// Zeroing the duration makes printStatistics measure the new round against this start
			// time.
			this.lastFullSyncDuration = 0;
			this.fullSyncInitTime = System.currentTimeMillis();
		}

		for (short channelId : neSyncRequest.getAbcList().getList()) {
			if (fullSyncRequest) {
				this.abcMapper.setOutOfSync(channelId, true);
			} else {
				// ABCs already out of sync get no partial request, because their pending full sync
				// replaces partial ones.
				if (!this.abcMapper.isOutOfSync(channelId)) {

					if (this.abcMapper.get(channelId).getNeSyncRequests().size() > MAX_ABC_SYNC_REQUEST) {
						LogUtils.warn(this.thisClass,
								toString() + " fail to queue Control command for channelId " + channelId + " max limit " + "reached");
						continue;
					}

					// One copy per ABC, so retry counts and removal are tracked separately for
					// each ABC.
					this.abcMapper.addNeSyncRequests(channelId,
							new NeSyncRequest(neSyncRequest.getCommandType(), neSyncRequest.getSyncElementBitMask(), channelId));

				}
			}
		}

		wakeupSyncMonitorThread();
	}

	public boolean isFullSyncRequest(NeSyncRequest neSyncRequest) {
		return neSyncRequest.getSyncElementBitMask() == -1;
	}

	/**
	 * Rolls back every provision channel in parallel and waits for all of them. Failures are
	 * logged only.
	 */
	private void rollbackProvisionChannels() {

		if (LogUtils.isDebugEnabled(getClass())) {
			LogUtils.debug(this.thisClass, toString() + " rollback provision channels");
		}

		// create tasks for all provision channels and wait for all of them to
		// complete
		Collection<Future<Boolean>> tasks;
		tasks = new LinkedList<Future<Boolean>>();
		for (final ProvisionChannel provisionChannel : this.provisionChannelMap) {
			tasks.add(this.executor.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return provisionChannel.rollback();
				}
			}));
		}

		// wait for all prov channels
		for (Future<Boolean> task : tasks) {
			try {
				task.get();
			} catch (InterruptedException ex) {
				LogUtils.warn(this.thisClass, toString() + " fail to wait till all channel are rolled back", ex);
			} catch (ExecutionException ex) {
				LogUtils.warn(this.thisClass, toString() + " fail to wait till all channel are rolled back", ex);
			}
		}
	}

	/**
	 * Linear scan of the current snapshot; returns null when no channel's info matches.
	 */
	private ProvisionChannel findProvisionChannel(ProvisionChannelInfo provisionChannelInfo) {

		for (ProvisionChannel provisionChannel : this.provisionChannelMap) {
			if (provisionChannel.getProvisionChannelInfo().match(provisionChannelInfo)) {
				return provisionChannel;
			}
		}
		return null;
	}

	public void wakeupSyncMonitorThread() {
		this.syncNotifSem.release();
	}

	/**
	 * Resets the concurrency cap, pauses 3 s, then loops. Each pass waits up to one second for a
	 * wake-up, quits if its task was cancelled, and runs syncABC on every slot unless the global
	 * sync lock is held. Interrupts are swallowed, so only cancellation ends the loop.
	 */
	private Boolean runSyncMonitorTask() {
		this.maxConcurrentSync = DEFAULT_MAX_CONCURRENT_SYNC;
		LogUtils.info(this.thisClass, toString() + " setting MAX_CONCURRENT_SYNC = " + this.maxConcurrentSync);

		if (LogUtils.isDebugEnabled(getClass())) {
			LogUtils.debug(this.thisClass, toString() + " run Sync monitor task");
		}

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
		}

		while (true) {
			try {
				try {
					// The result is not used; a permit or a timeout both lead to a scan, so each
					// ABC is looked at roughly once a second or sooner.
					this.syncNotifSem.tryAcquire(1, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}

				// check cancel signal
				if (this.syncMonitorThread.isCancelled()) {
					LogUtils.info(this.thisClass, toString() + " got sync cancel signal. quit sync monitor task.  ");
					return true;
				}

				// While any manager holds the agent's sync lock, no sync is started, but the loop
				// keeps checking for cancellation.
				if (!NeManagerAgent.instance().isNeManagersSyncLock()) {
					AtomicReferenceArray<ABCInfo> abcMAP = this.abcMapper.getAbcMAP();
					for (int i = 0; i < abcMAP.length(); i++) {
						syncABC(abcMAP.get(i));

						// check cancel signal between ABCs
						if (this.syncMonitorThread.isCancelled()) {
							LogUtils.warn(this.thisClass, toString() + " quit sync monitor task. got a cancel signal ");
							return true;
						}
					}
				}
			} catch (Exception ex) {
				LogUtils.error(this.thisClass, toString() + " failure in sync monitor task: ", ex);
			} catch (Throwable throwable) {
				LogUtils.error(this.thisClass, toString() + " failure in sync monitor task: ", throwable);
			}
		}
	}

	/**
	 * Starts at most one sync for an ABC, and only after checks on state, channel, connection,
	 * concurrency, running synchronizer and channel backlog. A failure while starting flags the
	 * ABC out of sync for a later full retry.
	 */
	private void syncABC(ABCInfo abcInfo) {

		try {
			if (abcInfo == null) {
				LogUtils.error(this.thisClass, toString() + " ABCInfo not set");
				return;
			}

			// if unsync or there are pending requests.
			if (!(abcInfo.isOutOfSync() || (abcInfo.getNeSyncRequests().size() != 0))) {
				return;
			}

			ProvisionChannel syncProvisionChannel = abcInfo.getProvisionChannel();

			// validate provision channel
			if ((syncProvisionChannel == null) || (syncProvisionChannel.isBlocked())) {
				return;
			}

			// validate network connection
			if (!syncProvisionChannel.isConnected()) {
				return;
			}

			// limit the maximum number of concurrent sync tasks in
			// order to conserve network bandwidth
			if ((syncProvisionChannel.getActiveNeSynchronizerSize() >= this.maxConcurrentSync) && (this.maxConcurrentSync != 0)) {
				return;
			}

			// NeSynchronizer should always be set but just in case it isn't we
			// prevent NullPointerException
			NeSynchronizerBaseV2 neSynchronizer = abcInfo.getNeSynchronizer();
			// Any running synchronizer, timed out or not, means no new sync for this ABC.
			if ((neSynchronizer != null) && (neSynchronizer.isRunning())) {
				// a timed out sync is not handled here; it is left running
				if (neSynchronizer.isTimedout()) {
					return;
				}

				// a sync is already running for this ABC
				return;
			}

			// to avoid blocking the sync task for a long time and prevent
			// over-flooding the network we limit the sending rate
			// of sync tasks
			if (syncProvisionChannel.isCmdQueueNeerFull()) {
				// The delay is marked on every scan while the backlog lasts, and syncs stay held
				// back until the duration exceeds MAX_TIME_SYNC_DELAY; resetSyncDelayed after a
				// start clears it.
				this.abcMapper.markSyncDelayed(abcInfo.getChannelId());

				if (abcInfo.getSyncDelayDuration() <= MAX_TIME_SYNC_DELAY) {
					// we allow this max period in order to reduce the
					// possibility that sync task will be blocked for a long
					// time hence the sending rate will be reduced to
					// MAX_TIME_SYNC_DELAY which is acceptable
					return;
				}
			}

			NeSyncRequest neSyncRequest = null;

			// check if this is a full SYNC request
			if (abcInfo.isOutOfSync()) {
				// A full sync replaces every pending partial request, so those are cleared.
				neSyncRequest = createFullABCSyncRequest(abcInfo.getChannelId());
				this.abcMapper.clearNeSyncRequests(abcInfo.getChannelId());
			} else {
				// peek leaves the request queued; reportSyncState removes it after success or
				// after too many failures.
				neSyncRequest = abcInfo.getNeSyncRequests().peek();
			}

			if (neSyncRequest == null) {
				return;
			}

			boolean syncRequestSent = false;
			try {
				// A failed start flags the ABC and returns. The finally block still runs with
				// syncRequestSent false and cancels the synchronizer.
				if ((neSynchronizer != null) && !neSynchronizer.startSync(syncProvisionChannel, neSyncRequest)) {
					LogUtils.error(this.thisClass, toString() + " fail to start synchronizer for abc: " + abcInfo.toString());
					this.abcMapper.setOutOfSync(abcInfo.getChannelId(), true);
					return;
				}

				this.abcMapper.incSyncCounter(abcInfo.getChannelId());
				this.abcMapper.resetSyncDelayed(abcInfo.getChannelId());

				// The sync itself runs through the provision channel, which receives an NeAbcSync
				// wrapping the synchronizer.
				syncRequestSent = syncProvisionChannel.pushCommand(new NeAbcSync(neSynchronizer));
			} catch (Exception ex) {
				LogUtils.error(this.thisClass, toString() + " fail to handle ABC sync state. setting out of sync. ABC: " + abcInfo.toString(), ex);
			} finally {
				// Any path that did not push the sync command (failed start, exception, rejected
				// push) cancels the synchronizer and flags the ABC, so the next scan tries a full
				// sync.
				if (!syncRequestSent) {
					this.abcMapper.get(abcInfo.getChannelId()).getNeSynchronizer().cancelAndWait();
					this.abcMapper.setOutOfSync(abcInfo.getChannelId(), true);
				}
			}
		} catch (Exception ex) {
			LogUtils.error(this.thisClass, toString() + " fail to handle ABC sync state. setting out of sync. ABC: " + abcInfo, ex);
			this.abcMapper.setOutOfSync(abcInfo.getChannelId(), true);
		}
	}

	/**
	 * Reports the synchronizer class name for the statistics header, matching what
	 * createSynchronizer builds.
	 */
	private String getSynchronizerVersion() {
		return NeSynchronizerV19.class.getSimpleName();
	}

	/**
	 * Every ABC slot gets this synchronizer type, with this manager as the target of its reports.
	 */
	private NeSynchronizerBaseV2 createSynchronizer() {
		return new NeSynchronizerV19(this);
	}

	// ----------------------------- //
	// channel manager controls
	// ----------------------------- //

	public int queueSize() {
		// Reports 0 while inactive, whatever the deques still hold.
		if (this.active.get() && (this.cmdQueue != null)) {
			return cmdQueueSize();
		}

		return 0;
	}

	/**
	 * Queues a command at the head or tail of its deque. It returns true without queuing when the
	 * manager is inactive or the command is a sync status. When a host command cannot be queued,
	 * its ABC is flagged out of sync.
	 */
	public boolean pushCommand(NeCommand<?> neCommand, boolean pushFirst) {

		boolean commandAdded = false;

		if (!this.active.get()) {
			if (LogUtils.isDebugEnabled(getClass())) {
				LogUtils.debug(this.thisClass, toString() + " command droped, Manager is not active");
			}
			return true;
		}

		if (neCommand.getCommandType() == DataSourceMessageType.DSC_M_NET_UNIT_SYNC_STATUS) {
			if (LogUtils.isDebugEnabled(getClass())) {
				LogUtils.debug(this.thisClass, toString() + " drop sync commands from NeManagerAgent");
			}
			// Sync status commands are discarded but reported as accepted.
			return true;
		}

		this.incomingCommandCounter.incrementAndGet();
		try {
			try {
				if (pushFirst) {
					commandAdded = cmdQueueOfferFirst(neCommand);
				} else {
					commandAdded = cmdQueueOfferLast(neCommand);
				}
			} catch (NullPointerException ex) {
				if (LogUtils.isDebugEnabled(getClass())) {
					LogUtils.debug(this.thisClass, toString() + " fail to queue command, Manager is not active");
				}
			} catch (Exception ex) {
				LogUtils.error(this.thisClass, toString() + " fail to queue command.", ex);
			}
		} finally {
			// Success returns at once. The rest handles failures, such as a full deque.
			if (commandAdded) {
				return commandAdded;
			}

			if (neCommand instanceof NeHostCommandBase) {
				if (LogUtils.isDebugEnabled(getClass())) {
					LogUtils.debug(this.thisClass, toString() + " fail to queue command." + " setting ABC out of sync." + " queue size: " + queueSize()
							+ " command: " + neCommand.toString());
				}
				// if there was a problem add command, put ABC in out of sync state
				notifyOutOfSync(((NeHostCommandBase<?>) neCommand).getChannelId());
			} else if (LogUtils.isDebugEnabled(getClass())) {
				LogUtils.debug(this.thisClass, toString() + " fail to queue command. queue size: " + queueSize() + " command: " + neCommand.toString());

			}
		}
		return commandAdded;
	}

	/**
	 * Queues onto the unbounded control deque, which the command thread drains before any data
	 * deque. A successful offer wakes the command thread.
	 */
	public boolean pushControlCommand(NeCommand<?> neCommand) {
		boolean commandAdded = false;
		try {
			commandAdded = this.cmdControlQueue.offerLast(neCommand);
			if (commandAdded) {
				wakeupCmdThread();
			}
		} catch (NullPointerException ex) {
			LogUtils.debug(this.thisClass, toString() + " fail to queue Control command, Manager is not active");
		} catch (Exception ex) {
			LogUtils.error(this.thisClass, toString() + " fail to queue Control command.", ex);
		}

		return commandAdded;
	}

	/**
	 * Releases one permit, matching one command queued in either queue.
	 */
	private void wakeupCmdThread() {
		this.cmdThreadSem.release();
	}

	/**
	 * Flags a single ABC and wakes the monitor so the full sync is scheduled promptly.
	 */
	public void notifyOutOfSync(short channelId) {
		if (LogUtils.isDebugEnabled(getClass())) {
			LogUtils.debug(this.thisClass, toString() + " notify OutOfSync for ABC " + channelId);
		}

		this.abcMapper.setOutOfSync(channelId, true);
		wakeupSyncMonitorThread();
	}

	/**
	 * Flags every listed ABC, then wakes the monitor once.
	 */
	public void notifyOutOfSync(ArrayList<Short> channelIdList) {
		if (LogUtils.isDebugEnabled(getClass())) {
			LogUtils.debug(this.thisClass, toString() + " notify OutOfSync for ABC list: " + channelIdList);
		}

		for (short channelId : channelIdList) {
			this.abcMapper.setOutOfSync(channelId, true);
		}
		wakeupSyncMonitorThread();
	}

	/**
	 * Clears the out-of-sync flag, so syncABC will only handle this ABC's pending partial requests
	 * from now on.
	 */
	public void notifySyncStart(short channelId) {
		if (LogUtils.isDebugEnabled(getClass())) {
			LogUtils.debug(this.thisClass, toString() + " notify SyncStart for ABC " + channelId);
		}

		this.abcMapper.setOutOfSync(channelId, false);
		wakeupSyncMonitorThread();
	}

	/**
	 * Cancels and waits for each ABC's synchronizer before flagging it, so a fresh full sync can
	 * start on the next scan.
	 */
	public void notifyProvisionChannelOutOfSync(ProvisionChannelInfo provisionChannelInfo) {

		ArrayList<Short> channelIdList = provisionChannelInfo.getAbcList().getList();

		LogUtils.info(this.thisClass, toString() + " notify OutOfSync (prov) for ABC list" + channelIdList);
		for (short channelId : channelIdList) {
			this.abcMapper.get(channelId).getNeSynchronizer().cancelAndWait();
			this.abcMapper.setOutOfSync(channelId, true);
		}
		wakeupSyncMonitorThread();
	}

	/**
	 * Applies a synchronizer's result to each ABC in the request. A failed or cancelled full sync
	 * flags the ABC again. A failed partial sync counts a retry, and the request is dropped at the
	 * limit. A cancelled partial sync stays queued. A successful partial sync removes its request.
	 * An unexpected state logs a warning and returns, skipping any remaining ABCs.
	 */
	public void reportSyncState(NeSynchronizerBaseV2 neSynchronizerBaseV2, NeSyncRequest neSyncRequest) {

		for (short channelId : neSyncRequest.getAbcList().getList()) {
			SynchronizerState synchronizerState = neSynchronizerBaseV2.getState();
			switch (synchronizerState) {
				case SYNC_FAILED:
				case SYNC_CANCELED:
					if (isFullSyncRequest(neSyncRequest)) {
						this.abcMapper.setOutOfSync(channelId, true);
					} else {
						if (synchronizerState == SynchronizerState.SYNC_FAILED) {
							// count sync errors and suspend sync requests
							// for specific ABC's if sync retry surpass the limit
							neSyncRequest.addSyncRetryCount();
							// Example: the 100th failure raises the count to 100 and removes the
							// request.
							if (neSyncRequest.getSyncRetryCount() >= MAX_SYNC_RETRY) {
								LogUtils.warn(this.thisClass, toString() + " reached max sync retries. give up on " + "sync request: "
										+ neSyncRequest.toString() + "");
								this.abcMapper.removeNeSyncRequest(channelId, neSyncRequest);
							}
						}
					}
					wakeupSyncMonitorThread();
					break;
				case SYNCED:
					// After a full sync the out-of-sync flag is left as it is here;
					// notifySyncStart clears it.
					if (!isFullSyncRequest(neSyncRequest)) {
						this.abcMapper.removeNeSyncRequest(channelId, neSyncRequest);
					}

					wakeupSyncMonitorThread();
					break;
				default:
					LogUtils.warn(this.thisClass, toString() + " got unexpected sync state report: " + synchronizerState + " on ABC: " + channelId);
					return;
			}

			if (LogUtils.isDebugEnabled(getClass())) {
				LogUtils.debug(this.thisClass,

						toString() + " sync report:" + neSynchronizerBaseV2.getProvisionChannel().toString() + "<ABC[" + channelId + "]>" + "<state: "
								+ synchronizerState + ">" + "<total sync: "
								+ neSynchronizerBaseV2.getTotalSyncMessageSent() + ">" + "<total network unit: "
								+ neSynchronizerBaseV2.getTotalNetworkUnitSent() + ">" + "<request: " + neSyncRequest.toDebugString() + ">");
			}
		}
	}

	/**
	 * Forwards the failure to the agent with this manager's descriptor. Errors are logged so
	 * routing can continue.
	 */
	private void failureNotification(NeCommand<?> neCommand, DSCStatus status) {
		try {
			NeManagerAgent.instance().commandFailureNotification(neCommand, status, this.toString());
		} catch (Exception ex) {
			LogUtils.error(this.thisClass, this.toString() + " fail to send failure notification.", ex);
		}
	}

	/**
	 * Sums statistics from active provision channels only.
	 */
	public NeStatistics getNeStatistics() {

		NeStatistics neStatistics = new NeStatistics();

		// add up counters
		for (ProvisionChannel provisionChannel : this.provisionChannelMap) {
			if (provisionChannel.isActive()) {
				neStatistics.add(provisionChannel.getNeStatistics());
			}
		}

		return neStatistics;
	}

	/**
	 * Writes the manager summary, per-ABC totals, each active channel's statistics and, under
	 * debug, out-of-sync details. The same pass updates peak values and, once a full sync round
	 * has finished, records its duration. Any error is logged rather than thrown.
	 */
	public void printStatistics(BufferedWriter fupStatisticsFile) {

		long totalABCInSync = 0;
		long totalSync = 0;
		long totalPendingSyncRequests = 0;
		long totalSyncNetworkUnits = 0;
		long fullSyncTotalNetworkUnit = 0;

		long fullSyncStartTime = 0;
		long fullSyncEndTime = 0;
		// Full sync timing is computed only while no duration is recorded for the current round.
		boolean calcFullSync = (this.lastFullSyncDuration == 0);
		boolean fullSyncInProgress = false;
		float calcFullSyncDuration = this.lastFullSyncDuration;

		try {

			// update counters
			long incomingRate = this.incomingCommandRate.calcRate(this.incomingCommandCounter.get());
			if (this.incomingCommandMaxRate < incomingRate) {
				this.incomingCommandMaxRate = incomingRate;
			}

			long outgoingRate = this.outgoingCommandRate.calcRate(this.outgoingCommandCounter.get());
			if (this.outgoingCommandMaxRate < outgoingRate) {
				this.outgoingCommandMaxRate = outgoingRate;
			}

			int queueSize = cmdQueueSize();
			if (this.cmdQueueMaxSize < queueSize) {
				this.cmdQueueMaxSize = queueSize;
			}

			// queue counts
			fupStatisticsFile.newLine();
			fupStatisticsFile.write("Channel Manager");
			fupStatisticsFile.newLine();
			fupStatisticsFile.write("------------------");
			fupStatisticsFile.newLine();
			fupStatisticsFile.write("state......................: " + (this.active.get() ? ("active") : ("not active")));
			fupStatisticsFile.newLine();
			fupStatisticsFile.write("queue size.................: " + queueSize + " (" + this.cmdQueueMaxSize + ")");
			fupStatisticsFile.newLine();
			fupStatisticsFile.write(

					"incoming rate..............: " + this.incomingCommandRate.calcRate(this.incomingCommandCounter.get()) + " ("
							+ this.incomingCommandMaxRate + ")");
			fupStatisticsFile.newLine();
			fupStatisticsFile.write(

					"outgoing rate..............: " + this.outgoingCommandRate.calcRate(this.outgoingCommandCounter.get()) + " ("
							+ this.outgoingCommandMaxRate + ")");
			fupStatisticsFile.newLine();
			fupStatisticsFile.write("sync type..................: " + getSynchronizerVersion());
			fupStatisticsFile.newLine();

			AtomicReferenceArray<ABCInfo> abcMAP = this.abcMapper.getAbcMAP();
			SortedMap<Short, ABCInfo> abcOutOfSyncMap = new TreeMap<>();
			for (short channelId = 0; channelId < abcMAP.length(); channelId++) {
				ABCInfo abcInfo = abcMAP.get(channelId);
				NeSynchronizerBaseV2 neSynchronizerBaseV2 = abcInfo.getNeSynchronizer();
				if (neSynchronizerBaseV2 != null) {
					// An ABC counts as in sync only when its synchronizer reports SYNCED and the
					// ABC is not flagged.
					if ((neSynchronizerBaseV2.getState() == SynchronizerState.SYNCED) && (!abcInfo.isOutOfSync())) {
						totalABCInSync++;
						totalSyncNetworkUnits += neSynchronizerBaseV2.getTotalNetworkUnitSent();
						fullSyncTotalNetworkUnit += neSynchronizerBaseV2.getFullSyncTotalNetworkUnit();
					} else {
						abcOutOfSyncMap.put(channelId, abcInfo);
					}

					// check if we have full sync or still waiting for sync to
					// complete
					if (calcFullSync) {
						// get the minimum sync start time and the maximum sync
						// end time
						long abcSyncStartTime = neSynchronizerBaseV2.getFullSyncStartTime();
						// A start time before the latest request means this ABC has not started
						// the current round, so the round is still in progress.
						if (abcSyncStartTime < this.fullSyncInitTime) {
							fullSyncInProgress = true;
						} else {
							// Keeps the earliest start of the current round; zero means none found
							// yet.
							if ((fullSyncStartTime == 0) || (fullSyncStartTime > abcSyncStartTime)) {
								fullSyncStartTime = abcSyncStartTime;
							}
						}

						long abcSyncEndTime = neSynchronizerBaseV2.getFullSyncEndTime();
						if (abcSyncEndTime < this.fullSyncInitTime) {
							fullSyncInProgress = true;
						} else {
							// Keeps the latest end of the current round.
							if ((fullSyncEndTime == 0) || (fullSyncEndTime < abcSyncEndTime)) {
								fullSyncEndTime = abcSyncEndTime;
							}
						}
					}
				}

				totalSync += abcInfo.getSyncCounter();

				// abc specific counters
				if (abcInfo.isOutOfSync()) {
					// The TreeMap is keyed by channel id, so an ABC added both here and above
					// appears once, in id order.
					abcOutOfSyncMap.put(channelId, abcInfo);
				}

				totalPendingSyncRequests += abcInfo.getNeSyncRequests().size();
			}

			// counters update
			if (calcFullSync && (fullSyncEndTime > 0) && (fullSyncStartTime > 0)) {
				// Example: start 1000 ms and end 46000 ms give 45.0 seconds.
				calcFullSyncDuration = (float) ((fullSyncEndTime - fullSyncStartTime) / 1000.0);

				// The duration is stored only once every ABC has finished, which also stops later
				// calls from recomputing it.
				if (!fullSyncInProgress) {
					this.lastFullSyncDuration = calcFullSyncDuration;

					SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss.SSS");
					LogUtils.info(this.thisClass, toString() + " Full Sync ended.  total network unit: " + fullSyncTotalNetworkUnit + ", duration(sec): "
							+ this.lastFullSyncDuration + " [" + dateFormatter.format(new Date(fullSyncStartTime)) + " - "
							+ dateFormatter.format(new Date(fullSyncEndTime)) + "]");
				}
			}

			// abc counters
			fupStatisticsFile.write("aos pending sync requests..: " + totalPendingSyncRequests);
			fupStatisticsFile.newLine();
			fupStatisticsFile.write("abc in sync................: " + totalABCInSync);
			fupStatisticsFile.newLine();
			if (abcOutOfSyncMap.size() > 0) {
				fupStatisticsFile.write("*abc out of sync...........: " + abcOutOfSyncMap.size());
				fupStatisticsFile.newLine();
			}

			fupStatisticsFile.write("total sync.................: " + totalSync);
			fupStatisticsFile.newLine();
			fupStatisticsFile.write("total sync network unit....: " + totalSyncNetworkUnits);
			fupStatisticsFile.newLine();
			// Prints n/a while the round is running or when no duration is known.
			fupStatisticsFile.write("total sync time............: " + ((fullSyncInProgress || (calcFullSyncDuration == 0)) ? ("n/a")
					: (calcFullSyncDuration + " (sec)")));
			fupStatisticsFile.newLine();
			fupStatisticsFile.newLine();
			fupStatisticsFile.write("Provision Channel Map: ");
			// An empty set means no remap has created channels yet.
			if (this.provisionChannelMap.size() == 0) {
				fupStatisticsFile.write(" ### NOT RECEIVED ### ");
			}
			fupStatisticsFile.newLine();

			// print provision channel statistics
			for (ProvisionChannel provisionChannel : this.provisionChannelMap) {
				if (provisionChannel.isActive()) {
					provisionChannel.printStatistics(fupStatisticsFile);
				}
			}

			// print abc out of sync (only with debug)
			if (LogUtils.isDebugEnabled(getClass()) && (abcOutOfSyncMap.size() > 0)) {
				fupStatisticsFile.newLine();
				printAbcOutOfSyncStatistics(fupStatisticsFile, abcOutOfSyncMap);
			}
		} catch (Exception ex) {
			LogUtils.error(this.thisClass, "fail to write Statistics records to log file", ex);
		}
	}

	/**
	 * Writes one line per out-of-sync ABC, in id order, with its channel, flag and counter, plus
	 * the last request and synchronizer details when a synchronizer exists.
	 */
	private void printAbcOutOfSyncStatistics(BufferedWriter fupStatisticsFile, SortedMap<Short, ABCInfo> abcOutOfSyncMap) throws IOException {

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		fupStatisticsFile.write("abc out of sync statistics: ");
		fupStatisticsFile.newLine();

		// abc statistics
		for (ABCInfo abcInfo : abcOutOfSyncMap.values()) {

			ProvisionChannel provisionChannel = abcInfo.getProvisionChannel();
			NeSynchronizerBaseV2 neSynchronizerBaseV2 = abcInfo.getNeSynchronizer();

			StringBuilder abcInfoDesc = new StringBuilder().append("<ABC[").append(abcInfo.getChannelId()).append("]>")
					.append("<ProvId: [").append(provisionChannel == null ? "n/a" : provisionChannel.getInstanceNumber()).append("]>")

					.append("<OutOfSync: ").append(abcInfo.isOutOfSync()).append(">")
					.append("<counter: ").append(abcInfo.getSyncCounter()).append(">");

			if (neSynchronizerBaseV2 != null) {
				NeSyncRequest lastNeSyncRequest = neSynchronizerBaseV2.getSyncRequest();
				// The pid is masked to its low 8 bits, so it prints in the range 0 to 255.
				abcInfoDesc.append("<last:[").append("<pid: ").append(lastNeSyncRequest == null ? 0 : (lastNeSyncRequest.getSyncPid() & 0xff)).append(">")
						.append("<state: ").append(neSynchronizerBaseV2.getState()).append(">").append("<time: ")
						.append(dateFormatter.format(new Date(neSynchronizerBaseV2.getStartTime()))).append(">")
						.append("<duration: ").append((float) (neSynchronizerBaseV2.getLastSyncDuration() / 1000.0)).append(">")
						.append("<network units: ").append(neSynchronizerBaseV2.getTotalNetworkUnitSent()).append(">")
						.append("<retry: ").append(lastNeSyncRequest == null ? 0 : lastNeSyncRequest.getSyncRetryCount()).append(">")
						.append("]>");
			} else {
				abcInfoDesc.append("<syncState: n/a>");
			}

			fupStatisticsFile.write(abcInfoDesc.toString());
			fupStatisticsFile.newLine();
		}
	}

	@Override
	public String toString() {
		return this.objDescriptor;
	}

	/**
	 * Resets the counters of every ABC slot and the statistics of every provision channel.
	 */
	public void resetStatistics() {

		AtomicReferenceArray<ABCInfo> abcMAP = this.abcMapper.getAbcMAP();

		for (short channelId = 0; channelId < abcMAP.length(); channelId++) {
			ABCInfo abcInfo = abcMAP.get(channelId);
			abcInfo.resetCounters();
		}

		for (ProvisionChannel provisionChannel : this.provisionChannelMap) {
			provisionChannel.resetStatistics();
		}
	}

	/**
	 * Passes the reset on to every provision channel in the current snapshot.
	 */
	public void clearOutOfSequenceCounter() {
		for (ProvisionChannel provisionChannel : this.provisionChannelMap) {
			provisionChannel.clearOutOfSequenceCounter();
		}
	}

	/**
	 * True when the IP is this element's own or matches the IPv4 of any provision channel in the
	 * current set.
	 */
	public boolean isManagingNeIp(int neIp) {

		// if ne ip match, we are manging the ne ip
		if (this.neIp == neIp) {
			return true;
		}

		// check if ne ip is at prov info list
		for (ProvisionChannel provisionChannel : this.provisionChannelMap) {
			if (provisionChannel.getProvisionChannelInfo().getIpv4() == neIp) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only channels created or updated by a later remap receive the new version.
	 */
	public void setDsVersion(NeVersionInfo neVersionInfo) {
		this.neVersionInfo = neVersionInfo;
	}

}
