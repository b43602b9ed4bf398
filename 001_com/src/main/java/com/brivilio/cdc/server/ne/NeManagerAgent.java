/*
 * Keeps a static shared instance that drives the NE managers attached to the domain manager's
 * command receivers. init must run first: it fetches the domain manager, sets the sync lock flag
 * and registers an admin-command executor. activate then starts two timers, one pinging every
 * receiver and one clearing their out-of-sequence counters, and deactivate cancels them. Admin
 * commands, statistics output and IP lookups all gather managers by walking the domain manager's
 * receiver list again on each call. Command failure notifications are passed on to a single
 * registered target.
 */
package com.brivilio.cdc.server.ne;

import static com.brivilio.cdc.server.ne.enums.FupTargetTypes.FUP_RECEIVER;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.domainMgr.DomainManager;
import com.brivilio.cdc.server.domainMgr.objects.CmdReceiver;
import com.brivilio.cdc.server.ne.enums.FupTargetTypes;
import com.brivilio.cdc.server.ne.interfaces.NeManagerNotification;
import com.brivilio.cdc.server.ne.objects.NeAdminCommand;
import com.brivilio.cdc.server.ne.objects.messages.NePingCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.admin.AdminMsgHandler;
import com.brivilio.cdc.utils.admin.CdcAdminCommand;
import com.brivilio.cdc.utils.admin.enums.CdcAdminCommandTypes;
import com.brivilio.cdc.utils.admin.interfaces.CommandExecutor;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NeManagerAgent implements NeManagerNotification{
	
	/**
	 * Set in the instance initializer from getClass(), so a subclass logs under its own runtime
	 * class; used only as the log tag.
	 */
	private Class<? extends NeManagerAgent> thisClass; 
	{
		thisClass = this.getClass();
	}
	/**
	 * Created eagerly when the class loads, but domainMgr stays null until init() runs, so any
	 * method that walks receivers fails before then.
	 */
	private static NeManagerAgent _instance = new NeManagerAgent();
	/**
	 * Milliseconds, so receivers' out-of-sequence counters are cleared every 10 seconds.
	 */
	private final static int CLEAR_OUT_OF_SEQUENCE_INTERVAL = 10000;
	public final static int MAX_OUT_OF_SEQUENCE_COUNT = 10;
	public final static String fupStatisticsFileName = "Fup_Statistics.log";
	/**
	 * Serializes activate and deactivate so timer creation and cancellation never interleave.
	 */
	private Object activateLock = new Object(); 
	
	private DomainManager domainMgr;
	/**
	 * One ping command instance is sent to every receiver on every keep-alive tick.
	 */
	private final NeCommand<?> pingCommand = new NePingCommand(); 
	private NeManagerNotification notificationTarget;
	private Timer keepAliveTimer = null;
	private Timer clearOutOfSequenceTimer = null;
	
	/**
	 * Volatile so a value set by one thread is seen by others; init() starts it locked (true).
	 */
	volatile boolean neManagersSyncLock;

	public static NeManagerAgent instance()
	{
		return _instance;
	}
	
	/**
	 * Must be called before activate or any lookup, since every receiver walk dereferences
	 * domainMgr; the registered executor reports this agent as its owner and hands each admin
	 * command to executeAdminCommand.
	 */
	public void init()
	{
		domainMgr = DomainManager.getInstance();
		neManagersSyncLock = true;
		LogUtils.info(thisClass, "Ne Managers sync are locked.");
		
		// NEManager register to Fup Admin command
		AdminMsgHandler.getInstance().register(CdcAdminCommandTypes.NE_ADMIN_COMMAND, 
				new CommandExecutor()
				{
					public Object getOwner() 
					{
						return NeManagerAgent.this;
					}
					
					public void execute(CdcAdminCommand commandParam)
					{
						executeAdminCommand(commandParam);
					};
				}
		);
	}

	/**
	 * Calling this again without deactivate keeps the running timers: each create method warns and
	 * returns when its timer already exists.
	 */
	public void activate()
	{
		synchronized(activateLock){
			LogUtils.info(thisClass, "activate NeManagerAgent");
			
			createKeepAliveTimer();
			createClearOutOfSequenceTimer();
		}
	}
	
	/**
	 * Each timer is set to null after cancel because a cancelled java.util.Timer cannot schedule
	 * again; the next activate builds new ones.
	 */
	public void deactivate()
	{
		synchronized(activateLock){
			
			LogUtils.info(thisClass, "deactivate NeManagerAgent");
			
			if(keepAliveTimer != null)
			{
				keepAliveTimer.cancel();
				keepAliveTimer = null;
			}
			
			if(clearOutOfSequenceTimer != null)
			{
				clearOutOfSequenceTimer.cancel();
				clearOutOfSequenceTimer = null;
			}
		}
	}	
	
	public void registerForNeManagerNotification(NeManagerNotification notificationTarget)
	{
		this.notificationTarget = notificationTarget;
	}
	
	private void reactivateManager(NeManager neManager)
	{
		if (neManager == null){
			return;
		}
		
		neManager.reactivate();
	}
	
	/**
	 * Only each receiver's primary manager is reactivated, null primaries are skipped, and the
	 * result is always true.
	 */
	public boolean reactivateAll()
	{
		LogUtils.info(thisClass, "reactivate all NE Managers");
		Set<CmdReceiver> recvList = domainMgr.getReceiverList();
		
		for (CmdReceiver cmdRecv : recvList)
		{
			reactivateManager( cmdRecv.getPrimaryNeManager() );
		}
		
		return true;
	}
	
	private void deactivateManager(NeManager neManager)
	{
		if (neManager == null){
			return;
		}
		
		neManager.deactivate();
	}
	
	/**
	 * Mirrors reactivateAll: only primaries, nulls skipped, always true.
	 */
	public boolean deactivateAll()
	{
		LogUtils.info(thisClass, "deactivate all NE Managers");
		Set<CmdReceiver> recvList = domainMgr.getReceiverList();
		
		for (CmdReceiver cmdRecv : recvList)
		{
			deactivateManager( cmdRecv.getPrimaryNeManager() );
		}
		
		return true;
	}
	
	private void createKeepAliveTimer()
	{
		if(keepAliveTimer != null)
		{
			LogUtils.warn(thisClass, "keepAlive timer already active");
			return;
		}
		
		// The configured value is in seconds, e.g. 15 becomes 15000 ms; scheduleAtFixedRate throws
		// IllegalArgumentException if this period is zero or negative.
		int neKeepAliveInterval = CdcConfiguration.get_IntVal("FUP", "KEEPALIVE_INTERVAL")*1000;
		LogUtils.info(thisClass, "NE Keepalive Interval= " + neKeepAliveInterval);
		keepAliveTimer = new Timer();
		
		// Runs on the Timer's own thread, with a 30-second first delay; the receiver list is
		// fetched again on every tick, so receivers added later are pinged too.
		keepAliveTimer.scheduleAtFixedRate( 
				new TimerTask() 
				{
					@Override
					public void run() 
					{
						Set<CmdReceiver> recvList = domainMgr.getReceiverList();
						for (CmdReceiver cmdRecv : recvList)
						{
							cmdRecv.sendCommand(pingCommand);
						}
					}

				}, 
				30000,
				neKeepAliveInterval);
	}
	
	private void createClearOutOfSequenceTimer()
	{
		if(clearOutOfSequenceTimer != null)
		{
			LogUtils.warn(thisClass, "clearOutOfSequence timer already active");
			return;
		}
		
		LogUtils.info(thisClass, "Clear OutOfSequence counter interval= " + CLEAR_OUT_OF_SEQUENCE_INTERVAL);
		clearOutOfSequenceTimer = new Timer();
		
		// Same 30-second first delay as the keep-alive timer, then a fixed 10-second period.
		clearOutOfSequenceTimer.scheduleAtFixedRate( 
				new TimerTask() 
				{
					@Override
					public void run() 
					{
						Set<CmdReceiver> recvList = domainMgr.getReceiverList();
						for (CmdReceiver cmdRecv : recvList)
						{
							cmdRecv.clearOutOfSequenceCounter();
						}
					}

				}, 
				30000,
				CLEAR_OUT_OF_SEQUENCE_INTERVAL);
	}
	
	public boolean isNeManagersSyncLock() 
	{
		return neManagersSyncLock;
	}

	public void setNeManagersSyncLock(boolean neManagersSyncLock) 
	{
		this.neManagersSyncLock = neManagersSyncLock;
	}

	public Set<NeManager> getAllNeManagers()
	{
		return retManagerList(FUP_RECEIVER, 0);
	}
	
	/**
	 * A null receiver list yields an empty set; only FUP_RECEIVER collects anything (each non-null
	 * primary manager), so other target types return an empty set even when receivers were found.
	 */
	private Set<NeManager> retManagerList(FupTargetTypes fupTargetType, int fupId)
	{
		Set<NeManager> neManagerList = new HashSet<NeManager>();
		Set<CmdReceiver> recvList = getReceiverList(fupTargetType, fupId);
		if(recvList == null){
			return neManagerList;
		}
		
		for (CmdReceiver cmdRecv : recvList)
		{
			switch (fupTargetType)
			{
			case FUP_RECEIVER:
				if(cmdRecv.getPrimaryNeManager() != null){
					neManagerList.add( cmdRecv.getPrimaryNeManager() );
				}
				break;
			}
		}
		
		return neManagerList;
	}
	
	/**
	 * FUP_RECEIVER with id 0 gives every receiver; any id above 0 gives a set holding that one
	 * receiver, or an empty set if the domain manager has none (e.g. id 7 unknown); every other
	 * case returns null.
	 */
	private Set<CmdReceiver> getReceiverList(FupTargetTypes fupTargetType, int fupId)
	{
		Set<CmdReceiver> recvList = null;
		
		if(fupTargetType == FUP_RECEIVER && fupId == 0)
		{
			recvList = domainMgr.getReceiverList();
		}
		else if(fupId > 0)
		{
			// single receiver selected by fup id
			recvList = new HashSet<CmdReceiver>();
			CmdReceiver cmdReceiver = domainMgr.getReceiver(fupId);
			if(cmdReceiver != null){
				recvList.add(cmdReceiver);
			}
		}
		
		return recvList;
	}
	
	public boolean executeAdminCommand(CdcAdminCommand cdcAdminCommand)
	{
		// The cast runs before the null check; null casts fine, but a command of another type
		// throws ClassCastException here.
		NeAdminCommand neAdminCommand = (NeAdminCommand) cdcAdminCommand;
		if(neAdminCommand == null){
			LogUtils.error(thisClass, "Execute admin command: got null value.");
			return false;	
		}
		LogUtils.info(thisClass, "execute admin command: " + neAdminCommand.toString());
		
		// handle restart command for entire domain
		if(neAdminCommand.isRestartCmd() == true && neAdminCommand.getFupTargetType() == FUP_RECEIVER && neAdminCommand.getFupId() == 0){
			domainMgr.shutdown();
			domainMgr.activate();
			return true;
		}
						
		Set<NeManager> neManagerList = retManagerList(neAdminCommand.getFupTargetType(), neAdminCommand.getFupId());
		// list empty
		if(neManagerList.size() == 0){
			LogUtils.warn(thisClass, "Execute admin command: no NE found for given criteria.");
		}
		
		for(NeManager neManager: neManagerList)
		{
			// Each manager is handled in its own try, so one failure is logged and the rest still
			// run. A command carrying several flags runs them in the order stop, restart, reset; an
			// NE address (-ne) reconnects the manager to that address with the given DS version.
			try
			{
				if(neAdminCommand.getNeIP() != null && !neAdminCommand.getNeIP().isEmpty()){
					neManager.deactivate();
					// The DS version is narrowed to a byte, keeping only its low 8 bits; the
					// manager is stopped before its address changes and started again after.
					neManager.setNeIpAndDsVersion(Util.ipToInt(neAdminCommand.getNeIP()), (byte) neAdminCommand.getDsVersion());
					neManager.activate();
				}
				if(neAdminCommand.isStopCmd() == true){
					neManager.deactivate();
				}
				if(neAdminCommand.isRestartCmd() == true){
					neManager.reactivate();
				}
				if(neAdminCommand.isResetCounters() == true){
					neManager.resetStatistics();
				}
			}
			catch(Exception ex)
			{	
				LogUtils.error(thisClass, "fail to execute admin command for: " + neManager.toString(), ex);
			}
		}
		
		return true;
	}
	
	/**
	 * Print the statistics file
	 * @param statisticsFileLoggingPath
	 */
	private void printDetailStatistics( String statisticsFileLoggingPath )
	{
		// FileWriter opens without append, so each call replaces the previous statistics file.
		BufferedWriter fupStatisticsFile = null;
		try
		{
			fupStatisticsFile = new BufferedWriter(new FileWriter(statisticsFileLoggingPath + File.separatorChar + fupStatisticsFileName));				
			Set<NeManager> neManagerList = retManagerList(FUP_RECEIVER, 0);
			// A write failure here stops the remaining managers but the file is still closed in
			// finally; failure to open the file is caught by the outer Throwable handler instead.
			try
			{
				for(NeManager neManager: neManagerList)
				{
					neManager.printStatistics(fupStatisticsFile);
				}
			}
			catch (Exception ex) {
				LogUtils.error(thisClass, "fail to write fup statistics buffer! ", ex);
			}			
		}
		catch (Throwable e)
		{
			LogUtils.warn(thisClass, "Failed to write Statistics log");
		}
		finally
		{
			if(fupStatisticsFile != null)
			{
				try
				{
					fupStatisticsFile.close();
				}
				catch(IOException e)
				{
					LogUtils.warn( thisClass, "Failed to close file: " + fupStatisticsFileName );
				}
			}
		}
	}
	
	/**
	 * With no managers it returns at once, writing nothing to out and skipping the detail file;
	 * otherwise all managers' statistics are summed into one NeStatistics before the summary lines
	 * are written.
	 */
	public void printStatistics(BufferedWriter out, String statisticsFileLoggingPath)
	{
		NeStatistics neStatistics = new NeStatistics();
		Set<NeManager> neManagerList = retManagerList(FUP_RECEIVER, 0);
		
		if(neManagerList.size() == 0){
			return;
		}
		
		for(NeManager neManager: neManagerList)
		{
			neStatistics.add(neManager.getNeStatistics());
		}
		
		try
		{
			out.newLine();
			out.write(neManagersListAllToString());
			
			out.newLine();
			out.newLine();
			out.newLine();
			
			out.write("   Messages Statisitics:"); out.newLine();
			out.write("Start messages sent  :" + neStatistics.getSentSuccessCounter( 40 )); out.newLine();
			out.write("Delete messages sent :" + neStatistics.getSentSuccessCounter( 41 )); out.newLine();
			out.write("Fail update messages :" + neStatistics.getSentFailCounter( 40 )); out.newLine();
			out.write("Fail delete messages :" + neStatistics.getSentFailCounter( 41 )); out.newLine();
			out.write("Dumped commands      :" + neStatistics.getSentFailCounter( 0 )); out.newLine();
			out.newLine();
		} 
		catch (IOException ex) {
			LogUtils.error(thisClass, "fail to write fup statistics buffer!", ex);
		}
		
		// Runs even if writing to out failed, since that IOException is caught above.
		printDetailStatistics(statisticsFileLoggingPath);
	}
	
	public String neManagersListAllToString()
	{
		return neManagersListToString( domainMgr.getReceiverList() );
	}
	
	/**
	 * Each receiver adds a line that begins with a newline, e.g. "\nFupId 3: ne1[<primary ip>],
	 * ne2[n/a]"; an empty set gives "\nempty".
	 */
	private String neManagersListToString(Set<CmdReceiver> recvList)
	{
		String managersList = "";
		if(recvList.size() == 0){
			managersList = managersList.concat("\nempty");
		}else{
			
			for(CmdReceiver cmdRecv : recvList)
			{
				String primaryNeIp = "n/a";
				String secondaryNeIp = "n/a";
	
				if(cmdRecv.getPrimaryNeManager() != null){
					primaryNeIp = cmdRecv.getPrimaryNeManager().getNeIpReadable();
				}
				
				managersList = managersList.concat("\nFupId " + cmdRecv.getFupId() + ": ne1[" + primaryNeIp + "], ne2[" + secondaryNeIp + "]");
			}
		}

		return managersList;
	}
	
	@Override
	public void commandFailureNotification(NeCommand<?> neCommand, DSCStatus status, String src)
	{
		// With no registered target the failure is only logged and dropped.
		if(this.notificationTarget == null){
			LogUtils.warn(thisClass, "fail to send failure notification. Target pointer not init.");
			return;
		}

		this.notificationTarget.commandFailureNotification(neCommand, status, src);
	}
	
	/**
	 * Stops at the first receiver that reports a manager for this IP.
	 */
	public boolean containsNeManager(int neManagerIp)
	{
		Set<CmdReceiver> recvList = domainMgr.getReceiverList();
		for (CmdReceiver cmdRecv : recvList)
		{
			if (cmdRecv.getNeManager(neManagerIp) != null)
				return true;
		}
		return false;
	}
	/**
	 * Returns 0 when no manager matches, which callers cannot tell apart from a manager whose
	 * version is 0.
	 */
	public int getNeManagerDsVersion(int neIp)
	{
		NeManager neManager = getNeManager( neIp );
		return neManager == null ? 0 : neManager.getDsVersion();
	}
    
    /**
     * Returns the first match in the receiver set's iteration order, or null.
     */
    public NeManager getNeManager(int neIp)
	{
    	NeManager neManager;
    	Set<CmdReceiver> recvList = domainMgr.getReceiverList();
		for (CmdReceiver cmdRecv : recvList)
		{
			if((neManager = cmdRecv.getNeManager(neIp)) != null)
				return neManager;
		}
		return null;
	}
    
    /**
     * Same walk as getNeManager, but each receiver is asked through its own neManagerLookup; null
     * when no receiver returns a manager.
     */
    public NeManager neManagerLookup(int neIp)
	{
    	NeManager neManager = null;
    	Set<CmdReceiver> recvList = domainMgr.getReceiverList();
    	
    	for (CmdReceiver cmdRecv : recvList)
		{
			if((neManager = cmdRecv.neManagerLookup(neIp)) != null){
				return neManager;
			}
		}
          
		return null;
	}
}
