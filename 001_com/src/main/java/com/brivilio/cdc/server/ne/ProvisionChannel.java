/*
 * Runs one outbound provisioning link to a network element. Callers queue commands through
 * pushCommand. A command worker thread sends each command over an NeClient socket under a fresh
 * header and message id, then passes a ReadAckExecutor to an ack worker thread, which reads the
 * replies in send order. The two threads share three bounded deques: the main command queue, a
 * resend queue that the command worker serves first, and the ack queue of sent but unacknowledged
 * commands. When the link drops, the workers reconnect, handshake and requeue unacknowledged
 * commands; a long outage or a large backlog instead enters a blocking state that drops queued
 * work and reports the channel out of sync to the ChannelManager. activate must run before
 * pushCommand accepts anything, and destroy and rollback stop both workers.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;
import com.brivilio.cdc.server.ne.enums.NeConnectionState;
import com.brivilio.cdc.server.ne.interfaces.INeCommandQueue;
import com.brivilio.cdc.server.ne.interfaces.INeSynchronizerBase;
import com.brivilio.cdc.server.ne.objects.NeVersionInfo;
import com.brivilio.cdc.server.ne.objects.ProvisionChannelInfo;
import com.brivilio.cdc.server.ne.objects.messages.AckReply;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.NePingCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommandHeader;
import com.brivilio.cdc.server.ne.objects.transport.NeHostCommandBase;
import com.brivilio.cdc.server.ne.synchronizer.NeSynchronizerBaseV2;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeAbcSync;
import com.brivilio.cdc.server.ne.synchronizer.objects.NeSyncCommandBase;
import com.brivilio.cdc.utils.RateTrack;
import com.brivilio.cdc.utils.UnsignedInteger;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each instance owns its own queues, executor and NeClient; nothing here is static apart from the
 * constants.
 */
public class ProvisionChannel {
    /**
     * Used as the logging category for every log line, including those written from the inner
     * class.
     */
    private Class<? extends ProvisionChannel> thisClass = getClass();

    /**
     * Converted to milliseconds into neDownTimeout, so the default gives 60000 ms.
     */
    private static final int DEFAULT_NE_DOWN_TIMEOUT = 60;// seconds
    /**
     * Compared with the command queue size during reconnect attempts; a larger backlog puts the
     * channel into the blocking state.
     */
    private static final int DEFAULT_MAX_QSIZE_DISCONNECTED = 80000;
    
    /**
     * Resource name used to look up the configured capacity of each of the three deques.
     */
    public final static String PCNL_QUEUE = "NE manager queue";
    public final static int PCNL_QUEUE_DEFAULT_SIZE = 300000;

    /**
     * Built in the constructor as "<[instance] id:fupId/ip:port>" and returned by toString here
     * and in ReadAckExecutor, so every log line names the channel.
     */
    private String objDescriptor = new String();
    private NeClient neClient = null;
    private int fupId = 0;
    /**
     * Device address passed to sendMessage, to the sync command generator and to the host command
     * filter; the socket endpoint comes from provisionChannelInfo instead.
     */
    private int neIp = 0;
    private ProvisionChannelInfo provisionChannelInfo;
    private String provIpReadable;
    /**
     * Expected version: a handshake that resolves a different version destroys the channel, and
     * pushCommand filters host commands by its ds version.
     */
    private NeVersionInfo neVersionInfo = new NeVersionInfo();
    /**
     * Filled from configuration in initConnectionParams and written into every command header as
     * the source.
     */
    private int srcIp = 0;
    /**
     * Chooses which failure status, PRIMARY_FAIL or SECONDARY_FAIL, failed acks report, and the
     * ne1/ne2 label in the statistics.
     */
    private boolean primary = true;
    private long instanceNumber = 0;
    /**
     * Set from REPLY_TIMEOUT in seconds times 1000 and handed to each new NeClient.
     */
    private int neReplyTimeout = 10000;
    /**
     * Replaced by activate and resetStatistics, so counts start over at those points.
     */
    private NeStatistics neStatistics;

    // main objects
    private int queueCapacity = CdcConfiguration.getResourceMaxSize(PCNL_QUEUE, PCNL_QUEUE_DEFAULT_SIZE);
    /**
     * Five percent of the capacity in integer math; for 300000 this gives 15000, the
     * remaining-capacity floor used by isCmdQueueNeerFull.
     */
    private int miniQueueRemainingCapacity = queueCapacity * 5 / 100;
    private LinkedBlockingDeque<NeCommand<?>> cmdQueue; // NeCommand Objects
    /**
     * The command worker appends in send order and the ack worker takes from the head, so replies
     * are read in the order the commands were written.
     */
    private LinkedBlockingDeque<INeCommandQueue> ackQueue; // ReadAckExecutor Objects
    private LinkedBlockingDeque<NeCommand<?>> resendCmdQueue; // NeCommand Objects (on failure, push back to the top of the
                                                            // Q)

    private ExecutorService executor;
    /**
     * Futures that wrap the two worker loops; cancel(true) on them interrupts a worker blocked in
     * take, wait or sleep.
     */
    private FutureTask<Boolean> cmdThread;
    private FutureTask<Boolean> ackThread;
    /**
     * Quit flags set by destroy and rollback and read through isAborted; createAckThread and
     * createCmdThread clear them, and each loop clears its own flag again when it exits.
     */
    private AtomicBoolean quitCmdThread = new AtomicBoolean();
    private AtomicBoolean quitAckThread = new AtomicBoolean();
    /**
     * Held by destroy and around the abort check and socket creation in openConnectionEx, so
     * destroy cannot run between that check and a new socket being opened.
     */
    private final Object destroyLock = new Object();
    /**
     * False until activate finishes setting up queues and executors, and again after destroy;
     * pushCommand and the workers check it.
     */
    private AtomicBoolean active = new AtomicBoolean();

    /**
     * Volatile because both workers and callers read it without a lock; the command worker drives
     * it through Connecting to Connected, and the ack worker or closeConnection drop it back to
     * NotConnected.
     */
    private volatile NeConnectionState connected = NeConnectionState.NotConnected;
    /**
     * Monitor the suspended ack worker waits on; openConnectionEx and resendCommandInAckQueue call
     * notifyAll on it.
     */
    private final Object connectionWaitLock = new Object();
    /**
     * Keeps the reconnect loop to one thread at a time; see openConnection.
     */
    private final Lock openConnectionLock = new ReentrantLock();

    /**
     * Taken when a reconnect loop starts, not when the link was actually lost; the loop measures
     * neDownTimeout from this time.
     */
    private long neDisconnectTime = 0;
    private long neDownTimeout = DEFAULT_NE_DOWN_TIMEOUT * 1000;
    private long maxQSizeWhileDisconnected = DEFAULT_MAX_QSIZE_DISCONNECTED;

    /**
     * Counts out-of-sequence replies; it is only reset by clearOutOfSequenceCounter, so the limit
     * of 10 applies to all such replies since the last reset.
     */
    private AtomicLong outOfSequenceCounter = new AtomicLong();
    private AtomicLong incomingCommandCounter = new AtomicLong(0);
    private AtomicLong outgoingCommandCounter = new AtomicLong(0);
    /**
     * Each successful send adds the header payload length plus a fixed 20, and the total feeds the
     * bytes-per-second rate in printStatistics.
     */
    private AtomicLong totalWriteBytes = new AtomicLong(0);
    private RateTrack writeBytesRate = new RateTrack();
    private RateTrack incomingCommandRate = new RateTrack();
    private RateTrack outgoingCommandRate = new RateTrack();

    private AtomicLong incomingAckCounter = new AtomicLong(0);
    private RateTrack incomingAckRate = new RateTrack();

    private ChannelManager channelManager;
    /**
     * While set, pushCommand rejects every command, and leaving the state always reports the
     * channel out of sync.
     */
    private AtomicBoolean blockState = new AtomicBoolean();// set if the connection is lost too long or the
                                                            // command queue limit is exceeded
    private HashSet<NeSynchronizerBaseV2> synchronizerInProgressQueue = new HashSet<NeSynchronizerBaseV2>();

    /**
     * One pending acknowledgment. It binds the client that sent the command, the header carrying
     * its message id, and the command itself, so the reply is read from that client even if the
     * neClient field is later replaced by a reconnect.
     */
    private class ReadAckExecutor implements INeCommandQueue {
        private NeClient neClient;

        private NeCommandHeader<?> neCommandHeader;
        private NeCommand<?> neCommand;

        public ReadAckExecutor(NeClient neClient, NeCommandHeader<?> neCommandHeader, NeCommand<?> neCommand) {
            this.neCommandHeader = neCommandHeader;
            this.neCommand = neCommand;
            this.neClient = neClient;
        }

        /**
         * Lets rollback, resend and queue clearing recover the command from an ack entry.
         */
        public NeCommand<?> getNeCommand() {
            return neCommand;
        }

        public String toString() {
            return objDescriptor;
        }

        /**
         * Called by the ack worker for each entry it takes from the ack queue.
         */
        public void run() {
            readAck(neClient, neCommandHeader, neCommand);
        }

        /**
         * Sorts the outcome into three cases. Success reports to a sync source, counts the send
         * and returns the command to its pool. A socket-level failure puts this entry back at the
         * head of the ack queue, marks the link down and suspends the ack worker until reconnect.
         * Any other failure goes to failureNotification.
         */
        private void readAck(NeClient neClient, NeCommandHeader<?> neCommandHeader, NeCommand<?> neCommand) {
            // Both this flag and the status start as failure, so each early return below falls
            // into the finally as a socket failure: the entry is requeued at the head and the
            // worker suspends unless it is quitting.
            boolean socketReadFailure = true;
            DSCStatus status = primary ? DSCStatus.DSC_PRIMARY_FAIL : DSCStatus.DSC_SECONDARY_FAIL;
            AckReply ackReply = null;

            try {
                // If the command worker has already marked the link down, the entry is kept for
                // the resend that follows reconnection instead of being read now.
                if (connected != NeConnectionState.Connected) {
                    if (LogUtils.isDebugEnabled(thisClass)) {
                        LogUtils.debug(thisClass, toString() + " read ACK abort. not connected: " + neCommandHeader.toString());
                    }
                    return;
                }
                if (isAborted()) {
                    if (LogUtils.isDebugEnabled(thisClass)) {
                        LogUtils.debug(thisClass, toString() + " read ACK abort. not active: " + neCommandHeader.toString());
                    }
                    return;
                }
                if (neClient == null || !neClient.isSocketOpen()) {
                    if (LogUtils.isDebugEnabled(thisClass)) {
                        LogUtils.debug(thisClass, toString() + " read ACK abort. socket closed: " + neCommandHeader.toString());
                    }
                    return;
                }

                /*
                 * The ACK for this message id was already read - treat it as success
                 */
                if (UnsignedInteger.compareWrap(neCommandHeader.getMessageId(), neClient.getAckMessageId(),
                        100000) <= 0) {
                    // A comparison result of zero or less means this id is not after the last id
                    // the client has acknowledged, so no read is made.
                    status = DSCStatus.DSC_SUCCESS;
                    socketReadFailure = false;
                    return;
                }
                // The reply for this header's message id is read from the same client that sent
                // the command; an IOException from the read lands in the first catch as a socket
                // failure.
                ackReply = neClient.readAck(neCommandHeader.getMessageId());
                status = ackReply.getStatus();
                incomingAckCounter.incrementAndGet();
                socketReadFailure = false;
                // Keepalive replies are not logged, so periodic pings do not flood the debug log.
                if (neCommandHeader.getCommandHeaderType() != DataSourceMessageType.DSC_M_KEEPALIVE
                        && LogUtils.isDebugEnabled(thisClass)) {
                    LogUtils.debug(thisClass, toString() + " read ACK: " + ackReply.toString());
                }

                if (status == DSCStatus.DSC_MESSAGE_ID_OUT_OF_SEQUENCE) {
                    neStatistics.addMessageIdOutOfSequence();
                    // The tenth such reply since the last reset turns into a socket failure, so
                    // the finally rebuilds the connection; earlier ones take the ordinary failure
                    // path.
                    if (outOfSequenceCounter.addAndGet(1) >= 10) {
                        /*
                         * reboot the connection after 10 out of sequence errors
                         */
                        LogUtils.warn(thisClass, toString() + " too many out of sequence violations, reboot connection");
                        socketReadFailure = true;
                    }
                }
            } catch (IOException ex) {
                // A socket-level error starts the reconnect path below.
                status = primary ? DSCStatus.DSC_PRIMARY_FAIL : DSCStatus.DSC_SECONDARY_FAIL;
                socketReadFailure = true;
                LogUtils.warn(thisClass,
                        toString() + " fail to read ACK. command:" + neCommandHeader.toString());
            } catch (Exception ex) {
                // socketReadFailure keeps its value from the moment of the throw: true if the
                // reply had not yet been read, so the entry is requeued; false after the read, so
                // failureNotification is sent instead.
                status = primary ? DSCStatus.DSC_PRIMARY_FAIL : DSCStatus.DSC_SECONDARY_FAIL;
                LogUtils.error(thisClass, toString() + " fail to read ACK. command:" + neCommandHeader.toString(), ex);
            } finally {
                // Only an explicit success status reaches this branch; every early return and
                // error above lands in the else.
                if (status == DSCStatus.DSC_SUCCESS) {
                    if (neCommand instanceof NeSyncCommandBase) {
                        INeSynchronizerBase commandSource = ((NeSyncCommandBase) neCommand).getCommandSource();
                        commandSource.handleSyncAckReply((NeSyncCommandBase) neCommand, status);
                    }
                    neStatistics.addSentSuccess(neCommandHeader.getCommandHeaderType());
                    // After this the command object belongs to the pool, so nothing later in this
                    // method touches it.
                    neCommand.returnObjToPool();
                } else {
                    try {

                        LogUtils.warn(thisClass, toString() + " got ACK failure status: " + status.toString() + " ,"
                                + neCommandHeader.toString() + (ackReply == null ? "" : ackReply.toString()));
                        try {
                            // Sync commands are left out here; failureNotification counts them
                            // when it is called for them.
                            if (!(neCommand instanceof NeSyncCommandBase)) {
                                neStatistics.addSentFail(neCommandHeader.getCommandHeaderType());
                            }
                        } catch (Exception ex) {
                        }

                        if (socketReadFailure) {
                            /*
                             * Enqueue the command back so it is resent once the connection is resumed
                             */
                            if (!ackQueue.offerFirst(this)) {
                                notifyOutOfSync();
                            }

                            /*
                             * ACK thread suspension until connection resume vvvvv
                             */
                            if (!quitAckThread.get()) {
                                synchronized (connectionWaitLock) {
                                    // Marking the link down makes the command worker stop sending
                                    // and call openConnection on its next pass. The ping ensures
                                    // the command worker wakes even when its queue is empty; if
                                    // the queue already holds commands, pushCommand drops the ping
                                    // because the worker will wake on those anyway.
                                    connected = NeConnectionState.NotConnected;
                                    pushCommand(new NePingCommand());
                                    LogUtils.info(thisClass, toString() + " ACK thread suspended till connection is resumed.");
                                    // The loop guards against wakeups before the link is back. An
                                    // interrupt from cancel(true) goes round to the isAborted
                                    // check, which ends the suspension once the channel is
                                    // stopping.
                                    while (connected != NeConnectionState.Connected) {
                                        if (!isAborted()) {
                                            try {
                                                connectionWaitLock.wait();
                                            } catch (InterruptedException ex) {
                                                continue;
                                            }
                                        } else {
                                            LogUtils.debug(thisClass, toString() + " break ACK thread suspension (quit signal).");
                                            break;
                                        }
                                    }
                                }
                            } else {
                                return;
                            }
                        } else {
                            // Non-socket failures are final for this command and go to its
                            // synchronizer or the NeManagerAgent.
                            failureNotification(neCommand, status);
                        }
                        /*
                         * ACK thread suspension until connection resume ^^^^^
                         */
                    } catch (Exception ex) {
                        // Any error while suspending drops all queues and reports the channel out
                        // of sync.
                        LogUtils.error(thisClass, toString() + " fail to wait for connection renewal", ex);
                        notifyOutOfSync();
                    }
                }

            }
        }
    }

    /**
     * The neClient field is read once into a local, so the message id, the write and the queued
     * ack read all use the same client even if a reconnect replaces the field meanwhile. The sync
     * source is told the command was sent, and an ack entry is queued, whether or not sendMsgToNe
     * reported success.
     */
    private void sendCommand(NeCommand<?> neCommand) throws IOException, InterruptedException {
        NeClient actingNeClient = neClient;
        NeCommandHeader<?> neCommandHeader;
        neCommandHeader = new NeCommandHeader<>(neCommand.getCommandType(), srcIp, actingNeClient.generateMessageId(),
                0);
        if (neCommand.getCommandType() != DataSourceMessageType.DSC_M_KEEPALIVE && LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass,
                    toString() + " send: " + neCommand.toDebugString() + ", " + neCommandHeader.toString());
        }

        if (sendMsgToNe(actingNeClient, neCommandHeader, neCommand)) {
            outgoingCommandCounter.incrementAndGet();
            // Counters only grow on a successful write; for example, a payload of 100 adds 120 to
            // totalWriteBytes.
            totalWriteBytes.addAndGet((neCommandHeader.getPayloadLen() + 20));
        }
        
        if (neCommand instanceof NeSyncCommandBase ) {
            INeSynchronizerBase commandSource = ((NeSyncCommandBase) neCommand).getCommandSource();
            commandSource.handleAfterSyncCommandSent((NeSyncCommandBase) neCommand);
        }

        readAckReply(actingNeClient, neCommandHeader, neCommand);
    }

    /**
     * A remaining capacity of 10 or less counts as full: the entry is not queued, and all queues
     * are cleared and the channel reported out of sync. With 11 free slots the put goes ahead;
     * with 10 it does not.
     */
    private void readAckReply(NeClient neClient, NeCommandHeader<?> neCommandHeader, NeCommand<?> neCommand) throws InterruptedException {
        ReadAckExecutor ackExecutor = new ReadAckExecutor(neClient, neCommandHeader, neCommand);

        if (ackQueue.remainingCapacity() - 10 <= 0) {
            LogUtils.warn(thisClass, toString() + " ack queue is full!");
            notifyOutOfSync();
        } else {
            ackQueue.put(ackExecutor);
        }
    }

    /**
     * Stores identity and connection details and builds the descriptor, but creates no queues or
     * threads; activate does that. An ip of 0 is only logged here.
     */
    public ProvisionChannel(long instanceNumber, ChannelManager channelManager, int fupId, int neIp,
            ProvisionChannelInfo provisionChannelInfo, NeVersionInfo neVersionInfo, boolean primary) {
        active.set(false);

        this.channelManager = channelManager;
        this.fupId = fupId;
        this.neIp = neIp;
        this.provIpReadable = Util.intToIp(provisionChannelInfo.getIpv4());
        this.neVersionInfo = neVersionInfo;
        this.primary = primary;
        this.instanceNumber = instanceNumber;

        setProvisionChannelInfo(provisionChannelInfo);

        this.objDescriptor = "<[" + instanceNumber + "] id:" + this.fupId + "/" + this.provIpReadable + ":"
                + provisionChannelInfo.getPort() + ">";

        this.neStatistics = new NeStatistics();

        if (this.provisionChannelInfo.getIpv4() == 0) {
            LogUtils.error(thisClass, this.toString() + " failed to start. provision channel ip = 0");
            return;
        }

    }

    /**
     * Does nothing if already active. Otherwise it resets statistics, reads configuration, builds
     * three new empty deques, marks the channel active and unblocked, and starts both workers. The
     * ping is queued last; because the state starts as NotConnected, the command worker calls
     * openConnection as soon as it takes it.
     */
    public void activate() {
        if (isActive()) {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + "- manager already active.");
            }
            return;
        }
        LogUtils.info(thisClass, "activate: " + toString());
        neStatistics = new NeStatistics();
        // If the source IP cannot be read, the channel stays inactive and no queues or threads are
        // created.
        if (!initConnectionParams()) {
            return;
        }

        ackQueue = new LinkedBlockingDeque<INeCommandQueue>(queueCapacity);
        resendCmdQueue = new LinkedBlockingDeque<NeCommand<?>>(queueCapacity);
        cmdQueue = new LinkedBlockingDeque<NeCommand<?>>(queueCapacity);

        active.set(true);
        blockState.set(false);

        createExecutors();

        LogUtils.info(thisClass, toString() + "- PROVISION CHANNEL IS ACTIVE");

        pushCommand(new NePingCommand());
    }

    /**
     * Each call builds a new cached thread pool; the ack worker is started before the command
     * worker, so acks can be read as soon as commands are sent.
     */
    private void createExecutors() {
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, toString() + " create executors");
        }
        executor = Executors.newCachedThreadPool();

        createAckThread();
        createCmdThread();
    }

    /**
     * shutdown only stops new tasks from being accepted; cancel(true) interrupts both running
     * workers so they leave take, wait or sleep and notice the quit flags.
     */
    private void shutdownExecutors() {
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, toString() + " shutdown executors");
        }
        executor.shutdown();

        cmdThread.cancel(true);
        ackThread.cancel(true);
    }

    private void createAckThread() {
        quitAckThread.set(false);

        ackThread = new FutureTask<Boolean>(new Callable<Boolean>() {

            public Boolean call() {
                runAckMonitorTask();
                return true;
            }
        });

        executor.execute(ackThread);

    }

    /**
     * Takes ack entries one at a time and runs them on this thread, so replies are read strictly
     * in queue order. An exception from an entry clears all queues, reports out of sync and keeps
     * the loop running; only isAborted ends it.
     */
    private Boolean runAckMonitorTask() {
        try {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, toString() + " run ACK monitor task.");
            }

            while (true) {
                try {
                    if (isAborted()) {
                        if (LogUtils.isDebugEnabled(thisClass)) {
                            LogUtils.debug(thisClass, toString() + " quit ACK thread.");
                        }
                        return true;
                    }
                    ReadAckExecutor readAckExecutor = null;
                    try {
                        // The ack queue only ever receives ReadAckExecutor objects from this
                        // class, so the cast holds; an interrupt while waiting goes back to the
                        // abort check.
                        readAckExecutor = (ReadAckExecutor) ackQueue.take();
                    } catch (InterruptedException ex) {
                        continue;
                    }
                    readAckExecutor.run();
                } catch (Exception ex) {
                    if (LogUtils.isDebugEnabled(thisClass)) {
                        LogUtils.error(thisClass, toString() + " fail to read ACK", ex);
                    }
                    notifyOutOfSync();
                } catch (Throwable throwable) {
                    LogUtils.error(thisClass, toString() + " fail to read ack", throwable);
                    notifyOutOfSync();
                }
            }
        } finally {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, toString() + " quit ACK monitor task.");
            }
            quitAckThread.set(false);
        }
    }

    private void createCmdThread() {
        quitCmdThread.set(false);

        cmdThread = new FutureTask<Boolean>(new Callable<Boolean>() {

            public Boolean call() {
                return runCmdMonitorTask();
            }
        });
        executor.execute(cmdThread);
    }

    /**
     * Serves the resend queue first and blocks on the main queue only when the resend queue is
     * empty. Each command is either put back and a reconnect started, expanded as a sync request,
     * or sent. An interrupt or IO error sends the current command to the resend tail; any other
     * error clears all queues and reports out of sync.
     */
    private Boolean runCmdMonitorTask() {
        try {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, toString() + " run CMD monitor task.");
            }

            NeCommand<?> neCommand = null;

            while (true) {
                try {
                    neCommand = null;
                    if (isAborted()) {
                        if (LogUtils.isDebugEnabled(thisClass)) {
                            LogUtils.debug(thisClass, toString() + " quit CMD thread.");
                        }
                        return true;
                    }
                    boolean fromResendQueue = false;
                    if (resendCmdQueue.isEmpty()) {
                        neCommand = cmdQueue.take();
                    } else {
                        // poll returns at once; a null result is skipped further down.
                        neCommand = resendCmdQueue.poll(); // don't block polling
                        fromResendQueue = true;
                    }
                    // A command taken while disconnected goes back to the resend queue, one taken
                    // from its head to the head again, so its place is kept. Then this thread
                    // itself reconnects and blocks until the connection comes up or is aborted.
                    if (connected != NeConnectionState.Connected) {
                        /* Put command back in the queue to retry it after connection reopen */
                        if (fromResendQueue && neCommand != null) {
                            if (!resendCmdQueue.offerFirst(neCommand)) {
                                notifyOutOfSync();
                            }
                        } else {
                            // A command from the main queue, or a null, goes through
                            // resendCommand, which appends non-null commands to the tail of the
                            // resend queue.
                            resendCommand(neCommand);
                        }
                        // Blocks this worker until the link is up or the channel is aborted; the
                        // command is then taken again from the resend queue on the next pass.
                        openConnection();
                        continue;
                    }

                    if (neCommand == null) {
                        continue;
                    }

                    // A sync request is not sent itself; processSyncReuqest expands it into
                    // commands and sends them on this thread, so queued commands wait until the
                    // sync ends.
                    if (neCommand instanceof NeAbcSync) {
                        processSyncReuqest((NeAbcSync) neCommand);
                        continue;
                    }

                    sendCommand(neCommand);

                } catch (InterruptedException | IOException ex) {
                    if (LogUtils.isDebugEnabled(thisClass)) {
                        LogUtils.debug(thisClass, toString() + " CMD thread got interrupt signal.");
                    }
                    resendCommand(neCommand);
                } catch (Exception ex) {
                    LogUtils.error(thisClass, toString() + " fail to execute command", ex);
                    notifyOutOfSync();
                } catch (Throwable throwable) {
                    LogUtils.error(thisClass, toString() + " fail to execute command", throwable);
                    notifyOutOfSync();
                }
            }
        } finally {
            if (LogUtils.isDebugEnabled(thisClass)) {
                LogUtils.debug(thisClass, toString() + " quit CMD monitor task.");
            }
            quitCmdThread.set(false);
        }

    }

    /**
     * Tells the channel manager that a sync has started for the synchronizer's channel id, then
     * sends each command the request yields for neIp until it yields null or the channel is
     * aborted. A lost link or any error stops the loop and reports a single DSC_FAILURE for the
     * whole request. For example, if the link drops after three commands, the fourth is not sent
     * and the request is failed.
     */
    private void processSyncReuqest(NeAbcSync neAbcSync) throws IOException, InterruptedException {
        channelManager.notifySyncStart(neAbcSync.getNeSynchronizerBaseV2().getChannelId());
        NeCommand<?> neCommand = neAbcSync.getNextCommand(neIp);
        while (neCommand != null && !isAborted()) {
            try {
                if (connected == NeConnectionState.Connected) {
                    sendCommand(neCommand);

                    neCommand = neAbcSync.getNextCommand(neIp);
                    
                } else {
                    failureNotification(neAbcSync, DSCStatus.DSC_FAILURE);
                    break;
                }
            } catch (InterruptedException | IOException ex) {
                if (LogUtils.isDebugEnabled(thisClass)) {
                    LogUtils.debug(thisClass, toString() + " CMD thread in sync progress got interrupt signal.");
                }
                failureNotification(neAbcSync, DSCStatus.DSC_FAILURE);
                break;
            } catch (Exception ex) {
                LogUtils.error(thisClass, toString() + " CMD thread in sync progress fail to execute command", ex);
                failureNotification(neAbcSync, DSCStatus.DSC_FAILURE);
                break;
            } catch (Throwable throwable) {
                LogUtils.error(thisClass, toString() + " CMD thread in sync progress fail to execute command", throwable);
                failureNotification(neAbcSync, DSCStatus.DSC_FAILURE);
                break;
            }
        }
    }

    /**
     * Appends to the tail; a full resend queue clears all queues and reports out of sync.
     */
    private void resendCommand(NeCommand<?> neCommand) {
        if (neCommand != null) {
            if (!resendCmdQueue.offerLast(neCommand)) {
                notifyOutOfSync();
            }
        }
    }

    /**
     * Waits for the executor to finish for at most twice the current client's reply timeout; with
     * the default 10000 ms that is 20000 ms. An interrupt repeats the wait. A wait that times out
     * still ends the loop, so the method can return while the threads are still running.
     */
    public void awaitThreadsTermination() {
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, toString() + " await threads termination");
        }

        boolean executorTerminated = false;
        int neReplyTimeout = 10000;
        NeClient currNeClient = neClient; // make a local atomic recurrence
        if (currNeClient != null) {
            neReplyTimeout = currNeClient.getNeReplyTimeout();
        }

        while (!executorTerminated) {
            try {
                executor.awaitTermination(neReplyTimeout * 2, TimeUnit.MILLISECONDS);
                executorTerminated = true;
            } catch (InterruptedException ex) {
                LogUtils.debug(thisClass, toString() + " terminateExecutor: got InterruptedException");
            }
        }

    }

    /**
     * Runs once per activation under destroyLock. The quit flags are set first so the workers see
     * the abort. The socket is closed so blocked reads fail, the executors are stopped, and the
     * queues are cleared last, which sends failure notifications for queued sync commands. It does
     * not wait for the threads to end.
     */
    public void destroy() {
        synchronized (destroyLock) {
            if (!isActive()) {
                return;
            }
            active.set(false);
            quitCmdThread.set(true);
            quitAckThread.set(true);

            closeConnection();
            shutdownExecutors();
            clearQueues();

            LogUtils.info(thisClass, toString() + "- PROVISION CHANNEL IS NOT ACTIVE");
        }
    }

    /**
     * Marking NotConnected before closing makes workers that see the closed socket take the
     * disconnected path.
     */
    private void closeConnection() {
        connected = NeConnectionState.NotConnected;

        if (neClient != null) {
            neClient.closeSocket();
        }
    }

    /**
     * Stops both workers and waits for them, closes the link, then hands every queued command that
     * allows resending back to the channel manager. Commands that do not allow it get a failure
     * notification. If the channel was blocked, or any hand-back fails, the channel is reported
     * out of sync. The workers are then restarted with the link down, so the next command
     * reconnects. Always returns true.
     */
    public Boolean rollback() {
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, toString() + " rollback in progress, pushing commands back to control command queue");
        }
        if (!isActive()) {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + " rollback aborted (not active)");
            }
            return true;
        }
        boolean needFullSync = false;
        try {
            quitCmdThread.set(true);
            quitAckThread.set(true);
            shutdownExecutors();
            awaitThreadsTermination();
            closeConnection();
            // A blocked channel has already dropped its queued work, so a full sync is needed
            // however the queues drain.
            needFullSync = isBlocked();
            // Once needFullSync is true, the later queues are not walked here; notifyOutOfSync
            // below clears them instead.
            needFullSync = needFullSync || !rollbackCmdQueue(cmdQueue);
            needFullSync = needFullSync || !rollbackCmdQueue(resendCmdQueue);
            needFullSync = needFullSync || !rollbackQueue(ackQueue);
        } catch (Exception ex) {
            LogUtils.error(thisClass, toString() + "  fail to rollback queues: ", ex);
            needFullSync = true;
        }
        if (needFullSync) {
            notifyOutOfSync();
        }
        createExecutors();

        return Boolean.valueOf(true);
    }

    /**
     * Polls from head to tail and stops at the first command the channel manager refuses,
     * returning false with the remaining commands still queued.
     */
    private boolean rollbackCmdQueue(LinkedBlockingDeque<NeCommand<?>> queue) {
        try {
            if (queue == null) { // during queue shutdown queue may be null
                return true;
            }
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + "rollback: push " + queue.size() + " commands back to channel manager.");
            }
            while (true) {
                if (queue.size() <= 0) {
                    return true;
                }
                if (!rollbackNeCommand(queue.poll())) {
                    return false;
                }
            }
        } catch (Exception ex) {
            LogUtils.warn(thisClass, toString() + " fail to rollback resendCmdQueue.", ex);
            return false;
        }
    }

    /**
     * Polls from the tail, so unacknowledged commands are handed back newest first.
     */
    private boolean rollbackQueue(LinkedBlockingDeque<INeCommandQueue> queue) {
        try {
            if (queue == null) { // during queue shutdown queue may be null
                return true;
            }
            LogUtils.info(thisClass, toString() + " push " + queue.size() + " commands back to channel manager.");
            while (true) {
                if (queue.size() <= 0) {
                    return true;
                }
                if (!rollbackNeCommand(queue.pollLast().getNeCommand())) {
                    return false;
                }
            }
        } catch (Exception ex) {
            LogUtils.warn(thisClass, toString() + " fail to rollback queue.", ex);
            return false;
        }
    }

    /**
     * A null counts as handled; a command that forbids resending is failed with DSC_FAILURE and
     * also counts as handled, so only a refused push returns false.
     */
    private boolean rollbackNeCommand(NeCommand<?> neCommand) {
        if (neCommand == null) {
            return true;
        }
        if (!neCommand.isResendAllowed()) {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + "rollback: skip " + neCommand);
            }
            failureNotification(neCommand, DSCStatus.DSC_FAILURE);
            return true;
        }
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, toString() + "rollback: push " + neCommand);
        }

        if (!channelManager.pushCommand(neCommand, true)) {
            LogUtils.warn(thisClass, toString() + " fail to rollback queue.");
            return false;
        }
        return true;
    }

    /**
     * Returns true when the command is queued or deliberately discarded, either as a host command
     * filtered out for this device version and address or as a redundant keepalive. Returns false
     * when it is rejected. Every call counts as incoming, whatever the result, and every rejection
     * is counted as a send failure in category 0.
     */
    public boolean pushCommand(NeCommand<?> neCommand) {
        boolean commandAdded = false;
        try {
            incomingCommandCounter.incrementAndGet();
            neStatistics.addReceiveMsgs(neCommand.getCommandType());

            if (!isActive() || isBlocked()) {
                return false;
            }

            if (neCommand instanceof NeHostCommandBase) {
                if (!((NeHostCommandBase) neCommand).isCommandNeedToBeSend(neVersionInfo.getFupDsVersion(), neIp)) {
                    if (LogUtils.isDebugEnabled(thisClass)) {
                        LogUtils.debug(thisClass, toString() + " command filtered from device: " + neCommand.toDebugString());
                    }
                    commandAdded = true;
                    return true;
                }
            }
            // A keepalive is only queued into an empty queue; with other commands waiting, it is
            // accepted and discarded.
            if (cmdQueue.size() > 0 && neCommand.getCommandType() == DataSourceMessageType.DSC_M_KEEPALIVE) {
                commandAdded = true;
                return true;
            }

            // Checked before offer; if offer still fails, commandAdded stays false and the finally
            // counts the drop.
            if (cmdQueue.remainingCapacity() == 0) {
                if (LogUtils.isDebugEnabled(getClass())) {
                    LogUtils.debug(thisClass, toString() + " command queue is full!");
                }
                return false;
            }
            commandAdded = cmdQueue.offer(neCommand);
        } catch (NullPointerException ex) {
            LogUtils.warn(thisClass, toString() + " fail to process command: " + neCommand.toString(), ex);
            return false;
        } catch (Exception ex) {
            LogUtils.error(thisClass, toString() + " fail to queue command.", ex);
            return false;
        } finally {
            if (!commandAdded) {
                neStatistics.addSentFail(0); // Add message to non defined category;
                // NONE.

                if (neCommand.getCommandType() != DataSourceMessageType.DSC_M_KEEPALIVE) {
                    if (LogUtils.isDebugEnabled(getClass())) {
                        LogUtils.debug(thisClass, toString() + " command dropped. not active, out of sync or queue is full. Queue size: "
                                + getCmdQueueSize() + ", Command: " + neCommand.toString());
                    }
                }
            }
        }
        return commandAdded;
    }

    /**
     * Reports 0 while inactive, so no call depends on the queue having been created.
     */
    public int getCmdQueueSize() {
        if (!isActive() || cmdQueue == null) {
            return 0;
        }

        return cmdQueue.size();
    }

    private int getAckQueueSize() {
        if (!isActive() || ackQueue == null) {
            return 0;
        }

        return ackQueue.size();
    }

    public NeStatistics getNeStatistics() {
        return neStatistics;
    }

    public int getFupId() {
        return fupId;
    }

    public int getLastResolvedDsVersion() {
        return neVersionInfo.getFupDsVersion();
    }

    public String toString() {
        return objDescriptor;
    }

    public boolean isBlocked() {
        return blockState.get();
    }

    public boolean isActive() {
        return active.get();
    }

    /**
     * True when inactive or when either quit flag is set, so setting one flag is enough to stop
     * both workers.
     */
    public boolean isAborted() {
        return (!isActive() || quitCmdThread.get() || quitAckThread.get());
    }

    public int getDeviceIp() {
        return neIp;
    }

    public int getSrcIp() {
        return srcIp;
    }

    /**
     * Writes one line per command type with its count, using the type's display name.
     */
    private void printCommandStatistics(HashMap<Integer, AtomicLong> counters, BufferedWriter out) throws IOException {

        Iterator<Map.Entry<Integer, AtomicLong>> iterator = counters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AtomicLong> entry = iterator.next();
            int commandType = entry.getKey().intValue();
            long counter = entry.getValue().get();

            out.write("- " + DataSourceMessageType.toString(commandType) + ": " + counter);
            out.newLine();
        }
    }

    /**
     * The connection, queue and rate section is written only while active; the totals are always
     * written. Any write error is logged and swallowed, so the caller's writer is left as far as
     * it got.
     */
    public void printStatistics(BufferedWriter out) {
        try {
            out.newLine();
            out.write("---------------");
            out.newLine();

            out.write("prov id.......: " + objDescriptor);
            out.newLine();
            out.write("state.........: " + (isActive() ? "active" : "not active"));
            out.newLine();
            out.write("ne............: " + (primary ? "ne1" : "ne2") + " (" + neVersionInfo + ")");
            out.newLine();
            if (isActive()) {
                // The number in brackets is how many connection attempts were made to this
                // endpoint since the last reconnect loop reset the counter.
                out.write("connection....: " + connected.toString() + " ("
                        + neStatistics.getOpenConnectionCounter(provisionChannelInfo.getIpv4()) + ")");
                out.newLine();
                if (synchronizerInProgressQueue.size() > 0) {
                    out.write("sync pending..: " + synchronizerInProgressQueue.size());
                    out.newLine();
                }
                out.newLine();
                out.write("command queue size........: " + getCmdQueueSize() + (isBlocked() ? " (blocked;out of sync)" : ""));
                out.newLine();
                out.write("incoming message rate.....: " + incomingCommandRate.calcRate(incomingCommandCounter.get()));
                out.newLine();
                out.write("outgoing message rate.....: " + outgoingCommandRate.calcRate(outgoingCommandCounter.get()) + " ("
                        + writeBytesRate.calcRate(totalWriteBytes.get()) + " Bps)");
                out.newLine();
                out.write("ack queue size............: " + getAckQueueSize());
                out.newLine();
                out.write("incoming ack rate.........: " + incomingAckRate.calcRate(incomingAckCounter.get()));
                out.newLine();
                out.newLine();
            }

            out.write("totals:");
            out.newLine();
            out.write("total queue commands......: " + neStatistics.getStatisticsSum(neStatistics.getReceiveMsgsCounters()));
            out.newLine();
            this.printCommandStatistics(neStatistics.getReceiveMsgsCounters(), out);

            out.write("messages sent.............: " + neStatistics.getStatisticsSum(neStatistics.getSentSuccessCounters()));
            out.newLine();
            this.printCommandStatistics(neStatistics.getSentSuccessCounters(), out);

            out.write("messages failed...........: " + neStatistics.getStatisticsSum(neStatistics.getSentFailCounters()));
            out.newLine();
            this.printCommandStatistics(neStatistics.getSentFailCounters(), out);

            long messageIDOutOfSequence = neStatistics.getMessageIDOutOfSequence();
            if (messageIDOutOfSequence > 0) {
                out.write("messages out of sequence: " + messageIDOutOfSequence);
                out.newLine();
            }
            out.newLine();
        } catch (Exception ex) {
            LogUtils.error(thisClass, "fail to write Statistics records to log file", ex);
        }
    }

    /**
     * Every failure is logged and reported as false rather than thrown; a null client is also
     * false, and then no counters are advanced in sendCommand.
     */
    private boolean sendMsgToNe(NeClient neClient, NeCommandHeader<?> neCommandHeader, NeCommand<?> neCommand) throws IOException {

        if (neClient == null) {
            return false;
        }

        try {
            neClient.sendMessage(neCommandHeader, neCommand, neIp);
        } catch (IOException ex) {
            LogUtils.debug(thisClass, toString() + " fail to send data(IOException) command: " + neCommand.toString());
            return false;
        } catch (Exception ex) {
            LogUtils.error(this.getClass(), neClient.toString() + " fail to send command: " + neCommand.toString(), ex);
            return false;
        }

        return true;
    }

    /**
     * Reads the outage and backlog limits from configuration, converting NE_DOWN_TIMEOUT from
     * seconds (60 gives 60000 ms), and reads the source IP. Only a failure to read the source IP
     * makes activation stop.
     */
    private boolean initConnectionParams() {
        srcIp = 0;
        this.neDownTimeout = CdcConfiguration.get_IntVal("FUP", "NE_DOWN_TIMEOUT", DEFAULT_NE_DOWN_TIMEOUT) * 1000;
        this.maxQSizeWhileDisconnected = CdcConfiguration.get_IntVal("FUP", "MAX_QSIZE_WHILE_DISCONNECTED",
                DEFAULT_MAX_QSIZE_DISCONNECTED);

        try {
            srcIp = CdcConfiguration.getCdcIp();
            LogUtils.info(thisClass, "Source IP: " + Util.intToIp(srcIp));
        } catch (Exception ex) {
            LogUtils.error(thisClass, toString() + "fail to initialize source IP", ex);
            return false;
        }

        // The REPLY_TIMEOUT default of 10 seconds becomes 10000 ms.
        neReplyTimeout = CdcConfiguration.get_IntVal("FUP", "REPLY_TIMEOUT", 10) * 1000;

        return true;
    }

    /**
     * The first caller runs the reconnect loop. A concurrent caller waits for the lock, releases
     * it at once and returns without trying itself, so it returns once that attempt has ended,
     * whether or not it connected.
     */
    private void openConnection() {
        if (!openConnectionLock.tryLock()) { // process only one if there is a mutual request from multiple
                                                    // threads
            openConnectionLock.lock();
            openConnectionLock.unlock();
            return;
        }
        try {
            openConnectionEx();
        } finally {
            openConnectionLock.unlock();
        }
    }

    /**
     * Loops until Connected or aborted. Each pass checks the outage and backlog limits, closes any
     * previous client after a one-second pause, then, under destroyLock, builds and opens a new
     * NeClient and runs the handshake. On success it either leaves the blocking state or requeues
     * unacknowledged commands, then sets Connected.
     */
    private void openConnectionEx() {
        try {

            final int connRetryInterval = 5000; // pause (msec) after connectionMaxRetry failed attempts
            int connectionRetry = 0;
            final int connectionMaxRetry = 2;
            // Connecting is not Connected, so other threads still treat the link as down until the
            // handshake succeeds.
            connected = NeConnectionState.Connecting;
            neDisconnectTime = System.currentTimeMillis();
            neStatistics.resetOpenConnectionCounters();
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + " connect to NE: " + provIpReadable);
            }
            while (connected != NeConnectionState.Connected) {
                // After two failed attempts that threw, the next pass pauses for 5000 ms and the
                // count restarts; a failed handshake that throws nothing does not count, so only
                // the one-second pause applies before the next try.
                if (connectionRetry >= connectionMaxRetry) {
                    connectionRetry = 0;
                    try {
                        Thread.sleep(connRetryInterval);
                    } catch (InterruptedException ex) {
                        LogUtils.warn(thisClass, toString() + " open connection aborted (sleep retry;InterruptedException).");
                    }
                }
                // With the default 60000 ms, a loop started at time T blocks the channel on any
                // pass after T plus 60000; enterBlockingState does nothing if already blocked.
                if ((neDisconnectTime + neDownTimeout) < System.currentTimeMillis()) {
                    enterBlockingState("connection is lost more then (msec): " + neDownTimeout);
                }
                if (getCmdQueueSize() > maxQSizeWhileDisconnected) {
                    enterBlockingState("command queue limit exceeded");
                }

                // The previous client is closed only after a one-second pause; an interrupt during
                // the pause ends the loop only when the channel is aborted.
                if (neClient != null) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ex) {
                        if (isAborted()) {
                            LogUtils.warn(thisClass, toString() + " open connection aborted (sleep;InterruptedException).");
                            connected = NeConnectionState.NotConnected;
                            return;
                        }
                    }
                    neClient.closeSocket();
                }

                try {
                    // The abort check and the creation of the new client happen under destroyLock,
                    // so a concurrent destroy either happens first and is seen here, or waits
                    // until the socket is open and then closes it.
                    synchronized (destroyLock) {
                        if (isAborted()) {
                            LogUtils.warn(thisClass, toString() + " open connection aborted (not active).");
                            connected = NeConnectionState.NotConnected;
                            return;
                        }
                        neClient = new NeClient(Util.intToIp(provisionChannelInfo.getIpv4()),
                                Util.unsignedShortToInt(provisionChannelInfo.getPort()), neVersionInfo.getFupDsVersion(), srcIp, neReplyTimeout,
                                CdcConfiguration.getParamMaxMsgPayloadSize());

                        neStatistics.addOpenConnection(provisionChannelInfo.getIpv4());
                        neClient.openSocket();

                        LogUtils.info(thisClass, toString() + " connection to NE is opened: " + neClient.toString());
                        LogUtils.info(thisClass, toString() + " ne reply timeout(milliseconds): " + neClient.getNeReplyTimeout());
                        if (!neHandshakeProcedure()) {
                            LogUtils.warn(thisClass, toString() + " handshake failed.");
                        } else {
                            // A blocked channel has dropped its queues, so there is nothing to
                            // resend; leaving the state reports out of sync and wakes the sync
                            // monitor. Otherwise unacknowledged commands are moved to the resend
                            // queue before Connected is set, so they go out ahead of new ones.
                            if (isBlocked()) {
                                try {
                                    Thread.sleep(3000L); // allow all threads in sync to get into waiting
                                } catch (InterruptedException ex) {
                                }
                                exitBlockingState("connection is ready");
                            } else {
                                resendCommandInAckQueue();
                            }
                            connected = NeConnectionState.Connected;
                        }

                    }
                } catch (Exception ex) {
                    // An abort ends the loop at once; other errors only add to the retry count
                    // that triggers the five-second pause.
                    if (isAborted()) {
                        LogUtils.warn(thisClass, toString() + " open connection aborted (not active;exception).");
                        connected = NeConnectionState.NotConnected;
                        return;
                    } else if (++connectionRetry >= connectionMaxRetry) {
                        if (LogUtils.isDebugEnabled(getClass())) {
                            LogUtils.debug(thisClass, toString() + " open connection fail(#"
                                    + neStatistics.getOpenConnectionCounter(provisionChannelInfo.getIpv4()) + "). "
                                    + ex.getMessage());
                        }
                    }
                }
            } // while(!connected)
        

        } finally {
            // Wakes the suspended ack worker on every exit, connected or aborted. On a successful
            // pass the block was already lifted above, so the check below mainly matters when an
            // abort ends the loop.
            synchronized (connectionWaitLock) {
                connectionWaitLock.notifyAll();
            }
            if (isBlocked()) {
                exitBlockingState("abort connection");
            }
        }
    }

    /**
     * A negotiation error or a resolved version different from the expected one destroys the
     * channel, so the reconnect loop ends at its next abort check. A null version only returns
     * false, so the loop tries again. destroy reenters destroyLock, which this thread already
     * holds; Java monitors are reentrant.
     */
    private boolean neHandshakeProcedure() {
        NeHandshake neHandshake = new NeHandshake();
        NeVersionInfo neVersionInfo = neHandshake.resolveDsVersion(neClient);

        if (neHandshake.isNegotiationError()) {
            LogUtils.warn(thisClass, toString() + " handshake critical error");
            destroy();
            return false;
        }

        if (neVersionInfo == null) {
            return false;
        }

        if (!neVersionInfo.equals_(this.neVersionInfo)) {
            LogUtils.info(thisClass, toString() + " resolve unexpected DsVersion: " + neVersionInfo + " expected: "
                    + this.neVersionInfo);
            destroy();
            return false;
        }

        return true;
    }

    /**
     * Sets the flag before clearing, so pushCommand already rejects new commands while the queues
     * are emptied; sync commands in them are failed by the clear.
     */
    private void enterBlockingState(String requestSrc) {
        if (!isBlocked()) {
            blockState.set(true);
            clearQueues();
            LogUtils.info(thisClass, toString() + " enter blocking state. cause: " + requestSrc);
        }
    }

    /**
     * Drops everything queued, failing sync commands, then reports this channel's info to the
     * channel manager.
     */
    private void notifyOutOfSync() {   
        clearQueues();
        channelManager.notifyProvisionChannelOutOfSync(this.provisionChannelInfo);
    }

    /**
     * Clears the queues and reports out of sync before dropping the flag, so no command can be
     * accepted into queues that are about to be cleared.
     */
    public void exitBlockingState(String requestSrc) {
        if (isBlocked()) {
            notifyOutOfSync();
            LogUtils.info(thisClass, toString() + " exit message blocking state. cause:" + requestSrc);
            blockState.set(false);
            channelManager.wakeupSyncMonitorThread();
        }
    }

    /**
     * Moves every unacknowledged command to the front of the resend queue in its original order.
     * For ack queue [A,B,C], pollLast and offerFirst give [C], then [B,C], then [A,B,C]. Commands
     * that forbid resending are failed instead. The ack worker is woken at the end, but Connected
     * is set only after this returns, so the worker waits again until openConnectionEx wakes it.
     */
    private void resendCommandInAckQueue() {
        try {
            incomingCommandCounter.incrementAndGet();

            if (ackQueue != null && resendCmdQueue != null) {
                if (LogUtils.isDebugEnabled(getClass())) {
                    LogUtils.debug(thisClass, toString() + " resend in progress, pushing " + ackQueue.size()
                            + " commands back to command queue.");
                }
                ReadAckExecutor ackExecutor = null;
                NeCommand<?> neCommand = null;
                while (true) {
                    if (ackQueue.size() <= 0) {
                        return;
                    }
                    ackExecutor = (ReadAckExecutor) ackQueue.pollLast();
                    neCommand = ackExecutor.getNeCommand();
                    if (!neCommand.isResendAllowed()) {
                        if (LogUtils.isDebugEnabled(getClass())) {
                            LogUtils.debug(thisClass, toString() + "resend: skip " + neCommand);
                        }
                        failureNotification(neCommand, DSCStatus.DSC_FAILURE);
                        continue;
                    }
                    if (LogUtils.isDebugEnabled(getClass())) {
                        LogUtils.debug(thisClass, toString() + "resend: push " + neCommand);
                    }
                    if (!resendCmdQueue.offerFirst(neCommand)) {
                        LogUtils.warn(thisClass, toString()
                                + " fail to push command to resendCmdQueue, resend the commands in ACK queue failed.");
                        notifyOutOfSync();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.warn(thisClass, toString() + " fail to resend the commands in ACK queue.", ex);
            notifyOutOfSync();
        } finally {
            synchronized (connectionWaitLock) {
                connectionWaitLock.notifyAll();
            }
        }
    }

    /**
     * Main queue, then resend queue, then ack queue; only sync commands produce a notification.
     */
    private void clearQueues() {
        LogUtils.warn(thisClass, toString() + " clearing all messages in transmit queues");
        clearCmdQueue(cmdQueue);
        clearCmdQueue(resendCmdQueue);
        clearAckQueue(ackQueue);
    }

    /**
     * Non-sync commands are simply dropped; sync commands are reported to their synchronizer.
     */
    private void clearCmdQueue(LinkedBlockingDeque<NeCommand<?>> queue) {
        if (queue == null) {
            return;
        }
        while (queue.size() > 0) {
            clearCommand(queue.poll());
        }
    }

    private void clearAckQueue(LinkedBlockingDeque<INeCommandQueue> queue) {
        if (queue == null) {
            return;
        }
        while (queue.size() > 0) {
            INeCommandQueue neCommandQueue = queue.poll();
            clearCommand(neCommandQueue.getNeCommand());
        }
    }

    private void clearCommand(NeCommand<?> neCommand) {
        if (neCommand != null && neCommand instanceof NeSyncCommandBase) {
            failureNotification(neCommand, DSCStatus.DSC_FAILURE);
        }
    }

    /**
     * A sync command's failure is counted and passed to its synchronizer. Any other command is
     * reported to the NeManagerAgent instance with the status and this channel's descriptor. A
     * null command or any error here is ignored apart from logging.
     */
    private void failureNotification(NeCommand<?> neCommand, DSCStatus status) {
        try {
            if (neCommand == null) {
                return;
            }

            if (neCommand instanceof NeSyncCommandBase) {
                INeSynchronizerBase commandSource = ((NeSyncCommandBase) neCommand).getCommandSource();
                neStatistics.addSentFail(neCommand.getCommandType());
                commandSource.handleFailureNotification((NeSyncCommandBase) neCommand);
            } else {
                NeManagerAgent.instance().commandFailureNotification(neCommand, status, toString());
            }
        } catch (Exception ex) {
            LogUtils.error(thisClass, toString() + "fail to send failure notification.", ex);
        }
    }

    /**
     * Always reports false; no resource is stopped.
     */
    public boolean stopResource(String name) {
        return false;
    }

    public void clearOutOfSequenceCounter() {
        outOfSequenceCounter.set(0);
    }

    public ProvisionChannelInfo getProvisionChannelInfo() {
        return provisionChannelInfo;
    }

    /**
     * Uses the current client, so it needs a connection attempt to have created one.
     */
    public int getSendBufferSize() {
        return this.neClient.getSendBufferSize();
    }

    public byte generateSyncProcessId() {
        return this.neClient.generateSyncProcessId();
    }

    /**
     * Reports near full while inactive. Otherwise, with capacity 300000 the floor is 15000, so
     * 14999 free slots gives true and 15000 gives false.
     */
    public boolean isCmdQueueNeerFull() {
        if (!isActive() || cmdQueue == null) {
            return true;
        }

        return cmdQueue.remainingCapacity() < miniQueueRemainingCapacity;
    }

    public boolean isConnected() {
        return connected == NeConnectionState.Connected;
    }

    /**
     * The old statistics object is replaced, not cleared, so its counts are gone from later
     * reports.
     */
    public void resetStatistics() {
        LogUtils.info(thisClass, toString() + ": reset statistics.");
        neStatistics = new NeStatistics();
    }

    public long getInstanceNumber() {
        return instanceNumber;
    }

    /**
     * Tracks synchronizers in progress; printStatistics shows the count and
     * getActiveNeSynchronizerSize returns it.
     */
    public void registerSynchronizer(NeSynchronizerBaseV2 neSynchronizer) {
        synchronizerInProgressQueue.add(neSynchronizer);
    }

    /**
     * Removing a synchronizer also wakes the channel manager's sync monitor.
     */
    public void removeSynchronizer(NeSynchronizerBaseV2 neSynchronizer) {
        synchronizerInProgressQueue.remove(neSynchronizer);
        channelManager.wakeupSyncMonitorThread();
    }

    public int getActiveNeSynchronizerSize() {
        return synchronizerInProgressQueue.size();
    }

    public void setProvisionChannelInfo(ProvisionChannelInfo provisionChannelInfo) {
        this.provisionChannelInfo = provisionChannelInfo;
    }

    /**
     * The new value becomes the version the next handshake must resolve, and the version used to
     * filter host commands in pushCommand.
     */
    public void setDsVersion(NeVersionInfo neVersionInfo) {
        this.neVersionInfo = neVersionInfo;
    }

    /**
     * Returns the shared pool factory; completed commands are returned to it through
     * returnObjToPool.
     */
    public NeCommandsObjectsPoolFactory getNeCommandsObjectsPool() {
        return NeCommandsObjectsPoolFactory.getInstance();
    }

}
