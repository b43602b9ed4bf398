/*
 * Keeps one TCP connection to a remote host plus its addressing details, and gives subclasses a
 * way to write whole messages to it and a DataInputStream to read replies from it. A client is
 * built either from host names and ports, in which case openSocket binds, connects and then calls
 * init, or around an already-connected socket, in which case the caller must call init itself.
 * init sets up the reader, caps the send buffer and starts a watchdog timer. Each write stamps a
 * shared send time that the watchdog checks, and the watchdog closes the socket when one write
 * stays pending longer than the reply timeout. closeSocket cancels the timer and releases the
 * socket.
 */
package com.brivilio.cdc.server.communication.client;

import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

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
	
	@SuppressWarnings("unchecked")
	private Class<? extends DSClient> thisClass = (Class<? extends DSClient>) this.getClass();

	public static final int ACK_TIMEOUT_DEFAULT = 10;
	/**
	 * 0xffff is 65535, the largest send buffer init will apply to the socket.
	 */
	private final int MAX_BUFFER_SIZE = 0xffff;
	/**
	 * 60*1024 is 61440; this is the default send buffer size for constructors that do not take
	 * one.
	 */
	public final static int MAX_MSG_PAYLOAD_SIZE = 60*1024;
	/**
	 * Text returned by toString; init rebuilds it to add the local port once the socket exists.
	 */
	private String objDescriptor = new String();
	private int remoteHostIp;
	private String remoteHostName;
	private int remotePort;
	private int localHostIp;
	private String localHostName;
	private DataInputStream dataInputStream = null;
	/**
	 * Used as the connect timeout, the read timeout and the watchdog period; zero or below turns
	 * the watchdog off.
	 */
	private int neReplyTimeout;
	protected Socket socket = null;
	private int sendBufferSize = MAX_MSG_PAYLOAD_SIZE;
	/**
	 * Only serialises writers. closeSocket uses closeLock instead, so the watchdog can close the
	 * socket while a write is blocked.
	 */
	private Object sendLock = new Object(); // this is rather lock on write operation
	private Object closeLock = new Object();
	private Timer sendWatchdogTimer = null;
	/**
	 * Start time of the write in progress, or 0 when no write is pending; shared between
	 * sendMessage and the watchdog thread.
	 */
	private AtomicLong lastSendTime = new AtomicLong();

	/**
	 * Constructor of DSClient class
	 *
	 * @param remoteHostName NE's name of remote host
	 * @param remotePort Port number of remote host
	 * @param localHostIp Local host of ip.
	 * @param replyTimeout Interval to wait in milliseconds for reply from server after message is sent.
	 * @param sendBufferSize Send buffer size
	 */
	public DSClient(String remoteHostName, int remotePort, int localHostIp, int replyTimeout, int sendBufferSize) {
		// If the name cannot be resolved, the error is logged and remoteHostIp stays 0; the object
		// is still built.
		try {
			this.remoteHostIp = Util.ipToInt(remoteHostName);
		} catch (UnknownHostException ex) {
			LogUtils.error(this.thisClass, "fail to set remote host ip: " +  remoteHostName, ex);
		}
		this.remoteHostName = remoteHostName;
		this.remotePort = remotePort;
		this.localHostName = Util.intToIp(localHostIp);
		this.localHostIp = localHostIp;
		objDescriptor = "socket: <src " + localHostName + "><dst " + this.remoteHostName + ":" + this.remotePort+">";
		this.neReplyTimeout = replyTimeout;
		this.sendBufferSize = sendBufferSize;
	}
	
	/**
	 * Constructor of DSClient class
	 *
	 * @param socket Communication socket
	 * @param replyTimeout Interval to wait in milliseconds for reply from server after message is sent.
	 * @param sendBufferSize Send buffer size
	 */
	public DSClient(Socket socket, int replyTimeout, int sendBufferSize) {
		// The socket is already connected, so the caller calls init and not openSocket.
		this.socket = socket;

		//get remote host name
		try {
			this.remoteHostName = Util.intToIp(Util.ipv4AddressToInt(socket.getInetAddress()));
			this.remoteHostIp = Util.ipToInt(this.remoteHostName);
		} catch (UnknownHostException ex) {
			LogUtils.error(this.thisClass, "fail to set remote host ip: " +  remoteHostName + " from socket: " + socket.getInetAddress(), ex);
		}

		//get remote port
		this.remotePort = socket.getPort();

		//get local host name
		try {
			this.localHostName = Util.intToIp(Util.ipv4AddressToInt(socket.getLocalAddress()));
			this.localHostIp = Util.ipToInt(this.localHostName);
		} catch (UnknownHostException ex) {
			LogUtils.error(this.thisClass, "fail to set local host ip: " +  localHostName + " from socket: " + socket.getLocalAddress(), ex);
		}

		objDescriptor = "socket: <src " + this.localHostName + "><dst " + this.remoteHostName + ":" + this.remotePort+">";
		this.neReplyTimeout = replyTimeout;
		this.sendBufferSize = sendBufferSize;
	}

	/**
	 * Constructor of DSClient class
	 *
	 * @param remoteHostName NE's name of remote host
	 * @param remotePort Port number of remote host
	 * @param localHostName Local host of ip.
	 */
	public DSClient(String remoteHostName, int remotePort, String localHostName) {
		// neReplyTimeout stays 0 here, so openSocket waits with no connect or read timeout and no
		// watchdog runs; the send buffer keeps its 61440 default.
		try {
			this.remoteHostIp = Util.ipToInt(remoteHostName);
		} catch (UnknownHostException ex) {
			LogUtils.error(this.thisClass, "fail to set remote host ip: " +  remoteHostName, ex);
		}
		this.remoteHostName = remoteHostName;
		this.remotePort = remotePort;
		this.localHostName = localHostName;
		try {
			this.localHostIp = Util.ipToInt(localHostName);
		} catch (UnknownHostException ex) {
			LogUtils.error(this.thisClass, "fail to set local host ip: " +  localHostName, ex);
		}
		
		objDescriptor = "socket: <src " + this.localHostName + "><dst " + this.remoteHostName + ":" + this.remotePort+">";
	}

	public DSClient(InetSocketAddress serverSocketAddress, int localHostIp, int neReplyTimeout) {
		this.remoteHostName = serverSocketAddress.getHostName();
		try {
			this.remoteHostIp = Util.ipToInt(remoteHostName);
		} catch (UnknownHostException ex) {
			LogUtils.error(this.thisClass, "fail to set remote host ip: " +  remoteHostName, ex);
		}
		this.remotePort = serverSocketAddress.getPort();
		this.localHostName = Util.intToIp(localHostIp);
		this.neReplyTimeout = neReplyTimeout;
		try {
			this.localHostIp = Util.ipToInt(localHostName);
		} catch (UnknownHostException ex) {
			LogUtils.error(this.thisClass, "fail to set local host ip: " +  localHostName, ex);
		}
		
		objDescriptor = "socket: <src " + this.localHostName + "><dst " + this.remoteHostName + ":" + this.remotePort+">";
	}

	/**
	 * The remote IP is taken straight from the socket, so only the local address goes through a
	 * lookup that can fail.
	 */
	public DSClient(Socket socket, int neReplyTimeout) {
		this.socket = socket;
		this.remoteHostIp = Util.ipv4AddressToInt(socket.getInetAddress());
		this.remoteHostName = Util.intToIp(this.remoteHostIp);
		this.remotePort = socket.getPort();
		this.localHostName = Util.intToIp(Util.ipv4AddressToInt(socket.getLocalAddress()));
		this.neReplyTimeout = neReplyTimeout;
		try {
			this.localHostIp = Util.ipToInt(localHostName);
		} catch (UnknownHostException ex) {
			LogUtils.error(this.thisClass, "fail to set local host ip: " +  localHostName, ex);
		}

		objDescriptor = "socket: <src " + this.localHostName + "><dst " + this.remoteHostName + ":" + this.remotePort+">";
	}

	/**
	 * Closing is left to closeSocket, because the socket lives in a field and outlives this call.
	 */
	@SuppressWarnings("resource")
	public void openSocket() throws Exception{	
		try {			
			// Binding to port 0 lets the system pick a free local port on the chosen local
			// address.
			socket = new Socket();
			// get a local ephemeral port
			socket.bind(new InetSocketAddress(localHostName,0));// local addr
		} catch (Exception ex) {
			throw new Exception("fail to bind socket. local host: " + localHostName + " fault:" + ex.getMessage());
		}
		try {
			// The same timeout limits the connect and, through setSoTimeout, every later read on
			// the stream.
			socket.connect(new InetSocketAddress(remoteHostName, remotePort),neReplyTimeout);// remote addr
			socket.setSoTimeout(neReplyTimeout);
		} catch (Exception ex) {
			throw new Exception("fail to connect socket. remote: " + remoteHostName + ":" + remotePort + " fault:" + ex.getMessage());
		}
		init();
	}
	
	/**
	 * Requires a non-null socket, so it must follow openSocket or a socket-taking constructor.
	 */
	public void init() throws Exception{
		try {
			dataInputStream = new DataInputStream(socket.getInputStream());
		} catch (Exception ex) {
			throw new Exception("fail to open DataInputStream: " + ex.getMessage());
		}
		// Example: a requested size of 100000 is lowered to 65535, while 61440 is kept as it is.
		if (sendBufferSize > MAX_BUFFER_SIZE) {
			sendBufferSize = MAX_BUFFER_SIZE;
		}	
		socket.setSendBufferSize(sendBufferSize);
		LogUtils.debug(thisClass, "Max message payload size is set to " + sendBufferSize);
		activateWatchdog();
		objDescriptor = "socket: <src " + localHostName + ":" + socket.getLocalPort() +"><dst " + remoteHostName + ":" + remotePort+">";
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			closeSocket();
		} catch (Exception ex) {}
	}

	/**
	 * Safe to call more than once: after the first call socket is null, so later calls only cancel
	 * an already-null timer and return.
	 */
	public void closeSocket() {
		synchronized(closeLock) {
			if (sendWatchdogTimer != null) {
				sendWatchdogTimer.cancel();
				sendWatchdogTimer = null;
			}
			if (socket == null) {
				return;
			}
			if (socket.isConnected()) {
				LogUtils.info(thisClass, "closing " + toString());
			}
			// Each close has its own try, so a failure on one stream does not stop the others or
			// the socket from closing.
			try {
				socket.getOutputStream().close();
			} catch (Exception exOs) {
				//do nothing
			}
			try {
				socket.getInputStream().close();
			} catch (Exception exOs) {
				//do nothing
			}
			try {
				socket.close();
			} catch (Exception exOs) {
				//do nothing
			}
			// Clearing these makes isSocketOpen false, getReadBuffer return null and getLocalPort
			// return 0.
			dataInputStream = null;
			socket = null;
		}
	}

	public void sendMessage(ByteArrayOutputStream dataOutput) throws Exception {
		synchronized(sendLock) {
			// A closed socket gives the caller a SocketException, while a socket nulled between
			// this check and the next line returns silently.
			if (!isSocketOpen()) {
				if (LogUtils.isDebugEnabled(getClass())) {
					LogUtils.debug(this.thisClass,"fail to write to socket <send closed>");
				}
				throw new SocketException();
			}
			// Local copy because the watchdog thread may run closeSocket and null the field while
			// this write is in progress.
			Socket sendSocket = socket;
			if (sendSocket == null) {
				if (LogUtils.isDebugEnabled(getClass())) {
					LogUtils.debug(this.thisClass,"fail to write to socket <sendSocket==null>");
				}
				return;
			}
			try {
				// Stamped before the write so the watchdog can see a write that blocks.
				lastSendTime.set(System.currentTimeMillis());
				dataOutput.writeTo(sendSocket.getOutputStream());
			} catch (IOException ex) {
				lastSendTime.set(0l);
				// On a failed write the socket is closed but the field is kept, so isSocketOpen
				// reports false afterwards and later sends throw.
				sendSocket.close();
				LogUtils.warn(thisClass, "fail to write to socket: " + this.toString());
				throw ex;
			}
			finally {
				// Cleared on every path, so the watchdog only ever acts on a write still in
				// progress.
				lastSendTime.set(0l);
			}
		}
	}
	
	
	private void activateWatchdog() {
		// a non-positive reply timeout means no send watchdog
		if (neReplyTimeout <= 0) {
			return;
		}
		sendWatchdogTimer = new Timer();
		// The first check runs one timeout after init and then repeats every timeout. Example:
		// with 10000 ms, a write begun at t=0 and still blocked is noticed at the first check
		// after 10000 ms.
		long delay = neReplyTimeout;
		// closes the socket when a send has been pending longer than the reply timeout
		sendWatchdogTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				long sendTime = lastSendTime.get();

				try{
					if (sendTime > 0 && (System.currentTimeMillis() - sendTime > (long)neReplyTimeout)) {
							LogUtils.info(thisClass,"send timeout expired on socket: " +  objDescriptor);
							closeSocket();
					}
				}catch(Exception e){}
			}
		}, delay, delay);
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
		if (socket != null && (socket==null || !socket.isClosed())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null, after logging an error, until init has run or after closeSocket.
	 */
	public DataInputStream getReadBuffer(){
		if (dataInputStream == null) {
			LogUtils.error(this.thisClass, "NeClient not init for socket:" + socket);
		}
		return dataInputStream;
	}
	
	public int getLocalPort(){
		if(socket == null){	
			return 0;
		}
		return socket.getLocalPort();
	}

	@Override
	public String toString(){	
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
