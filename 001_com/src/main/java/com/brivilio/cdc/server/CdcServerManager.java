/*
 * Coordinates a congestion-control rule engine: it starts its collaborators, switches itself on or
 * off as configuration changes, and for each batch of netunit statistics decides whether each
 * netunit is congested and what maximum bandwidth to send to the network elements. A batch is
 * validated and stored, then run through either classifier plus drools() or threshold detection.
 * It is then turned into limits in global mode (one per netunit) or distributed mode (one per
 * receiver group, using a per-AOS query). Each NetworkUnitData is shared through NetworkUnitMapper
 * and changed only while its monitor is held. init() must succeed before activate() or
 * configurationUpdated(), since those use fields that init() assigns.
 */
package com.brivilio.cdc.server;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.CdcConstants;
import com.brivilio.cdc.configuration.enums.BandwidthEnforcementType;
import com.brivilio.cdc.configuration.enums.BandwidthUpdateChangeTypes;
import com.brivilio.cdc.configuration.enums.NetunitState;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.configuration.enums.TrafficDirection;
import com.brivilio.cdc.configuration.interfaces.CdcConfigurationUpdatable;
import com.brivilio.cdc.configuration.loader.cdcConfig.QoeRulesCatalog;
import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.configuration.object.CDCConfigUtilizationThresholdValue;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.CdcNetunitStatusReport;
import com.brivilio.cdc.configuration.object.CdcPacketDropThresholdValue;
import com.brivilio.cdc.configuration.object.CdcRTTThresholdValue;
import com.brivilio.cdc.configuration.object.ControlGlobalConfig;
import com.brivilio.cdc.configuration.object.ControlNetunitConfig;
import com.brivilio.cdc.configuration.object.ControlSensitivityLevel;
import com.brivilio.cdc.configuration.object.DetectionNetunitThresholds;
import com.brivilio.cdc.configuration.object.DetectionNetunitThresholdsMappper;
import com.brivilio.cdc.configuration.object.DetectionThresholds;
import com.brivilio.cdc.rest.ClassifyManager;
import com.brivilio.cdc.rest.RestClient;
import com.brivilio.cdc.rest.objects.ClassifyRequest;
import com.brivilio.cdc.rest.objects.ClassifyResponse;
import com.brivilio.cdc.rest.objects.NetworkUnitDataObject;
import com.brivilio.cdc.rest.objects.NetworkUnitDataObjectResponse;
import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.data.ManagerDataAccessAdapter;
import com.brivilio.cdc.server.data.interfaces.CommonDataAccess;
import com.brivilio.cdc.server.data.interfaces.IAbcData;
import com.brivilio.cdc.server.data.objects.GroupUnitDataBw;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.domainMgr.DomainManager;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.ne.DispatchManager;
import com.brivilio.cdc.server.ne.NeManagerAgent;
import com.brivilio.cdc.server.ne.interfaces.NeManagerNotification;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandHostData;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.NeNetworkUnitSetCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.messages.NeNetworkUnitSet;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeHostCommandBase;
import com.brivilio.cdc.server.report.BWUpdateEvent;
import com.brivilio.cdc.server.report.CongestionStateChangeEvent;
import com.brivilio.cdc.server.report.DataForClassifierReport;
import com.brivilio.cdc.server.report.NetunitStatusReport;
import com.brivilio.cdc.server.statistics.NetunitReportService;
import com.brivilio.cdc.server.statistics.StatisticsLogPublisher;
import com.brivilio.cdc.server.statistics.interfaces.NetunitReportListener;
import com.brivilio.cdc.server.statistics.objects.ChangeActivationStateTimer;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsDataPerAos;
import com.brivilio.cdc.utils.TimeDateUtils;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.admin.AdminMsgHandler;
import com.brivilio.cdc.utils.admin.CdcAdminCommand;
import com.brivilio.cdc.utils.admin.enums.CdcAdminCommandTypes;
import com.brivilio.cdc.utils.admin.interfaces.CommandExecutor;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.web.services.qoe.QOEService;
import com.brivilio.cdc.web.services.qoe.QOEServiceConfig;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.web.client.RestClientException;

/**
 * The single instance is registered by init() for statistics reports, NE command failures,
 * sync-command requests from the data adapter and configuration updates, so all of these arrive on
 * this one object. Per-netunit work locks the NetworkUnitData it touches before reading or
 * changing it.
 */
public class CdcServerManager implements NetunitReportListener, NeManagerNotification, CommonDataAccess
	, CdcConfigurationUpdatable
{
	/**
	 * Logging key passed to every LogUtils call; getClass() yields the runtime class, so a
	 * subclass would log under its own name.
	 */
	private Class<? extends CdcServerManager> thisClass = getClass();
	/**
	 * Eager singleton created when the class loads, with only the field initializers run;
	 * collaborators such as networkUnitMapper and domainMgr stay null until init() assigns them.
	 */
	private static CdcServerManager instance 		   = new CdcServerManager();
	/**
	 * Tri-state activation flag: null before the first reactivate() and after shutdown(), false
	 * after deactivate(), true while running. isCdcActive() reads null as inactive, while
	 * shutdown() acts on any non-null value, so a deactivated engine can still be shut down. A new
	 * AtomicBoolean is created on each reactivation.
	 */
	private AtomicBoolean cdcActive					   = null;
	private NetworkUnitMapper networkUnitMapper;
	private DomainManager domainMgr;
	/**
	 * Snapshot of the configuration, refreshed by init() and by every
	 * handleActivationStateChange(), and set to null by shutdown(). The detection and control
	 * methods read it without null checks.
	 */
	private CdcConfigData cdcConfigData;
	private StatisticsLogPublisher statisticsLogPublisher = new StatisticsLogPublisher();
	/**
	 * Set true by incomingNetunitStatisticsReport when the interim interval has elapsed in
	 * distributed mode, handed to every netunit's control step in that batch, and reset to false
	 * once the batch loop ends.
	 */
	private boolean isInterimQueryDue			       = false;
	/**
	 * Equal to Integer.MAX_VALUE; updatedMaxBWClearedState compares a long sum against it so an
	 * increased limit cannot wrap negative when narrowed to int.
	 */
	private final static int HARD_CODED_UPPER_LIMIT    = Integer.MAX_VALUE;
	/**
	 * A null result from calcUpdatedMaxBW, meaning the limit is released;
	 * summarizePerAosDataToPerGroupData also treats a null group BW as unlimited by substituting
	 * Integer.MAX_VALUE before taking the minimum.
	 */
	private static final Integer RELEASE_QOS 		   = null;
	/**
	 * Returned by calcUpdatedMaxBW in legacy mode when a CLEARED netunit has no RTT delta; both
	 * update paths skip storing, reporting and flagging a direction whose result is this value.
	 */
	private static final Integer LEGACY_RTT_FLAG	   = 0;
	
	/**
	 * Home path used when the cdc_home_path environment variable is absent; a relative "."
	 * resolves against the process working directory.
	 */
	private static final String DEFUALT_HOME_PATH_PARAM = ".";
	
	/**
	 * Counters written by dumpStats; one counts processed reports and the others count drops by
	 * reason, including the skips made by the control steps when thresholds or BW limits are
	 * missing. Nothing in this class resets them.
	 */
	private AtomicLong countNetunitReport 	  = new AtomicLong();
	private AtomicLong countNetunitLateArrival= new AtomicLong();
	private AtomicLong countNetunitNotConfigured = new AtomicLong();
	private AtomicLong countNetunitDuplicate= new AtomicLong();
	private AtomicLong countNetunitFailed   = new AtomicLong();
	/**
	 * Monitor for activation, deactivation and shutdown. Java monitors are reentrant, so
	 * handleActivationStateChange() can call shutdown(), and shutdown() can call deactivate(),
	 * while already holding it.
	 */
	private Object cdcActivationLock = new Object();
	
	/**
	 * Relative path, so it resolves against the working directory rather than the configured home
	 * path; initCdcConfigFile reads it on every configuration update.
	 */
	private static final String ruleEngineConfigFilePath = "conf"+File.separatorChar+"RuleEngineConfig.xml";
	/**
	 * Rule catalog read only when RuleEngineConfigFile reports the drool flag as set.
	 */
	public static final String ruleEngineRuleCatalogFilePath = "conf"+File.separatorChar+"RuleEngineRuleCatalog.xml";
	
	/**
	 * Value of cdc_operational_mode that selects standby; any other non-null value runs a full
	 * init, and an unset variable is also treated as standby.
	 */
	private static final String reStandByMode = "1";
	
	/**
	 * get an instance of CdcServerManager 
	 * 
	 * @return CdcServerManager instance
	 */
	public static CdcServerManager getInstance()
	{
		return instance;
	}

	/**
	 * Init the rule engine and all its modules.
	 * In stand by mode only the monitoring thread is activated.
	 * 
	 * @return true if successful.
	 */
	public boolean init()
	{
		// Idempotent while active: a second call returns true without registering listeners again.
		// Once deactivated, isCdcActive() is false and a call would run the full sequence again.
		if(isCdcActive() )
		{
			if ( LogUtils.isDebugEnabled(thisClass) )
			{
				LogUtils.debug(thisClass, "Rule-Engine was already initialized.");
			}
			
			return true;
		}
		// The mode is read from the environment on every call, not from configuration.
		String reOperationalMode = System.getenv("cdc_operational_mode");
		
		if ( reOperationalMode != null && !reOperationalMode.equals(reStandByMode) )
		{
			//Update paths in Cdc Constants
			
			if(System.getenv("cdc_home_path") == null)
			{
				LogUtils.warn(thisClass, "R.E home path not recievd , env R.E home param == null");	
				CdcConstants.setCdcHomePath(DEFUALT_HOME_PATH_PARAM);
			}
			else
			{
				CdcConstants.setCdcHomePath(System.getenv("cdc_home_path"));	
			}
			// Paths are set before initHomeDirectories() because that method creates directories
			// from the CdcConstants getters; the log path is the fixed relative name "log".
			CdcConstants.setCdcLogPath("log");
			initHomeDirectories();
			
			LogUtils.info(thisClass, "*** Starting CDC Manager ***");
			LogUtils.info(thisClass, "CDC_HOME_PATH = " + CdcConstants.getCdcHomePath());
			LogUtils.info(thisClass, "CDC_LOGS_PATH = " + CdcConstants.getCdcLogPath());
			LogUtils.info(thisClass, "CDC_CONF_PATH = " + CdcConstants.getCdcConfPath());
			
			LogUtils.info(thisClass, "*** Loading Rule-Engine Configuration File ***");	
			
			LogUtils.info(thisClass, "Initialize Objects Pools Factory");
			// The command object pool is initialised before configuration is loaded; Throwable is
			// caught, so even an Error here makes init() return false instead of propagating.
			NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory = NeCommandsObjectsPoolFactory.getInstance();
			try
			{
				neCommandsObjectsPoolFactory.init(20000);
			}
			catch (Throwable t)
			{
				LogUtils.error(thisClass, "Failed to Initialize Objects Pools Factory", t);
				return false;
			}
			
			LogUtils.info(thisClass, "Loading Configuration... ");
			// Every later step reads CdcConfiguration, so a failed load aborts init() before
			// anything is registered.
			if ( !CdcConfiguration.load() )
			{
				LogUtils.warn(thisClass, "Failed to Load Configuration");
				return false;
			}
			
			try
			{
				// The local IP is converted by Util.ipToInt and stored through
				// CdcConfiguration.setCdcIp; an IOException while resolving or converting it
				// aborts init().
				CdcConfiguration.setCdcIp(Util.ipToInt(Util.getLocalIP()));
			}
			catch (IOException ex)
			{
				LogUtils.error(thisClass, "Failed to Convert CDC Source IP.", ex);
				return false;
			}
			
			// The snapshot is taken before registering for updates; from registration on,
			// configurationUpdated() may be called, and it replaces this snapshot through
			// handleActivationStateChange().
			cdcConfigData = CdcConfiguration.getCdcConfigData();
			CdcConfiguration.registerForUpdates(this);
			
			// start network unit mapper
			LogUtils.info(thisClass, "Init Network Unit Mapper.");
			networkUnitMapper = NetworkUnitMapper.getInstance();	  

			LogUtils.info(thisClass, "Starting Ne Manager... ");
			// The NE manager is initialised and told to report failures to
			// commandFailureNotification(); it is only activated later, in reactivate().
			NeManagerAgent neManagerAgent = NeManagerAgent.instance();
			neManagerAgent.init();
			neManagerAgent.registerForNeManagerNotification(this);
			
			try{
				// Registers this object as the CommonDataAccess behind getAbcMapList() and
				// createSyncNetworkUnitSetCommand(); any exception aborts init().
				ManagerDataAccessAdapter.instance().registerCommonDataAccess(this);
			} 
			catch(Exception ex){
				LogUtils.error(thisClass, "Failed to registerCommonDataAccess:", ex);
				return false;
			}
			
			// start domain manager
			LogUtils.info(thisClass, "Init Domain Manager.");
			// init() only initialises the domain manager; its activate() is called in reactivate()
			// and its shutdown() in deactivate().
			domainMgr = DomainManager.getInstance();
			domainMgr.init();

			// register for netunit statistics query reports
			NetunitReportService.getInstance().register(this);

			// The admin LIST_DB_COMMAND dumps the netunit map to a file through printMap();
			// getOwner() returns the enclosing manager, not the anonymous executor.
			AdminMsgHandler.getInstance().register(CdcAdminCommandTypes.LIST_DB_COMMAND, new CommandExecutor() {

				@Override
				public Object getOwner()
				{
					return CdcServerManager.this;
				}

				@Override
				public void execute(CdcAdminCommand commandParam)
				{
					printMap();
				}
			});

			LogUtils.info(thisClass, "*** CDC is Initialized ***");
			// Returning true does not activate the engine: cdcActive is still null until
			// activate() or configurationUpdated() finds the service enabled and runs
			// reactivate().
			return true;
		}
		else
		{
			if ( LogUtils.isDebugEnabled(thisClass) )
			{
				LogUtils.debug(thisClass, "Rule-Engine is in stand by mode or no data recieved, cdc_operational_mode = "+reOperationalMode);
			}
			// only activate the monitoring thread
			ChangeActivationStateTimer.activateReMonitoringThread();
			// Standby returns false even though the monitoring thread was started, so callers see
			// the same result as a failed init.
			return false;
		}
	}
	/**
	 * The results of mkdirs() are ignored; it returns false both for a directory that already
	 * exists and for a failure, and nothing here tells them apart.
	 */
	private void initHomeDirectories() {
		(new File(CdcConstants.getCdcLogPath())).mkdirs();
		(new File(CdcConstants.getCdcMapPath())).mkdirs();
		(new File(CdcConstants.getCdcConfPath())).mkdirs();
		(new File(CdcConstants.getCdcRepositoryPath())).mkdirs();
		(new File(CdcConstants.getCdcPrivateConfigPath())).mkdirs();
	}

	/**
	 * Re-reads the rule-engine XML on each configuration update. When
	 * RuleEngineConfigFile.getInstance() reports the drool flag, the rule catalog XML is
	 * unmarshalled and its map is copied into the QoeRulesCatalog singleton, which
	 * stringToIntForAos later reads. A JAXBException is only logged, so a missing or bad catalog
	 * file leaves that singleton as it was.
	 */
	private void initCdcConfigFile()
	{
		try
		{
			JAXBContext jaxbContext = JAXBContext.newInstance(RuleEngineConfigFile.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			File cdcConfigFile = new File(CdcServerManager.ruleEngineConfigFilePath);
			jaxbUnmarshaller.unmarshal(cdcConfigFile);

			if(RuleEngineConfigFile.getInstance().isDroolFlag())
			{
				jaxbContext = JAXBContext.newInstance(QoeRulesCatalog.class);
				jaxbUnmarshaller = jaxbContext.createUnmarshaller();
				File catalogMapFile = new File(CdcServerManager.ruleEngineRuleCatalogFilePath);
				QoeRulesCatalog rulesCatalog = (QoeRulesCatalog)((QoeRulesCatalog)jaxbUnmarshaller.unmarshal(catalogMapFile));
				QoeRulesCatalog.getInstance().setQoeRulesCatalog(rulesCatalog.getQoeRulesCatalog());
			}
		}
		catch (JAXBException e)
		{
			LogUtils.warn(thisClass, "ReadingRule-Engine Config File Failed.", e);
		}

	}
	/**
	 * Handler for CDC service activation state change.
	 * The handler is invoked when handler may change its state, either to activate or to deactivate. 
	 */
	public void activate()
	{
		// Public entry point for activation changes; all the logic is in
		// handleActivationStateChange(), which also runs after every configuration update.
		handleActivationStateChange();
	}

	/**
	 * Under the activation lock, re-reads the configuration and reconciles the state. Inactive
	 * with the service disabled or no config stays inactive. Inactive and enabled runs
	 * reactivate() and stays up. Active and disabled calls shutdown(). Active and enabled changes
	 * nothing here. "Enabled" means isQualaTroEnabled() on the fresh snapshot.
	 */
	private void handleActivationStateChange()
	{
		synchronized(cdcActivationLock)
		{
			cdcConfigData  = CdcConfiguration.getCdcConfigData(); 
			if(!isCdcActive())
			{
				// CDC is inactive
				if ( cdcConfigData == null || !cdcConfigData.isQualaTroEnabled() )
				{
					// service disabled, stay inactive
					return;
				}

				if (!reactivate())
				{
					// reactivate failed
					return;
				}
			}
			/*
			 * CDC is active handle updated configuration & shall service continue ?
			 * 
			 */
			if (cdcConfigData == null || !cdcConfigData.isQualaTroEnabled() )
			{
				// shutdown() takes the same lock again, which the reentrant monitor allows;
				// afterwards both cdcConfigData and cdcActive are null.
				shutdown();
				return;
			}
		}//synchronized
	}

	/**
	 *  Activate rule-engine due to the configuration 
	 *  returns true if activation completed successfully
	 */
	private boolean reactivate()
	{
		// activate or reactivate 

		LogUtils.info(thisClass, "Loading Repository Data... ");
		// Repository data is loaded into the mapper before the domain and NE managers start, and
		// the NE managers' sync lock is released only after their activation. cdcActive is set
		// true last, so isCdcActive() stays false until every module has been started.
		networkUnitMapper.loadRepositoryData();
		LogUtils.info(thisClass, "Acivating Domain Manager.");
		domainMgr.activate();

		// notify ne manager for data synchronization with ne's
		if ( LogUtils.isDebugEnabled(thisClass) )
		{
			LogUtils.debug(thisClass, "Initiating Synchronization to AOS Managers");
		}
		NeManagerAgent neManagerAgent = NeManagerAgent.instance();
		neManagerAgent.activate();
		// Released right after activation; nothing else in this class sets the sync lock back to
		// true.
		neManagerAgent.setNeManagersSyncLock(false);

		NetunitReportService.getInstance().activate();
		statisticsLogPublisher.activate();
		LogUtils.info(thisClass, "Initializing Admin Message Handler.");
		AdminMsgHandler.getInstance().init();
		cdcActive = new AtomicBoolean(true);

		LogUtils.info(thisClass, "*** CDC server manger is Up and Running ***");
		return true;
	}
	/**
	 * called to shutdown to terminate cdc module
	 */
	public void shutdown()
	{
		synchronized (cdcActivationLock)
		{
			// Null means never activated or already shut down, so repeated calls return at once.
			// An engine that was only deactivated (flag false) still goes through the full
			// shutdown.
			if ( cdcActive == null )
			{
				return;
			}

			LogUtils.info(thisClass, "*** Shutting Down CDC ***");
			// Stops the admin handler and statistics publisher that deactivate() leaves running.
			// It then calls deactivate(), which returns at once if already inactive, clears
			// CdcConfiguration and drops both lifecycle fields. A later activation starts again
			// from reactivate() with a fresh snapshot.
			AdminMsgHandler.getInstance().shutdown();

			statisticsLogPublisher.shutdown();
			deactivate();
			CdcConfiguration.clean();

			cdcConfigData = null;
			cdcActive     = null;

			LogUtils.info(thisClass, "*** CDC was Shutdown ***");
		} //synchronized
	}

	/**
	 * called due to CDC Configuration setting to in-active
	 */
	public void deactivate()
	{
		synchronized (cdcActivationLock)
		{
			// Leaves cdcActive as false rather than null, so a later shutdown() still stops the
			// admin handler and statistics publisher.
			if ( !isCdcActive() )
			{
				return;
			}

			LogUtils.info(thisClass, "*** Deactivating CDC ***");
			// Maps are cleaned first, then statistics collection, the domain manager and the NE
			// manager are stopped; reactivate() reloads the maps from the repository.
			networkUnitMapper.cleanMaps();
			NetunitReportService.getInstance().shutdown();
			domainMgr.shutdown();
			NeManagerAgent.instance().deactivate();

			// don't have to deactivate statistics log publisher or admin message handler - will remain active 

			cdcActive.set(false);

			LogUtils.info(thisClass, "*** CDC is Inactive ***");
		}
	}
	
	/**
	 * handles configuration update   
	 */
	public void updateConfigration(CdcConfigData cdcConfigData)
	{
		// Only forwards to CdcConfiguration; this class reacts to changes in
		// configurationUpdated(), the callback that init() registered.
		CdcConfiguration.updateConfigration(cdcConfigData);
	}

	/**
	 * is invoked upon new configuration update   
	 */
	@Override
	public void configurationUpdated()
	{
		// Reloads the rule-engine XML, then reconciles activation. Only when the engine is still
		// active afterwards are the report service's targets refreshed and the netunit maps
		// reconciled; a shutdown caused by the update returns before either.
		initCdcConfigFile();
		handleActivationStateChange();
		if(!isCdcActive())
		{
			return;
		}
		NetunitReportService.getInstance().configurationUpdated(
				CdcConfiguration.getCdcConfigData().getClearSeeTargetList());

		syncConfiguredNetworkUnitsToMaps();

	}
	
	/**
	 * synchronize  network unit maps to the configured network units 
	 */
	private void syncConfiguredNetworkUnitsToMaps()
	{
		// Runs in two passes. First, every known netunit is re-bound to its current control and
		// detection config, or terminated if either is gone. Second, every id in the detection
		// threshold map that has no NetworkUnitData is created in INIT, sent to the network
		// elements for both directions with no group, and moved to ACTIVE. Each creation has its
		// own catch, so one bad id does not stop the rest, and the repository is saved only when
		// config data was available.
		try{
			DetectionNetunitThresholdsMappper netUnitMapper = cdcConfigData.getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper();
			//we need to remove miscofigured netunits in NE Cache
			networkUnitMapper.getAllNetworkUnits().forEach(networkUnitData ->{
				updateNetworkUnitDataConfig(networkUnitData);
			});
			if (netUnitMapper.isConfigDataAvailable())
			{
				//if created we need to sync to AOS manager
				netUnitMapper.getDetectionNetunitThresholdsMap().forEach( (networkUnitId,data)-> {
					try
					{
						NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(networkUnitId);
						if(networkUnitData == null){
							
							//send update creation command to AOS
							networkUnitData = createNetworkUnitData(networkUnitId, NetunitState.INIT);
							synchronized(networkUnitData){
								// createNetworkUnitData returns the existing object if another
								// caller created it first. Checking INIT under its lock means
								// whichever caller gets the monitor first dispatches and promotes
								// it, and a unit created ACTIVE by a statistics report is not sent
								// again.
								if(networkUnitData.getState() == NetunitState.INIT){
									DispatchManager.instance().dispatchSetNetworkUnit(networkUnitData,TrafficDirection.BOTH,null);
									//change status to active
									networkUnitData.setState(NetunitState.ACTIVE);
								}
							}
						}
					}
					catch(Exception ex1)
					{
						LogUtils.error(thisClass, "Failed to create NetUnit:"+networkUnitId , ex1);
					}
				});
				networkUnitMapper.saveInRepository();
			}
		}
		catch(Exception ex)
		{
			LogUtils.error(thisClass, "Failed to clean NetUnits" , ex);
		}
	}

	/**
	 * get notification that a command has been failed
	 */
	@Override
	public void commandFailureNotification(NeCommand<?> neCommand, DSCStatus status , String src)
	{
		// Only host commands carry a netunit id; all other command types are ignored.
		if(!(neCommand instanceof NeHostCommandBase)){
			return;
		}
		
		NeCommandHostData<?> neCommandHostData = ((NeHostCommandBase)neCommand).getNeCommandData();
		NetworkUnitData networkUnitData = null;
		
		// Ids of zero or below are treated as having no netunit, and a failure for an id with no
		// NetworkUnitData in the mapper is dropped without logging.
		if(neCommandHostData.getNetworkUnitId() > 0)
			networkUnitData = networkUnitMapper.getNetworkUnitData(neCommandHostData.getNetworkUnitId());
		
		if(networkUnitData == null){
			return;
		}

		// 41: delete net unit command
		if ( neCommand.getCommandType() == DataSourceMessageType.DSC_M_NET_UNIT_DELETE )
		{
			if(LogUtils.isDebugEnabled(thisClass))
			{
				LogUtils.debug(thisClass, "Got command failure notification for DELETE NET_UNIT message for NetworkUnitId: "
						+ Util.intToLong(networkUnitData.getNetworkUnitId()));
			}
		}
		if(LogUtils.isDebugEnabled(thisClass))
		{
			LogUtils.debug(thisClass, "Got command failure notification: "+neCommand.toString()+
					" status:"+status + " src ("+src+")");
		}

		DSCStatus resCode = status;
		// Every status only produces a debug line; nothing is retried and the netunit's stored
		// state is not touched.
		switch (resCode)
		{
		case DSC_FAILURE:
		case DSC_PRIMARY_FAIL:
		case DSC_SECONDARY_FAIL:
			// handle failure - discard message
			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass, "NE FAILURE return code received for NetworkUnitId: "
					+ Util.intToLong(networkUnitData.getNetworkUnitId()) + " for msg type " + neCommand.getCommandType() +
					";discard message");
			break;
		case DSC_BAD_PARAMS:
			// handle bad params -  discard message
			if(LogUtils.isDebugEnabled(thisClass))
			LogUtils.debug(thisClass, "BAD_PARAMS return code received for NetworkUnitId: "
					+ Util.intToLong(networkUnitData.getNetworkUnitId()) + " for msg type " + neCommand.getCommandType() +
					";discard message");
			break;
		case DSC_HOST_CAPACITY_EXCEED:
			// handle limit exceeded - return code is not relevant for this message
			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass, "Failed to handle HOST_CAPACITY_EXCEED received for NetworkUnitId: "
					+ Util.intToLong(networkUnitData.getNetworkUnitId()) + ", for command "+neCommand.toString()+": "+
					"return code is not relevant for this type of message");
			break;	
		default:
			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass, "Unsupported command failure notification code received for NetworkUnitId: "
					+ Util.intToLong(networkUnitData.getNetworkUnitId()) + ". got error code:"+status);
			break;	
		}
	}

	/**
	 * get map of aggregator nodes with used netunit maps
	 * 
	 * @param channelIdList supporting aos's
	 * @return map of aos - set of abc Objects - supporting aos.
	 */
	@Override
	public HashMap<Short, Set<IAbcData>> getAbcMapList(ArrayList<Short> channelIdList)
	{
		// Delegates straight to the mapper; this class adds no filtering of the channel list.
		return networkUnitMapper.getAbcMapList(channelIdList);
	}

	/**
	 * called to create sync command 
	 * 
	 * @param abcData to update 
	 * @param neCommandsObjectsPoolFactory pool 
	 * @param neip to sync 
	 */
	@Override
	public NeNetworkUnitSetCommand createSyncNetworkUnitSetCommand(IAbcData abcData, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory, int neip)
	{
		// Builds a full-state set command for one netunit toward one element ip. It returns null
		// for a null or DELETED unit, or when the pool throws, so callers get null instead of a
		// command. The unit's monitor is held while reading, so the BW values and congestion state
		// come from one consistent moment.
		NetworkUnitData networkUnitData  = (NetworkUnitData)abcData;
		if(networkUnitData == null){
			return null;
		}
		
		synchronized(networkUnitData){
			if(networkUnitData.getState() == NetunitState.DELETED){
				return null;
			}
			NeNetworkUnitSetCommand neNetworkUnitSetCommand = null;

			try
			{
				neNetworkUnitSetCommand = neCommandsObjectsPoolFactory.getNeNetworkUnitSetCommandPool().getObj();
			}
			catch (Exception ex)
			{
				LogUtils.warn(thisClass, "Failed to get sync data for NetworkUnitId: "
						+ Util.intToLong(networkUnitData.getNetworkUnitId()), ex);

				return null;
			}

			NeNetworkUnitSet neNetworkUnitSet = neNetworkUnitSetCommand.getNeNetworkUnitSet();

			Integer inboundMaxBw;
			Integer outboundMaxBw;

			// In distributed mode, when the element has a receiver group, the limits come from
			// that group's entry, and a missing entry sends null for both directions. In global
			// mode, or when the element has no group, the netunit-level limits are used. Example:
			// a group "g" with inbound 400 sends 400 even if the netunit-level inbound value is
			// 900.
			String sgGroupName = DomainManager.getInstance().getReceiverGroup(neip);

			if ( !cdcConfigData.isGlobalBwMode() && sgGroupName != null )
			{
				GroupUnitDataBw groupUnitDataBw = networkUnitData.getGroupUnitData().getGroupData().get(sgGroupName);
				if ( groupUnitDataBw != null )
				{
					inboundMaxBw  = groupUnitDataBw.getInboundBW();
					outboundMaxBw = groupUnitDataBw.getOutboundBW();
				}
				else
				{
					inboundMaxBw = null;
					outboundMaxBw = null;
				}
			}
			else
			{
				inboundMaxBw  = networkUnitData.getInboundMaxBW();
				outboundMaxBw = networkUnitData.getOutboundMaxBW();
			}
			byte blankVarForFuncParam = 0;
			// A sync always sends direction BOTH, the outbound congestion state and a zero byte
			// argument, whichever limits were chosen above.
			neNetworkUnitSet.setData(networkUnitData.getNetworkUnitId(),networkUnitData.getCongestionControlNetunitConfig().getNetworkUnitGroupId(),
					TrafficDirection.BOTH,inboundMaxBw,outboundMaxBw,blankVarForFuncParam,networkUnitData.getOutboundCongestionState());        

			if(LogUtils.isDebugEnabled(thisClass))
			{
				LogUtils.debug(thisClass, "create sync command: "+neNetworkUnitSetCommand.toDebugString());
			}
			return neNetworkUnitSetCommand;
		}
	}

	/**
	 * called to terminate network unit being deleted from configuration
	 * 
	 * @param networkUnitData to be removed from NE cache 
	 */
	private void handleNetworkUnitTermination(NetworkUnitData networkUnitData)
	{
		// The unit is marked DELETED before removal, so code that still holds a reference and
		// later takes its lock sees the state and skips it; then it is dropped from the maps and a
		// delete is dispatched. Its only caller holds the unit's monitor.
		networkUnitData.setState(NetunitState.DELETED);
		networkUnitMapper.removeFromMaps(networkUnitData);
		DispatchManager.instance().dispatchDeleteNetworkUnit(networkUnitData);
	}
	
	/**
	 * called to build netunit status report for logging
	 * 
	 * @param networkUnitNameList 
	 * @param inboundStatus
	 * @param outboundStatus
	 * 
	 * @return netunit status reports
	 */
	public Collection<CdcNetunitStatusReport> createNetunitStatusReport(Collection<String> networkUnitNameList,
		NetunitStatusTypes  inboundStatus , NetunitStatusTypes  outboundStatus)
	{
		// Thin delegate to NetunitStatusReport; nothing here reads netunit state.
		return NetunitStatusReport.createNetunitStatusReport(networkUnitNameList, inboundStatus, outboundStatus);
	}

	/**
	 * get Bw enforcement type
	 * 
	 * @param staticMaxBW
	 * @param isEnforcementEnabled
	 * 
	 * @return BandwidthEnforcementType
	 */
	public static BandwidthEnforcementType getMaxBWType(Integer staticMaxBW, boolean isEnforcementEnabled)
	{
		// Disabled enforcement wins over everything, then a configured static value gives STATIC,
		// and otherwise the result is DYNAMIC. Examples: (500, true) gives STATIC, (null, true)
		// gives DYNAMIC, and (500, false) gives NA.
		if(!isEnforcementEnabled)
			return BandwidthEnforcementType.NA;

		if (staticMaxBW != null )
		{
			// valid & sticky configuration value
			return BandwidthEnforcementType.STATIC;
		}
			
		return BandwidthEnforcementType.DYNAMIC;
	}	

	/**
	 * Incoming callback of collected query netunit statistics 
	 * 
	 * @param netunitStatisticsDataList
	 * @param reportTime 
	 */
	@Override
	public void incomingNetunitStatisticsReport(List<NetunitStatisticsData> netunitStatisticsDataList, long reportTime)
	{
		// One batch of the control loop: store each report, detect congestion, compute limits,
		// dispatch changes and save the repository. Everything is inside one try, so any exception
		// ends the batch with a log line and skips the per-group step and the repository save.
		try{
		if ( netunitStatisticsDataList == null  ){
			return;
		}

		// Interim scheduling applies only in distributed mode, and getInterim() is in minutes.
		// With 5, the flag is raised when the last interim stamp is more than 300000 ms old, and
		// the stamp moves to now, so the next raise waits another five minutes.
		if ( !cdcConfigData.isGlobalBwMode() && NetunitReportService.getInstance().getLastInterimTimeStamp()
				< System.currentTimeMillis() - RuleEngineConfigFile.getInstance().getInterim() * 60 * 1000 ){
			NetunitReportService.getInstance().setLastInterimTimeStamp(System.currentTimeMillis() );
			isInterimQueryDue = true;
			LogUtils.info(thisClass, "isInterimQueryDue = " + isInterimQueryDue);
		}
		// Collects the ids whose per-group BW must be queried from the AOS side before distributed
		// control can run for them.
		Set<Integer> netUnitSetPerGroup = new HashSet<Integer>();
		// Each report is validated and stored first; handleNetunitStatisticsReport marks a report
		// valid only once it is stored, and the filter below depends on that.
		netunitStatisticsDataList.forEach(netunitStatisticsData ->{
			handleNetunitStatisticsReport(netunitStatisticsData , reportTime);	
		});

		netunitStatisticsDataList = netunitStatisticsDataList.stream()
				.filter(NetunitStatisticsData::isValid)
				.collect(Collectors.toList());

		// Reached when every report was late, a duplicate, unconfigured or failed; the batch ends
		// without detection and without saving the repository.
		if (netunitStatisticsDataList.isEmpty()  ) {
			LogUtils.warn(thisClass, "No valid netunits recieved from global query");
			return;
		}
		
		if(RuleEngineConfigFile.getInstance().isMachineLearningFlag()) 
		{
			LogUtils.info(thisClass, "Calling classifier");
			// With the ML flag, the classifier must produce request data, and a false return ends
			// the batch before drools() and control. classifier() still returns true when every
			// REST call fails; the batch then continues with the classifier values the units
			// already hold.
			if (!classifier(netunitStatisticsDataList, networkUnitMapper)) 
			{
				return;
			}
			LogUtils.info(thisClass, "Classification completed");
		}
		else
		{
			LogUtils.info(thisClass, "Legacy mode : Entering detection and congestion control");
		}

		LogUtils.info(thisClass, "Calling drools");
		// drools() runs in both modes. In legacy mode its results are not read by
		// congestionDetectionAndControl, but updateMaxBW and the distributed update still dispatch
		// when the unit's drools rule list is non-empty.
		drools(netunitStatisticsDataList, networkUnitMapper);
		LogUtils.info(thisClass, "Drools completed");
		
		

		netunitStatisticsDataList.forEach(netunitStatisticsData->{
			NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(netunitStatisticsData.getNetunitId());
			if (networkUnitData == null){
				LogUtils.debug(thisClass, "No Data for Network Elements" );
				return;
			}

			// Control for each unit runs under its monitor with the DELETED check first, so a unit
			// terminated by a configuration update is skipped. ML units take their states from
			// drools data and legacy units from thresholds.
			synchronized(networkUnitData){

				if (networkUnitData.getState() == NetunitState.DELETED){
					return;
				}
				if(RuleEngineConfigFile.getInstance().isMachineLearningFlag())
				{
					congestionControlML(networkUnitData, isInterimQueryDue, netUnitSetPerGroup);
				}
				else {
					congestionDetectionAndControl(networkUnitData, isInterimQueryDue, netUnitSetPerGroup);
				}
			}
		});// loop netunitStatisticsDataList

		// Reset after every unit has seen the flag, so the next batch sets it again only once the
		// interim interval has elapsed.
		isInterimQueryDue = false;
		
		// Second phase of distributed mode: the per-AOS query for the collected ids is summed into
		// per-group BW, then limits are computed for each of those units under its monitor. A null
		// query result ends the batch without saving the repository.
		if ( !netUnitSetPerGroup.isEmpty() )           
		{
			List<NetunitStatisticsDataPerAos> netunitStatisticsDataPerAos = NetunitReportService.getInstance().reportPerAos(netUnitSetPerGroup);

			if (netunitStatisticsDataPerAos == null){
				LogUtils.warn(thisClass, "No data was recieved from distributed query");
				return;
			}

			summarizePerAosDataToPerGroupData(netunitStatisticsDataPerAos, netUnitSetPerGroup, netunitStatisticsDataList);

			netUnitSetPerGroup.forEach(networkUnitId -> {
				NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(networkUnitId);
				if (networkUnitData == null){
					return;
				}
				synchronized(networkUnitData){
					if (networkUnitData.getState() == NetunitState.DELETED){
						return;
					}
					// Distrubted Bw mode 
					congestionControlDistrubtedBwMode(networkUnitData);
				} 
			}); 
		} 

		// The repository is saved once per completed batch, after both phases.
		networkUnitMapper.saveInRepository();
		} //try
		catch(Exception ex){
			LogUtils.error(thisClass, "Failed to complete current iteration of Rule-Engine algorithm" , ex);	
		}
	}	

	/**
	 * Merges a per-AOS query into per-group BW for each requested netunit. First, records are
	 * grouped by netunit and receiver group into throw-away NetworkUnitData objects, skipping ids
	 * that were not requested and enforcers that have no receiver group. Each record's window BW
	 * goes into its group entry through addAndSetInboundBW/OutboundBW. Second, each group is
	 * merged into the live unit under its monitor. netunitStatisticsDataList is not read.
	 */
	void summarizePerAosDataToPerGroupData(List<NetunitStatisticsDataPerAos> netunitStatisticsDataPerAosList, Set<Integer> netUnitSetPerGroup , List<NetunitStatisticsData>  netunitStatisticsDataList)
	{
		HashMap<Integer, NetworkUnitData> tempNetworkUnitDataMap = new HashMap<Integer, NetworkUnitData>();

		for (NetunitStatisticsDataPerAos netunitStatisticsDataPerAos : netunitStatisticsDataPerAosList)
		{
			int netunitId = netunitStatisticsDataPerAos.getNetunitId();

			if ( !netUnitSetPerGroup.contains(netunitId) )
			{
				if(LogUtils.isDebugEnabled(thisClass))
				{
					LogUtils.debug(thisClass,"Netunit is not part of the request list from CS, netunit id = " + Util.intToLong(netunitId));
				}
				continue;
			}

			NetworkUnitData networkUnitData = tempNetworkUnitDataMap.get(netunitId);

			if ( networkUnitData == null )
			{
				// A temporary holder only; it is never put into the mapper, and its ACTIVE state
				// is never checked.
				networkUnitData = new NetworkUnitData(netunitId, NetunitState.ACTIVE);
				tempNetworkUnitDataMap.put(netunitId, networkUnitData);
			}

			// Enforcers are mapped to group names through the domain manager; a record from an
			// enforcer that no longer has a group is dropped.
			String sgGroupName = DomainManager.getInstance().getReceiverGroup(netunitStatisticsDataPerAos.getEnforcerId());
			if (sgGroupName == null)
			{
				if(LogUtils.isDebugEnabled(thisClass))
					LogUtils.debug(thisClass, "sg group id was removed");
				continue;
			}
			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass, "Enforcer ID = " + netunitStatisticsDataPerAos.getEnforcerId() + " sgGroup  = " + sgGroupName + " Network unit id = " + Util.intToLong(netunitId));

			ConcurrentHashMap<String, GroupUnitDataBw> groupUnitDataBwMap = networkUnitData.getGroupUnitData().getGroupData();
			GroupUnitDataBw groupUnitDataBw = groupUnitDataBwMap.get(sgGroupName);
			if ( groupUnitDataBw == null )
			{
				groupUnitDataBw = new GroupUnitDataBw();
				groupUnitDataBwMap.put(sgGroupName, groupUnitDataBw);
			}
			groupUnitDataBw.addAndSetInboundBW(netunitStatisticsDataPerAos.getInboundWindowBW());
			groupUnitDataBw.addAndSetOutboundBW(netunitStatisticsDataPerAos.getOutboundWindowBW());
		}

		tempNetworkUnitDataMap.forEach((tempNetunitId, tempNetworkUnitData) -> {
			tempNetworkUnitData.getGroupUnitData().getGroupData().forEach((group, tempGroupUnitDataBw) -> {
				NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(tempNetunitId);
				if (networkUnitData == null){
					return;
				}
				synchronized(networkUnitData){
					if (networkUnitData.getState() == NetunitState.DELETED){
						return;
					}
					ConcurrentHashMap<String, GroupUnitDataBw> groupUnitDataBwMap = networkUnitData.getGroupUnitData().getGroupData();
					if (groupUnitDataBwMap.containsKey(group)){
						// An existing group keeps the smaller of its current limit and the
						// measured value. Example: a live inbound of 400 with 500 measured stays
						// 400; a live inbound of null counts as Integer.MAX_VALUE, so the measured
						// 500 becomes the new limit.
						GroupUnitDataBw groupUnitDataBw = groupUnitDataBwMap.get(group);
						// a released (null) BW counts as unlimited
						groupUnitDataBw.setInboundBW(Math.min(groupUnitDataBw.getInboundBW() == RELEASE_QOS ? Integer.MAX_VALUE : groupUnitDataBw.getInboundBW(), tempGroupUnitDataBw.getInboundBW()));
						groupUnitDataBw.setOutboundBW(Math.min(groupUnitDataBw.getOutboundBW() == RELEASE_QOS ? Integer.MAX_VALUE : groupUnitDataBw.getOutboundBW(), tempGroupUnitDataBw.getOutboundBW())); 
					}
					else { 
						// The temporary GroupUnitDataBw object itself is inserted, with no lower
						// or upper group limits set here; congestionControlDistrubtedBwMode fills
						// those in before updateMaxBwDistributedBwMode reads them.
						groupUnitDataBwMap.put(group, tempGroupUnitDataBw);
					}

					if(LogUtils.isDebugEnabled(thisClass)){	
						LogUtils.debug(thisClass, "netunit id = " + Util.intToLong(tempNetunitId) + " group  = " + group);
						LogUtils.debug(thisClass, "total inbound = " + groupUnitDataBwMap.get(group).getInboundBW());
						LogUtils.debug(thisClass, "total outbound = " + groupUnitDataBwMap.get(group).getOutboundBW());
					}
				}
			});
		});
	}

	/** 
	 * In Static Max BW mode, we just send the configured static BW values to the AOS.<br>
	 * In Dynamic Max BW Mode:<br>
	 * a. If congested, we decrease the Max QoS by delta percentage of the current Max Bw.<br>
	 * b. If cleared, we increase the Max QoS by delta percentage of the current Max Bw.<br>
	 * @return new Bw Max value, RELEASE_QOS to release the BW, or LEGACY_RTT_FLAG when the RTT delta is missing in legacy mode.
	 * @param netunitInternalRTTCongestionThreshold
	 * @param internalWindowRTTCongestionDelta
	 * @param sensitivityLevelConfig
	 * @param prevCalculatedMaxBW
	 * @param isEnforcementEnabled 
	 * @param netunitStatusType  
	 * @param dynamicBWLowerLimit
	 * @param dynamicBWUpperLimit
	 * @param staticMaxBW 
	 */
	private Integer calcUpdatedMaxBW(CdcRTTThresholdValue netunitInternalRTTCongestionThreshold, Integer internalWindowRTTCongestionDelta,
			ControlSensitivityLevel sensitivityLevelConfig, Integer prevCalculatedMaxBW, boolean isEnforcementEnabled,
			NetunitStatusTypes netunitStatusType, Integer dynamicBWLowerLimit, Integer dynamicBWUpperLimit, Integer staticMaxBW)
	{
		// With enforcement disabled, returns RELEASE_QOS. With a static value, CONGESTED returns
		// that value, CLEARED returns RELEASE_QOS, and any other status falls through to the
		// dynamic rules. In dynamic mode the step comes from calcBwUpdateChange: CONGESTED
		// subtracts it, and CLEARED adds it (in legacy mode only while the RTT delta is below
		// threshold). The result is then clamped to the limits. Example: previous 1000 with a 10%
		// step of 100 gives 900 when CONGESTED and 1100 when CLEARED; with a lower limit of 950,
		// CONGESTED gives 950.
		Integer updatedMaxBW = prevCalculatedMaxBW;
		BandwidthEnforcementType bandwidthEnforcementType = getMaxBWType(staticMaxBW, isEnforcementEnabled);

		// detection only mode
		if(bandwidthEnforcementType == BandwidthEnforcementType.NA)
		{
			if(LogUtils.isDebugEnabled(this.getClass())) LogUtils.trace(thisClass,"Congestion Control, Detection mode"); 

			return RELEASE_QOS; // release qos
		}

		if(bandwidthEnforcementType == BandwidthEnforcementType.STATIC)
		{
			if(LogUtils.isDebugEnabled(this.getClass())) LogUtils.trace(thisClass,"Congestion Control, Static mode"); 
			if(netunitStatusType == NetunitStatusTypes.CONGESTED)
				return  staticMaxBW; 
			if(netunitStatusType ==  NetunitStatusTypes.CLEARED)
				return RELEASE_QOS;// release qos
		}

		// dynamic mode

		int bwUpdateChange = calcBwUpdateChange(prevCalculatedMaxBW,sensitivityLevelConfig);

		// Congested
		if(netunitStatusType == NetunitStatusTypes.CONGESTED)
		{
			// Only possible when the step exceeds the previous value, for example an absolute step
			// of 500 on a previous 300. The limit is then kept instead of going negative, and the
			// lower-limit clamp below still applies.
			if((prevCalculatedMaxBW - bwUpdateChange) < 0)
			{
				updatedMaxBW = prevCalculatedMaxBW;
				LogUtils.warn(thisClass,"Unexpected udpate chagnes - Congestion Control [CONGESTED], prevCalculatedMaxBW = " + prevCalculatedMaxBW
						+", bwUpdateChange = " + bwUpdateChange +", updatedMaxBW = " +updatedMaxBW); 
			}
			else
			{
				updatedMaxBW = prevCalculatedMaxBW -  bwUpdateChange;	
			}

			if(LogUtils.isDebugEnabled(this.getClass()))

				LogUtils.trace(thisClass,"Congestion Control [CONGESTED], prevCalculatedMaxBW = " + prevCalculatedMaxBW
						+", bwUpdateChange = " + bwUpdateChange +", updatedMaxBW = " +updatedMaxBW); 
		}

		// Cleared
		if(netunitStatusType ==  NetunitStatusTypes.CLEARED)
		{
			if(!RuleEngineConfigFile.getInstance().isMachineLearningFlag())
			{
				// Legacy mode needs the RTT delta to decide whether to grow. Without it the method
				// returns LEGACY_RTT_FLAG early, before any clamping, and callers leave that
				// direction untouched.
				if(internalWindowRTTCongestionDelta == null)
				{
					if(LogUtils.isDebugEnabled(this.getClass()))
						LogUtils.trace(thisClass,"Congestion Control [CLEARED], internalWindowRTTCongestionDelta is n/a"); 

					return LEGACY_RTT_FLAG;
				}

				// Grows only while the RTT delta is under the congestion RTT threshold; otherwise
				// the previous value is kept and only clamped. In ML mode there is no RTT test,
				// and every CLEARED round grows the limit.
				if(internalWindowRTTCongestionDelta < netunitInternalRTTCongestionThreshold.getThresholdValue())
				{
					// The sum is done in long and then capped: a previous Integer.MAX_VALUE plus a
					// step of 100 stays at Integer.MAX_VALUE instead of wrapping.
					updatedMaxBW= updatedMaxBWClearedState(Util.intToLong(prevCalculatedMaxBW) + bwUpdateChange);

				}
			}
			else{
				updatedMaxBW= updatedMaxBWClearedState(Util.intToLong(prevCalculatedMaxBW) + bwUpdateChange);
			}

			if(LogUtils.isDebugEnabled(this.getClass()))
				LogUtils.trace(thisClass,"Congestion Control [CLEARED], prevCalculatedMaxBW = " + prevCalculatedMaxBW
						+", bwUpdateChange = " + bwUpdateChange); 
		}

		// use dynamicBWLowerLimit when calculated value is lower
		if(updatedMaxBW < dynamicBWLowerLimit)
		{
			// dynamicBWLowerLimit is unboxed in the comparison above, so dynamic mode needs a
			// non-null lower limit. The global path checks this before calling, and the
			// distributed path passes the group limits computed by
			// congestionControlDistrubtedBwMode.
			updatedMaxBW = dynamicBWLowerLimit;
			if(LogUtils.isDebugEnabled(this.getClass()))
				LogUtils.trace(thisClass,"Congestion Control , set updatedMaxBW to dynamicBWLowerLimit: " + updatedMaxBW); 
		}

		//use dynamicBWUpperLimit when calculated value is higher
		if(dynamicBWUpperLimit != null && updatedMaxBW > dynamicBWUpperLimit && dynamicBWUpperLimit != 0)
		{ 
			// A null or zero upper limit means no cap. Example: an upper limit of 1050 turns a
			// CLEARED result of 1100 into 1050.
			updatedMaxBW = dynamicBWUpperLimit;
			if(LogUtils.isDebugEnabled(this.getClass()))
				LogUtils.trace(thisClass,"Congestion Control , set updatedMaxBW to dynamicBWUpperLimit: " + updatedMaxBW); 
		}


		return updatedMaxBW;
	}

	/**
	 * Caps a widened sum at Integer.MAX_VALUE before narrowing it to int.
	 */
	private Integer updatedMaxBWClearedState(long result)
	{
		return (result > HARD_CODED_UPPER_LIMIT) ? Integer.MAX_VALUE : (int)result;
	}

	/**
	 * The step is either a configured absolute value or a percentage of the previous limit,
	 * computed in float and truncated toward zero. Example: 7% of 1005 is 70.35, which gives 70.
	 * In percentage mode a previous limit of 0 gives a step of 0, so such a limit can never grow
	 * by percentage.
	 */
	private int calcBwUpdateChange(long previousCalculatedMaxBW, ControlSensitivityLevel sensitivityLevelConfig)
	{
		float bwUpdateChange = 0;
		if(sensitivityLevelConfig.getBandwidthUpdateChangeType() == BandwidthUpdateChangeTypes.IN_ABSOLUTE_VALUE )
		{
			bwUpdateChange = sensitivityLevelConfig.getBandwidthUpdateChangeInAbsoluteValue(); 
		}
		else
		{  
			if (previousCalculatedMaxBW != 0 ) 
				bwUpdateChange =	(sensitivityLevelConfig.getBandwidthUpdateChangeInPercentage() * previousCalculatedMaxBW /100f) ;
		}
		return (int) bwUpdateChange;  
	}

	/**
	 * RTT delta for one threshold: RELATIVE subtracts the baseline RTT from the window RTT, and
	 * any other type uses the window RTT as it is. Example: window 80 and baseline 50 give 30 for
	 * RELATIVE and 80 otherwise. It is called once with the congestion threshold and once with the
	 * clearance threshold, so each can be relative or absolute on its own. Null statistics or a
	 * missing window RTT return null.
	 */
	private Integer calcInternalWindowRTTDelta(NetunitStatisticsData netunitStatisticsData, CdcRTTThresholdValue netunitBaseLineInternalRTT, CdcRTTThresholdValue internalRTTThresholdValue)
	{
		if(netunitStatisticsData == null || netunitStatisticsData.getInternalWindowRTT() == null)
		{
			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass, "calcInternalWindowRTTDelta skipped, got empty InternalWindowRTT statistics");
			return null;
		}

		int internalWindowRTTDelta = 0;
		if (internalRTTThresholdValue.getThresholdType() == ThresholdTypes.RELATIVE) 
		{
			internalWindowRTTDelta =  netunitStatisticsData.getInternalWindowRTT() -  netunitBaseLineInternalRTT.getThresholdValue();
		}
		else 
		{
			internalWindowRTTDelta = netunitStatisticsData.getInternalWindowRTT();
		}
		if(LogUtils.isDebugEnabled(thisClass))
			LogUtils.debug(thisClass, "calcInternalWindowRTTDelta = " + internalWindowRTTDelta);

		return internalWindowRTTDelta;
	}


	/**
	 * The same rule as the RTT delta, applied to inbound packet drop in float: RELATIVE subtracts
	 * the baseline drop, and otherwise the raw window value is used. Example: window 2.5 and
	 * baseline 0.5 give 2.0 for RELATIVE. Null input or a missing window value returns null.
	 */
	private Float calcInboundPacketDropDelta(NetunitStatisticsData netunitStatisticsData, CdcPacketDropThresholdValue netunitBaseLineInboundPacketDrop, CdcPacketDropThresholdValue netunitInboundPacketDrop)
	{
		if(netunitStatisticsData == null || netunitStatisticsData.getInboundWindowPacketDrop() == null)
		{
			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass, "calcInboundPacketDropDelta skipped, got empty InboundWindowPacketDrop statistics");
			return null;
		}

		float inboundPacketDropCongestionDelta = 0f;
		if (netunitInboundPacketDrop.getThresholdType() == ThresholdTypes.RELATIVE) 
		{
			inboundPacketDropCongestionDelta = netunitStatisticsData.getInboundWindowPacketDrop() -  netunitBaseLineInboundPacketDrop.getThresholdValue();
		}
		else 
		{
			inboundPacketDropCongestionDelta = netunitStatisticsData.getInboundWindowPacketDrop();
		}

		if(LogUtils.isDebugEnabled(thisClass))
			LogUtils.debug(thisClass, "calcInboundPacketDropDelta = " + inboundPacketDropCongestionDelta);

		return inboundPacketDropCongestionDelta;
	}

	/**
	 * Outbound counterpart of calcInboundPacketDropDelta, reading the outbound window packet drop
	 * and baseline; null input gives null.
	 */
	private Float calcOutboundPacketDropDelta(NetunitStatisticsData netunitStatisticsData, CdcPacketDropThresholdValue netunitBaseLineOutboundPacketDrop, CdcPacketDropThresholdValue netunitOutboundPacketDrop)
	{
		if(netunitStatisticsData == null || netunitStatisticsData.getOutboundWindowPacketDrop() == null)
		{
			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass, "calcOutboundPacketDropDelta skipped, got empty OutboundWindowPacketDrop statistics");
			return null;
		}

		float outboundPacketDropCongestionDelta = 0f;
		if (netunitOutboundPacketDrop.getThresholdType() == ThresholdTypes.RELATIVE) 
		{
			outboundPacketDropCongestionDelta = netunitStatisticsData.getOutboundWindowPacketDrop() -  netunitBaseLineOutboundPacketDrop.getThresholdValue();
		}
		else 
		{
			outboundPacketDropCongestionDelta = netunitStatisticsData.getOutboundWindowPacketDrop();
		}

		if(LogUtils.isDebugEnabled(thisClass))
			LogUtils.debug(thisClass, "calcOutboundPacketDropDelta = " + outboundPacketDropCongestionDelta);

		return outboundPacketDropCongestionDelta;
	}

	/**
	 * Create Netunit Data in NE Cache with given state
	 * 
	 * @param networkUnitId to create
	 * @param state of the netunit
	 * 
	 * @return NetworkUnitData, or null if the netunit is not configured
	 */
	private NetworkUnitData createNetworkUnitData(Integer networkUnitId,NetunitState state)
	{
		// Locking the mapper makes lookup and insertion one step, so two callers asking for the
		// same id get the same object. If the id already exists, its object is returned unchanged,
		// whatever state was requested. A new unit needs both control and detection config,
		// otherwise null is returned and nothing is inserted; a new unit starts CLEARED in both
		// directions.
		NetworkUnitData networkUnitData = null;

		synchronized(networkUnitMapper)
		{
			networkUnitData = networkUnitMapper.getNetworkUnitData(networkUnitId);
			if ( networkUnitData == null )
			{

				ControlNetunitConfig controlNetunitConfig = cdcConfigData.getCongestionControlConfig().
						getControlNetunitConfigMapper().getControlNetunitConfig(networkUnitId);
				DetectionNetunitThresholds detectionNetunitThresholds =	cdcConfigData.getCongestionDetectionConfig().
						getDetectionNetunitThresholdsMapper().getDetectionNetunitThresholds(networkUnitId);

				if((controlNetunitConfig == null) || (detectionNetunitThresholds == null))
				{
					return null;
				}

				networkUnitData = new NetworkUnitData(networkUnitId,state);
				networkUnitData.setCongestionNetunitConfig(controlNetunitConfig ,detectionNetunitThresholds);
				networkUnitData.setInboundCongestionState(NetunitStatusTypes.CLEARED);
				networkUnitData.setOutboundCongestionState(NetunitStatusTypes.CLEARED);

				if(LogUtils.isDebugEnabled(this.getClass()))
					LogUtils.debug(thisClass,"putting in maps netunit: "+networkUnitData);

				// For new net unit data objects, add to network unit mapper data
				putInMaps(networkUnitData);
			}
			return networkUnitData;
		}
	}

	/**
	 * called to update NE cache network unit data object with configuration
	 */
	private void updateNetworkUnitDataConfig(NetworkUnitData networkUnitData) 
	{
		// Runs under the unit's monitor. Per-group BW is cleared on every configuration update, so
		// in distributed mode the next batch finds no group data and queries the AOS side again. A
		// unit that lost either config is terminated, and exceptions are logged per unit.
		synchronized(networkUnitData)
		{
			ControlNetunitConfig controlNetunitConfig = cdcConfigData.getCongestionControlConfig().
					getControlNetunitConfigMapper().getControlNetunitConfig(networkUnitData.getNetworkUnitId());
			DetectionNetunitThresholds detectionNetunitThresholds =	cdcConfigData.getCongestionDetectionConfig().
					getDetectionNetunitThresholdsMapper().getDetectionNetunitThresholds(networkUnitData.getNetworkUnitId());
			try{
				networkUnitData.getGroupUnitData().getGroupData().clear();
				if( controlNetunitConfig != null && detectionNetunitThresholds != null )	
				{
					networkUnitData.setCongestionNetunitConfig(controlNetunitConfig ,detectionNetunitThresholds);

				}
				else
				{
					handleNetworkUnitTermination(networkUnitData);
				}
			}
			catch(Exception ex)
			{
				LogUtils.error(thisClass, "Failed to clean NetUnit:"+networkUnitData , ex);
			}

		}//sync
	}

	/**
	 * put Netunit Data in Maps
	 * 
	 * @param networkUnitData
	 */
	private void putInMaps(NetworkUnitData networkUnitData)
	{
		// Only forwards to the mapper; its one caller already holds the mapper's monitor.
		networkUnitMapper.putInMaps(networkUnitData); 
	}


	/**
	 * handle statistics report for netunit. the statistics data is saved in an internal DB.   
	 * 
	 * @param netunitStatisticsData
	 * @param reportTime
	 */
	private void handleNetunitStatisticsReport( NetunitStatisticsData netunitStatisticsData , long reportTime )
	{

		// Validity is cleared first and set only after the report is stored, so every early return
		// and every exception keeps the report out of the later steps of the batch. The checks run
		// in this order: late arrival, creation of unknown units, then duplicates.
		if ( netunitStatisticsData == null ){
			return;
		}
		netunitStatisticsData.setValid(false);
		
		int networkUnitId = netunitStatisticsData.getNetunitId();	
		if(isLateArrival(reportTime, netunitStatisticsData.getRecordEndTime())){
			LogUtils.warn(thisClass,
					"Discarding netunit statistics, late arrival. report time: " + TimeDateUtils.getFormattedUTCTime(reportTime) + ", statistics data:" + netunitStatisticsData.toString());
			countNetunitLateArrival.set(countNetunitLateArrival.get()+1);
			return;
		}
		// Counted after the late-arrival check, so this total includes reports later dropped as
		// unconfigured or duplicate.
		countNetunitReport.set(countNetunitReport.get()+1);
		
		// handle new network unit
		NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(networkUnitId);
		if ( networkUnitData == null )
		{
			// Units first seen in a report are created ACTIVE, unlike the INIT path of
			// configuration sync, and are not dispatched here.
			networkUnitData = createNetworkUnitData(networkUnitId, NetunitState.ACTIVE);
			if ( networkUnitData == null )
			{
				if(LogUtils.isDebugEnabled(this.getClass()))
					LogUtils.debug(thisClass, "dump netunit statistics, unit not configured: " + Util.intToLong(networkUnitId));
				countNetunitNotConfigured.set(countNetunitNotConfigured.get()+1);
				return;
			}
		}

		synchronized(networkUnitData)
		{
			try{
				if(LogUtils.isDebugEnabled(thisClass))
					LogUtils.trace(thisClass,"process netunit statistics: "+netunitStatisticsData.toString());

				// A duplicate is a report with the same record end time as the last one stored;
				// Objects.equals also treats two null times as equal.
				if(networkUnitData.getLastNetunitStatisticsData() != null && 
						Objects.equals(netunitStatisticsData.getRecordEndTime(), networkUnitData.getLastNetunitStatisticsData().getRecordEndTime()))
				{
					if(LogUtils.isDebugEnabled(this.getClass()))
						LogUtils.debug(thisClass, "dump netunit statistics: duplicate report for unit id " + networkUnitId);
					countNetunitDuplicate.set(countNetunitDuplicate.get()+1);
					return;
				}

				// store netunit statistics data, update saved statistics data of lat query 
				if (RuleEngineConfigFile.getInstance().isMachineLearningFlag()) 
				{
					// In ML mode the stored statistics also take the unit's clearance and
					// congestion utilization thresholds; legacy mode stores only the raw report.
					CDCConfigUtilizationThresholdValue utilizationClearanceValue =
							networkUnitData.getCongestionDetectionNetunitThresholds() 
							.getCongestionDetectionNetunitClearance().getUtilizationThreodholdValue();

					CDCConfigUtilizationThresholdValue utilizationCongestionValue =
							networkUnitData.getCongestionDetectionNetunitThresholds() 
							.getCongestionDetectionNetunitCongestion().getUtilizationThreodholdValue();

					networkUnitData.setLastNetunitStatisticsData(netunitStatisticsData,utilizationClearanceValue,utilizationCongestionValue);
				}
				else 
				{
					networkUnitData.setLastNetunitStatisticsData(netunitStatisticsData);
				}

				if(LogUtils.isDebugEnabled(thisClass))
					LogUtils.trace(thisClass,"current network unit state: "+networkUnitData.toString());  

				netunitStatisticsData.setValid(true);

			}
			catch(Exception e)
			{
				LogUtils.error(thisClass, "Failed to process Netunit statistics :" + netunitStatisticsData.getNetunitId(), e);
				countNetunitFailed.set(countNetunitFailed.get()+1);
			}
		}
	}

	/**
	 * run local congestion detection and control algorithm.
	 * 
	 * @param networkUnitData
	 * @param isInterimQueryDue 
	 * @param netUnitListPerGroup 
	 */
	private void congestionDetectionAndControl(NetworkUnitData networkUnitData, boolean isInterimQueryDue, Set<Integer> netUnitListPerGroup)
	{
		// Legacy detection for one unit, with the caller holding its monitor. All nine baseline,
		// congestion and clearance thresholds must be configured, or the unit is skipped and
		// counted. Congestion needs the RTT delta at or above its threshold and, per direction,
		// the packet drop at or above its threshold when that check is enabled. Clearance is
		// evaluated afterwards and wins. State changes are stored and reported, and the limit
		// update run, only after the BW limits pass their checks.
		try
		{
			DetectionNetunitThresholds netunitDetectionThresholds = networkUnitData.getCongestionDetectionNetunitThresholds();
			DetectionThresholds netunitCongestionThresholds = netunitDetectionThresholds.getCongestionDetectionNetunitCongestion();
			DetectionThresholds netunitClearanceThresholds = netunitDetectionThresholds.getCongestionDetectionNetunitClearance();

			CdcRTTThresholdValue netunitBaseLineInternalRTT = CdcConfiguration.getNetunitBaseLineInternalRTT(networkUnitData);
			CdcRTTThresholdValue netunitCongestionInternalRTT = CdcConfiguration.getNetunitCongestionInternalRTT(netunitCongestionThresholds);
			CdcRTTThresholdValue netunitClearanceInternalRTT = CdcConfiguration.getNetunitClearanceInternalRTT(netunitClearanceThresholds);

			CdcPacketDropThresholdValue netunitBaseLineInboundPacketDrop = 
					CdcConfiguration.getNetunitBaseLineInboundPacketDrop(networkUnitData);
			CdcPacketDropThresholdValue netunitCongestionInboundPacketDrop = 
					CdcConfiguration.getNetunitCongestionInboundPacketDrop(netunitCongestionThresholds);
			CdcPacketDropThresholdValue netunitClearanceInboundPacketDrop = 
					CdcConfiguration.getNetunitClearanceInboundPacketDrop(netunitClearanceThresholds);


			CdcPacketDropThresholdValue netunitBaseLineOutboundPacketDrop = 
					CdcConfiguration.getNetunitBaseLineOutboundPacketDrop(networkUnitData);
			CdcPacketDropThresholdValue netunitCongestionOutboundPacketDrop = 
					CdcConfiguration.getNetunitCongestionOutboundPacketDrop(netunitCongestionThresholds);
			CdcPacketDropThresholdValue netunitClearanceOutboundPacketDrop = 
					CdcConfiguration.getNetunitClearanceOutboundPacketDrop(netunitClearanceThresholds);


			// save configured congestion RTT for the distributed BW mode calculation
			networkUnitData.setNetunitCongestionInternalRTT(netunitCongestionInternalRTT);

			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.trace(thisClass,  "calc congestion detection using threshold values: " +
						" BaseLineInternalRTT=" + netunitBaseLineInternalRTT +
						", CongestionInternalRTT="  + netunitCongestionInternalRTT +
						", ClearanceInternalRTT="  + netunitClearanceInternalRTT +
						", BaseLineInboundPacketDrop="  + netunitBaseLineInboundPacketDrop +
						", CongestionInboundPacketDrop="  + netunitCongestionInboundPacketDrop +
						", ClearanceInboundPacketDrop="  + netunitClearanceInboundPacketDrop +
						", BaseLineOutboundPacketDrop="  + netunitBaseLineOutboundPacketDrop +
						", CongestionOutboundPacketDrop="  + netunitCongestionOutboundPacketDrop +
						", ClearanceOutboundPacketDrop="  + netunitClearanceOutboundPacketDrop);

			if ( netunitBaseLineInternalRTT == null || netunitCongestionInternalRTT == null || netunitClearanceInternalRTT == null
					|| netunitBaseLineInboundPacketDrop == null || netunitCongestionInboundPacketDrop == null || netunitClearanceInboundPacketDrop == null
					|| netunitBaseLineOutboundPacketDrop == null || netunitCongestionOutboundPacketDrop == null || netunitClearanceOutboundPacketDrop == null )
			{
				if(LogUtils.isDebugEnabled(thisClass))

					LogUtils.trace(thisClass,"netunit threshold(s) not configured. skip netunit id:" + 
							Util.intToLong(networkUnitData.getLastNetunitStatisticsData().getNetunitId()));

				countNetunitNotConfigured.set(countNetunitNotConfigured.get()+1);
				return;
			}

			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.trace(thisClass,  "netunit calc Congestion Delta for netunit id:" + networkUnitData.getLastNetunitStatisticsData().getNetunitId());
			// calc congestion delta's  
			Integer internalWindowRTTCongestionDelta = calcInternalWindowRTTDelta(networkUnitData.getLastNetunitStatisticsData(),netunitBaseLineInternalRTT,netunitCongestionInternalRTT);
			Float inboundPacketDropCongestionDelta  = calcInboundPacketDropDelta(networkUnitData.getLastNetunitStatisticsData(),netunitBaseLineInboundPacketDrop,netunitCongestionInboundPacketDrop);
			Float outboundPacketDropCongestionDelta  = calcOutboundPacketDropDelta(networkUnitData.getLastNetunitStatisticsData(),netunitBaseLineOutboundPacketDrop,netunitCongestionOutboundPacketDrop);

			// The RTT delta is kept on the unit as well; congestionControlDistrubtedBwMode may run
			// later in the batch, after the per-group query, and reads both stored values back in
			// legacy mode.
			networkUnitData.setInternalWindowRTTCongestionDelta(internalWindowRTTCongestionDelta);


			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.trace(thisClass,  "netunit calc Clearance Delta for netunit id:" + networkUnitData.getLastNetunitStatisticsData().getNetunitId());
			// calc clearance delta's
			Integer internalWindowRTTClearanceDelta = calcInternalWindowRTTDelta(networkUnitData.getLastNetunitStatisticsData(),netunitBaseLineInternalRTT,netunitClearanceInternalRTT);
			Float inboundPacketDropClearanceDelta = calcInboundPacketDropDelta(networkUnitData.getLastNetunitStatisticsData(),netunitBaseLineInboundPacketDrop,netunitClearanceInboundPacketDrop);
			Float outboundPacketDropClearanceDelta = calcOutboundPacketDropDelta(networkUnitData.getLastNetunitStatisticsData(),netunitBaseLineOutboundPacketDrop,netunitClearanceOutboundPacketDrop);

			// calculate inbound and outbound congestion status of netunit
			// get current congestion state of netunit (congested, cleared)

			NetunitStatusTypes inboundStatus = networkUnitData.getInboundCongestionState();
			NetunitStatusTypes outboundStatus = networkUnitData.getOutboundCongestionState();

			// check congestion state of netunit based on statistics data
			// set congestion state if configured conditions are met
			Boolean internalWindowRTTCongestion = (internalWindowRTTCongestionDelta != null && 
					(internalWindowRTTCongestionDelta >= netunitCongestionInternalRTT.getThresholdValue()));

			// Null means the drop check is disabled for that direction, which happens when its
			// threshold is 0 or less; a disabled check does not block RTT-driven congestion.
			Boolean inboundPacketDropCongestion = null;
			if(netunitCongestionInboundPacketDrop.getThresholdValue()>0f)
				inboundPacketDropCongestion =  (inboundPacketDropCongestionDelta != null && 
					(inboundPacketDropCongestionDelta >= netunitCongestionInboundPacketDrop.getThresholdValue()));

			Boolean outboundPacketDropCongestion = null;
			if(netunitCongestionOutboundPacketDrop.getThresholdValue()>0f)
				outboundPacketDropCongestion  = (outboundPacketDropCongestionDelta != null && 
					(outboundPacketDropCongestionDelta >= netunitCongestionOutboundPacketDrop.getThresholdValue()));

			// congested when RTT is congested and packet drop (if enabled) is congested

			if(internalWindowRTTCongestion) 
			{
				// Example: RTT congested, inbound drop threshold 0 (disabled) and outbound drop
				// delta below its threshold gives CONGESTED inbound, while outbound keeps its
				// previous state. Without RTT congestion, neither direction can become congested.
				if(inboundPacketDropCongestion == null ||  inboundPacketDropCongestion)
					inboundStatus = NetunitStatusTypes.CONGESTED;
				
				if(outboundPacketDropCongestion == null || outboundPacketDropCongestion)
					outboundStatus = NetunitStatusTypes.CONGESTED;
			}

			// check clearance state of netunit based on statistics data
			// clear congestion state if configured conditions are met
			Boolean internalWindowRTTClearance =  (internalWindowRTTClearanceDelta != null && 
					(internalWindowRTTClearanceDelta <= netunitClearanceInternalRTT.getThresholdValue()));

			Boolean inboundPacketDropClearance = null;
			if(netunitClearanceInboundPacketDrop.getThresholdValue()>0f)
				inboundPacketDropClearance =  (inboundPacketDropClearanceDelta != null && 
					(inboundPacketDropClearanceDelta <= netunitClearanceInboundPacketDrop.getThresholdValue()));

			Boolean outboundPacketDropClearance = null;
			if(netunitClearanceOutboundPacketDrop.getThresholdValue()>0f)
				outboundPacketDropClearance  = (outboundPacketDropClearanceDelta != null && 
					(outboundPacketDropClearanceDelta <= netunitClearanceOutboundPacketDrop.getThresholdValue()));

			// RTT clearance clears both directions, otherwise packet drop clearance clears per direction

			if(internalWindowRTTClearance) 
			{
				// Example: an RTT clearance delta of 10 against a clearance threshold of 20 clears
				// both directions even if packet drop is still high. With an RTT delta of 30, only
				// a direction whose enabled drop-clearance check passes is cleared.
				inboundStatus = NetunitStatusTypes.CLEARED;
				outboundStatus = NetunitStatusTypes.CLEARED;
			}
			else 
			{
				if (inboundPacketDropClearance != null && inboundPacketDropClearance)				 
					inboundStatus = NetunitStatusTypes.CLEARED;
				
				if (outboundPacketDropClearance != null && outboundPacketDropClearance) 		
					outboundStatus = NetunitStatusTypes.CLEARED;
			}

			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.trace(thisClass, "Congestion detection, set netunit state: inboundStatus = "+inboundStatus
					+", outboundStatus = "+outboundStatus);

			// congestion control using calculated state and utilization

			ControlNetunitConfig netunitControlConfig = cdcConfigData.getCongestionControlConfig().getControlNetunitConfigMapper().
					getControlNetunitConfig(networkUnitData.getNetworkUnitId());
			ControlGlobalConfig controlGlobalConfig  = cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig();


			// Lower limits come through CdcConfiguration helpers and may be null; upper and static
			// max values are read straight from the netunit control config.
			Integer netunitInboundBWLowerLimit         = CdcConfiguration.getNetunitInboundBWLowerLimit(netunitControlConfig);
			Integer netunitInboundBWUpperLimit   = netunitControlConfig.getInboundBWUpperLimit();
			Integer netunitInboundMaxBW          = netunitControlConfig.getInboundMaxBW();

			Integer netunitOutboundBWLowerLimit        = CdcConfiguration.getNetunitOutboundBWLowerLimit(netunitControlConfig);
			Integer netunitOutboundBWUpperLimit        = netunitControlConfig.getOutboundBWUpperLimit();
			Integer netunitOutboundMaxBW         = netunitControlConfig.getOutboundMaxBW();
			
			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.trace(thisClass,  "calc congestion control using values: netunitInboundBWLowerLimit=" + netunitInboundBWLowerLimit
						+ ", netunitInboundBWUpperLimit=" + netunitInboundBWUpperLimit
						+ ", netunitInboundMaxBW=" + netunitInboundMaxBW
						+ ", netunitOutboundBWLowerLimit=" + netunitOutboundBWLowerLimit
						+ ", netunitOutboundBWUpperLimit=" + netunitOutboundBWUpperLimit
						+ ", netunitOutboundMaxBW=" + netunitOutboundMaxBW);

			// A missing lower limit, or a lower limit above the upper one, skips the unit before
			// its new congestion state is stored, so the stored state and events stay as they
			// were.
			if ( netunitInboundBWLowerLimit == null || netunitOutboundBWLowerLimit == null )
			{
				LogUtils.debug(thisClass,"netunit BWLowerLimit not configured. skip netunit id:" + networkUnitData.getNetworkUnitId());
				countNetunitNotConfigured.set(countNetunitNotConfigured.get()+1);
				return;
			}

			if ( (netunitInboundBWUpperLimit != null && netunitInboundBWLowerLimit > netunitInboundBWUpperLimit) ||
					(netunitOutboundBWUpperLimit != null && netunitOutboundBWLowerLimit > netunitOutboundBWUpperLimit) )
			{
				LogUtils.error(thisClass,"netunit BWLowerLimit > BWUpperLimit . skip netunit id:" + 
						Util.intToLong(networkUnitData.getNetworkUnitId()));
				countNetunitNotConfigured.set(countNetunitNotConfigured.get()+1);
				return;
			}
			
			// set congestion state

			if ( inboundStatus != networkUnitData.getInboundCongestionState() )
			{
				// state is changed
				networkUnitData.setInboundCongestionState(inboundStatus);
				// The state is stored before the event is built, so the report carries the new
				// value; no event is raised when the state is unchanged.
				CongestionStateChangeEvent.createReport(networkUnitData,TrafficDirection.INBOUND);
			}

			if ( outboundStatus != networkUnitData.getOutboundCongestionState() )
			{
				// state is changed
				networkUnitData.setOutboundCongestionState(outboundStatus);
				CongestionStateChangeEvent.createReport(networkUnitData,TrafficDirection.OUTBOUND);
			}	

			// Distributed mode may only queue the unit for the per-group query; global mode
			// computes and dispatches a netunit-wide limit now.
			if(!cdcConfigData.isGlobalBwMode())
			{
				congestionControlDistrubtedBwModeOptions(networkUnitData,isInterimQueryDue, netUnitListPerGroup);
			}
			else
			{
				updateMaxBW(networkUnitData.getLastNetunitStatisticsData(),networkUnitData,netunitCongestionInternalRTT,internalWindowRTTCongestionDelta,
						inboundStatus, outboundStatus, controlGlobalConfig, netunitInboundBWLowerLimit, netunitInboundBWUpperLimit, netunitInboundMaxBW, 
						netunitOutboundBWLowerLimit, netunitOutboundBWUpperLimit, netunitOutboundMaxBW);

				if(LogUtils.isDebugEnabled(thisClass))
					LogUtils.trace(thisClass,  "last network unit state: "+networkUnitData.toString());  
			}
		}
		catch(Exception e)
		{
			LogUtils.error(thisClass, "Failed to Process Network Elements Statistics: " + 
					Util.intToLong(networkUnitData.getNetworkUnitId()), e);
			countNetunitFailed.set(countNetunitFailed.get()+1);
		}
	}
	
	/**
	 * update NE-AOS cache with new max Bw for current netunit for 
	 * in distributed QoS mode 
	 * @param networkUnitData
	 * @param netunitCongestionInternalRTT
	 * @param internalWindowRTTCongestionDelta
	 * @param inboundStatus
	 * @param outboundStatus
	 * @param controlGlobalConfig
	 * @param currBwUpdateTime
	 * @param bwLastUpdateTime
	 * @param staticInboundBW 
	 * @param staticOutboundBW 
	 */
	private void updateMaxBwDistributedBwMode(NetworkUnitData networkUnitData,
			CdcRTTThresholdValue netunitCongestionInternalRTT,
			Integer internalWindowRTTCongestionDelta,
			NetunitStatusTypes inboundStatus, NetunitStatusTypes outboundStatus, 
			ControlGlobalConfig controlGlobalConfig, long currBwUpdateTime, 
			long bwLastUpdateTime, Integer staticInboundBW, Integer staticOutboundBW)
	{
		//update maxBw and notify AOS
		ControlSensitivityLevel sensitivityLevelConfig = controlGlobalConfig.getSensitivityLevel();
		// For each receiver group, both directions are recomputed from that group's stored BW and
		// limits and the netunit's static values. The group's stored values are replaced where
		// they changed or where the enforcement switch flipped, and a set command naming the group
		// is dispatched. setInboundMaxBW/setOutboundMaxBW on the unit are overwritten for every
		// group, so after the loop they hold the last group's result.
		networkUnitData.getGroupUnitData().getGroupData().forEach((groupName, groupUnitDataBw) -> {

			// calculate Inbound Max BW
			Integer prevCalculatedInboundMaxBW = groupUnitDataBw.getInboundBW();        		       			
			Integer inboundMaxBW = calcUpdatedMaxBW(netunitCongestionInternalRTT,internalWindowRTTCongestionDelta,sensitivityLevelConfig,
					prevCalculatedInboundMaxBW,controlGlobalConfig.getEnableGlobalDynamicBWInbound(),inboundStatus,
					groupUnitDataBw.getInboundLowerLimitBWForGroup(),groupUnitDataBw.getInboundUpperLimitBWForGroup(), staticInboundBW);
			networkUnitData.setInboundMaxBW(inboundMaxBW);

			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass,  "Congestion control, calc inboundMaxBW = " +inboundMaxBW);

			// calculate Outbound Max BW
			Integer prevCalculatedOutboundMaxBW = groupUnitDataBw.getOutboundBW();    
			Integer outboundMaxBW = calcUpdatedMaxBW(netunitCongestionInternalRTT,internalWindowRTTCongestionDelta,sensitivityLevelConfig,
					prevCalculatedOutboundMaxBW,controlGlobalConfig.getEnableGlobalDynamicBWOutbound(),outboundStatus,
					groupUnitDataBw.getOutboundLowerLimitBWForGroup(),groupUnitDataBw.getOutboundUpperLimitBWForGroup(), staticOutboundBW);
			networkUnitData.setOutboundMaxBW(outboundMaxBW);

			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass,  "Congestion control, calc outboundMaxBW = " + outboundMaxBW);

			// new maxBw calculated - report and update (if needed)

			// update inbound
			boolean inboundMaxBWChanged = false;
			// A change is either a different value, null included, or a flip of the global
			// dynamic-BW enable switch since this group was last updated; LEGACY_RTT_FLAG results
			// are never stored.
			if ( ( !Objects.equals(inboundMaxBW, groupUnitDataBw.getInboundBW()) || // maxBw values changed
					groupUnitDataBw.getNetunitGroupInboundEnforcementStatus() != controlGlobalConfig.getEnableGlobalDynamicBWInbound()) // or dynamicBW enabled/disabled
					&& inboundMaxBW !=LEGACY_RTT_FLAG)
			{
				// update inbound maxBw
				BWUpdateEvent.createReportPerAos(networkUnitData, TrafficDirection.INBOUND, 
						prevCalculatedInboundMaxBW, inboundMaxBW, groupName);

				groupUnitDataBw.setInboundBW(inboundMaxBW);
				groupUnitDataBw.setNetunitGroupInboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWInbound());
				networkUnitData.setInboundMaxBWLastUpdateTime(currBwUpdateTime);// update maxBW change TS
				inboundMaxBWChanged = true;

			}

			// update outbound
			boolean outboundMaxBWChanged = false;
			if ( ( !Objects.equals(outboundMaxBW, groupUnitDataBw.getOutboundBW()) || // maxBw values changed
					groupUnitDataBw.getNetunitGroupOutboundEnforcementStatus() != controlGlobalConfig.getEnableGlobalDynamicBWOutbound()) // or dynamicBW enabled/disabled
					&& outboundMaxBW !=LEGACY_RTT_FLAG)
			{
				// update outbound maxBw
				BWUpdateEvent.createReportPerAos(networkUnitData, TrafficDirection.OUTBOUND, 
						prevCalculatedOutboundMaxBW, outboundMaxBW, groupName);

				groupUnitDataBw.setOutboundBW(outboundMaxBW);
				groupUnitDataBw.setNetunitGroupOutboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWOutbound());
				networkUnitData.setOutboundMaxBWLastUpdateTime(currBwUpdateTime);// update maxBW change TS
				outboundMaxBWChanged = true;
			}

			// maxBW changed? send measage to cache AOS's
			if ( !inboundMaxBWChanged && !outboundMaxBWChanged &&
					networkUnitData.getDroolsData().getRulesForDevice().isEmpty() )
			{
				if(LogUtils.isDebugEnabled(thisClass))
					LogUtils.debug(thisClass, "Congestion control, no change in Bw\ninbound="+
				inboundMaxBWChanged + "\noutbound="+outboundMaxBWChanged);

				// Nothing changed and the drools rule list is empty, so this group is not
				// dispatched. The return ends only this lambda call, and later groups are still
				// processed.
				return;
			}
			else
			{
				// A non-empty drools rule list forces a dispatch even when neither limit changed;
				// getUpdateTrafficDirection then yields OUTBOUND.
				if(LogUtils.isDebugEnabled(thisClass))
					LogUtils.debug(thisClass, "Congestion control, MaxBWChanged (inbound=" + 
							inboundMaxBWChanged + " outbound="+outboundMaxBWChanged+"), neLastUpdateTime=" 
							+ TimeDateUtils.getFormattedUTCTime(bwLastUpdateTime));
			}

			//Update aggregator with new Bw calculation 
			DispatchManager.instance().dispatchSetNetworkUnit(networkUnitData,
					getUpdateTrafficDirection(inboundMaxBWChanged,outboundMaxBWChanged),groupName); 
		});
	}

	/**
	 * update NE-AOS cache with new netunit max Bw for inbound and/or outbound direction of current netunit  
	 * @param netunitStatisticsData 
	 * @param networkUnitData
	 * @param netunitCongestionInternalRTT
	 * @param internalWindowRTTCongestionDelta
	 * @param inboundStatus
	 * @param outboundStatus
	 * @param controlGlobalConfig
	 * @param netunitInboundBWLowerLimit
	 * @param netunitInboundBWUpperLimit
	 * @param netunitInboundMaxBW
	 * @param netunitOutboundBWLowerLimit
	 * @param netunitOutboundBWUpperLimit
	 * @param netunitOutboundMaxBW
	 */
	private void updateMaxBW(NetunitStatisticsData netunitStatisticsData, NetworkUnitData networkUnitData,
			CdcRTTThresholdValue netunitCongestionInternalRTT, Integer internalWindowRTTCongestionDelta,
			NetunitStatusTypes inboundStatus, NetunitStatusTypes outboundStatus, 
			ControlGlobalConfig controlGlobalConfig,
			Integer netunitInboundBWLowerLimit, Integer netunitInboundBWUpperLimit, Integer netunitInboundMaxBW,
			Integer netunitOutboundBWLowerLimit, Integer netunitOutboundBWUpperLimit, Integer netunitOutboundMaxBW)
	{
		//Check sensitivity level
		long bwLastUpdateTime = networkUnitData.getBwLastUpdateTime();
		// Global-mode limit update. isUpdateAOS() both checks the minimum update interval and
		// stamps the time, so the stamp moves even if this method then returns early for missing
		// statistics. The previous limit is the stored max or, on first use, the measured window
		// BW. Example: no stored inbound max, a window of 2000 and CONGESTED with a 10% step give
		// 1800.
		long currBwUpdateTime = System.currentTimeMillis();

		if(!isUpdateAOS(networkUnitData,bwLastUpdateTime,currBwUpdateTime)) 
		{
			return;
		}

		//update maxBw and notify AOS
		ControlSensitivityLevel sensitivityLevelConfig = controlGlobalConfig.getSensitivityLevel();

		// calculate Inbound Max BW
		if ( networkUnitData.getInboundMaxBW() == null 
				&& (netunitStatisticsData == null || netunitStatisticsData.getInboundWindowBW() == null))
		{
			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.trace(thisClass, "calcOutboundPacketDropDelta skipped, got empty InboundBW statistics");

			return;
		}
		int prevCalculatedInboundMaxBW = networkUnitData.getInboundMaxBW() != null ? 
				networkUnitData.getInboundMaxBW():
					netunitStatisticsData.getInboundWindowBW();

				Integer inboundMaxBW = calcUpdatedMaxBW(netunitCongestionInternalRTT,internalWindowRTTCongestionDelta,sensitivityLevelConfig,
						prevCalculatedInboundMaxBW,controlGlobalConfig.getEnableGlobalDynamicBWInbound(),inboundStatus,
						netunitInboundBWLowerLimit,netunitInboundBWUpperLimit, netunitInboundMaxBW);

				if(LogUtils.isDebugEnabled(thisClass))
					LogUtils.trace(thisClass, "Congestion detection, calc inboundMaxBW = " + inboundMaxBW);

				// calculate Outbound Max BW
				if ( networkUnitData.getOutboundMaxBW() == null 
						&& (netunitStatisticsData.getOutboundWindowBW() == null))
				{
					if(LogUtils.isDebugEnabled(thisClass))
						LogUtils.trace(thisClass, "calcOutboundPacketDropDelta skipped, got empty OutboundBW statistics");

					return;
				}
				int prevCalculatedOutboundMaxBW = (networkUnitData.getOutboundMaxBW() != null) ? 
						networkUnitData.getOutboundMaxBW():
							netunitStatisticsData.getOutboundWindowBW();   		

				Integer outboundMaxBW = calcUpdatedMaxBW(netunitCongestionInternalRTT,internalWindowRTTCongestionDelta,sensitivityLevelConfig,
						prevCalculatedOutboundMaxBW,controlGlobalConfig.getEnableGlobalDynamicBWOutbound(),outboundStatus,
						netunitOutboundBWLowerLimit,netunitOutboundBWUpperLimit, netunitOutboundMaxBW);

				if(LogUtils.isDebugEnabled(thisClass))
					LogUtils.trace(thisClass, "Congestion detection, calc outboundMaxBW = " + outboundMaxBW);

				// new maxBw calculated - report and update (if needed)

				// update inbound
				boolean inboundMaxBWChanged = false;
				// The comparison is against the unit-wide stored values, and the BW update event
				// is built with the old value before it is overwritten.
				if ( ( !Objects.equals(inboundMaxBW, networkUnitData.getInboundMaxBW()) || // maxBw values changed
						networkUnitData.getNetunitInboundEnforcementStatus() != controlGlobalConfig.getEnableGlobalDynamicBWInbound()) // or dynamicBW enabled/disabled
						&& inboundMaxBW !=LEGACY_RTT_FLAG)
				{
					// update inbound maxBw
					BWUpdateEvent.createReport(networkUnitData, TrafficDirection.INBOUND, 
							networkUnitData.getInboundMaxBW(), inboundMaxBW);

					networkUnitData.setInboundMaxBW(inboundMaxBW);
					networkUnitData.setNetunitInboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWInbound());
					networkUnitData.setInboundMaxBWLastUpdateTime(currBwUpdateTime);// update maxBW change TS
					inboundMaxBWChanged = true;
				}

				// update outbound
				boolean outboundMaxBWChanged = false;
				if ( ( !Objects.equals(outboundMaxBW, networkUnitData.getOutboundMaxBW()) || // maxBw values changed
						networkUnitData.getNetunitOutboundEnforcementStatus() != controlGlobalConfig.getEnableGlobalDynamicBWOutbound()) // or dynamicBW enabled/disabled
						&& outboundMaxBW !=LEGACY_RTT_FLAG)
				{
					// update outbound maxBw
					BWUpdateEvent.createReport(networkUnitData, TrafficDirection.OUTBOUND, 
							networkUnitData.getOutboundMaxBW(), outboundMaxBW);

					networkUnitData.setOutboundMaxBW(outboundMaxBW);
					networkUnitData.setNetunitOutboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWOutbound());
					networkUnitData.setOutboundMaxBWLastUpdateTime(currBwUpdateTime);// update maxBW change TS
					outboundMaxBWChanged = true;
				}

				// maxBW changed? send message to cache AOS's
				if ( !inboundMaxBWChanged && !outboundMaxBWChanged &&
						networkUnitData.getDroolsData().getRulesForDevice().isEmpty() )
				{ 
					return;
				}
				else
				{
					// As in the distributed path, a non-empty drools rule list reaches the
					// dispatch below even when no limit changed; the group name is null in global
					// mode.
					if(LogUtils.isDebugEnabled(thisClass))
						LogUtils.debug(thisClass, "Congestion detection, MaxBWChanged (inbound=" + 
								inboundMaxBWChanged + "/outbound="+outboundMaxBWChanged+"), neLastUpdateTime=" 
								+ TimeDateUtils.getFormattedUTCTime(bwLastUpdateTime));
				}

				//Aggregator update with new Bw
				DispatchManager.instance().dispatchSetNetworkUnit(networkUnitData,
						getUpdateTrafficDirection(inboundMaxBWChanged,outboundMaxBWChanged),null); 
	}

	/**
	 * Both changed gives BOTH, inbound only gives INBOUND, and everything else gives OUTBOUND,
	 * including the case where neither changed and only drools rules prompted the dispatch.
	 */
	private TrafficDirection getUpdateTrafficDirection(boolean inboundMaxBWChanged, boolean outboundMaxBWChanged)
	{
		TrafficDirection updateTrafficDirection;
		if (inboundMaxBWChanged && outboundMaxBWChanged)
		{
			updateTrafficDirection = TrafficDirection.BOTH;    				
		}
		else if (inboundMaxBWChanged)
		{
			updateTrafficDirection = TrafficDirection.INBOUND;
		}
		else
			updateTrafficDirection = TrafficDirection.OUTBOUND;
		return updateTrafficDirection;
	}


	/**
	 * check if Rule-Engine is in active state 
	 * @return true if ative.
	 */
	public Boolean isCdcActive()
	{
		// Null-safe; returns a boxed Boolean that is never null.
		return (cdcActive != null) && cdcActive.get();
	}

	/**
	 * use admin command to print db for debug.
	 */
	private void printMap()
	{
		// Overwrites NetUnitsMap.log under the map path on each run, and try-with-resources closes
		// the writer. With no units, only an info line is logged and a single blank line is
		// written.
		LogUtils.info(thisClass, "Printing Net Units Map.");

		 try (BufferedWriter out = new BufferedWriter(new FileWriter(CdcConstants.getCdcMapPath()
		+ "NetUnitsMap.log")) )
		{

			int count = 0;
			Collection<NetworkUnitData> networkUnitList = networkUnitMapper.getAllNetworkUnits();

			if ( networkUnitList == null || networkUnitList.isEmpty() )
			{
				LogUtils.info(thisClass, "Net Unit Map is Empty.");
			}
			else
			{
				for (NetworkUnitData networkUnitData : networkUnitList )
				{
					++count;

					out.write(networkUnitData.printTable());

					out.newLine();
				}

				out.newLine();
				out.write("Total Net Units: " + count);
				out.newLine();
			}

			out.newLine();
		}
		catch (Exception ex)
		{
			LogUtils.warn(thisClass, "Failed to write Policy Control to log file", ex);
		}
	}

	/**
	 *  dump rule engine  statistics
	 * @param out
	 * @throws IOException
	 */
	public void dumpStats(BufferedWriter out) throws IOException
	{
		// The caller owns and closes the writer, and IOException propagates. The counters are read
		// one at a time, so the values may come from slightly different moments.
		out.write("Total reported               : " + countNetunitReport.get());
		out.newLine();
		out.write("Total dumped - late arrival  : " + countNetunitLateArrival.get());
		out.newLine();
		out.write("Total dumped - not configured: " + countNetunitNotConfigured.get());
		out.newLine();
		out.write("Total dumped - duplicate     : " + countNetunitDuplicate.get());
		out.newLine();
		out.write("Total dumped - failed        : " + countNetunitFailed.get());
		out.newLine();
	}

	/**
	 * Distrubted Bw mode calculations.
	 * main method for Bw calculation.
	 * calc share fraction and set upper and lower limit
	 *  per group. 
	 * 
	 */
	public void congestionControlDistrubtedBwMode(NetworkUnitData networkUnitData){
		// The group BWs are summed in long, so groups that together exceed Integer.MAX_VALUE do
		// not wrap.
		long totalInboundBwForNetunit = 0;
		long totalOutboundBwForNetunit = 0;
		try {
			// Distributed-mode limit step for one unit, gated by isUpdateAOS(). Missing netunit
			// lower limits become 0 and missing upper limits become Integer.MAX_VALUE. Each
			// group's limits are the netunit limits scaled by that group's share of the summed
			// group BW, but never below a floor of the netunit limit times
			// getNetunitLimitPerGroupPercent(). Groups with no BW, or a unit whose total is 0, get
			// the floor. The update itself then runs in updateMaxBwDistributedBwMode using the
			// stored congestion states.
			long bwLastUpdateTime = networkUnitData.getBwLastUpdateTime();
			long currBwUpdateTime = System.currentTimeMillis();
			
			if(!isUpdateAOS(networkUnitData ,bwLastUpdateTime,currBwUpdateTime)) {		
				return;
			}

			// calculate inbound and outbound upper and lower limit for netunit per group
			ControlNetunitConfig controlNetunitConfig = cdcConfigData.getCongestionControlConfig().
					getControlNetunitConfigMapper().getControlNetunitConfig(networkUnitData.getNetworkUnitId());
			// Multiplied directly, so it acts as a fraction: 0.1 makes each group's floor a tenth
			// of the netunit limit.
			double globalNetunitLimitPerGroupPercent = RuleEngineConfigFile.getInstance().getNetunitLimitPerGroupPercent(); 

			Integer staticInboundBW = controlNetunitConfig.getInboundMaxBW();
			Integer staticOutboundBW           = controlNetunitConfig.getOutboundMaxBW();

			int inboundBWLowerLimitNetunit  = CdcConfiguration.getNetunitInboundBWLowerLimit(controlNetunitConfig) == null ?
					0 : CdcConfiguration.getNetunitInboundBWLowerLimit(controlNetunitConfig);

					int inboundBWUpperLimitNetunit = controlNetunitConfig.getInboundBWUpperLimit() == null ?
							Integer.MAX_VALUE : controlNetunitConfig.getInboundBWUpperLimit();

							int outboundBWLowerLimitNetunit = CdcConfiguration.getNetunitOutboundBWLowerLimit(controlNetunitConfig) == null ?
									0 :CdcConfiguration.getNetunitOutboundBWLowerLimit(controlNetunitConfig);

									int outboundBWUpperLimitNetunit = controlNetunitConfig.getOutboundBWUpperLimit() == null ? 
											Integer.MAX_VALUE : controlNetunitConfig.getOutboundBWUpperLimit();

											int globalNetunitLowerLimitInboundBWPerGroup =  (int) (globalNetunitLimitPerGroupPercent * inboundBWLowerLimitNetunit);

											int globalNetunitUpperLimitInboundBWPerGroup =  (int) (globalNetunitLimitPerGroupPercent * inboundBWUpperLimitNetunit);

											int globalNetunitLowerLimitOutboundBWPerGroup = (int) (globalNetunitLimitPerGroupPercent * outboundBWLowerLimitNetunit);

											int globalNetunitUpperLimitOutboundBWPerGroup = (int) (globalNetunitLimitPerGroupPercent * outboundBWUpperLimitNetunit);
											//calculate total bw for netunit 
											for (Map.Entry<String, GroupUnitDataBw> groupUnitDataBw : networkUnitData.getGroupUnitData().getGroupData().entrySet())
											{
												// A null group BW adds nothing to the total.
												if ( groupUnitDataBw.getValue().getInboundBW() != null ){
													totalInboundBwForNetunit += groupUnitDataBw.getValue().getInboundBW();
												}
												if ( groupUnitDataBw.getValue().getOutboundBW() != null ){
													totalOutboundBwForNetunit += groupUnitDataBw.getValue().getOutboundBW();
												}
											}
											//calculate Bw per Group

											for (Map.Entry<String, GroupUnitDataBw> groupUnitDataBw : networkUnitData.getGroupUnitData().getGroupData().entrySet())
											{
												// Example: netunit inbound lower 1000, upper 10000,
												// fraction 0.1, and groups A=300 and B=700 (total
												// 1000). A gets lower max(300, 100)=300 and upper
												// max(3000, 1000)=3000, and B gets 700 and 7000.
												// With A=20 and B=980, A's lower limit is max(20,
												// 100)=100.
												if (groupUnitDataBw.getValue().getInboundBW() != null && totalInboundBwForNetunit > 0){
													groupUnitDataBw.getValue().setInboundLowerLimitBWForGroup( (int)Math.max(inboundBWLowerLimitNetunit * ((double)groupUnitDataBw.getValue().getInboundBW() / totalInboundBwForNetunit),globalNetunitLowerLimitInboundBWPerGroup));
													groupUnitDataBw.getValue().setInboundUpperLimitBWForGroup( (int)Math.max(inboundBWUpperLimitNetunit * ((double)groupUnitDataBw.getValue().getInboundBW() / totalInboundBwForNetunit),globalNetunitUpperLimitInboundBWPerGroup));
												}
												else {
													groupUnitDataBw.getValue().setInboundLowerLimitBWForGroup(globalNetunitLowerLimitInboundBWPerGroup);
													groupUnitDataBw.getValue().setInboundUpperLimitBWForGroup(globalNetunitUpperLimitInboundBWPerGroup);
												}

												if (groupUnitDataBw.getValue().getOutboundBW() != null  && totalOutboundBwForNetunit > 0){
													groupUnitDataBw.getValue().setOutboundLowerLimitBWForGroup((int)Math.max(outboundBWLowerLimitNetunit * ((double)groupUnitDataBw.getValue().getOutboundBW() / totalOutboundBwForNetunit),globalNetunitLowerLimitOutboundBWPerGroup));
													groupUnitDataBw.getValue().setOutboundUpperLimitBWForGroup((int)Math.max(outboundBWUpperLimitNetunit * ((double)groupUnitDataBw.getValue().getOutboundBW() / totalOutboundBwForNetunit),globalNetunitUpperLimitOutboundBWPerGroup));
												}
												else {
													groupUnitDataBw.getValue().setOutboundLowerLimitBWForGroup(globalNetunitLowerLimitOutboundBWPerGroup);
													groupUnitDataBw.getValue().setOutboundUpperLimitBWForGroup(globalNetunitUpperLimitOutboundBWPerGroup);
												}

												if(LogUtils.isDebugEnabled(this.getClass())) {
													LogUtils.debug(thisClass, "netunit id = " + Util.intToLong(networkUnitData.getNetworkUnitId()) + " group id = " + groupUnitDataBw.getKey());
													LogUtils.debug(thisClass, "\nglobalNetunitLowerLimitInboundBWPerGroup = "+ globalNetunitLowerLimitInboundBWPerGroup +
															"\nglobalNetunitUpperLimitInboundBWPerGroup = "+ globalNetunitUpperLimitInboundBWPerGroup+
															"\nglobalNetunitLowerLimitOutboundBWPerGroup = "+ globalNetunitLowerLimitOutboundBWPerGroup+ 
															"\nglobalNetunitUpperLimitOutboundBWPerGroup = "+ globalNetunitUpperLimitOutboundBWPerGroup+"\n");

													if (groupUnitDataBw.getValue().getInboundBW() != null && totalInboundBwForNetunit != 0 && 
															groupUnitDataBw.getValue().getOutboundBW() != null && totalOutboundBwForNetunit != 0){

														LogUtils.debug(thisClass, "\ninbound lower limit reletive BW  = " + inboundBWLowerLimitNetunit * ((double)groupUnitDataBw.getValue().getInboundBW() / totalInboundBwForNetunit) +
																"\ninbound upper limit reletive BW  = " + inboundBWUpperLimitNetunit * ((double)groupUnitDataBw.getValue().getInboundBW() / totalInboundBwForNetunit) +
																"\nOutbound lower limit reletive BW  = " + outboundBWLowerLimitNetunit * ((double)groupUnitDataBw.getValue().getOutboundBW() / totalOutboundBwForNetunit) +
																"\nOutbound upper limit reletive BW  = " + outboundBWUpperLimitNetunit * ((double)groupUnitDataBw.getValue().getOutboundBW() / totalOutboundBwForNetunit) +
																"\ninbound lower limit = " + inboundBWLowerLimitNetunit + " inbound for group = " + groupUnitDataBw.getValue().getInboundBW() + " total inbound  = " + totalInboundBwForNetunit +
																"\ninbound upper limit = " + inboundBWUpperLimitNetunit + " inbound for group = " + groupUnitDataBw.getValue().getInboundBW() + " total inbound  = " + totalInboundBwForNetunit +
																"\nOutbound lower limit = " + outboundBWLowerLimitNetunit + " outbound for group = " + groupUnitDataBw.getValue().getOutboundBW() + " total outbound  = " + totalOutboundBwForNetunit +
																"\nOutbound upper limit = " + outboundBWUpperLimitNetunit + " outbound for group = " + groupUnitDataBw.getValue().getOutboundBW() + " total outbound  = " + totalOutboundBwForNetunit +
																"\ngroupUnitDataBw.getValue().getInboundLowerLimitBWForGroup = " + groupUnitDataBw.getValue().getInboundLowerLimitBWForGroup() +
																"\ngroupUnitDataBw.getValue().getInboundUpperLimitBWForGroup = " + groupUnitDataBw.getValue().getInboundUpperLimitBWForGroup() + 
																"\ngroupUnitDataBw.getValue().getOutboundLowerLimitBWForGroup = " + groupUnitDataBw.getValue().getOutboundLowerLimitBWForGroup() +
																"\ngroupUnitDataBw.getValue().getOutboundUpperLimitBWForGroup = " + groupUnitDataBw.getValue().getOutboundUpperLimitBWForGroup() + "\n");
													}
												}
											}
											// In legacy mode the RTT threshold and delta stored by
											// congestionDetectionAndControl are reused; in ML mode
											// both stay null, and calcUpdatedMaxBW never reads
											// them in that mode.
											CdcRTTThresholdValue netunitCongestionInternalRTT = null;
											Integer internalWindowRTTCongestionDelta = null;
											//init parameters for legacy mode
											if(!RuleEngineConfigFile.getInstance().isMachineLearningFlag())
											{
												netunitCongestionInternalRTT = networkUnitData.getNetunitCongestionInternalRTT();
												internalWindowRTTCongestionDelta =  networkUnitData.getInternalWindowRTTCongestionDelta();
											}
											updateMaxBwDistributedBwMode(networkUnitData,netunitCongestionInternalRTT,internalWindowRTTCongestionDelta,
													networkUnitData.getInboundCongestionState(),	networkUnitData.getOutboundCongestionState(),
													cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig(),currBwUpdateTime,
													bwLastUpdateTime, staticInboundBW, staticOutboundBW);
		}
		catch (Exception e) 
		{ 
			LogUtils.error(thisClass, "Failed to calc upper or lower limit in Distrubted BW mode :", e);
		}
	}

	/**
	 * check if data was a late arrival.
	 * importnent note: the algorithm compare UTC time
	 * 
	 * @param reportTime
	 * @param RecordEndTime
	 * @return true if the record arrived late
	 */
	private boolean isLateArrival( long reportTime, String RecordEndTime)
	{
		// A record is late when its end time plus the late-arrival allowance is strictly before
		// the report time. ZonedDateTime.isBefore compares instants, so zones matter only for
		// parsing. Example: an allowance of 30000 ms becomes 30 s, so an end of 10:00:00 with a
		// report at 10:00:31 is late, and one at 10:00:30 is not. Any parse or lookup failure
		// returns false, so the report is processed.
		boolean lateArrival = false;
		try
		{	
			ZonedDateTime reportTimeWithTimeZone = ZonedDateTime.ofInstant(Instant.ofEpochMilli( reportTime ), ZoneId.systemDefault());
			LogUtils.debug(thisClass, "reportTimeWithTimeZone instant = "+reportTimeWithTimeZone.toInstant());
			ZonedDateTime recordEndTime = null;
			
			// the time zone part is optional, a missing zone means the system default
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[X]");
			// parseBest tries ZonedDateTime first, then LocalDateTime; a string that fits neither
			// throws, and the catch turns that into not late.
			TemporalAccessor parsed = formatter.parseBest(RecordEndTime, 
				  ZonedDateTime::from, LocalDateTime::from);
			if (parsed instanceof ZonedDateTime) 
				recordEndTime = (ZonedDateTime) parsed;
			if(parsed instanceof LocalDateTime)
			{
				LocalDateTime dt = (LocalDateTime) parsed;
				recordEndTime = dt.atZone(ZoneId.systemDefault());    
			}   
			// Integer division, so an allowance of 1500 ms becomes 1 s.
			long lateArrivalParam = RuleEngineConfigFile.getInstance().getLateArrivalParam()/1000;
			LogUtils.debug(thisClass, "recordEndTime instant = "+recordEndTime.toInstant());
			lateArrival = recordEndTime.plusSeconds(lateArrivalParam).
					isBefore(reportTimeWithTimeZone);

			LogUtils.debug(thisClass,  "late arrival = " + lateArrival + " ,late arrival param value (in sec) = " + lateArrivalParam);

			return lateArrival;
		}
		catch(Exception e)
		{
			LogUtils.error(thisClass, "Failed to check late arrival data from CS :", e);
			return lateArrival;
		}
	}

	/**
	 * utility function for run time drools rules access per device.
	 * @param networkUnitData
	 * @return calculated devices run time rules in int.
	 */
	public byte stringToIntForAos(NetworkUnitData networkUnitData)
	{
		// Adds up the catalog values for every rule name in the unit's drools rule list, then
		// clears the list, so a second call returns 0 until rules are added again. The += on a
		// byte narrows at each step, so a total above 127 wraps. Any exception is logged and the
		// partial sum returned, and the list stays uncleared if the failure happened while
		// summing.
		byte ruleForDeviceInInt=0;
		try
		{
			for(int i=0;(networkUnitData.getDroolsData() != null && (i < networkUnitData.getDroolsData().getRulesForDevice().size()));i++)
			{
				ruleForDeviceInInt += QoeRulesCatalog.getInstance().getQoeRulesCatalog().get
						(networkUnitData.getDroolsData().getRulesForDevice().get(i));
			}
			if(networkUnitData.getDroolsData() != null)
			{
				networkUnitData.getDroolsData().getRulesForDevice().clear();
			}
		}
		catch(Exception ex)
		{
			LogUtils.warn(thisClass, "Failed to run drools", ex);
		}
		return ruleForDeviceInInt;
	}

	/**
	 * validate sensitivity level
	 * @param networkUnitData
	 * @param bwLastUpdateTime
	 * @param currBwUpdateTime
	 * @return true if the update interval has passed
	 */
	public boolean isUpdateAOS(NetworkUnitData networkUnitData, long bwLastUpdateTime, long currBwUpdateTime) {
		// Rate limit shared by both update paths. It skips when the last update was no more than
		// getUpdatesMinimumInterval() seconds ago, unless no update has happened yet (time 0).
		// Passing the check stamps the unit's last-update time at once. Example: with a 60 s
		// interval and the last update at t, an update at exactly t+60 s is skipped and one at
		// t+61 s goes ahead.
		ControlSensitivityLevel sensitivityLevelConfig = cdcConfigData.getCongestionControlConfig()
				.getCongestionControlGlobalConfig().getSensitivityLevel();

		if(LogUtils.isDebugEnabled(this.getClass())) 
		{
			LogUtils.debug(thisClass, 
					"Sensitivity check: " +
							"SensitivityLevel in seconds = "+ sensitivityLevelConfig.getUpdatesMinimumInterval() +
							"\nCurrent time = " + new Timestamp(System.currentTimeMillis()) + "\nLast update time = " +
							new Timestamp(networkUnitData.getBwLastUpdateTime()) +
							"\nDelta in seconds = " + (System.currentTimeMillis() - networkUnitData.getBwLastUpdateTime())/1000);
		}

		if((currBwUpdateTime - bwLastUpdateTime <= sensitivityLevelConfig.getUpdatesMinimumInterval() * 1000) && bwLastUpdateTime != 0 )
		{
			if(LogUtils.isDebugEnabled(this.getClass())) LogUtils
			.debug(thisClass,"Congestion control calc skipped due to sensitivity level ");
			return false;
		}

		//update TS
		networkUnitData.setBwLastUpdateTime(currBwUpdateTime);
		return true;
	}

	/**
	 * dispatch requests to classifier and get responce. 
	 * Analyze received responce from classifier. 
	 * update drools data per netunit   
	 * @param netunitStatisticsDataList
	 * @param networkUnitMapper
	 * @return - true if data received for classifier
	 */
	private <T> boolean classifier(List<NetunitStatisticsData> netunitStatisticsDataList, NetworkUnitMapper networkUnitMapper)
	{
		// Returns false only when aggregation produced no request data. Each REST request is
		// handled on its own: connection errors and empty responses are logged and skipped, and
		// the method still returns true. For each returned netunit that exists and is not DELETED,
		// utilizationIn is stored as the congestion confidence prediction and utilizationOut as
		// the clearance prediction, under the unit's monitor.
		List<NetworkUnitDataObject> netUnitDataObjectList = ClassifyManager.aggregateNetUnitsByModel(netunitStatisticsDataList,networkUnitMapper);

		if( netUnitDataObjectList.isEmpty() )
		{
			LogUtils.warn(thisClass, "No data for classifier");
			return false;
		}

		// build classifier requests, send them and handle the responses.
		List<ClassifyRequest<NetworkUnitDataObject>> classifyRequestsList = 
				RestClient.createClassifyRequests(netUnitDataObjectList);

		classifyRequestsList.stream().forEach(classifyRequest -> {
			ClassifyResponse<NetworkUnitDataObjectResponse> resp=null;
			try
			{
				resp = RestClient.classify(RuleEngineConfigFile.getInstance().getClassifierUri(), classifyRequest);
			}
			catch( RestClientException ex)
			{
				LogUtils.warn(thisClass, "RestClientException,Failed to connect to classifier, Model ID = " + classifyRequest.getData().getModelId(), ex);
				return;
			}
			catch( Throwable ex)
			{
				LogUtils.error(thisClass, "Failed to connect to classifier, Model ID = " + classifyRequest.getData().getModelId(), ex);
				return;
			}
			// A null response or a null data list for one model skips only that request; the other
			// models are still processed.
			if(resp == null || resp.getData().getDataList() == null)
			{
				LogUtils.error(thisClass, "No data recieved from Classifier for Model =  "+ classifyRequest.getData().getModelId());
				return;
			}

			resp.getData().getDataList().stream().forEach(netUnit->{
				try
				{
					NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(netUnit.getNetUnitId());
					if ( networkUnitData == null )
					{
						if(LogUtils.isDebugEnabled(this.getClass())) LogUtils.debug(thisClass, "Unit id not exists" + Util.intToLong(netUnit.getNetUnitId()));
						return;
					}

					synchronized(networkUnitData)
					{

						if (networkUnitData.getState() == NetunitState.DELETED)
						{
							return;
						}
						networkUnitData.getDroolsData().setClassifierCongestionConfidencePrediction(netUnit.getUtilizationIn());
						networkUnitData.getDroolsData().setClassifierClearanceConfidencePrediction(netUnit.getUtilizationOut());
						if ( LogUtils.isDebugEnabled(this.getClass()) )
						{
							LogUtils.debug(thisClass, "updating classifier report");
							DataForClassifierReport.createReport(networkUnitData);
						}
					}
				}
				catch(Throwable ex1)
				{
					LogUtils.error(thisClass, "Failed to process update netunit with data from classifier, netunit id", ex1);
				}
			});
			if(LogUtils.isDebugEnabled(this.getClass())) LogUtils.debug(thisClass, "response data:"+resp.getData().getDataList());
		});
		return true;
	}

	/**
	 * run Drools Rules per device
	 * 
	 */
	private void drools(List<NetunitStatisticsData> netunitStatisticsDataList, NetworkUnitMapper networkUnitMapper)
	{
		// A new Spring application context is built from QOEServiceConfig for every batch and
		// closed by try-with-resources after QOEService.netunitState() has run over the valid
		// reports. Failures are only logged, so control continues with whatever drools data each
		// unit already holds.
		try(AbstractApplicationContext  context = new AnnotationConfigApplicationContext(QOEServiceConfig.class))
		{
			QOEService qoeService = context.getBean(QOEService.class);
			qoeService.netunitState(netunitStatisticsDataList, networkUnitMapper);
		}
		catch(Exception ex)
		{
			LogUtils.warn(thisClass, "Failed to run drools", ex);
		}
	}

	/**
	 *congestion control per Ml flag & global mode.
	 */
	private void congestionControlML(NetworkUnitData networkUnitData, boolean isInterimQueryDue,
			Set<Integer> netUnitListPerGroup)
	{
		// ML control for one unit, with the caller holding its monitor. After the same lower/upper
		// limit checks as legacy mode, and a check that drools data exists, the drools states are
		// adopted. A changed inbound state also copies the classifier confidence predictions onto
		// the unit and raises an event, while an unchanged state raises only a trace report.
		// Global mode passes null RTT arguments to updateMaxBW, since calcUpdatedMaxBW does not
		// use them when the ML flag is set.
		try
		{
			ControlNetunitConfig netunitControlConfig = cdcConfigData.getCongestionControlConfig().
					getControlNetunitConfigMapper().getControlNetunitConfig(networkUnitData.getNetworkUnitId());

			ControlGlobalConfig controlGlobalConfig = cdcConfigData.getCongestionControlConfig().
					getCongestionControlGlobalConfig();

			Integer netunitInboundBWLowerLimit = CdcConfiguration.getNetunitInboundBWLowerLimit(netunitControlConfig);
			Integer netunitInboundBWUpperLimit = netunitControlConfig.getInboundBWUpperLimit();
			Integer netunitInboundMaxBW = netunitControlConfig.getInboundMaxBW();

			Integer netunitOutboundBWLowerLimit = CdcConfiguration.getNetunitOutboundBWLowerLimit(netunitControlConfig);
			Integer netunitOutboundBWUpperLimit = netunitControlConfig.getOutboundBWUpperLimit();
			Integer netunitOutboundMaxBW = netunitControlConfig.getOutboundMaxBW();


			if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.trace(thisClass,  "calc congestion control using values: netunitInboundBWLowerLimit=" + netunitInboundBWLowerLimit
						+ ", netunitInboundBWUpperLimit=" + netunitInboundBWUpperLimit
						+ ", netunitInboundMaxBW=" + netunitInboundMaxBW
						+ ", netunitOutboundBWLowerLimit=" + netunitOutboundBWLowerLimit
						+ ", netunitOutboundBWUpperLimit=" + netunitOutboundBWUpperLimit
						+ ", netunitOutboundMaxBW=" + netunitOutboundMaxBW);

			if ( netunitInboundBWLowerLimit == null || netunitOutboundBWLowerLimit == null )
			{
				LogUtils.error(thisClass,"netunit BWLowerLimit not configured. skip netunit id:" + Util.intToLong(networkUnitData.getNetworkUnitId()));
				countNetunitNotConfigured.set(countNetunitNotConfigured.get() + 1);
				return;
			}

			if ( (netunitInboundBWUpperLimit != null && netunitInboundBWLowerLimit > netunitInboundBWUpperLimit) ||
					(netunitOutboundBWUpperLimit != null && netunitOutboundBWLowerLimit > netunitOutboundBWUpperLimit) )
			{
				LogUtils.warn(thisClass,"netunit BWLowerLimit > BWUpperLimit . skip netunit id:" + Util.intToLong(networkUnitData.getNetworkUnitId()));
				countNetunitNotConfigured.set(countNetunitNotConfigured.get() + 1);
				return;
			}
			if(networkUnitData.getDroolsData() == null)
			{
				LogUtils.warn(thisClass,"No Drool Data for netunit. skip netunit id:" + Util.intToLong(networkUnitData.getNetworkUnitId()));
				countNetunitNotConfigured.set(countNetunitNotConfigured.get() + 1);
				return;
			}

			if ( networkUnitData.getDroolsData().getDroolsInboundCongestionState() != networkUnitData.getInboundCongestionState() )
			{
				networkUnitData.setInboundCongestionState(networkUnitData.getDroolsData().getDroolsInboundCongestionState());
				networkUnitData.setClassifierClearanceConfidencePrediction(networkUnitData.getDroolsData().getClassifierClearanceConfidencePrediction());
				networkUnitData.setClassifierCongestionConfidencePrediction(networkUnitData.getDroolsData().getClassifierCongestionConfidencePrediction());
				CongestionStateChangeEvent.createReport(networkUnitData,TrafficDirection.INBOUND);
			}
			else{
				CongestionStateChangeEvent.createReportForTrace(networkUnitData,TrafficDirection.INBOUND);
			}

			if ( networkUnitData.getDroolsData().getDroolsOutboundCongestionState() != networkUnitData.getOutboundCongestionState() )
			{
				networkUnitData.setOutboundCongestionState(networkUnitData.getDroolsData().getDroolsOutboundCongestionState());
				CongestionStateChangeEvent.createReport(networkUnitData,TrafficDirection.OUTBOUND);
			}
			else{
				CongestionStateChangeEvent.createReportForTrace(networkUnitData,TrafficDirection.OUTBOUND);
			}

			if(!cdcConfigData.isGlobalBwMode())
			{
				congestionControlDistrubtedBwModeOptions(networkUnitData,isInterimQueryDue, netUnitListPerGroup);
			}
			else
			{
				updateMaxBW(networkUnitData.getLastNetunitStatisticsData(),networkUnitData,null,null,
						networkUnitData.getDroolsData().getDroolsInboundCongestionState(),networkUnitData.getDroolsData().getDroolsOutboundCongestionState(),
						controlGlobalConfig, netunitInboundBWLowerLimit, netunitInboundBWUpperLimit, netunitInboundMaxBW, 
						netunitOutboundBWLowerLimit, netunitOutboundBWUpperLimit, netunitOutboundMaxBW);

				if(LogUtils.isDebugEnabled(thisClass))
					LogUtils.trace(thisClass,  "last network unit state: "+networkUnitData.toString());  
			}
		}
		catch(Exception e)
		{
			LogUtils.error(thisClass, "Failed to Process Network Elements Statistics: " + 
					networkUnitData.getNetworkUnitId(), e);
			countNetunitFailed.set(countNetunitFailed.get() + 1);
		}
	}

	/**
	 * A unit is queued for the per-group query when it has no group BW yet, for example after a
	 * configuration update cleared it. It is also queued when the interim query is due and either
	 * direction is CONGESTED. Otherwise limits are computed right away from the stored group BW.
	 * Example: with group data present, the interim query due and both directions CLEARED, limits
	 * are computed now without a new query.
	 */
	private void congestionControlDistrubtedBwModeOptions(NetworkUnitData networkUnitData,
			boolean isInterimQueryDue, Set<Integer> netUnitListPerGroup)
	{
		boolean isBwDataAvailable = !networkUnitData.getGroupUnitData().getGroupData().isEmpty();

		// distributed mode

		// query per group BW when no group data is available, or when the interim query is due for a congested netunit

		if ( !isBwDataAvailable || 
				(isInterimQueryDue && 
						(networkUnitData.getOutboundCongestionState() == NetunitStatusTypes.CONGESTED || 
						networkUnitData.getInboundCongestionState()== NetunitStatusTypes.CONGESTED ) ) )
		{
			netUnitListPerGroup.add(networkUnitData.getNetworkUnitId());

			if(LogUtils.isDebugEnabled(thisClass))
			{
				LogUtils.debug(thisClass, "Network unit was added to the list of distributed BW query, netunit id number = " + 
						Util.intToLong(networkUnitData.getNetworkUnitId()));
				LogUtils.debug(thisClass, "The reason is : Bw Data per group available = " +
						isBwDataAvailable +" ,interim call is due = " +isInterimQueryDue);
			}
		}
		else
		{ 
			if(isBwDataAvailable)
			{
				if(LogUtils.isDebugEnabled(thisClass))
				{
					LogUtils.debug(thisClass, "Distributed Bw Mode:Bw Data per group available for netunit id number = " + 
							Util.intToLong(networkUnitData.getNetworkUnitId()));
					LogUtils.debug(thisClass, "Send netunit to congestion control");
				}
				congestionControlDistrubtedBwMode(networkUnitData);	
			}
			else if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass, "Distributed Bw Mode: Netunit is in cleared state and Bw data per group not available, skip to next netunit");
		}
	}
	
	/**
	 * Returns null, not an empty list, when there are no units or the mapper lookup throws;
	 * otherwise returns the units whose active rule list is non-empty.
	 */
	public List<NetworkUnitData> getNetworkElementsWithActiveRules(){
		Collection<NetworkUnitData> allNetworkUnitsList = null;
		try{
			allNetworkUnitsList = NetworkUnitMapper.getInstance().getAllNetworkUnits();
		}
		catch(Throwable tr){
			LogUtils.warn(thisClass, "problem getting data from networkUnitMapper");
		}
		return (allNetworkUnitsList == null || allNetworkUnitsList.isEmpty()) ? null : allNetworkUnitsList.stream()
		.filter(netUnit -> !netUnit.getActiveRules().isEmpty())
		.collect(Collectors.toList());
	}
}
