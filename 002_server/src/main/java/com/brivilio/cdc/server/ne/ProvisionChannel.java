/*
 * Runs one provisioning channel to a device over an NeClient socket, with a command task and an
 * acknowledgement task sharing a thread pool. pushCommand filters commands and queues them in
 * cmdQueue; the command task sends each one, taking resendCmdQueue first, and queues a
 * ReadAckExecutor in ackQueue, which the ack task runs from the head to read the matching reply.
 * When a read fails, the ack task marks the channel NotConnected, pushes a ping to wake the
 * command task and waits on connectionWaitLock; the command task reconnects, runs the handshake,
 * moves unacknowledged commands back to resendCmdQueue and wakes the ack task. A long outage or an
 * oversized queue puts the channel in a blocking state that clears the queues and later reports it
 * out of sync to the ChannelManager. activate must run before commands are accepted; destroy and
 * rollback stop the tasks.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;
import com.brivilio.cdc.server.configuration.CdcConfiguration;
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
import com.brivilio.cdc.server.utils.RateTrack;
import com.brivilio.cdc.server.utils.UnsignedInteger;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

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

public class ProvisionChannel
{
	/**
	 * Runtime class of the instance, used as the logging category.
	 */
	private Class<? extends ProvisionChannel> thisClass = getClass();
	
    /**
     * Seconds of disconnection allowed before blocking; initConnectionParams multiplies the
     * configured value by 1000.
     */
    private static  final int DEFAULT_NE_DOWN_TIMEOUT = 60;
    /**
     * Upper bound on cmdQueue size while reconnecting; exceeding it makes openConnectionEx enter
     * the blocking state.
     */
    private static  final int DEFAULT_MAX_QSIZE_DISCONNECTED = 80000;

	/**
	 * Resource name under which CdcConfiguration is asked for the capacity, which is shared by all
	 * three queues.
	 */
	public final static String PCNL_QUEUE = "NE manager queue";
	public final static int PCNL_QUEUE_DEFAULT_SIZE = 300000;       // default size of command queue

    /**
     * Log prefix built by the constructor and returned by toString, shaped like <[3]
     * id:7/ip:port>.
     */
    private String objDescriptor = new String();
    private NeClient neClient = null;
    private int fupId = 0;
    /**
     * Device address passed to NeClient.sendMessage, to the host-command filter in pushCommand and
     * to NeAbcSync.getNextCommand.
     */
    private int neIp = 0;
    private ProvisionChannelInfo provisionChannelInfo;
    private String provIpReadable;
    /**
     * Expected version: the handshake result must match it, and it is used to filter commands and
     * to build each NeClient.
     */
    private NeVersionInfo neVersionInfo = new NeVersionInfo();
    /**
     * Local source address from CdcConfiguration, filled by initConnectionParams and written into
     * each command header.
     */
    private int srcIp = 0;
    /**
     * Selects the primary or secondary failure status in ReadAckExecutor and the ne1/ne2 label in
     * printStatistics.
     */
    private boolean primary = true;
    private long instanceNumber = 0;

    /**
     * Milliseconds; replaced in initConnectionParams by the REPLY_TIMEOUT setting times 1000 and
     * passed to each new NeClient.
     */
    private int neReplyTimeout = 10000;
    private NeStatistics neStatistics;
    private int queueCapacity = CdcConfiguration.getResourceMaxSize(PCNL_QUEUE, PCNL_QUEUE_DEFAULT_SIZE);
    /**
     * Five percent of the capacity; with the default 300000 this is 15000 free slots, the
     * threshold used by isCmdQueueNeerFull.
     */
    private int miniQueueRemainingCapacity = (queueCapacity * 5) / 100;

    /**
     * Commands accepted by pushCommand and waiting to be sent; recreated on each activate.
     */
    private LinkedBlockingDeque<NeCommand> cmdQueue;
    /**
     * Readers for sent commands whose replies are still pending, in send order; the ack task takes
     * them from the head.
     */
    private LinkedBlockingDeque<INeCommandQueue> ackQueue;
    /**
     * Commands to send again after a failure or reconnect; the command task drains it before
     * taking from cmdQueue.
     */
    private LinkedBlockingDeque<NeCommand> resendCmdQueue;
    /**
     * Cached pool running the two monitor tasks; replaced on each createExecutors.
     */
    private ExecutorService executor;

    private FutureTask<Boolean> cmdThread;
    private FutureTask<Boolean> ackThread;
    /**
     * Stop requests for the two tasks; either one makes isAborted true, and each task clears its
     * own flag when it ends.
     */
    private AtomicBoolean quitCmdThread = new AtomicBoolean();
    private AtomicBoolean quitAckThread = new AtomicBoolean();
    /**
     * Serializes destroy with the creation of a new NeClient in openConnectionEx.
     */
    private final Object destroyLock = new Object();

    /**
     * True between activate and destroy; pushCommand refuses commands while it is false.
     */
    private AtomicBoolean active = new AtomicBoolean();
    /**
     * Volatile because both tasks and openConnectionEx read and write it without a common lock.
     */
    private volatile NeConnectionState connected = NeConnectionState.NotConnected;
    /**
     * Monitor the ack task waits on while disconnected; openConnectionEx and
     * resendCommandInAckQueue call notifyAll on it.
     */
    private final Object connectionWaitLock = new Object();
    /**
     * Lets only one thread run openConnectionEx at a time; see openConnection.
     */
    private final Lock openConnectionLock = new ReentrantLock();
    
    /**
     * Set to the start time of each connection attempt, so down time is measured from when
     * reconnecting began.
     */
    private long neDisconnectTime = 0L;   // ne down time detection
    /**
     * Milliseconds; 60 seconds by default.
     */
    private long neDownTimeout = (DEFAULT_NE_DOWN_TIMEOUT * 1000L);
    private long maxQSizeWhileDisconnected = DEFAULT_MAX_QSIZE_DISCONNECTED;

    /**
     * Counts out-of-sequence reply statuses; at 10 the ack task treats the socket as failed. Only
     * clearOutOfSequenceCounter resets it.
     */
    private AtomicLong outOfSequenceCounter = new AtomicLong();
    
    /**
     * These counters feed the rates and totals written by printStatistics.
     */
    private AtomicLong incomingCommandCounter = new AtomicLong(0);
    private AtomicLong outgoingCommandCounter = new AtomicLong(0);
    private AtomicLong totalWriteBytes = new AtomicLong(0);

    private RateTrack writeBytesRate = new RateTrack();
    private RateTrack incomingCommandRate = new RateTrack();
    private RateTrack outgoingCommandRate = new RateTrack();

    private AtomicLong incomingAckCounter = new AtomicLong(0);
    private RateTrack incomingAckRate = new RateTrack();

    private ChannelManager channelManager;
    private AtomicBoolean blockState = new AtomicBoolean();              // "true" while connection is lost too long or queue limit was reached
    /**
     * Synchronizers registered as in progress on this channel; here the set is only counted, for
     * statistics.
     */
    private HashSet<NeSynchronizerBaseV2> synchronizerInProgressQueue = new HashSet<NeSynchronizerBaseV2>();

    /**
     * One pending reply: the client the command went out on, the header carrying its message id,
     * and the command itself, run later by the ack task in send order.
     */
    private class ReadAckExecutor implements INeCommandQueue
    {
        private NeClient neClient;
        private NeCommandHeader neCommandHeader;
        private NeCommand neCommand;

        /**
         * Keeps the client used for the send rather than reading the field later, so the reply is
         * read on that same socket.
         */
        public ReadAckExecutor(NeClient neClient, NeCommandHeader neCommandHeader, NeCommand neCommand)
        {
            this.neCommandHeader = neCommandHeader;
            this.neCommand = neCommand;
            this.neClient = neClient;
        }

        @Override
        public NeCommand getNeCommand()
        {
            return neCommand;
        }

        /**
         * Uses the owning channel's descriptor so ack-path log lines carry the channel prefix.
         */
        @Override
        public String toString()
        {
            return objDescriptor;
        }

        public void run()
        {
            readAck(neClient, neCommandHeader, neCommand);
        }

        /**
         * Reads the reply for one command and settles it: success returns the command to its pool,
         * other statuses report failure, and a socket failure requeues this reader and suspends
         * the ack task until reconnect.
         */
        private void readAck(NeClient neClient, NeCommandHeader neCommandHeader, NeCommand neCommand)
        {
            AckReply ackReply = null;

            // Status and flag start as failure, so each early return below still runs the finally
            // block's socket-failure branch: the reader goes back to the head of ackQueue and the
            // task waits for a reconnect unless it is quitting.
            DSCStatus status = primary ? DSCStatus.DSC_PRIMARY_FAIL : DSCStatus.DSC_SECONDARY_FAIL;
            boolean socketReadFailure = true;
            try
            {
            	if(connected != NeConnectionState.Connected)
            	{
            		if(LogUtils.isDebugEnabled(thisClass))
            		{
            			LogUtils.debug(thisClass, toString() + " read ACK abort. not connected: " + neCommandHeader.toString());
            		}
            		return;
            	}
                if (isAborted())
                {
            		if(LogUtils.isDebugEnabled(thisClass))
            		{
            			LogUtils.debug(thisClass, toString() + " read ACK abort. not active: " + neCommandHeader.toString());
            		}
                    return;
                }
            	if(neClient == null || !neClient.isSocketOpen())
            	{
            		if(LogUtils.isDebugEnabled(thisClass))
            		{
            			LogUtils.debug(thisClass, toString() + " read ACK abort. socket closed: " + neCommandHeader.toString());
            		}
                    return;
            	}

                // If compareWrap ranks this command's message id at or below the client's ack
                // message id (window 100000), the reply counts as already received and nothing is
                // read from the socket.
                if(UnsignedInteger.compareWrap(neCommandHeader.getMessageId(), neClient.getAckMessageId(), 100000) <= 0)
                {
                    status = DSCStatus.DSC_SUCCESS;
                    socketReadFailure = false;
                }
                else 
                {
                    // Reads the reply for this message id from the client the command was sent on;
                    // once the read returns, the socket-failure flag is cleared.
                    ackReply = neClient.readAck(neCommandHeader.getMessageId());
                    status = ackReply.getStatus();
                    
                    incomingAckCounter.incrementAndGet();
                    
                    socketReadFailure = false;

                    if(neCommandHeader.getCommandHeaderType() != 6 && 
                    	LogUtils.isDebugEnabled(thisClass))
                    {
                        LogUtils.debug(thisClass, toString() + " read ACK: " + ackReply.toString());
                    }
                    
                    // Out-of-sequence replies are counted; the tenth and each later one since the
                    // last clearOutOfSequenceCounter call turns this into a socket failure and
                    // forces a reconnect.
                    if(status == DSCStatus.DSC_MESSAGE_ID_OUT_OF_SEQUENCE)
                    {
                    	neStatistics.addMessageIdOutOfSequence();
                    	if(outOfSequenceCounter.addAndGet(1) >= 10)
                    	{
                    		LogUtils.warn(thisClass, toString() + " too many out of sequence violations, reboot connection");
                    		socketReadFailure = true;
                    	}
                    }
                }
            }
            catch(IOException ex)
            {
                status = primary ? DSCStatus.DSC_PRIMARY_FAIL : DSCStatus.DSC_SECONDARY_FAIL;
                socketReadFailure = true;
                LogUtils.warn(thisClass, toString() + " fail to read ACK. command:" + neCommandHeader.toString());
            }
            catch(Exception ex)
            {
                // Any other exception keeps socketReadFailure as it was: thrown before the read it
                // stays true and triggers a reconnect, thrown after the read it is false and the
                // command is reported failed.
                status = primary ? DSCStatus.DSC_PRIMARY_FAIL : DSCStatus.DSC_SECONDARY_FAIL;
                LogUtils.error(thisClass, toString() + " fail to read ACK. command:" + neCommandHeader.toString(), ex);
            }
            finally
            {
                // Non-success covers failure statuses, exceptions and the early returns above.
                if(status != DSCStatus.DSC_SUCCESS)
                {
                    try
                    {
                        LogUtils.warn(thisClass, toString() + " got ACK failure status: " + status.toString() + " ," + neCommandHeader.toString() + (ackReply == null ? "" : ackReply.toString()));
                        
                        try
                        {
                        // Sync commands are left out of this count; failureNotification counts
                        // them when it is reached.
                        if(!(neCommand instanceof NeSyncCommandBase))
                        {
                            neStatistics.addSentFail(neCommandHeader.getCommandHeaderType());
                        }
                        }
                        catch(Exception ex)
                        {
                        	
                        }
                        
                        // A socket failure puts this reader back at the head of ackQueue so the
                        // same reply is read again after reconnect or resent by
                        // resendCommandInAckQueue; if the queue is full the channel is reported
                        // out of sync.
                        if(socketReadFailure)
                        {
                	        //put the commandExecutor back to the acknowledge queue
                            if(!ackQueue.offerFirst(this))
                            {
                            	notifyOutOfSync();
                            }

                            // Unless the ack task is stopping, marks the channel disconnected and
                            // pushes a ping so a command task blocked in cmdQueue.take wakes, sees
                            // NotConnected and calls openConnection; if commands are already
                            // queued the ping is dropped, but take does not block then.
                            if(!quitAckThread.get())
                            {
                                synchronized(connectionWaitLock)
                                {
                                    connected = NeConnectionState.NotConnected;
                                    pushCommand(new NePingCommand());

                                    LogUtils.info(thisClass, toString() + " ACK thread suspended till connection is resumed.");
                                    // Waits until a notifyAll finds the state Connected; an abort
                                    // breaks out, and interrupts are ignored so the loop waits
                                    // again.
                                    while(connected != NeConnectionState.Connected)
                                    {
                                        if(!isAborted())
                                        {
                                            try
                                            {
                                                connectionWaitLock.wait();
                                            }
                                            catch(InterruptedException ex)
                                            {
                                            }
                                        }
                                        else
                                        {
                                            LogUtils.debug(thisClass, toString() + " break ACK thread suspension (quit signal).");
                                            break;
                                        }
                                    }
                                }
                            }

                            // Returns without failureNotification because the command stays
                            // pending in ackQueue.
                            return;
                        }
                        
                        // Reached for failures that leave the socket usable, such as a failure
                        // status or an out-of-sequence reply below the limit.
                        failureNotification(neCommand, status);
                    }
                    catch(Exception ex)
                    {
                        LogUtils.error(thisClass, toString() + " fail to wait for connection renewal", ex);
                        notifyOutOfSync();
                    }
                }
                else
                {
                	// Success path: a sync source gets the reply status, then the command is
                	// counted and returned to its object pool.
                	if(neCommand instanceof NeSyncCommandBase)
                	{
                		INeSynchronizerBase commandSource = ((NeSyncCommandBase)neCommand).getCommandSource();
                		commandSource.handleSyncAckReply((NeSyncCommandBase)neCommand, status);
                	}
                	
                	neStatistics.addSentSuccess(neCommandHeader.getCommandHeaderType());
                    neCommand.returnObjToPool();
                }
            }
        }
    }

    /**
     * Sends one command and queues the reader for its reply. The client is read once into a local
     * so the header's message id, the send and the later reply read all use the same client even
     * if openConnectionEx replaces the field.
     */
    private void sendCommand(NeCommand neCommand) throws IOException, InterruptedException
    {
        NeClient actingNeClient = neClient;
        NeCommandHeader neCommandHeader = new NeCommandHeader(neCommand.getCommandType(), srcIp, actingNeClient.generateMessageId(), 0);
        
        // Type 6 commands are left out of debug logging here and in readAck.
        if(neCommand.getCommandType() != 6 && LogUtils.isDebugEnabled(getClass()))
        {
        	LogUtils.debug(thisClass, toString() + " send: " + neCommand.toDebugString() + ", " + neCommandHeader.toString());
        }

        // Counters move only on a successful send; the reply reader is queued either way, so a
        // failed send is settled on the ack path.
        if(sendMsgToNe(actingNeClient, neCommandHeader, neCommand))
        {
            outgoingCommandCounter.incrementAndGet();
            totalWriteBytes.addAndGet(neCommandHeader.getPayloadLen() + 20); // TODO: define header len
        }
        
        // The sync source is told the command was sent whether or not sendMsgToNe succeeded.
        if(neCommand instanceof NeSyncCommandBase)
        {
        	INeSynchronizerBase commandSource = ((NeSyncCommandBase)neCommand).getCommandSource();
        	commandSource.handleAfterSyncCommandSent((NeSyncCommandBase)neCommand);
        }
        
        readAckReply(actingNeClient, neCommandHeader, neCommand);
    }

    /**
     * Queues the reader unless ten or fewer slots remain, keeping room for readers the ack task
     * puts back with offerFirst; when refused, the command is not tracked and the channel is
     * reported out of sync. Example: with capacity 300000 and 299990 entries queued,
     * remainingCapacity is 10 and the reader is refused.
     */
    private void readAckReply(NeClient neClient, NeCommandHeader neCommandHeader, NeCommand neCommand) throws InterruptedException
    {
    	ReadAckExecutor ackExecutor = new ReadAckExecutor(neClient, neCommandHeader, neCommand);
    	if((ackQueue.remainingCapacity() - 10) <= 0)
    	{
    		LogUtils.warn(thisClass, toString() + " ack queue is full!");
            notifyOutOfSync(); 
            return;
    	}
    	ackQueue.put(ackExecutor);
    }

    /**
     * Stores the channel identity and builds the log descriptor; queues and tasks are created by
     * activate and the client by openConnectionEx. An IPv4 of 0 is only logged, and the object is
     * still built, inactive.
     */
    public ProvisionChannel(long instanceNumber, ChannelManager channelManager, int fupId, int neIp, ProvisionChannelInfo provisionChannelInfo, NeVersionInfo neVersionInfo, boolean primary)
    {
        active.set(false);
        this.channelManager = channelManager;
        this.fupId = fupId;
        this.neIp = neIp;
        this.provIpReadable = Util.intToIp(provisionChannelInfo.getIpv4());
        this.neVersionInfo = neVersionInfo;
        this.primary = primary;
        this.instanceNumber = instanceNumber;
        setProvisionChannelInfo(provisionChannelInfo);

        objDescriptor = "<[" + instanceNumber + "] id:" + this.fupId + "/" + provIpReadable + ":" + provisionChannelInfo.getPort() + ">";

        neStatistics = new NeStatistics();
        
        if(this.provisionChannelInfo.getIpv4() == 0)
        {
            LogUtils.error(thisClass, toString() + " failed to start. provision channel ip = 0");
            return;
        }
    }

    public void activate()
    {
        if(isActive())
        {
    		if(LogUtils.isDebugEnabled(getClass()))
    		{
    			LogUtils.debug(thisClass, toString() + "- manager already active.");
    		}
    		
            return;
        }
        
        LogUtils.info(thisClass, "activate: " + toString());

        // Fresh statistics on every activation; if source-IP setup fails the method returns with
        // the channel still inactive.
        this.neStatistics = new NeStatistics();
        if(!initConnectionParams())
        {
            return;
        }
        
        // New queues on each activation, so no entry from an earlier activation is reused.
        this.ackQueue = new LinkedBlockingDeque<INeCommandQueue>(queueCapacity);
        this.resendCmdQueue = new LinkedBlockingDeque<NeCommand>(queueCapacity);
        this.cmdQueue = new LinkedBlockingDeque<NeCommand>(queueCapacity);

        // Active must be true before the tasks start, or isAborted would make them exit at once.
        this.active.set(true);
        this.blockState.set(false);

        createExecutors();
        LogUtils.info(thisClass, toString() + "- PROVISION CHANNEL IS ACTIVE");
        // The ping wakes the command task; since connected starts as NotConnected it parks the
        // ping in resendCmdQueue, opens the connection, then sends the ping once connected.
        pushCommand(new NePingCommand());
    }
    
    /**
     * Builds a new pool each time; called by activate and again at the end of rollback.
     */
    private void createExecutors()
    {
    	if(LogUtils.isDebugEnabled(getClass()))
    	{
    		LogUtils.debug(thisClass, toString() + " create executors");
    	}
    	
        executor = Executors.newCachedThreadPool();
        createAckThread();
        createCmdThread();
    }
 
    /**
     * shutdown stops new submissions and cancel(true) interrupts the running tasks, so a blocked
     * take throws InterruptedException; callers set the quit flags first so the tasks then leave
     * their loops.
     */
    private void shutdownExecutors()
    {
    	if(LogUtils.isDebugEnabled(getClass()))
    	{
    		LogUtils.debug(thisClass, toString() + " shutdown executors");
    	}
    	
        executor.shutdown();
        cmdThread.cancel(true);
        ackThread.cancel(true);
    }
  
    /**
     * Clears the quit flag before starting so isAborted does not end the new task at once.
     */
    private void createAckThread()
    {
        quitAckThread.set(false);
        ackThread = new FutureTask<Boolean>(
                new Callable<Boolean>()
                {
                    public Boolean call()
                    {
                        return runAckMonitorTask();
                    }
                }
        );
        executor.execute(ackThread);
    }

    /**
     * Ack loop: takes readers from the head of ackQueue and runs them one at a time, so replies
     * are read in the order the commands were sent. It returns only at the isAborted check.
     */
    private Boolean runAckMonitorTask()
    {
    	try
    	{
            if(LogUtils.isDebugEnabled(thisClass))
            {
                LogUtils.debug(thisClass, toString() + " run ACK monitor task.");
            }
            
            while(true)
            {
                try
                {
                    if(isAborted())
                    {
                		if(LogUtils.isDebugEnabled(thisClass))
                		{
                			LogUtils.debug(thisClass, toString() + " quit ACK thread.");
                		}
                		
                        return true;
                    }
                    
                    ReadAckExecutor readAckExecutor = null;
                    try
                    {
                        // Interrupts from cancel(true) land here; the loop goes back to the abort
                        // check.
                        readAckExecutor = (ReadAckExecutor) ackQueue.take();
                    }
                    catch(InterruptedException ex)
                    {
                        continue;
                    }
                    
                    // Runs on this task's thread; after a socket failure the call does not return
                    // until reconnect or abort.
                    readAckExecutor.run();
                }
                catch (Exception ex)
                {
                    if(LogUtils.isDebugEnabled(thisClass))
                    {
                        LogUtils.error(thisClass, toString() + " fail to read ACK", ex);
                    }

                    // An unexpected error in a reader drops all queued work and reports the
                    // channel out of sync; the loop keeps running.
                    notifyOutOfSync();
                }
                catch(Throwable throwable)
                {
                    LogUtils.error(thisClass, toString() + " fail to read ack", throwable);
                    notifyOutOfSync();
                }
            }
    	}
    	finally
    	{
    		if(LogUtils.isDebugEnabled(thisClass))
    		{
    			LogUtils.debug(thisClass, toString() + " quit ACK monitor task.");
    		}
    		// Leaves the flag false on any exit.
    		quitAckThread.set(false);
    	}
    }

    /**
     * Same pattern as createAckThread, for the command task.
     */
    private void createCmdThread()
    {
        quitCmdThread.set(false);
        cmdThread = new FutureTask<Boolean>(
                new Callable<Boolean>()
                {
                    public Boolean call()
                    {
                    	return runCmdMonitorTask();
                    }
                }
        );
        executor.execute(cmdThread);
    }
 
    /**
     * Command loop: resendCmdQueue has priority and is polled without blocking; otherwise the task
     * blocks on cmdQueue.take. While not connected it parks the command and runs openConnection on
     * this thread.
     */
    private Boolean runCmdMonitorTask()
    {
    	try
    	{
	        if(LogUtils.isDebugEnabled(thisClass))
	        {
	            LogUtils.debug(thisClass, toString() + " run CMD monitor task.");
	        }
	        
	        NeCommand neCommand = null;
	        while(true)
	        {
				try
				{
					neCommand = null;
		            if(isAborted())
		            {
		        		if(LogUtils.isDebugEnabled(thisClass))
		        		{
		        			LogUtils.debug(thisClass, toString() + " quit CMD thread.");
		        		}
		        		
		                return true;
		            }
		            
		            boolean fromResendQueue = false;
		            if (resendCmdQueue.isEmpty())
		            {
		                neCommand = (NeCommand) cmdQueue.take();
		            }
		            else
		            {
		                neCommand = (NeCommand) resendCmdQueue.poll();
		                fromResendQueue = true;
		            }
		
		            // Parks the command while disconnected: a resend entry goes back to the front
		            // of resendCmdQueue to keep its place, a fresh one goes to the back; then this
		            // thread reconnects and the loop starts over.
		            if(connected != NeConnectionState.Connected)
		            {
		            	if(fromResendQueue && neCommand != null)
		            	{
		            		if(!resendCmdQueue.offerFirst(neCommand))
		            		{
		            			notifyOutOfSync();
		            		}
		            	}
		            	else
		            	{
		            		resendCommand(neCommand);
		            	}
		                openConnection();
		                continue;
		            }
				
		            if (neCommand != null)
		            {
		            	// NeAbcSync is a request for a series of commands, expanded by
		            	// processSyncReuqest instead of being sent itself.
		            	if(neCommand instanceof NeAbcSync)
		            	{
		            		processSyncReuqest((NeAbcSync)neCommand);
		            	}
		            	else
		            	{
		                    sendCommand(neCommand);
		            	}
		            }
				}
				catch(InterruptedException | IOException ex)
				{
					if(LogUtils.isDebugEnabled(thisClass))
					{
						LogUtils.debug(thisClass, toString() + " CMD thread got interrupt signal.");
					}

					// The command in hand, null if the interrupt came during take, goes to the
					// back of resendCmdQueue; after a cancel the loop then ends at the abort
					// check.
					resendCommand(neCommand);
				}
				catch(Exception ex)
				{
					LogUtils.error(thisClass, toString() + " fail to execute command", ex);
					// Other errors clear all queues and report out of sync; the loop keeps
					// running.
					notifyOutOfSync();
				}
				catch(Throwable throwable)
				{
					LogUtils.error(thisClass, toString() + " fail to execute command", throwable);
					notifyOutOfSync();
				}
	        }
    	}
    	finally
    	{
    		if(LogUtils.isDebugEnabled(thisClass))
    		{
    			LogUtils.debug(thisClass, toString() + " quit CMD monitor task.");
    		}
    		
    		quitCmdThread.set(false);
    	}
    }

    /**
     * Tells the channel manager a sync started, then pulls commands from the request one by one
     * and sends each while connected. The first disconnect or error reports DSC_FAILURE for the
     * request and stops pulling; commands already sent are still settled by the ack task.
     */
    private void processSyncReuqest(NeAbcSync neAbcSync) throws IOException, InterruptedException
    {
    	channelManager.notifySyncStart(neAbcSync.getNeSynchronizerBaseV2().getChannelId());
    	
    	NeCommand neCommand = neAbcSync.getNextCommand(neIp);
    	while(neCommand != null && !isAborted())
    	{
			try
			{
	            if(connected == NeConnectionState.Connected)
	            {
	                sendCommand(neCommand);
	            	neCommand = neAbcSync.getNextCommand(neIp);
	            	continue;
	            }
	            
	            failureNotification(neAbcSync, DSCStatus.DSC_FAILURE);
	            break;
			}
			catch(InterruptedException | IOException ex)
			{
				if(LogUtils.isDebugEnabled(thisClass))
				{
					LogUtils.debug(thisClass, toString() + " CMD thread in sync progress got interrupt signal.");
				}

	            failureNotification(neAbcSync, DSCStatus.DSC_FAILURE);
	            break;
			}
			catch(Exception ex)
			{
				LogUtils.error(thisClass, toString() + " CMD thread in sync progress fail to execute command", ex);
	            failureNotification(neAbcSync, DSCStatus.DSC_FAILURE);
	            break;
			}
			catch(Throwable throwable)
			{
				LogUtils.error(thisClass, toString() + " CMD thread in sync progress fail to execute command", throwable);
	            failureNotification(neAbcSync, DSCStatus.DSC_FAILURE);
	            break;
			}
    	}
    }

    /**
     * Appends to the back of resendCmdQueue; null is ignored and a full queue reports out of sync.
     */
    private void resendCommand(NeCommand neCommand)
    {
    	if (neCommand != null)
    	{
    		if(!resendCmdQueue.offerLast(neCommand))
    		{
    			notifyOutOfSync();
    		}
    	}
    }
 
    /**
     * Waits up to twice the reply timeout, taking the current client's timeout when a client
     * exists and 10000 ms otherwise; a 10000 ms timeout gives a wait of up to 20000 ms. An
     * interrupt restarts the wait, and the method returns after the first uninterrupted wait
     * whether or not the pool has finished.
     */
    public void awaitThreadsTermination()
    {
    	if(LogUtils.isDebugEnabled(getClass()))
    	{
    		LogUtils.debug(thisClass, toString() + " await threads termination");
    	}
    	
    	boolean executorTerminated = false;
        int neReplyTimeout = 10000;

        NeClient currNeClient = this.neClient;
        if(currNeClient != null)
        {
            neReplyTimeout = currNeClient.getNeReplyTimeout();
        }
    	while(!executorTerminated)
    	{
            try
            {
            	// wait twice as long as ne reply timeout
            	executor.awaitTermination(neReplyTimeout * 2, TimeUnit.MILLISECONDS); 
            	executorTerminated = true;
            }
            catch (InterruptedException ex)
            {
                LogUtils.debug(thisClass, toString() + " terminateExecutor: got InterruptedException");
            }
    	}
    }
    
    /**
     * Stops the channel once; later calls return at the isActive check. Flags are set before the
     * socket closes and the tasks are interrupted, so both loops and openConnectionEx see the
     * abort, and sync commands still queued get failure notifications as the queues are cleared.
     * The lock is shared with openConnectionEx so no new NeClient is created during teardown.
     */
    public void destroy()
    {
    	synchronized(destroyLock)
    	{	
            if(!isActive())
            {
                return;
            }

            this.active.set(false);
            this.quitCmdThread.set(true);
            this.quitAckThread.set(true);
            closeConnection();
            shutdownExecutors();
            clearQueues();
            LogUtils.info(thisClass, toString() + "- PROVISION CHANNEL IS NOT ACTIVE");
    	}
    }

    /**
     * State is set before the socket closes so a task failing on the closed socket already sees
     * NotConnected.
     */
    private void closeConnection()
    {
        this.connected = NeConnectionState.NotConnected;
        if(this.neClient != null)
        {
            this.neClient.closeSocket();
        }
    }

    /**
     * Stops both tasks, closes the connection and hands queued commands back to the ChannelManager
     * with the flag true, while the channel stays active, then restarts the tasks. Both return
     * paths return true.
     */
    public Boolean rollback()
    {
    	LogUtils.info(thisClass, toString() + " rollback in progress, pushing commands back to control command queue.");

        if(!isActive())
        {
    		if(LogUtils.isDebugEnabled(getClass()))
    		{
    			LogUtils.debug(thisClass, toString() + " rollback aborted (not active)");
    		}
            return true;
        }
        
        boolean needFullSync = false;
        try
        {
            quitCmdThread.set(true);
            quitAckThread.set(true);
            shutdownExecutors();
            awaitThreadsTermination();
    
        	closeConnection();
        	
        	// Short-circuit: once a full sync is needed the remaining queues are not handed back,
        	// and notifyOutOfSync clears them instead; a channel already blocked needs a full sync
        	// at once.
        	needFullSync = isBlocked();
        	needFullSync = needFullSync || !rollbackCmdQueue(cmdQueue);
        	needFullSync = needFullSync || !rollbackCmdQueue(resendCmdQueue);
        	needFullSync = needFullSync || !rollbackQueue(ackQueue);
        }
        catch(Exception ex)
        {
            LogUtils.error(thisClass, toString() + "  fail to rollback queues: ", ex);
            needFullSync = true;
        }
        
    	if(needFullSync)
    	{
            notifyOutOfSync();
    	}

    	// New tasks start with the state still NotConnected, so the command task reconnects when
    	// its next command arrives.
    	createExecutors();
    	return true;
    }
    
    /**
     * Hands commands back head first, keeping send order. Stops and returns false at the first
     * command the manager refuses, leaving the rest queued; a null queue counts as success.
     */
    private boolean rollbackCmdQueue(LinkedBlockingDeque<NeCommand> queue)
    {
        try
        {
            if(queue == null)
            {
                return true;
            }

    		if(LogUtils.isDebugEnabled(getClass()))
    		{
    			LogUtils.debug(thisClass, toString() + "rollback: push " 
    								+ queue.size() + " commands back to channel manager.");
    		}

            while(true)
            {
            	if(queue.size() <= 0)
            	{
            		break;
            	}

    			NeCommand neCommand = (NeCommand) queue.poll();
    			if(!rollbackNeCommand(neCommand))
    			{
                    return false;
    			}
            }
        }
        catch(Exception ex)
        {
            LogUtils.warn(thisClass, toString() + " fail to rollback resendCmdQueue.", ex);
            return false;
        }

        return true;
    }
    
    /**
     * Same for pending-reply readers, but taken from the tail, so the most recently sent command
     * is handed back first.
     */
    private boolean rollbackQueue(LinkedBlockingDeque<INeCommandQueue> queue)
    {
        try
        {
            if(queue == null)
            {
                return true;
            }

            LogUtils.info(thisClass, toString() + " push " + queue.size() + " commands back to channel manager.");
            while(true)
            {
            	if(queue.size() <= 0)
            	{
            		break;
            	}

            	NeCommand neCommand = queue.pollLast().getNeCommand();
            	if(!rollbackNeCommand(neCommand))
            	{
                    return false;
            	}
            }
        }
        catch(Exception ex)
        {
            LogUtils.warn(thisClass, toString() + " fail to rollback queue.", ex);
            return false;
        }

        return true;
    }

    /**
     * A command that may not be resent is reported as DSC_FAILURE and still counts as handled;
     * only a refusal by ChannelManager.pushCommand returns false.
     */
    private boolean rollbackNeCommand(NeCommand neCommand)
    {
    	if(neCommand == null)
    	{
    		return true;
    	}
    	
    	if(!neCommand.isResendAllowed())
    	{
    		if(LogUtils.isDebugEnabled(getClass()))
    		{
    			LogUtils.debug(thisClass, toString() + "rollback: skip " + neCommand);
    		}
    		
    		failureNotification(neCommand, DSCStatus.DSC_FAILURE);
    		return true;
    	}
    	
		if(LogUtils.isDebugEnabled(getClass()))
		{
			LogUtils.debug(thisClass, toString() + "rollback: push " + neCommand);
		}
		if(!channelManager.pushCommand(neCommand, true))
		{
			LogUtils.warn(thisClass, toString() + " fail to rollback queue.");
			return false;
		}

    	return true;
    }
    
    /**
     * Returns true when the command is queued and also when it is discarded on purpose (filtered
     * out for the device's version, or a type 6 command while others are pending); returns false
     * when inactive, blocked, full or on error, and those cases are counted as failures under type
     * 0.
     */
    public boolean pushCommand(NeCommand neCommand)
    {
        boolean commandAdded = false;
        try
        {
        	// Every call is counted as incoming, including the ones refused below.
        	incomingCommandCounter.incrementAndGet();
        	neStatistics.addReceiveMsgs(neCommand.getCommandType());

        	if(!isActive() || isBlocked())
        	{
        		return false;
        	}
        	
            // A host command that reports it need not be sent for the expected version and this
            // device is dropped but reported as accepted.
            if(neCommand instanceof NeHostCommandBase && 
               !((NeHostCommandBase)neCommand).isCommandNeedToBeSend(neVersionInfo.getFupDsVersion(), neIp))
            {
            	if(LogUtils.isDebugEnabled(thisClass))
            	{
	            	LogUtils.debug(thisClass, toString() + " command filtered from device: " + neCommand.toDebugString());
            	}

            	commandAdded = true;
                return true;
            }

            // ping commands are dropped while other commands are pending
            if(cmdQueue.size() > 0 && neCommand.getCommandType() == 6)
        	{
            	commandAdded = true;
            	return true;
        	}
            
            // A full queue refuses the command; the offer below can still return false if the last
            // slot is taken first.
            if (cmdQueue.remainingCapacity() == 0)
            {
        		if(LogUtils.isDebugEnabled(getClass()))
        		{
                    LogUtils.debug(thisClass, toString() + " command queue is full!");
        		}
                return false;
            }

            commandAdded = cmdQueue.offer(neCommand);
        }
        catch(NullPointerException ex)
        {
            LogUtils.warn(thisClass, toString() + " fail to process command: " + neCommand.toString(), ex);
            return false;
        }
        catch(Exception ex)
        {
            LogUtils.error(thisClass, toString() + " fail to queue command.", ex);
            return false;
        }
        finally
        {
            // Refusals are counted under type 0 and, except for type 6, logged at debug level.
            if (!commandAdded)
            {
            	neStatistics.addSentFail(0);
            	
                if(neCommand.getCommandType() != 6)
                {
                	if(LogUtils.isDebugEnabled(getClass()))
                	{
	                	LogUtils.debug(thisClass, toString() + " command dropped. not active, out of sync or queue is full. Queue size: " + getCmdQueueSize() + 
	                									", Command: " + neCommand.toString());
                	}
                }
            }
        }

        return commandAdded;
    }
    
    /**
     * Returns 0 when inactive or before activate has created the queue.
     */
    public int getCmdQueueSize()
    {
        if(this.isActive() && this.cmdQueue != null)
        {
            return this.cmdQueue.size();
        }
        
        return 0;
    }

    private int getAckQueueSize()
    {
        if(this.isActive() && this.ackQueue != null)
        {
            return this.ackQueue.size();
        }
        
        return 0;
    }

    public NeStatistics getNeStatistics()
    {
        return neStatistics;
    }
    
    public int getFupId()
    {
        return fupId;
    }

    public int getLastResolvedDsVersion()
    {
        return this.neVersionInfo.getFupDsVersion();
    }
    
    public String toString()
    {
        return objDescriptor;
    }
   
    public boolean isBlocked()
    {
        return blockState.get();
    }

    public boolean isActive()
    {
        return active.get();
    }
    
    /**
     * True when inactive or when either task has been asked to quit, so a stop request for one
     * task also ends the other's loop.
     */
    public boolean isAborted()
    {
        return !isActive() || quitCmdThread.get() || quitAckThread.get();
    }

    public int getDeviceIp()
    {
        return neIp;
    }
    
    public int getSrcIp()
    {
        return this.srcIp;
    }

    /**
     * Writes one line per command type, named through DataSourceMessageType.
     */
    private void printCommandStatistics(HashMap<Integer, AtomicLong> counters, BufferedWriter out) throws IOException
    {
        Iterator<Map.Entry<Integer, AtomicLong>> iterator = counters.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry<Integer, AtomicLong> entry = iterator.next();
            int commandType = entry.getKey();
            long counter = entry.getValue().get();
            out.write("- " + DataSourceMessageType.toString(commandType) + ": " + counter);
            out.newLine();
        }
    }
    
    /**
     * Writes a readable block for this channel; connection, queue and rate lines appear only while
     * active. Write errors are logged, not thrown.
     */
    public void printStatistics(BufferedWriter out)
    {
        try
        {
            out.newLine();
            out.write("---------------");
            out.newLine();
            out.write("prov id.......: " + objDescriptor);
            out.newLine();
            out.write("state.........: " + (isActive() ? "active" : "not active"));
            out.newLine();
            out.write("ne............: " + (primary ? "ne1" : "ne2") + " (" + neVersionInfo + ")");
            out.newLine();            
            if(isActive())
            {
                out.write("connection....: " + connected.toString() + " (" + neStatistics.getOpenConnectionCounter(provisionChannelInfo.getIpv4()) + ")");
                out.newLine();            

                if(synchronizerInProgressQueue.size() > 0)
                {
                    out.write("sync pending..: " + synchronizerInProgressQueue.size());
                    out.newLine();            
                }
                
                out.newLine();
                out.write("command queue size........: " + getCmdQueueSize() + (isBlocked() ? " (blocked;out of sync)" : "" ));
                out.newLine();
                // Rates come from RateTrack applied to the running counter totals.
                out.write("incoming message rate.....: " + incomingCommandRate.calcRate(incomingCommandCounter.get()));
                out.newLine();            
                out.write("outgoing message rate.....: " + outgoingCommandRate.calcRate(outgoingCommandCounter.get()) + " (" + writeBytesRate.calcRate(totalWriteBytes.get()) + " Bps)");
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
            if(messageIDOutOfSequence > 0)
            {
                out.write("messages out of sequence: " + messageIDOutOfSequence);
                out.newLine();
            }

            out.newLine();
        }
        catch(Exception ex)
        {
            LogUtils.error(thisClass, "fail to write Statistics records to log file", ex);
        }
    }

    /**
     * Returns false instead of throwing: with no client, or on any exception from sendMessage; an
     * IOException is logged only at debug level.
     */
    private boolean sendMsgToNe(NeClient neClient, NeCommandHeader neCommandHeader, NeCommand neCommand) throws IOException
    {
    	if(neClient == null)
    	{
    		return false;
    	}

        try
        {
            neClient.sendMessage(neCommandHeader, neCommand, neIp);
        }
        catch(IOException ex)
        {
            LogUtils.debug(thisClass, toString() + " fail to send data(IOException) command: " + neCommand.toString());
            return false;
        }
        catch(Exception ex)
        {
            LogUtils.error(this.getClass(), neClient.toString() + " fail to send command: " + neCommand.toString(), ex);
            return false;
        }

        return true;
    }
    
    /**
     * Reads limits and timeouts from the FUP configuration section; times are configured in
     * seconds and kept in milliseconds, so 60 becomes 60000. Returns false only when the source IP
     * cannot be read, which stops activate.
     */
    private boolean initConnectionParams()
    {
        srcIp = 0;
        
        neDownTimeout = CdcConfiguration.get_IntVal("FUP", "NE_DOWN_TIMEOUT", DEFAULT_NE_DOWN_TIMEOUT) * 1000;
		maxQSizeWhileDisconnected = (CdcConfiguration.get_IntVal("FUP", "MAX_QSIZE_WHILE_DISCONNECTED", DEFAULT_MAX_QSIZE_DISCONNECTED));
      
		try 
        {
			srcIp = CdcConfiguration.getCdcIp();

            LogUtils.info(thisClass, "Source IP: " + Util.intToIp(srcIp));
		}
        catch (Exception ex) 
        {
			LogUtils.fatal(thisClass, toString() + "fail to initialize source IP", ex);
            return false;
		}
        
        neReplyTimeout = CdcConfiguration.get_IntVal("FUP", "REPLY_TIMEOUT", 10) * 1000;
        return true;
    }

    /**
     * Runs openConnectionEx on at most one thread at a time.
     */
    private void openConnection()
    {
    	// another thread is already connecting: wait for it to finish instead
    	if(!openConnectionLock.tryLock())
    	{
    		// A thread that finds the lock taken waits for the running attempt to end and returns
    		// without connecting itself; its caller then rechecks the state.
    		openConnectionLock.lock();
    		openConnectionLock.unlock();
    		return;
    	}
    	
    	try
    	{
			openConnectionEx();
    	}
    	finally
    	{
    		openConnectionLock.unlock();
    	}
    }
    
    /**
     * Retries until connected or aborted; failed attempts are counted and, after every two, the
     * loop sleeps 5000 ms. An outage longer than neDownTimeout or a cmdQueue above
     * maxQSizeWhileDisconnected switches to the blocking state. After a good handshake it either
     * leaves the blocking state or moves unacknowledged commands to resendCmdQueue, then sets
     * Connected; the finally block wakes the waiting ack task.
     */
    private void openConnectionEx()
    {
		try
		{
	        int connRetryInterval = 5000;
	        int connectionRetry = 0;
	        int connectionMaxRetry = 2;
	    	
	    	this.connected = NeConnectionState.Connecting;
	        neDisconnectTime = System.currentTimeMillis();
	        neStatistics.resetOpenConnectionCounters();

			if(LogUtils.isDebugEnabled(getClass()))
			{
	            LogUtils.debug(thisClass, toString() + " connect to NE: " + provIpReadable);
			}

	        while(this.connected != NeConnectionState.Connected)
	        {
	            // Example: two exceptions in a row bring connectionRetry to 2, so the next pass
	            // sleeps 5000 ms and restarts the count. Handshake failures do not raise the
	            // count.
	            if(connectionRetry >= connectionMaxRetry)
	            {
	                connectionRetry = 0;
	                try
	                {
	                    Thread.sleep(connRetryInterval);
	                }
	                catch(InterruptedException ex)
	                {
	                    LogUtils.warn(thisClass, toString() + " open connection aborted (sleep retry;InterruptedException).");
	                }
	            }

	            // Example: with the default 60000 ms, a pass starting more than a minute after
	            // this attempt began enters blocking, which clears all queues once.
	            if( (this.neDisconnectTime + this.neDownTimeout) < System.currentTimeMillis())
	            {
	                this.enterBlockingState("connection is lost more then (msec): " + neDownTimeout);
	            }

	            if(this.getCmdQueueSize() > this.maxQSizeWhileDisconnected)
	            {
                    this.enterBlockingState("command queue limit exceeded");
	            }
	            
	            // Any previous client, including the one from an earlier connection on the first
	            // pass, is closed after a 1000 ms pause.
	            if(neClient != null)
	            {
	                try
	                {
	                    Thread.sleep(1000);
	                }
	                catch (InterruptedException ex)
	                {
	                    if(this.isAborted())
	                    {
	                        LogUtils.warn(thisClass, toString() + " open connection aborted (sleep;InterruptedException).");
	                        this.connected = NeConnectionState.NotConnected;
	                        return;
	                    }
	                }

	                neClient.closeSocket();
	            }

	            try 
	            {
	                // Checked under destroyLock so no client is created once destroy has run.
	                synchronized(destroyLock)
	                {
	                	if(isAborted())
	                	{
	                		LogUtils.warn(thisClass, toString() + " open connection aborted (not active).");
	                        this.connected = NeConnectionState.NotConnected;
	                        return;
	                	}
	                	
	                    neClient = new NeClient(Util.intToIp(provisionChannelInfo.getIpv4()), provisionChannelInfo.getPort(), 
	                    						neVersionInfo.getFupDsVersion(), srcIp, neReplyTimeout, 
	                    						CdcConfiguration.getParamMaxMsgPayloadSize());
	                    
	                    neStatistics.addOpenConnection(provisionChannelInfo.getIpv4()); 
    	                neClient.openSocket();

	                    LogUtils.info(thisClass, toString() + " connection to NE is opened: " + neClient.toString());
	                    LogUtils.info(thisClass, toString() + " ne reply timeout(milliseconds): " + neClient.getNeReplyTimeout());
	                    // A failed handshake leaves the state Connecting and the loop tries again.
	                    if(!neHandshakeProcedure())
	                    {
	                    	LogUtils.warn(thisClass, toString() + " handshake failed.");
	                    }
	                    else
	                    {
	                        // After a blocking period, waits 3000 ms and leaves the blocking
	                        // state, which clears the queues and reports the channel out of sync;
	                        // otherwise replies still pending are resent.
	                        if(this.isBlocked())
	                        {
	                            try
	                            {
	                                Thread.sleep(3000);
	                            }
	                            catch (InterruptedException ex)
	                            {
	                            }
	                            this.exitBlockingState("connection is ready");
	                        }
	                        else
	                        {
	                            this.resendCommandInAckQueue();
	                        }

	                    	// Set only after the resend queue is filled, so the command task,
	                    	// which drains resendCmdQueue first, sends those commands before new
	                    	// ones.
	                    	this.connected = NeConnectionState.Connected;
	                    }
	                }
	            }
	            catch (Exception ex)
	            {
	                if(this.isAborted())
	                {
	                    LogUtils.warn(thisClass, toString() + " open connection aborted (not active;exception).");
	                    this.connected = NeConnectionState.NotConnected;
	                    return;
	                }

	                connectionRetry++;
	                if(connectionRetry >= connectionMaxRetry)
	                {
		        		if(LogUtils.isDebugEnabled(getClass()))
		        		{
		        			LogUtils.debug(thisClass, toString() + " open connection fail(#" + neStatistics.getOpenConnectionCounter(provisionChannelInfo.getIpv4()) + "). " + ex.getMessage());
		        		}
	                }
	            }
            }
       	}
		finally
		{
	        // Wakes the ack task whatever the outcome; on abort it leaves its wait loop through
	        // isAborted.
	        synchronized(connectionWaitLock)
	        {
	        	connectionWaitLock.notifyAll();
	        }
	        
	        // Reached when the attempt ends while still blocked, for example after an abort.
	        if(this.isBlocked())
	        {
	            this.exitBlockingState("abort connection");
	        }
		}
    }
    
    /**
     * Negotiates the version on the new client. A negotiation error or a version other than the
     * expected one destroys the channel; a null result returns false so openConnectionEx retries.
     */
    private boolean neHandshakeProcedure()
    {

    	NeHandshake neHandshake = new NeHandshake();
		NeVersionInfo neVersionInfo = neHandshake.resolveDsVersion(neClient);
    	if(neHandshake.isNegotiationError())
    	{
    		LogUtils.warn(thisClass, toString() + " handshake critical error");
    		destroy();
    		return false;
    	}

    	if(neVersionInfo == null)
        {
            return false;
        }

        if(!neVersionInfo.equals_(this.neVersionInfo))
        {
        	LogUtils.info(thisClass, toString() + " resolve unexpected DsVersion: " 
        								+ neVersionInfo + " expected: " + this.neVersionInfo);
        	destroy();
        	return false;
        }
        
        return true;
    }
   
    /**
     * Takes effect once: the queues are cleared on entry, and pushCommand refuses commands until
     * exitBlockingState.
     */
    private void enterBlockingState(String requestSrc)
    {
        if(!this.isBlocked()) 
        {
            this.blockState.set(true);
            this.clearQueues();

            LogUtils.info(thisClass, toString() + " enter blocking state. cause: " + requestSrc);
        }
    }
    
    /**
     * Clears all three queues, sending failure notifications for sync commands, then reports this
     * channel's info to the ChannelManager.
     */
    private void notifyOutOfSync()
    {
        clearQueues();
        channelManager.notifyProvisionChannelOutOfSync(this.provisionChannelInfo);
    }
    
    /**
     * blockState stays true while the queues are cleared and the manager is told, so pushCommand
     * keeps refusing commands until then; the sync monitor is woken after unblocking.
     */
    public void exitBlockingState(String requestSrc)
    {
    	if(isBlocked())
    	{
            notifyOutOfSync();
        	LogUtils.info(thisClass, toString() + " exit message blocking state. cause:" + requestSrc);
        	this.blockState.set(false);
            channelManager.wakeupSyncMonitorThread();
    	}
    }

	/**
	 * Moves commands still awaiting replies back to resendCmdQueue after a reconnect, ahead of
	 * earlier resends and in their original order: ackQueue A,B,C taken from the tail and each put
	 * at the front gives resendCmdQueue A,B,C. A command that may not be resent is reported as
	 * DSC_FAILURE; a full resend queue reports out of sync and stops.
	 */
	private void resendCommandInAckQueue()
	{
		try
		{
            incomingCommandCounter.incrementAndGet();
            if(ackQueue == null || resendCmdQueue == null)
            {
                return;
            }

            LogUtils.info(thisClass, toString() + " resend in progress, pushing " + ackQueue.size() + " commands back to command queue.");

            while(true)
            {
            	if(ackQueue.size() <= 0)
            	{
            		break;
            	}
            	
            	ReadAckExecutor ackExecutor = (ReadAckExecutor) ackQueue.pollLast();
            	NeCommand neCommand = ackExecutor.getNeCommand();
                
            	if(!neCommand.isResendAllowed())
            	{
            		if(LogUtils.isDebugEnabled(getClass()))
            		{
            			LogUtils.debug(thisClass, toString() + "resend: skip " + neCommand);
            		}
            		
            		failureNotification(neCommand, DSCStatus.DSC_FAILURE);
            		continue;
            	}
            	
            	if(LogUtils.isDebugEnabled(getClass()))
            	{
            		LogUtils.debug(thisClass, toString() + "resend: push " + neCommand);
            	}
            	
                if (!resendCmdQueue.offerFirst(neCommand))
                {
                    LogUtils.warn(thisClass, toString() + " fail to push command to resendCmdQueue, resend the commands in ACK queue failed.");
                    notifyOutOfSync();
                    break;
                }
            }
        }
        catch(Exception ex)
        {
        	LogUtils.warn(thisClass, toString() + " fail to resend the commands in ACK queue.", ex);
        	notifyOutOfSync();
        }
        finally
        {
            // Wakes the ack task suspended in readAck; it rechecks the state, which
            // openConnectionEx sets to Connected after this returns.
            synchronized(connectionWaitLock)
            {
            	connectionWaitLock.notifyAll();
            }
        }
	}

	/**
	 * Empties all three queues; sync commands get a failure notification, other commands are
	 * dropped with no notification.
	 */
	private void clearQueues()
	{
		LogUtils.warn(thisClass, toString() + " clearing all messages in transmit queues");
		clearCmdQueue(cmdQueue);
		clearCmdQueue(resendCmdQueue);
		clearAckQueue(ackQueue);
	}
	
    private void clearCmdQueue(LinkedBlockingDeque<NeCommand> queue)
    {
    	if(queue == null)
    	{
    		return;
    	}
    	
        while(queue.size() > 0)
        {
        	NeCommand neCommand = (NeCommand) queue.poll();
        	clearCommand(neCommand);
        }
    }

    private void clearAckQueue(LinkedBlockingDeque<INeCommandQueue> queue)
    {
    	if(queue == null)
    	{
    		return;
    	}
    	
        while(queue.size() > 0)
        {
        	INeCommandQueue neCommandQueue = queue.poll();
        	clearCommand(neCommandQueue.getNeCommand());
        }
    }

    private void clearCommand(NeCommand neCommand)
    {
    	if(neCommand == null)
    	{
    		return;
    	}
    	
    	if(neCommand instanceof NeSyncCommandBase)
    	{
    		failureNotification(neCommand, DSCStatus.DSC_FAILURE);
    	}	
    }

    /**
     * Sync commands are counted as failed and reported to their source synchronizer; other
     * commands go to NeManagerAgent with the status and this channel's descriptor. Errors here are
     * only logged.
     */
    private void failureNotification(NeCommand neCommand, DSCStatus status)
    {
    	try
    	{
            if(neCommand == null)
            {
                return;
            }

            if(neCommand instanceof NeSyncCommandBase)
            {
    		    INeSynchronizerBase commandSource = ((NeSyncCommandBase)neCommand).getCommandSource();
                this.neStatistics.addSentFail(neCommand.getCommandType());
        		commandSource.handleFailureNotification((NeSyncCommandBase) neCommand);
            }
            else
            {
            	NeManagerAgent.instance().commandFailureNotification(neCommand, status, this.toString());
            }
    	}
    	catch(Exception ex)
    	{
    		LogUtils.error(thisClass, toString() + "fail to send failure notification.", ex);
    	}
    }
    
	 /**
	  * Returns false without doing anything.
	  */
	 public boolean stopResource(String name) 
	 {
		  return false;
	  }
    
    /**
     * Resets the count that forces a reconnect at 10 out-of-sequence replies.
     */
    public void clearOutOfSequenceCounter()
    {
    	outOfSequenceCounter.set(0);
    }

    public ProvisionChannelInfo getProvisionChannelInfo()
    {
        return provisionChannelInfo;
    }

    /**
     * Delegates to the current client, which stays null until openConnectionEx first creates one;
     * the same holds for generateSyncProcessId.
     */
    public int getSendBufferSize()
    {
    	return neClient.getSendBufferSize();
    }
    
    public byte generateSyncProcessId()
    {
    	return neClient.generateSyncProcessId();
    }

    /**
     * True when fewer than 5% of slots remain, or when inactive or not yet activated. Example:
     * capacity 300000 gives a threshold of 15000, so more than 285000 queued commands reports near
     * full.
     */
    public boolean isCmdQueueNeerFull()
    {
        if(this.isActive() && cmdQueue != null)
        {
        	return cmdQueue.remainingCapacity() < miniQueueRemainingCapacity;
        }
        
        return true;
    }

    public boolean isConnected()
    {
        return this.connected == NeConnectionState.Connected;
    }

    /**
     * Replaces the statistics object; counters held in fields of this class, such as the rate
     * counters, are not reset.
     */
    public void resetStatistics()
    {
        LogUtils.info(thisClass, toString() + ": reset statistics.");
    	neStatistics = new NeStatistics();
    }
 
    public long getInstanceNumber()
    {
    	return this.instanceNumber;
    }

	public void registerSynchronizer(NeSynchronizerBaseV2 neSynchronizer) 
	{
		this.synchronizerInProgressQueue.add(neSynchronizer);
	}

	/**
	 * Wakes the ChannelManager's sync monitor after removal.
	 */
	public void removeSynchronizer(NeSynchronizerBaseV2 neSynchronizer) 
	{
		this.synchronizerInProgressQueue.remove(neSynchronizer);
		channelManager.wakeupSyncMonitorThread();
	}

	public int getActiveNeSynchronizerSize()
	{
		return this.synchronizerInProgressQueue.size();
	}
	
	public void setProvisionChannelInfo(ProvisionChannelInfo provisionChannelInfo)
	{
		this.provisionChannelInfo = provisionChannelInfo;
	}

	/**
	 * Changes the version the next handshake must match and the version used to filter commands
	 * and to build the next client.
	 */
	public void setDsVersion(NeVersionInfo neVersionInfo)
	{
        this.neVersionInfo = neVersionInfo;
	}

	/**
	 * Returns the shared NeCommandsObjectsPoolFactory instance, not one specific to this channel.
	 */
	public NeCommandsObjectsPoolFactory getNeCommandsObjectsPool() 
	{
		return NeCommandsObjectsPoolFactory.getInstance();
	}
}
