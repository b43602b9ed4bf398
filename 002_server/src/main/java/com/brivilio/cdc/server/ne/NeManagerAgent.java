/*
 * Process-wide agent over the NE managers held by the domain manager's command receivers. It pings
 * every receiver on a keep-alive timer, periodically clears their out-of-sequence counters, and
 * carries out NE admin commands handed to it by the admin message handler. init must run before
 * activate, because init fetches the domain manager that the timer tasks use and registers the
 * admin executor. Statistics output sums each receiver's primary manager figures into one
 * NeStatistics and also writes a per-manager detail file. Command-failure notifications are passed
 * on to a single registered target.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.configuration.CdcConfiguration;
import com.brivilio.cdc.server.domainMgr.DomainManager;
import com.brivilio.cdc.server.domainMgr.objects.CmdReceiver;
import com.brivilio.cdc.server.ne.enums.FupTargetTypes;
import com.brivilio.cdc.server.ne.interfaces.NeManagerNotification;
import com.brivilio.cdc.server.ne.objects.NeAdminCommand;
import com.brivilio.cdc.server.ne.objects.messages.NePingCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.utils.admin.AdminMsgHandler;
import com.brivilio.cdc.server.utils.admin.CdcAdminCommand;
import com.brivilio.cdc.server.utils.admin.CdcAdminCommandTypes;
import com.brivilio.cdc.server.utils.admin.CommandExecutor;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NeManagerAgent implements NeManagerNotification {

	private Class<? extends NeManagerAgent> thisClass = this.getClass();

	/**
	 * Eagerly built single instance returned by instance(); nothing is wired up until init runs.
	 */
	private static NeManagerAgent _instance = new NeManagerAgent();
	private static final int CLEAR_OUT_OF_SEQUENCE_INTERVAL = 10000;
	public static final int MAX_OUT_OF_SEQUENCE_COUNT = 10;
	public static final String fupStatisticsFileName = "Fup_Statistics.log";


	/**
	 * Guards activate and deactivate so that timer creation and cancellation do not interleave.
	 */
	private Object activateLock = new Object();

	private DomainManager domainMgr;
	
	private final NeCommand pingCommand = new NePingCommand();
	private NeManagerNotification notificationTarget;
	private Timer keepAliveTimer = null;
	private Timer clearOutOfSequenceTimer = null;

	/**
	 * Set to true by init; volatile so that a change made through the setter on one thread is seen
	 * by readers on other threads.
	 */
	volatile boolean neManagersSyncLock;

	public static NeManagerAgent instance() {
		return _instance;
	}

	public void init() {
		domainMgr = DomainManager.getInstance();

		neManagersSyncLock = true;
		LogUtils.info(thisClass, "Ne Managers sync are locked.");
		// The registered executor reports this agent as its owner and forwards each
		// NE_ADMIN_COMMAND to executeAdminCommand.
		AdminMsgHandler.getInstance().register(CdcAdminCommandTypes.NE_ADMIN_COMMAND,

				new CommandExecutor() {

					@Override
					public Object getOwner() {
						return NeManagerAgent.this;
					}

					@Override
					public void execute(CdcAdminCommand commandParam) {
						NeManagerAgent.this.executeAdminCommand(commandParam);
					}
				});

	}

	/**
	 * A second call leaves the running timers alone, since each create method returns early when
	 * its timer already exists.
	 */
	public void activate() {
		synchronized (activateLock) {
			LogUtils.info(thisClass, "activate NeManagerAgent");

			createKeepAliveTimer();
			createClearOutOfSequenceTimer();
		}
	}

	/**
	 * Timers are nulled after cancel so that a later activate builds new ones; a cancelled Timer
	 * cannot be rescheduled.
	 */
	public void deactivate() {
		synchronized (activateLock) {
			LogUtils.info(thisClass, "deactivate NeManagerAgent");

			if (keepAliveTimer != null) {
				keepAliveTimer.cancel();
				keepAliveTimer = null;
			}

			if (clearOutOfSequenceTimer != null) {
				clearOutOfSequenceTimer.cancel();
				clearOutOfSequenceTimer = null;
			}
		}
	}

	/**
	 * Only one target is kept: a later call replaces the earlier one, and null turns forwarding
	 * off.
	 */
	public void registerForNeManagerNotification(NeManagerNotification notificationTarget) {

		this.notificationTarget = notificationTarget;

	}

	private void reactivateManager(NeManager neManager) {
		if(neManager == null){
			return;
		}
		
		neManager.reactivate();
	}

	/**
	 * Touches only each receiver's primary manager and returns true even when there are no
	 * receivers.
	 */
	public boolean reactivateAll() {
		LogUtils.info(thisClass, "reactivate all NE Managers");

		 Set<CmdReceiver> recvList = domainMgr.getReceiverList();
		for(CmdReceiver cmdRecv : recvList){
			reactivateManager(cmdRecv.getPrimaryNeManager());
		}

		return true;
	}
	
	private void deactivateManager(NeManager neManager){
		
		if(neManager == null){
			return;
		}
		
		neManager.deactivate();
	}

	public boolean deactivateAll() {
		LogUtils.info(thisClass, "deactivate all NE Managers");

	    Set<CmdReceiver> recvList = domainMgr.getReceiverList();
		for (CmdReceiver cmdRecv : recvList) {
			deactivateManager(cmdRecv.getPrimaryNeManager());
		}

		return true;
	}

	private void createKeepAliveTimer() {
		if (keepAliveTimer != null) {
			LogUtils.warn(thisClass, "keepAlive timer already active");
			return;
		}
		// Configured in seconds and converted to milliseconds, e.g. 15 becomes 15000; a result of
		// 0 or less makes scheduleAtFixedRate throw IllegalArgumentException.
		int neKeepAliveInterval = CdcConfiguration.get_IntVal("FUP", "KEEPALIVE_INTERVAL") * 1000;
		LogUtils.info(thisClass, "NE Keepalive Interval= " + neKeepAliveInterval);

		keepAliveTimer = new Timer();
		// The first ping goes out 30 seconds after activation and then once per interval, and the
		// same ping command object is sent to every receiver on each tick.
		keepAliveTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				Set<CmdReceiver> recvList = domainMgr.getReceiverList();
				for (CmdReceiver cmdRecv : recvList) {
					cmdRecv.sendCommand(pingCommand);
				}
			}
		}, 30000, neKeepAliveInterval);
	}

	private void createClearOutOfSequenceTimer() {
		if (clearOutOfSequenceTimer != null) {
			LogUtils.warn(thisClass, "clearOutOfSequence timer already active");
			return;
		}
		LogUtils.info(thisClass, "Clear OutOfSequence counter interval= " + CLEAR_OUT_OF_SEQUENCE_INTERVAL);

		clearOutOfSequenceTimer = new Timer();
		// After the same 30-second delay, runs every 10000 ms and clears each receiver's
		// out-of-sequence counter.
		clearOutOfSequenceTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				Set<CmdReceiver> recvList = domainMgr.getReceiverList();
				for (CmdReceiver cmdRecv : recvList) {
					cmdRecv.clearOutOfSequenceCounter();
				}
			}
		}, 30000, CLEAR_OUT_OF_SEQUENCE_INTERVAL);
	}

	public boolean isNeManagersSyncLock() {
		return neManagersSyncLock;
	}

	public void setNeManagersSyncLock(boolean neManagersSyncLock) {
		this.neManagersSyncLock = neManagersSyncLock;
	}

	/**
	 * Only the FUP_RECEIVER target yields managers, and only primary ones. Any other target type
	 * gives an empty set, as does a null receiver list.
	 */
	private Set<NeManager> retManagerList(FupTargetTypes fupTargetType, int fupId) {
		Set<NeManager> neManagerList = new HashSet<>();

		Set<CmdReceiver> recvList = getReceiverList(fupTargetType, fupId);
		if (recvList == null) {
			return neManagerList;
		}

		for (CmdReceiver cmdRecv : recvList) {
			switch (fupTargetType) {
			case FUP_RECEIVER:
				if (cmdRecv.getPrimaryNeManager() != null) {
					neManagerList.add(cmdRecv.getPrimaryNeManager());
				}
				break;
			}

		}
		return neManagerList;
	}

	/**
	 * FUP_RECEIVER with id 0 means all receivers. Any positive id looks up that one receiver for
	 * any target type, giving an empty set if it is unknown. Other combinations, e.g. id -1,
	 * return null.
	 */
	private Set<CmdReceiver> getReceiverList(FupTargetTypes fupTargetType, int fupId) {
		Set<CmdReceiver> recvList = null;
		if (fupTargetType == FupTargetTypes.FUP_RECEIVER && fupId == 0) {
			recvList = domainMgr.getReceiverList();
		} else if (fupId > 0) {
			recvList = new HashSet<>();
			CmdReceiver cmdReceiver = domainMgr.getReceiver(fupId);
			if (cmdReceiver != null) {
				recvList.add(cmdReceiver);
			}
		} 
		return recvList;
	}

	public boolean executeAdminCommand(CdcAdminCommand cdcAdminCommand) {

		// The cast comes before the null check: null passes the cast, while any other command
		// class throws ClassCastException here.
		NeAdminCommand neAdminCommand = (NeAdminCommand) cdcAdminCommand;
		if (neAdminCommand == null) {

			LogUtils.error(thisClass, "Execute admin command: got null value.");
			return false;
		}

		LogUtils.info(thisClass, "execute admin command: " + neAdminCommand.toString());
		// restart all FUPs
		if (neAdminCommand.isRestartCmd() && neAdminCommand.getFupTargetType() == FupTargetTypes.FUP_RECEIVER && neAdminCommand.getFupId() == 0) {
			domainMgr.shutdown();
			domainMgr.activate();
			return true;
		}

		Set<NeManager> neManagerList = retManagerList(neAdminCommand.getFupTargetType(), neAdminCommand.getFupId());

		if (neManagerList.size() == 0) {
			LogUtils.warn(thisClass, "Execute admin command: no NE found for given criteria.");
		}

		// The steps run in the order stop, restart, reset, so a command carrying both stop and
		// restart deactivates and then reactivates each manager. A failure on one manager is
		// logged and the loop moves on, and the method still returns true.
		for (NeManager neManager : neManagerList) {
			try {
				if (neAdminCommand.isStopCmd()) {
					neManager.deactivate();
				}

				if (neAdminCommand.isRestartCmd()) {
					neManager.reactivate();
				}

				if (neAdminCommand.isResetCounters()) {
					neManager.resetStatistics();
				}
			} catch (Exception ex) {
				LogUtils.error(thisClass, "fail to execute admin command for: " + neManager.toString(), ex);
			}
		}

		return true;
	}

	/**
	 * Opens the file without append, so each call replaces the previous detail file. Manager write
	 * errors are logged inside, failure to open is caught as Throwable, and the finally block
	 * closes the writer whenever it was opened.
	 */
	private void printDetailStatistics(String statisticsFileLoggingPath) {
		BufferedWriter fupStatisticsFile = null;

		try {
			fupStatisticsFile = new BufferedWriter(new FileWriter(statisticsFileLoggingPath + File.separatorChar + fupStatisticsFileName));

			Set<NeManager> neManagerList = retManagerList(FupTargetTypes.FUP_RECEIVER, 0);

			try {

				for (NeManager neManager : neManagerList) {
					neManager.printStatistics(fupStatisticsFile);
				}
			} catch (Exception ex) {
				LogUtils.error(thisClass, "fail to write fup statistics buffer! ", ex);
			}
		} catch (Throwable e) {
			LogUtils.warn(thisClass, "Failed to write Statistics log");
		} finally {
			if (fupStatisticsFile != null) {
				try {
					fupStatisticsFile.close();
				} catch (IOException e) {

					LogUtils.warn(thisClass, "Failed to close file: " + fupStatisticsFileName);
				}
			}
		}
	}

	/**
	 * Sums all primary managers' counters into a fresh NeStatistics, then writes the manager list,
	 * the totals for keys 40 and 41 from the success and fail maps, and key 0 from the fail map.
	 * With no managers nothing is written, not even the detail file. An IOException on out is
	 * logged and the detail file is still written.
	 */
	public void printStatistics(BufferedWriter out, String statisticsFileLoggingPath) {
		NeStatistics neStatistics = new NeStatistics();

		long sum = 0;
		Set<NeManager> neManagerList = retManagerList(FupTargetTypes.FUP_RECEIVER, 0);
		if (neManagerList.size() == 0) {
			return;
		}

		for (NeManager neManager : neManagerList) {
			neStatistics.add(neManager.getNeStatistics());
		}

		try {
			out.newLine();

			out.write(neManagersListAllToString());

			out.newLine();
			out.newLine();
			out.newLine();

			out.write("   Messages Statisitics:");
			out.newLine();
			out.write("Start messages sent  :" +
					neStatistics.getSentSuccessCounter(40));
			out.newLine();

			out.write("Delete messages sent :" +
					neStatistics.getSentSuccessCounter(41));
			out.newLine();

			out.write("Fail update messages :" +
					neStatistics.getSentFailCounter(40));
			out.newLine();

			out.write("Fail delete messages :" +
					neStatistics.getSentFailCounter(41));
			out.newLine();

			out.write("Dumped commands      :" +
					neStatistics.getSentFailCounter(0));
			out.newLine();

			out.newLine();

		} catch (IOException ex) {

			LogUtils.error(thisClass, "fail to write fup statistics buffer!", ex);
		}

		printDetailStatistics(statisticsFileLoggingPath);
	}

	public String neManagersListAllToString() {

		return neManagersListToString(domainMgr.getReceiverList());
	}

	/**
	 * Each receiver adds one line that begins with a newline and shows its FupId, the primary IP
	 * or n/a, and ne2 as n/a. An empty set gives a single "empty" line.
	 */
	private String neManagersListToString(Set<CmdReceiver> recvList) {
		String managersList = "";
		if (recvList.size() == 0) {
			managersList = managersList.concat("\nempty");

		} else {
			for (CmdReceiver cmdRecv : recvList) {
				String primaryNeIp = "n/a";
				// secondary NE ip is always printed as n/a
				String secondaryNeIp = "n/a";
				
				if (cmdRecv.getPrimaryNeManager() != null) {
					primaryNeIp = cmdRecv.getPrimaryNeManager().getNeIpReadable();
				}
				
				managersList = managersList.concat(
						"\nFupId " + cmdRecv.getFupId() +
						": ne1[" + primaryNeIp + "]"
								+ ", ne2[" + secondaryNeIp + "]");

			}
		}

		return managersList;

	}


	@Override
	public void commandFailureNotification(NeCommand neCommand, DSCStatus status, String src) {

		if (notificationTarget == null) {
			LogUtils.warn(thisClass, "fail to send failure notification. Target pointer not init.");
			return;
		}

		notificationTarget.commandFailureNotification(neCommand, status, src);

	}

	/**
	 * True if any receiver returns a manager for this IP; the search stops at the first hit.
	 */
	public boolean containsNeManager(int neManagerIp) {

		Set<CmdReceiver> recvList = domainMgr.getReceiverList();
		for(CmdReceiver cmdRecv : recvList){
			if (cmdRecv.getNeManager(neManagerIp) != null){
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns 0 when no receiver knows the IP.
	 */
	public int getNeManagerDsVersion(int neIp) {
		NeManager neManager = getNeManager(neIp);
		return neManager == null ? 0 : neManager.getDsVersion();
	}


	/**
	 * Scans receivers in set iteration order and returns the first manager found, or null if none
	 * matches.
	 */
	public NeManager getNeManager(int neIp) {

		Set<CmdReceiver> recvList = domainMgr.getReceiverList();
		NeManager neManager;
		for(CmdReceiver cmdRecv : recvList){
			if((neManager = cmdRecv.getNeManager(neIp)) != null){
				return neManager;
			}
		}
		return null;
	}

	/**
	 * Same scan as getNeManager, but through each receiver's neManagerLookup.
	 */
	public NeManager neManagerLookup(int neIp){
		NeManager neManager = null;

		Set<CmdReceiver> recvList = domainMgr.getReceiverList();
		
		for(CmdReceiver cmdRecv : recvList){
			if((neManager = cmdRecv.neManagerLookup(neIp)) != null){
				return neManager;
			}
		}
		return null;
	}
}
