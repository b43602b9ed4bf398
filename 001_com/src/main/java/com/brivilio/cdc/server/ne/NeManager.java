/*
 * Keeps one connection to a network element alive in the background and sends it commands while
 * the manager is active. activate reads the port, source IP and reply timeout, then starts one
 * task on its own executor. That task loops: it connects with paced retries, runs a handshake to
 * settle the DS version, creates or updates the ChannelManager, then hands the socket to a
 * ControlChannelListener until Listen returns. sendCommand passes commands to the ChannelManager,
 * and keep-alives also drive a ping on the control channel. The volatile active and connected
 * fields are shared between caller threads and the connection thread.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;
import com.brivilio.cdc.server.ne.enums.NeConnectionState;
import com.brivilio.cdc.server.ne.objects.NeVersionInfo;
import com.brivilio.cdc.server.ne.objects.messages.NePingCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommandHeader;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NeManager {

    /*
     * class members
     */
    private Class<? extends NeManager> thisClass = getClass();
    private String objDescriptor = new String();
    private String neName = new String();

    /**
     * The connection thread replaces this on every connection attempt, and deactivate sets it to
     * null. Readers copy it into a local first, so one call keeps working with a single client.
     */
    private NeClient neClient = null;
    private Object neClientLock = new Object();

    private int fupId = 0;
    private int neIp = 0;
    private String neIpReadable;
    private int nePort = 0;
    /**
     * dsVersionInit is the starting version, restored on each activate. neVersionInfo is the
     * current version and is replaced when the handshake reports a different one; the constructor
     * points both at the same object.
     */
    private NeVersionInfo dsVersionInit = new NeVersionInfo();
    private NeVersionInfo neVersionInfo = new NeVersionInfo();
    /**
     * The local address, read on each activate. It is passed to NeClient and written into ping
     * headers.
     */
    private int srcIp = 0;

    private boolean primary = true;

    private ControlChannelListener controlChannelListener;

    private ChannelManager channelManager = null;

    /**
     * In milliseconds. The default is overwritten on activate by the REPLY_TIMEOUT setting times
     * 1000.
     */
    private int neReplyTimeout = 10000;

    private NeStatistics neStatistics;

    /**
     * The connection loop polls this flag. It is volatile so the executor thread sees the false
     * written by deactivate.
     */
    private volatile boolean active = false;
    /**
     * Written by the connection thread, by the keep-alive check and by setConnected. Threads
     * waiting on connectionWaitLock are notified whenever openConnectionEx ends.
     */
    private volatile NeConnectionState connected = NeConnectionState.NotConnected;
    private final Object connectionWaitLock = new Object();

    private final Lock reactivateLock = new ReentrantLock();

    private final Lock dsVersionResolvedLock = new ReentrantLock();
    /**
     * True only after a successful handshake on the current socket. It is reset before each
     * openSocket and on closeConnection, and guarded by the intrinsic monitor of
     * dsVersionResolvedLock (synchronized blocks, not lock()).
     */
    private AtomicBoolean dsVersionResolved = new AtomicBoolean(false);

    private ExecutorService executor;
    /**
     * Wraps openConnection; shutdownExecutors cancels it with interruption.
     */
    private FutureTask<Boolean> connectionThread;

    /**
     * Nothing connects here; connecting starts only with activate. An address of 0 is only logged
     * as an error, and construction otherwise ends the same way.
     */
    public NeManager(int fupId, int neIp, NeVersionInfo dsVersion, boolean primaryNe, String neName) {
        this.fupId = fupId;
        this.neIp = neIp;
        this.neIpReadable = Util.intToIp(neIp);

        this.dsVersionInit = dsVersion;
        this.neVersionInfo = dsVersion;
        this.primary = primaryNe;
        this.neName = neName;
        objDescriptor = "<id:" + this.fupId + "/" + this.neIpReadable + ">";

        neStatistics = new NeStatistics();
        if (this.neIp == 0) {
            LogUtils.error(thisClass, toString() + " failed to start. NE IP = 0");
            return;
        }
    }

    public void reactivate() {
        // When another thread is already reactivating, this caller blocks until that finishes and
        // then returns without a second restart. Concurrent reactivate calls therefore collapse
        // into one.
        if (!reactivateLock.tryLock()) {
            // Waiting for unlock
            reactivateLock.lock();
            reactivateLock.unlock();
            return;
        }

        try {
            LogUtils.info(thisClass, toString() + "- reactivate manager.");
            // activate returns early on an active manager, so the old one must be stopped first
            // for a new executor and connection task to start.
            if (active) {
                deactivate();
            }
            activate();
        } finally {
            reactivateLock.unlock();
        }
    }

    public void activate() {
        if (active) {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + "- manager already active.");
            }
            return;
        }

        LogUtils.info(thisClass, "activate: " + toString());
        // Each activation starts counting from zero.
        neStatistics = new NeStatistics();

        // If the source IP cannot be read, the manager stays inactive and no thread is started.
        if (!initConnectionParams()) {
            return;
        }

        // Drops any version learned by an earlier handshake, so each activation negotiates again
        // from the starting version.
        setDsVersion(dsVersionInit);

        // Set before the task starts, because openConnection only loops while active is true.
        active = true;
        LogUtils.info(thisClass, toString() + "- MANAGER ACTIVE");

        createExecutors();
    }

    private void createExecutors() {
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, toString() + " create executors");
        }
        // A new pool is made per activation, because shutdownExecutors shuts the previous one
        // down.
        executor = Executors.newCachedThreadPool();
        createConnectionTask();
    }

    private void shutdownExecutors() {
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, toString() + " shutdown executors");
        }

        executor.shutdown();
        // The interrupt breaks the five-second sleep between retry series, which then sets
        // NotConnected and returns.
        connectionThread.cancel(true);

        awaitExecutorTermination();
    }

    public void awaitExecutorTermination() {
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, toString() + " await threads termination");
        }

        boolean executorTerminated = false;

        // Each pass waits up to five seconds. Only an interrupted wait repeats the loop; a wait
        // that times out also ends it.
        while (!executorTerminated) {
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);

                executorTerminated = true;
            } catch (InterruptedException ex) {
                LogUtils.debug(thisClass, toString() + " terminateExecutor: got InterruptedException");
            }
        }

    }


    private void createConnectionTask() {
        // The task's result is always true; it runs until openConnection leaves its loop after
        // active turns false.
        connectionThread = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() {
                openConnection();
                return true;
            }
        });
        executor.execute(connectionThread);
    }

    private void setDsVersion(NeVersionInfo ver) {
        // null falls back to the starting version, so neVersionInfo is never set to null here.
        if (ver == null) {
            ver = dsVersionInit;
        }

        neVersionInfo = ver;
        // The live client also gets the new version, so the open connection uses it from then on.
        if (neClient != null) {
            neClient.setDsVersion(neVersionInfo.getFupDsVersion());
        }
    }


    private void destroyChannelManager() {
        try {
            // The reference is cleared even when deactivate throws, so the next connection builds
            // a fresh ChannelManager. The exception still reaches the caller.
            if (channelManager != null) {
                channelManager.deactivate();
                channelManager = null;
            }
        } catch (Exception ex) {
            LogUtils.error(thisClass, toString() + ",fail to destroy ChannelManager", ex);
            channelManager = null;
            throw ex;
        }
    }

    private void createChannelManager() {
        try {
            // The first successful handshake builds and activates the ChannelManager. Later
            // reconnections keep the same instance and only push it the current version. On
            // failure the reference is cleared and the exception rethrown, and the connection loop
            // counts it as a failed attempt.
            if (channelManager == null) {
                LogUtils.debug(thisClass, toString() + " create channel manager");

                channelManager = new ChannelManager(fupId, neIp, neVersionInfo, primary);
                channelManager.activate();
            } else {
                LogUtils.debug(thisClass, toString() + " update channel manager, set DsVersion: " + neVersionInfo.getFupDsVersion());
                channelManager.setDsVersion(neVersionInfo);
            }
        } catch (Exception ex) {
            LogUtils.error(thisClass, toString() + ",fail to create ChannelManager", ex);
            channelManager = null;
            throw ex;
        }
    }

    /**
     * The order matters. Channels are stopped first, then the socket is closed, so a connection
     * thread blocked reading it returns, sees active == false and leaves its retry loop before it is
     * awaited; an activate that follows then never finds the old thread still running.
     */
    public void deactivate() {
        // Repeated or early calls do nothing.
        if (!active) {
            return;
        }

        active = false;
        LogUtils.info(thisClass, toString() + "- MANAGER NOT ACTIVE");

        if (channelManager != null) {
            destroyChannelManager();
        }

        closeConnection();

        shutdownExecutors();

        // Cleared after the executor has stopped, so no thread of this activation can still be
        // using the old client.
        neClient = null;

    }

    private void closeConnection() {
        // Cleared before the socket closes, so getDsVersion reports 0 from this point.
        dsVersionResolved.set(false);
        connected = NeConnectionState.NotConnected;
        // neClient may be null here. It is set only once the connection thread has started
        // its first attempt.
        NeClient neClientRef = neClient;
        if (neClientRef != null) {
            neClientRef.closeSocket();
        }
    }


    public void sendCommand(NeCommand<?> nec) {
        boolean sent = false;

        try {
            // Every command is counted as received before any check. A dropped command therefore
            // shows both in the received total and in the "dumped" total.
            neStatistics.addReceiveMsgs(nec.getCommandType());

            if (active) {
                // The ChannelManager exists only after the first successful handshake. Until then
                // commands are dropped and counted as failed.
                ChannelManager tempManager = getChannelManager();
                if (tempManager != null) {
                    sent = tempManager.pushCommand(nec, false);

                    // command type 6 is a keep alive
                    if (nec.getCommandType() == DataSourceMessageType.DSC_M_KEEPALIVE) {
                        // The keep-alive is still pushed to the ChannelManager; it also paces the
                        // control-channel ping below.
                        sendControlChannelKeepAlive();
                    }
                }
                if (!sent) {
                    if (nec.getCommandType() != DataSourceMessageType.DSC_M_KEEPALIVE && LogUtils.isDebugEnabled(getClass())) {
                        LogUtils.debug(thisClass, toString() + " fail to send command: " + nec.toString());
                    }
                }
            } else {
                if (nec.getCommandType() != DataSourceMessageType.DSC_M_KEEPALIVE && LogUtils.isDebugEnabled(getClass())) {
                    LogUtils.debug(thisClass, toString() + "fail to send command: Manager Not Active - command dropped: " + nec.toString());
                }
            }
        } catch (NullPointerException ex) {
            // A NullPointerException is reported as an inactive manager, and like any other
            // failure it ends with sent false.
            LogUtils.debug(thisClass, toString() + " fail to send command, Manager is not active");
        } catch (Exception ex) {
            LogUtils.error(thisClass, toString() + " fail to send command.", ex);
        }
        // Every path except a successful push reaches this, so each dropped command adds one
        // sent-fail count.
        if (!sent) {
            neStatistics.addSentFail(0);
        }
    }


    private void sendControlChannelKeepAlive() {
        NeClient neClientRef = null;
        ControlChannelListener neControlChannelListener = null;

        // Client and listener are read together under the lock, and only while Connected. Between
        // connections the listener is null, so no ping is sent.
        synchronized (connectionWaitLock) {
            if (connected != NeConnectionState.Connected)
                return;

            neClientRef = neClient;
            neControlChannelListener = controlChannelListener;
        }

        if (neClientRef == null || neControlChannelListener == null) {
            return;
        }

        // A send time of 0 means no ping yet, so one is sent at once. With a 10000 ms timeout and
        // a ping at 100000: at 105000 it returns. At 111000 with the last ack at 88000, 12000
        // exceeds the timeout and the socket is closed. With the ack at 95000 the gap is 5000, so
        // a new ping is sent.
        long keepAliveSendTime = neControlChannelListener.getKeepAliveSendTime();
        if (keepAliveSendTime > 0) {
            if (System.currentTimeMillis() - keepAliveSendTime <= neClientRef.getNeReplyTimeout()) {
                return;
            } else if ((keepAliveSendTime - neControlChannelListener.getKeepAliveAckTime()) > neClientRef.getNeReplyTimeout()) {
                LogUtils.warn(thisClass, toString() + " got Keep Alive timeout on control channel. closing socket");
                synchronized (connectionWaitLock) {
                    connected = NeConnectionState.NotConnected;
                    neClientRef.closeSocket();
                }

                return;
            }
        }

        NeCommand<?> nec = new NePingCommand();
        // Each ping gets a fresh message id from the client and the local source IP.
        NeCommandHeader<?> neh = new NeCommandHeader<Object>(nec.getCommandType(), srcIp, neClientRef.generateMessageId(), 0);

        if (!sendMsgToNe(neClientRef, neh, nec)) {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + ",fail to send: " + nec.toDebugString() + ", " + neh.toString());
            }
        }

        // The send time is updated even when the send failed, so the next ping waits a full
        // timeout again.
        neControlChannelListener.setKeepAliveSendTime(System.currentTimeMillis());
    }

    public int getNeIp() {
        return neIp;
    }

    public String getNeIpReadable() {
        return neIpReadable;
    }

    public int getNePort() {
        return nePort;
    }


    /**
     * Once a ChannelManager exists its statistics are returned instead of this manager's own.
     * Which object callers see therefore depends on connection progress.
     */
    public NeStatistics getNeStatistics() {
        ChannelManager tempManager = getChannelManager();
        if (tempManager != null) {
            return tempManager.getNeStatistics();
        } else {
            return neStatistics;
        }
    }


    public int getFupId() {
        return fupId;
    }


    public boolean isPrimary() {
        return primary;
    }

    /*
     * Return zero if was not resolved
     */
    public int getDsVersion() {
        // This shares a monitor with the openSocket and handshake block, so a caller waits out a
        // running handshake rather than reading a version mid-negotiation.
        synchronized (dsVersionResolvedLock) {
            if (this.dsVersionResolved.get()) {
                return neVersionInfo.getFupDsVersion();
            }
        }

        return 0;
    }

    /*
     * Get last DS version that was set. Note: might not be the one that was resolved!
     */
    public NeVersionInfo getLastResolvedDsVersion() {
        // This may still be the starting version when no handshake has succeeded.
        return neVersionInfo;
    }


    public String toString() {
        return objDescriptor;
    }


    private void printCommandStatistics(HashMap<Integer, AtomicLong> hash, BufferedWriter out) throws IOException {
        // Writes one line per command type, as "- <type name>: <count>".
        Iterator<Map.Entry<Integer, AtomicLong>> entries = hash.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, AtomicLong> entry = entries.next();
            int key = entry.getKey();
            long val = entry.getValue().get();

            out.write("- " + DataSourceMessageType.toString(key) + ": " + val);
            out.newLine();
        }
    }


    public void printStatistics(BufferedWriter out) {
        // Writes the control-channel section first, then the ChannelManager's own section if one
        // exists, then two blank lines. Write errors are only logged.
        printControlChannelStatistics(out);

        ChannelManager tempManager = getChannelManager();
        if (tempManager != null) {
            tempManager.printStatistics(out);
        }

        try {
            out.newLine();
            out.newLine();
        } catch (IOException ex) {
            LogUtils.error(thisClass, "fail to write Statistics records to log file", ex);
        }
    }


    public void printControlChannelStatistics(BufferedWriter out) {
        try {
            out.write("FUP STATISTICS " + " ");
            out.newLine();
            out.write("************************************************* ");
            out.newLine();
            out.write("name..........: " + (neName == null ? "" : neName));
            out.newLine();
            out.write("id............: " + fupId);
            out.newLine();
            out.write("state.........: " + ((active) ? "active" : "not active"));
            out.newLine();
            // A primary manager is shown as ne1 and any other as ne2.
            out.write("ne............: " + ((primary) ? "ne1" : "ne2") + " (" + neVersionInfo + ")");
            out.newLine();
            out.write("ip............: " + neIpReadable + ":" + nePort);
            out.newLine();
            if (active) {
                out.write("connection....: " + connected.toString() +
                        " (" + neStatistics.getOpenConnectionCounter(neIp) + ")");
                out.newLine();
                if (NeManagerAgent.instance().isNeManagersSyncLock()) {
                    out.write("*sync mode is set to lock");
                    out.newLine();
                }
            }
            out.newLine();
            out.write("total received: " + neStatistics.getStatisticsSum(neStatistics.getReceiveMsgsCounters()));
            out.newLine();
            printCommandStatistics(neStatistics.getReceiveMsgsCounters(), out);
            // "dumped" is the sum of the sent-fail counters fed by sendCommand.
            out.write("total dumped: " + neStatistics.getStatisticsSum(neStatistics.getSentFailCounters()));
            out.newLine();
        } catch (Exception ex) {
            LogUtils.error(thisClass, "fail to write Statistics records to log file", ex);
        }
    }


    private boolean sendMsgToNe(NeClient neClientRef, NeCommandHeader<?> neh, NeCommand<?> nec) {
        // Returns false for a null client or any exception, so callers only need the boolean. An
        // IOException is logged at debug level and any other exception at error level.
        if (neClientRef == null) {
            return false;
        }

        try {
            neClientRef.sendMessage(neh, nec, neIp);
        } catch (IOException ex) {
            LogUtils.debug(thisClass, toString() + ",fail to send data(IOException) command: " + nec.toString());
            return false;
        } catch (Exception ex) {
            LogUtils.error(getClass(), neClientRef.toString() + ",fail to send command: " + nec.toString(), ex);
            return false;
        }

        return true;
    }

    private boolean initConnectionParams() {
        srcIp = 0;
        // Read from the SMF section. REPLY_TIMEOUT is in seconds with a default of 10, so a
        // setting of 15 gives 15000 ms.
        nePort = CdcConfiguration.get_IntVal("SMF", "NE_PORT");
        LogUtils.info(thisClass, "NE Port: " + nePort);
        try {
            // A failure here returns false, and activate then leaves the manager inactive.
            srcIp = CdcConfiguration.getCdcIp();
            LogUtils.info(thisClass, "Source IP: " + Util.intToIp(srcIp));
        } catch (Exception ex) {
            LogUtils.error(thisClass, toString() + "fail to initialize source IP", ex);
            return false;
        }

        neReplyTimeout = CdcConfiguration.get_IntVal("FUP", "REPLY_TIMEOUT", 10) * 1000;
        return true;
    }

    private void openConnection() {
        LogUtils.info(thisClass, toString() + " openning connection.");

        // Each pass connects and then hands the socket to a new listener. When Listen returns or
        // throws, the loop reconnects for as long as the manager is active.
        do {
            openConnectionEx();

            // openConnectionEx also returns without a connection when aborted, so listening runs
            // only if still active.
            if (active) {
                try {
                    controlChannelListener = new ControlChannelListener();
                    controlChannelListener.Listen(neClient, neVersionInfo.getFupDsVersion(),
                            srcIp, neIp, channelManager, objDescriptor,
                            neStatistics);
                    // Cleared so sendControlChannelKeepAlive skips pinging until the next listener
                    // exists.
                    controlChannelListener = null;

                    if (LogUtils.isDebugEnabled(getClass())) {
                        LogUtils.debug(thisClass, objDescriptor + " returned from Control Channel listen.");
                    }
                } catch (Exception ex) {
                    if (LogUtils.isDebugEnabled(getClass())) {
                        LogUtils.debug(thisClass, objDescriptor + " returned from Control Channel listen.", ex);
                    }
                }
            }
        } while (active);

        LogUtils.info(thisClass, toString() + " aborting openning connection.");
    }

    private void openConnectionEx() {
        try {
            // Attempts run in series of two failures followed by a five-second sleep. Only
            // exceptions count toward a series; a failed handshake retries after the one-second
            // pause below.
            int CONN_RETRY_INTERVAL = 5 * 1000;
            int connectionRetry = 0;
            int CONNECTION_MAX_RETRY = 2;

            connected = NeConnectionState.Connecting;
            // The open-connection counter shown in the statistics restarts with each connect
            // cycle.
            neStatistics.resetOpenConnectionCounters();

            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + " connect to NE");
            }

            while (connected != NeConnectionState.Connected) {
                if (connectionRetry >= CONNECTION_MAX_RETRY) {
                    connectionRetry = 0;

                    try {
                        // Sleep between series of connections attempts to slow down the connection rate
                        Thread.sleep(CONN_RETRY_INTERVAL);
                    } catch (InterruptedException ex) {
                        // This interrupt comes from cancel(true) in shutdownExecutors.
                        LogUtils.warn(thisClass, toString() + " open connection aborted (InterruptedException).");
                        connected = NeConnectionState.NotConnected;
                        return;
                    }
                }

                if (!active) {
                    LogUtils.warn(thisClass, toString() + " open connection aborted (not active).");
                    connected = NeConnectionState.NotConnected;
                    return;
                }

                synchronized (neClientLock) {
                }

                // A client left from an earlier attempt or connection is closed before being
                // replaced. active is rechecked under the client's monitor, so a stopped manager
                // does not go on to open another socket.
                if (neClient != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }

                    synchronized (neClient) {
                        if (!active) {
                            LogUtils.warn(thisClass, toString() + " open connection aborted (not active).");
                            connected = NeConnectionState.NotConnected;
                            return;
                        }

                        neClient.closeSocket();
                    }
                }

                // A new client is built per attempt, with the current version, reply timeout and
                // maximum payload size.
                neClient = new NeClient(Util.intToIp(neIp), nePort, neVersionInfo.getFupDsVersion(),
                        srcIp, neReplyTimeout, CdcConfiguration.getParamMaxMsgPayloadSize());

                try {

                    neStatistics.addOpenConnection(neIp);

                    // The flag is cleared, the socket opened and the handshake run under the
                    // monitor that getDsVersion uses.
                    synchronized (dsVersionResolvedLock) {
                        dsVersionResolved.set(false);
                        neClient.openSocket();

                        LogUtils.info(thisClass, toString() + " connection to NE is opened: " + neClient.toString());
                        if (LogUtils.isDebugEnabled(getClass())) {
                            LogUtils.debug(thisClass, toString() + " ne reply timeout is set to (milliseconds): " + neClient.getNeReplyTimeout());
                        }

                        dsVersionResolved.set(neHandshakeProcedure());
                    }

                    // The ChannelManager is created or updated before Connected is set. Keep-alive
                    // pings therefore start only once it exists.
                    if (dsVersionResolved.get()) {
                        createChannelManager();

                        connected = NeConnectionState.Connected;
                    } else {
                        LogUtils.warn(thisClass, toString() + ",handshake failed.");
                    }
                } catch (Exception ex) {
                    // If manager is not active, stop trying.
                    if (!active) {
                        // Exceptions from openSocket, the handshake or createChannelManager land
                        // here. After deactivate this ends the attempt for good.
                        LogUtils.warn(thisClass, toString() + ", open connection aborted (not active[2]).");
                        connected = NeConnectionState.NotConnected;
                        return;
                    }
                    // The increment counts the failure toward the current series; once it reaches
                    // the maximum, the next pass sleeps first.
                    if (++connectionRetry >= CONNECTION_MAX_RETRY) {
                    }
                }
            }
        } finally {
            // Runs on every exit (connected, aborted, interrupted or thrown), so a thread waiting
            // on connectionWaitLock is always woken.
            synchronized (connectionWaitLock) {
                connectionWaitLock.notifyAll();
            }
        }

    }

    /**
     * Asks the current client to resolve the version. It returns false on a negotiation error or
     * when no version comes back. The local neVersionInfo shadows the field, which is why the
     * comparison uses this.
     */
    private boolean neHandshakeProcedure() {

        NeVersionInfo neVersionInfo = dsVersionInit;

        NeHandshake handshakeProcedure = new NeHandshake();
        neVersionInfo = handshakeProcedure.resolveDsVersion(neClient);

        if (handshakeProcedure.isNegotiationError()) {
            return false;
        }
        if (neVersionInfo == null) {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + " got neDsVersion=0!");
            }
            return false;
        }

        if (handshakeProcedure.isSyncRequested() && LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, toString() + " handshake: NE SYNC bit is set.");
        }

        // A different version becomes current and is pushed to the client; createChannelManager
        // later passes it on to the ChannelManager.
        if (!neVersionInfo.equals_(this.neVersionInfo)) {
            setDsVersion(neVersionInfo);


            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, toString() + " DS version changed. new sync is required.");
            }
        }

        return true;
    }

    /**
     * Does nothing until the first successful handshake has created a ChannelManager.
     */
    public void clearOutOfSequenceCounter() {
        ChannelManager tempManager = getChannelManager();
        if (tempManager != null) {
            tempManager.clearOutOfSequenceCounter();
        }
    }

    public String getNeName() {
        return neName;
    }


    public void setNeIpReadable(String neIpReadable) {
        this.neIpReadable = neIpReadable;
    }

    /**
     * Takes another NE address and DS version (the admin -ne command); they are used from the next
     * activation on.
     */
    public void setNeIpAndDsVersion(int neIp, byte dsVersion) {
        // The descriptor is rebuilt at once, so log lines show the new address immediately. Only a
        // new starting version is stored, holding just the DS version; neVersionInfo stays
        // unchanged until activate calls setDsVersion.
        this.neIp = neIp;
        setNeIpReadable(Util.intToIp(neIp));
        objDescriptor = "<id:" + this.fupId + "/" + this.neIpReadable + ">";
        dsVersionInit = new NeVersionInfo();
        dsVersionInit.setFupDsVersion(dsVersion);
    }

    public void resetStatistics() {
        LogUtils.info(thisClass, toString() + ": reset statistics.");
        // Replaces this manager's counters and asks any ChannelManager to reset its own.
        neStatistics = new NeStatistics();
        ChannelManager tempManager = getChannelManager();
        if (tempManager != null) {
            tempManager.resetStatistics();
        }
    }


    private ChannelManager getChannelManager() {
        return channelManager;
    }

    /**
     * True for this manager's own address or for any address its ChannelManager reports.
     */
    public boolean isManagingNeIp(int ip) {
        if (neIp == ip) {
            return true;
        }

        ChannelManager tempManager = getChannelManager();
        if (tempManager != null) {
            return tempManager.isManagingNeIp(ip);
        }

        return false;
    }

    public void setName(String name) {
        this.neName = name;
    }

    public NeConnectionState getConnected() {
        return connected;
    }

    /**
     * Writes the state directly, without taking connectionWaitLock or waking waiters.
     */
    public void setConnected(NeConnectionState connected) {
        this.connected = connected;
    }
}
