/*
 * Wraps one TCP socket to a remote peer, either opened here or accepted elsewhere and passed in.
 * The constructors only record addresses, the reply timeout and the send buffer size, and build
 * the descriptor that toString returns. openSocket binds, connects and then calls init; a caller
 * holding an already connected socket calls init directly. init opens the input stream served by
 * getReadBuffer, sizes the send buffer and starts a watchdog. sendMessage stamps lastSendTime
 * around each write, and the watchdog closes the socket once a write has been pending longer than
 * the reply timeout.
 */
package com.brivilio.cdc.server.communication.client;

import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public abstract class DSClient {
    private Class<? extends DSClient> thisClass = this.getClass();
    public final static int ACK_TIMEOUT_DEFAULT = 10;
    /**
     * Upper limit that init applies to the socket send buffer size.
     */
    private final int MAX_BUFFER_SIZE = 65535;
    /**
     * Equals 61440 bytes. This is also the send buffer size kept by constructors that take no
     * buffer size.
     */
    public static final int MAX_MSG_PAYLOAD_SIZE = 60 * 1024;                           // 60K
    private String objDescriptor = new String();
    private int remoteHostIp;
    private String remoteHostName;
    private int remotePort;
    private int localHostIp;
    private String localHostName;
    private DataInputStream dataInputStream = null;
    /**
     * Used in milliseconds as the connect timeout, the read timeout and the watchdog period. Zero
     * means connect and reads wait without limit, and like any value below one it starts no
     * watchdog.
     */
    private int neReplyTimeout;

    protected Socket socket = null;
    private int sendBufferSize = MAX_MSG_PAYLOAD_SIZE;
    /**
     * sendLock serialises sendMessage callers and closeLock serialises closeSocket. The locks are
     * separate so the watchdog can close the socket while a send still holds sendLock.
     */
    private Object sendLock = new Object();
    private Object closeLock = new Object();
    private Timer sendWatchdogTimer = null;
    /**
     * Start time of the write in progress, or 0 when none is in progress. It is read by the
     * watchdog thread.
     */
    private AtomicLong lastSendTime = new AtomicLong();

    /**
     * @param remoteHostName
     *            - remote host name / ip
     * @param remotePort
     *            - remote host port
     * @param localHostIp
     *            - local host ip
     * @param replyTimeout
     *            - reply timeout for request messages.
     */
    public DSClient(String remoteHostName, int remotePort, int localHostIp, int replyTimeout, int sendBufferSize) {
        // If the remote name cannot be resolved, remoteHostIp stays 0 and only an error is logged;
        // construction goes on.
        try {
            this.remoteHostIp = Util.ipToInt(remoteHostName);
        } catch (UnknownHostException ex) {
            LogUtils.error(thisClass, "fail to set remote host ip: " + remoteHostName, ex);
        }
        this.remoteHostName = remoteHostName;
        this.remotePort = remotePort;
        this.localHostName = Util.intToIp(localHostIp);
        this.localHostIp = localHostIp;
        objDescriptor = "socket: " + "<src " + localHostName + ">" + "<dst " + this.remoteHostName + ":"
                + this.remotePort + ">";
        this.neReplyTimeout = replyTimeout;
        this.sendBufferSize = sendBufferSize;

    }

    /**
     * For a socket the caller has already connected. Addresses are read from the socket, and init
     * must be called before reading through getReadBuffer.
     */
    public DSClient(Socket socket, int replyTimeout, int sendBufferSize) {
        this.socket = socket;
        try {
            remoteHostName = Util.intToIp(Util.ipv4AddressToInt(socket.getInetAddress()));
            this.remoteHostIp = Util.ipToInt(remoteHostName);
        } catch (UnknownHostException ex) {
            LogUtils.error(thisClass, "fail to set remote host ip: " + remoteHostName + " from socket: "
                    + socket.getInetAddress(), ex);
        }
        remotePort = socket.getPort();
        try {
            localHostName = Util.intToIp(Util.ipv4AddressToInt(socket.getLocalAddress()));
            this.localHostIp = Util.ipToInt(localHostName);
        } catch (UnknownHostException ex) {
            LogUtils.error(thisClass, "fail to set local host ip: " + localHostName + " from socket: "
                    + socket.getLocalAddress(), ex);
        }
        objDescriptor = "socket: " + "<src " + localHostName + ">" + "<dst " + remoteHostName + ":" + remotePort + ">";
        this.neReplyTimeout = replyTimeout;
        this.sendBufferSize = sendBufferSize;
    }

    /**
     * @param remoteHostName
     *            - remote host name / ip
     * @param remotePort
     *            - remote host port
     * @param localHostName
     *            - local host name / ip
     *            
     *
     */
    public DSClient(String remoteHostName, int remotePort, String localHostName) {
        // Sets no reply timeout or buffer size, so neReplyTimeout stays 0 and sendBufferSize stays
        // 61440. Connect and reads then wait without limit, and init starts no watchdog.
        try {    
            this.remoteHostIp = Util.ipToInt(remoteHostName);
        } catch (UnknownHostException ex) {
            LogUtils.error(thisClass, "fail to set remote host ip: " + remoteHostName, ex);
        }
        this.remoteHostName = remoteHostName;
        this.remotePort = remotePort;
        this.localHostName = localHostName;
        try {
            this.localHostIp = Util.ipToInt(localHostName);
        } catch (UnknownHostException ex) {
            LogUtils.error(thisClass, "fail to set local host ip: " + localHostName, ex);
        }
        objDescriptor = "socket: " + "<src " + this.localHostName + ">" + "<dst " + this.remoteHostName + ":"
                + this.remotePort + ">";
    }


    public DSClient(InetSocketAddress serverSocketAddress, int localHostIp, int replyTimeout) {
        // getHostName can trigger a reverse lookup when the address was built from an IP.
        // sendBufferSize keeps its 61440 default.
        this.remoteHostName = serverSocketAddress.getHostName();
        this.remotePort = serverSocketAddress.getPort();
        try {
            this.remoteHostIp = Util.ipToInt(remoteHostName);
        } catch (UnknownHostException ex) {
            LogUtils.error(thisClass, "fail to set remote host ip: " + remoteHostName, ex);
        }
        this.localHostName = Util.intToIp(localHostIp);
        this.neReplyTimeout = replyTimeout;
        try {
            this.localHostIp = Util.ipToInt(localHostName);
        } catch (UnknownHostException ex) {
            LogUtils.error(thisClass, "fail to set local host ip: " + localHostName, ex);
        }
        objDescriptor = "socket: " + "<src " + localHostName + ">" + "<dst " + remoteHostName + ":" + remotePort + ">";
    }
    public DSClient(Socket socket, int replyTimeout) {
        this.socket = socket;
        // Unlike the other socket constructor, remoteHostIp is taken straight from the socket
        // address without a name round trip, and sendBufferSize keeps its default.
        remoteHostIp = Util.ipv4AddressToInt(socket.getInetAddress());
        remoteHostName = Util.intToIp(remoteHostIp);
        remotePort = socket.getPort();
        localHostName = Util.intToIp(Util.ipv4AddressToInt(socket.getLocalAddress()));
        this.neReplyTimeout = replyTimeout;
        try {
            this.localHostIp = Util.ipToInt(localHostName);
        } catch (UnknownHostException ex) {
            LogUtils.error(thisClass, "fail to set local host ip: " + localHostName, ex);
        }
        objDescriptor = "socket: " + "<src " + localHostName + ">" + "<dst " + remoteHostName + ":" + remotePort + ">";
    }

    /**
     * Open socket. (connect to remote server).
     */
    public void openSocket() throws Exception {
        try {
            socket = new Socket();
            // Binding first pins the source address to localHostName, and port 0 lets the system
            // choose a free local port.
            socket.bind(new InetSocketAddress(localHostName, 0));
        } catch (Exception ex) {
            throw new Exception("fail to bind socket. local host: " + localHostName
                    + " fault:" + ex.getMessage());
        }
        try {
            // Connect waits at most neReplyTimeout ms. setSoTimeout makes each later read on the
            // input stream give up after the same time with a SocketTimeoutException.
            socket.connect(new InetSocketAddress(remoteHostName, remotePort), neReplyTimeout);
            socket.setSoTimeout(neReplyTimeout);
        } catch (Exception ex) {
            throw new Exception("fail to connect socket. remote: " + remoteHostName + ":" + remotePort + " fault:"
                    + ex.getMessage());
        }
        init();
    }

    /**
     * Init DSClient. (i.e. - read stream, send buffer and send watchdog).
     */
    public void init() throws Exception { // init data input stream, send buffer size and watchdog.
        try {
            dataInputStream = new DataInputStream(socket.getInputStream());
        } catch (Exception ex) {
            throw new Exception("fail to open DataInputStream: " + ex.getMessage());
        }

        // For example, a requested 100000 is lowered to 65535, while 61440 passes unchanged. The
        // stored field changes too, so getSendBufferSize reports the capped value.
        if (sendBufferSize > MAX_BUFFER_SIZE)
            sendBufferSize = MAX_BUFFER_SIZE;

        socket.setSendBufferSize(sendBufferSize);
        LogUtils.debug(thisClass, "Max message payload size is set to " + sendBufferSize);
        activateWatchdog();
        // The descriptor is rebuilt now that the local port is known; the constructors only had
        // the local host.
        objDescriptor = "socket: " + "<src " + localHostName + ":" + socket.getLocalPort() + ">" + "<dst " + remoteHostName + ":"
                + remotePort + ">";
    }

    /**
     * Finalize client.
     */
    protected void finalize() throws Throwable { // close client socket.
        try {
            // Errors are ignored so that finalization never throws.
            closeSocket();
        } catch (Exception e) {
        }
    }

    public void closeSocket() {
        synchronized (closeLock) {
            // The watchdog is cancelled first so it cannot fire again. When closeSocket runs from
            // the watchdog task itself, Timer.cancel makes that run the last one.
            if (sendWatchdogTimer != null) {
                sendWatchdogTimer.cancel();
                sendWatchdogTimer = null;
            }
            
            if (socket == null)
                return;
    
            if(socket.isConnected()) {
                LogUtils.info(thisClass, "closing " + toString());
            }
    
            try {
                // Each close is wrapped on its own so that a failure in one still lets the rest
                // run. Closing a socket stream also closes the socket, so later steps may find it
                // already closed.
                socket.getOutputStream().close();    // stop sends
            } catch ( Exception e) {
            }          
    
            try {
                socket.getInputStream().close();    // stop receives
            } catch (Exception e) {
            }

            try {
                socket.close();
            } catch ( Exception e) {
            } 
            
            // Clearing both fields makes isSocketOpen false and getReadBuffer return null until
            // openSocket runs again.
            dataInputStream = null;
            socket = null;
        }
    }

    public void sendMessage(ByteArrayOutputStream dataOutput) throws Exception {

        synchronized (sendLock) {
            if (!isSocketOpen()) {
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.debug(thisClass, "fail to write to socket <send closed>");
                // A closed or never-opened client reaches callers as a SocketException before any
                // bytes are written.
                throw new SocketException();
            }
            // A local copy is taken because closeSocket, called from the watchdog, can set
            // this.socket to null without taking sendLock.
            Socket sendSocket = this.socket;
            if (sendSocket == null) {
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.debug(thisClass, "fail to write to socket <sendSocket==null>");
                return;
            }
            try {
                // The time is stamped before writing, so a write blocked on a full send buffer
                // ages and the watchdog can close it.
                lastSendTime.set(System.currentTimeMillis());

                dataOutput.writeTo(sendSocket.getOutputStream());
            } catch (IOException ex) {
                lastSendTime.set(0);

                // The socket is closed but the field stays set. isSocketOpen then reports false
                // because the socket is closed, so later sends fail at once.
                sendSocket.close();

                LogUtils.warn(thisClass, "fail to write to socket: " + this.toString());
                throw ex;
            } finally {
                // The stamp is reset on every path, so the watchdog never sees a stale start time
                // after the write returns.
                lastSendTime.set(0);
            }
        }
    }

    private void activateWatchdog() {
        if (neReplyTimeout <= 0)
            return;
        sendWatchdogTimer = new Timer();
        sendWatchdogTimer.schedule(new TimerTask() {
            public void run() {
                long sendTime = lastSendTime.get();
                try {
                    // Example with a 3000 ms timeout: the check runs every 3000 ms and needs more
                    // than 3000 ms elapsed. A write stuck just after one check is therefore caught
                    // two checks later, close to 6000 ms after it started.
                    if (sendTime > 0 && System.currentTimeMillis() - sendTime > neReplyTimeout) {
                        LogUtils.info(thisClass, "send timeout expired on socket: "
                                + objDescriptor);
                        closeSocket();
                    }
                } catch (Exception e) {
                }
            }
        }, neReplyTimeout, neReplyTimeout);
    }

    public String getRemoteHostName() {
        return remoteHostName;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public int getSendBufferSize() {
        return sendBufferSize;
    }

    public boolean isSocketOpen() {
        // True only when a socket object exists and has not been closed. Whether it is connected
        // is not checked.
        return ((socket != null) && ((socket == null) || (!socket.isClosed())));
    }

    public DataInputStream getReadBuffer() {
        // The stream is null before init and after closeSocket; in that case an error is logged
        // and null is returned.
        if (dataInputStream == null) {
            LogUtils.error(thisClass, "NeClient not init for socket:" + socket);
        }
        return dataInputStream;
    }

    public int getLocalPort() {
        // Returns 0 to stand for no socket.
        if (socket == null)
            return 0;
        return socket.getLocalPort();
    }

    public String toString() {
        return objDescriptor;
    }

    public int getLocalHostIp() {
        return localHostIp;
    }

    public String getLocalHostName() {
        return localHostName;
    }

    public int getRemoteHostIp() {
        return remoteHostIp;
    }

    public int getNeReplyTimeout() {
        return neReplyTimeout;
    }


}
