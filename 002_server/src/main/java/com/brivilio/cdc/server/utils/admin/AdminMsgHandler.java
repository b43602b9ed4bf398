/*
 * Runs an admin listener bound to the loopback address. It accepts one connection at a time,
 * deserializes a list of admin commands from it and passes each command to every executor
 * registered for that command's type. init starts the accept loop on a background thread and is
 * guarded by the active flag, so repeated calls start it only once. shutdown clears the flag,
 * closes the server socket so a blocked accept returns, and cancels the thread. register,
 * unregister and command dispatch all take the instance lock, so registration changes wait until a
 * batch of commands has finished running.
 */
package com.brivilio.cdc.server.utils.admin;

import com.brivilio.nms.infra.log.LogUtils;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages the server side of the inter-process communication producing some
 * administration functionality.
 * 
 */
public class AdminMsgHandler {
	private Class<? extends AdminMsgHandler> thisClass = this.getClass();

	private static AdminMsgHandler instance = null;
	public static final int DEFAULT_CDC_ADMIN_PORT_NUMBER = 54333;
	private Socket socket = null;
	private ServerSocket srvSocket = null;
	/**
	 * Controls the lifecycle: init starts the loop only when this flag flips from false to true,
	 * and shutdown tears down only when it flips back, so duplicate calls do nothing.
	 */
	private AtomicBoolean active = new AtomicBoolean(false);
	/**
	 * Maps each command type to its executors in registration order; the same executor may be
	 * added more than once, and each copy runs.
	 */
	private Map<CdcAdminCommandTypes, List<CommandExecutor>> executors = new Hashtable<CdcAdminCommandTypes, List<CommandExecutor>>();

	private ExecutorService msgHandlerExecutor;
	private FutureTask<Boolean> msgHandlerThread;

	/**
	 * Lazily creates the single shared handler; the second null check inside the lock stops two
	 * racing callers from both constructing one.
	 */
	public static AdminMsgHandler getInstance() {
		if (instance == null) {
			synchronized (AdminMsgHandler.class) {
				if (instance == null) {
					instance = new AdminMsgHandler();
				}
			}
		}
		return instance;
	}

	public void init() {
		if (!active.getAndSet(true)) {
			msgHandlerExecutor = Executors.newCachedThreadPool();
			// Wrapping the loop in a FutureTask lets shutdown cancel it with interruption.
			msgHandlerThread = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() {
					runAdminServer();
					return true;
				}
			});
			msgHandlerExecutor.execute(msgHandlerThread);
		}
	}

	public void shutdown() {
		if (LogUtils.isDebugEnabled(getClass())) {
			LogUtils.debug(thisClass, "shutdown");
		}
		// Closing the server socket first makes a blocked accept throw, so the loop sees the
		// cleared flag and exits instead of waiting for a client.
		if (active.getAndSet(false)) {
			try {
				closeSocket();
				if (msgHandlerThread != null) {
					msgHandlerThread.cancel(true);
					msgHandlerThread = null;
				}
				msgHandlerExecutor.shutdownNow();
				msgHandlerExecutor = null;
			} catch (Throwable ex) {
				LogUtils.error(thisClass, "Failed to shutdown.", ex);
			}
		}
	}

	/**
	 * Each pass accepts one client, reads one command list, dispatches it, closes the client
	 * socket and then pauses. A null list (accept failed or was interrupted by shutdown) and read
	 * errors skip dispatch but still run the finally block, so every pass closes the client socket
	 * and sleeps 5 seconds before the flag is checked again.
	 */
	private void runAdminServer() {
		LinkedList<CdcAdminCommand> commandStack = null;
		try {
			while (active.get()) {
				try {
					openSocket();
					commandStack = readMessage();
					if(commandStack == null) {
					    LogUtils.info(thisClass, "no message could be read");
					    continue;
					}
					executeCommands(commandStack);
				} catch (IOException ioe) {
					LogUtils.error(thisClass, "Failed to read message from socket:" + ioe.getMessage());
					continue;
				} catch (Throwable ex) {
					LogUtils.error(thisClass, "Failed to handle message:", ex);
				} finally {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							LogUtils.error(thisClass, "Failed to close socket.", e);
						}
					}
					socket = null;
					try {
						// Interruption from shutdownNow ends the sleep early, and the flag check
						// then stops the loop.
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
					}
				}
			}
		} finally {
			closeSocket();
		}
	}

	private void closeSocket() {
		if (srvSocket != null) {
			try {
				srvSocket.close();
			} catch (IOException e) {
				LogUtils.error(thisClass, "Failed to close server socket.", e);
			}
		}
	}

	public void register(CdcAdminCommandTypes interestedType, CommandExecutor executor) {
		synchronized (this) {
			List<CommandExecutor> list = executors.get(interestedType);
			if (list == null) {
				list = new LinkedList<CommandExecutor>();
				executors.put(interestedType, list);
			}

			list.add(executor);
		}
	}

	public void unregister(CdcAdminCommandTypes interestedType, Object owner) {
		synchronized (this) {
			List<CommandExecutor> list = executors.get(interestedType);
			if (list != null) {
				Iterator<CommandExecutor> iterator = list.iterator();
				while (iterator.hasNext()) {
					CommandExecutor commandExecutor = (CommandExecutor) iterator.next();
					if (commandExecutor.getOwner() == owner) {
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * The inner call removes entries only from the lists, never keys from the map, so the key set
	 * is not changed during this loop; emptied lists stay mapped.
	 */
	public void unregister(Object owner) {
		synchronized (this) {
			for (CdcAdminCommandTypes type : executors.keySet()) {
				unregister(type, owner);
			}
		}
	}

	private void executeCommands(LinkedList<CdcAdminCommand> commandStack) {
		CdcAdminCommand cdcAdminCommand = null;
		if (commandStack == null) {
			return;
		}

		synchronized (this) {
			while (commandStack.size() > 0) {
				// pop removes from the head, so commands run in the order the client added them; a
				// command with no registered executors is logged and dropped.
				cdcAdminCommand = commandStack.pop();
				if (LogUtils.isDebugEnabled(getClass())) {
					LogUtils.debug(thisClass, "Got new message: " + cdcAdminCommand.getCommandType().toString());
				}

				List<CommandExecutor> executorsList = executors.get(cdcAdminCommand.getCommandType());
				if (executorsList != null) {
					for (CommandExecutor exec : executorsList) {
						exec.execute(cdcAdminCommand);
					}
					LogUtils.debug(thisClass, "All command executors were executed");
					continue;
				}
				LogUtils.debug(thisClass, "Command executor not found for:" + cdcAdminCommand.getCommandType());
			}
		}
	}

	private void openSocket() {
		try {
			if (srvSocket == null || srvSocket.isClosed()) {
				LogUtils.info(thisClass, "Opening socket on port : " + DEFAULT_CDC_ADMIN_PORT_NUMBER);
				// Binds to the loopback address with a backlog of 50, so only local processes can
				// connect; the server socket is reopened only after it has been closed.
				srvSocket = new ServerSocket(DEFAULT_CDC_ADMIN_PORT_NUMBER, 50, InetAddress.getLoopbackAddress());
			}
			socket = srvSocket.accept();
		} catch (SocketException e) {
			// Thrown when shutdown closes the server socket during accept; socket stays null, so
			// readMessage returns null for this pass.
			LogUtils.debug(thisClass, "got SocketException", e);
		} catch (IOException e) {
			LogUtils.warn(thisClass, "Failed to listen on Cdc Admin socket server. trying again in 10 sec", e);
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e1) {
			}
		}
	}

	private LinkedList<CdcAdminCommand> readMessage() throws Exception {
		LinkedList<CdcAdminCommand> commandStack = null;
		if (socket != null) {
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Strips leading array markers, so [Lcom.example.Foo; becomes com.example.Foo;
					// before the prefix check. One-character names, such as the element code of
					// [I, pass, and any other class outside java. and com.brivilio. is rejected
					// before it is loaded.
					String name = desc.getName().replaceFirst("^\\[+L?", "");
					if (name.length() > 1 && !name.startsWith("java.") && !name.startsWith("com.brivilio.")) {
						throw new InvalidClassException(desc.getName(), "Class not allowed in admin message");
					}
					return super.resolveClass(desc);
				}
			};
			// A top-level object of any other type throws ClassCastException here, which the loop
			// logs as a failed message.
			commandStack = (LinkedList<CdcAdminCommand>) ois.readObject();
		}
		return commandStack;
	}
}
