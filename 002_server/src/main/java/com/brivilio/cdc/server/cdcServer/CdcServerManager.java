package com.brivilio.cdc.server.cdcServer;

import com.brivilio.cdc.common.configuration.enums.BandwidthEnforcementType;
import com.brivilio.cdc.common.configuration.enums.BandwidthUpdateChangeTypes;
import com.brivilio.cdc.common.configuration.enums.NetunitState;
import com.brivilio.cdc.common.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.common.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.common.configuration.enums.TrafficDirection;
import com.brivilio.cdc.common.configuration.interfaces.CdcConfigInfoInterface;
import com.brivilio.cdc.common.configuration.interfaces.CdcNetunitStatusReportInterface;
import com.brivilio.cdc.server.cdcServer.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.configuration.CdcConfiguration;
import com.brivilio.cdc.server.configuration.enums.CdcConstants;
import com.brivilio.cdc.server.configuration.interfaces.CdcConfigurationUpdatable;
import com.brivilio.cdc.server.configuration.loader.schema.cdcConfig.CdcConfigFile;
import com.brivilio.cdc.server.configuration.objects.CdcConfigData;
import com.brivilio.cdc.server.configuration.objects.CdcPacketDropThresholdValue;
import com.brivilio.cdc.server.configuration.objects.CdcRTTThresholdValue;
import com.brivilio.cdc.server.configuration.objects.ControlGlobalConfig;
import com.brivilio.cdc.server.configuration.objects.ControlNetunitConfig;
import com.brivilio.cdc.server.configuration.objects.ControlSensitivityLevel;
import com.brivilio.cdc.server.configuration.objects.DetectionNetunitThresholds;
import com.brivilio.cdc.server.configuration.objects.DetectionNetunitThresholdsMappper;
import com.brivilio.cdc.server.configuration.objects.DetectionThresholds;
import com.brivilio.cdc.server.data.ManagerDataAccessAdapter;
import com.brivilio.cdc.server.data.objects.CommonDataAccess;
import com.brivilio.cdc.server.data.objects.GroupUnitDataBw;
import com.brivilio.cdc.server.data.objects.IAbcData;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.domainMgr.DomainManager;
import com.brivilio.cdc.server.ne.DispatchManager;
import com.brivilio.cdc.server.ne.NeManagerAgent;
import com.brivilio.cdc.server.ne.interfaces.NeManagerNotification;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandHostData;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.NeNetworkUnitSetCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.messages.NeNetworkUnitSet;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeHostCommandBase;
import com.brivilio.cdc.server.report.BWUpdateEvent;
import com.brivilio.cdc.server.report.CongestionStateChangeEvent;
import com.brivilio.cdc.server.report.NetunitStatusReport;
import com.brivilio.cdc.server.statisticsServices.NetunitReportListener;
import com.brivilio.cdc.server.statisticsServices.NetunitReportService;
import com.brivilio.cdc.server.statisticsServices.objects.NetunitStatisticsData;
import com.brivilio.cdc.server.statisticsServices.objects.NetunitStatisticsDataPerAos;
import com.brivilio.cdc.server.utils.TimeDateUtils;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.cdc.server.utils.admin.AdminMsgHandler;
import com.brivilio.cdc.server.utils.admin.CdcAdminCommand;
import com.brivilio.cdc.server.utils.admin.CdcAdminCommandTypes;
import com.brivilio.cdc.server.utils.admin.CommandExecutor;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.UnknownHostException;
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

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Acts as the report listener, the command-failure listener, the data source for enforcer resync
 * commands and the configuration-update callback; init registers this one instance with each of
 * those services.
 */
public class CdcServerManager
        implements NetunitReportListener, NeManagerNotification, CommonDataAccess, CdcConfigurationUpdatable {
    /**
     * Runtime class used as the logging category in every log call of this manager.
     */
    private Class<? extends CdcServerManager> thisClass = getClass();
    /**
     * Created eagerly when the class loads; the implicit constructor does no wiring, so nothing
     * works until init has run.
     */
    private static CdcServerManager instance = new CdcServerManager();
    /**
     * Three states: null means never activated or fully shut down, false means deactivated with
     * maps purged but configuration kept, and true means every serving component is running.
     * isCdcActive treats null and false alike, while shutdown returns early only on null.
     */
    private AtomicBoolean cdcActive = null;
    
    // a map per unit
    private NetworkUnitMapper              networkUnitMapper;
    /**
     * Set in init and used by reactivate and deactivate, so init must have succeeded before either
     * of them runs.
     */
    private DomainManager                  domainMgr;
    /**
     * Snapshot of the current configuration; it is refreshed under the activation lock in
     * handleActivationStateChange and set to null on shutdown, so report handling relies on the
     * manager being active.
     */
    private CdcConfigData                  cdcConfigData;
    private StatisticsLogPublisher         statisticsLogPublisher = new StatisticsLogPublisher();
    /**
     * Raised at most once per interim period in incomingNetunitStatisticsReport and cleared right
     * after that batch's per-unit loop, so it affects exactly one batch of reports.
     */
    private boolean                              isInterimQueryDue;
    
    /**
     * Equals Integer.MAX_VALUE; used as the cap when a clearance step would overflow int, and as
     * the per-unit upper limit in distributed mode when none is configured.
     */
    private static final int HARD_CODED_UPPER_LIMIT = 2147483647;
    /**
     * Deliberately null: storing it as a unit's max bandwidth removes the enforced value, and
     * checkTrafficDirection maps two null directions to BOTH.
     */
    private static final Integer DETECTION_MODE = null;
    
    // statistics
    private AtomicLong countNetunitReport                 = new AtomicLong();
    /**
     * Each counter records one reason for discarding a unit report; dumpStats prints them next to
     * the total in countNetunitReport.
     */
    private AtomicLong countNetunitLateArrival            = new AtomicLong();
    /**
     * Incremented in three places: the unit has no control or detection config, a threshold value
     * is missing, or a bandwidth lower limit is missing.
     */
    private AtomicLong countNetunitNotConfigured        = new AtomicLong();
    private AtomicLong countNetunitDuplicate            = new AtomicLong();
    private AtomicLong countNetunitFailed                = new AtomicLong();

    // don't change activation state during reconfiguration
    private Object  cdcActivationLock = new Object();
    
    /**
     * Returns the eagerly built instance; each caller shares it.
     */
    public static CdcServerManager getInstance() {
        return instance;
    }

    /**
     * Returns true at once if already active, and false if the command pool, configuration load,
     * source IP conversion or data-access registration fails. It prepares components but leaves
     * them locked or inactive; activate must be called afterwards to start serving.
     */
    public boolean init(String cdcHomePath, String cdcSourceIp) {

        if (isCdcActive()) {
            LogUtils.debug(thisClass, "CDC already init");
            return true;
        }
        
        // Init static fields
        CdcConstants.setCdcHomePath(cdcHomePath);
        
        // Log path choice: without the server base directory property, logs go into the home path;
        // with it set to, for example, /srv, they go to /srv/log/cdc/ with a trailing separator.
        final String jbossHome = System.getProperty("jboss.server.base.dir");
        CdcConstants.setCdcLogPath( (jbossHome == null)? CdcConstants.getCdcHomePath()
                : jbossHome+File.separator+"log"+File.separatorChar+"cdc"+File.separatorChar);

        LogUtils.info(thisClass, "*** Starting CDC Manager ***");
        LogUtils.info(thisClass, "CDC_HOME_PATH = " + CdcConstants.getCdcHomePath());
        LogUtils.info(thisClass, "CDC_LOGS_PATH = " + CdcConstants.getCdcLogPath());
        LogUtils.info(thisClass, "CDC_CONF_PATH = " + CdcConstants.getCdcConfPath());

        // Directories are created before the config file is read so the conf path exists; mkdirs
        // results are ignored, so a directory that cannot be created only shows up later as a file
        // error.
        initHomeDirectories();

        // A failure to read the XML file only logs a warning; init continues and later code reads
        // values through CdcConfigFile.getInstance().
        initCdcConfigFile();

        // Init Objects Pools Factory
        LogUtils.info(thisClass, "Init Objects Pools Factory");
        NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory = NeCommandsObjectsPoolFactory.getInstance();

        // Any Throwable from pool creation, including errors, aborts init with false.
        try {
            // TODO: pool size move to cfg
            neCommandsObjectsPoolFactory.init(20000);
        } catch (Throwable t) {
            LogUtils.fatal(thisClass, "fail to init Objects Pools Factory ");
            return false;
        }

        // Read Configuration
        LogUtils.info(thisClass, "Loading configuration... ");

        // The configuration must load before its data is fetched below and before any
        // registration, so a failed load leaves nothing registered.
        if (!CdcConfiguration.load()) {
            LogUtils.fatal(thisClass, "fail to load configuration ");
            return false;
        }
        
        try {
            // The source address is kept as an int produced by Util.ipToInt; an address that
            // cannot be resolved aborts init.
            CdcConfiguration.setCdcIp(Util.ipToInt(cdcSourceIp));
        } catch (UnknownHostException e) {
            LogUtils.fatal(thisClass, "fail to convert cdcSourceIp: " + cdcSourceIp, e);
            return false;
        }
        
        // Initial snapshot; handleActivationStateChange replaces it under the lock each time
        // activation is evaluated.
        this.cdcConfigData = CdcConfiguration.getCdcConfigData();

        // Register to Configuration Manager
        CdcConfiguration.registerForUpdates(this);
        
        // Init Network Unit Mapper
        LogUtils.info(thisClass, "Init Network Unit Mapper.");
        // Shared mapper instance; repository data is only loaded into it by reactivate, so the
        // maps are empty until activation.
        this.networkUnitMapper = NetworkUnitMapper.getInstance();
        
        
        // Start Ne Manager - must not be locked at first, in case we did
        // not complete reading configuration and then determined that CDC is inactive
        LogUtils.info(thisClass, "Starting Ne Manager... ");
        NeManagerAgent neManagerAgent = NeManagerAgent.instance();
        neManagerAgent.init();

        // Register for Ne Manager Notifications
        neManagerAgent.registerForNeManagerNotification(this);
        
        
        
        // Register to data access object
        try {
            // Registration lets the data layer call getAbcMapList and
            // createSyncNetworkUnitSetCommand on this manager to build full-state resync commands.
            ManagerDataAccessAdapter.instance().registerCommonDataAccess(this);
        } catch (Exception e) {
            LogUtils.fatal(thisClass, "Failed to registerCommonDataAccess:", e);
            return false;
        }

        LogUtils.info(thisClass, "Init Domain Manager.");
        domainMgr = DomainManager.getInstance();
        // Only initialized here; domainMgr.activate is called later in reactivate, before the NE
        // managers are unlocked.
        domainMgr.init();
        
        // Register for Netunit Reports
        NetunitReportService.getInstance().register(this);

        // Admin command that dumps every network unit to a file via printMap; getOwner identifies
        // this manager as the executor's owner.
        AdminMsgHandler.getInstance().register(CdcAdminCommandTypes.LIST_DB_COMMAND , new CommandExecutor() {

            @Override
            public Object getOwner() {

                return CdcServerManager.this;
            }

            @Override
            public void execute(CdcAdminCommand commandParam) {
    
                printMap();
            }
        });

        LogUtils.info(thisClass, "*** CDC is initialized ***");
        
        return true;
    }


    
    
    /**
     * Creates each working directory with its parents; directories that already exist are left as
     * they are and failures are not reported.
     */
    private void initHomeDirectories() {
        (new File(CdcConstants.getCdcLogPath())).mkdirs();
        (new File(CdcConstants.getCdcMapPath())).mkdirs();
        (new File(CdcConstants.getCdcConfPath())).mkdirs();
        (new File(CdcConstants.getCdcRepositoryPath())).mkdirs();
    }
    
    
    /**
     * Parses CdcConfigFile.xml from the conf path with JAXB; the file name is appended directly,
     * so the conf path has to end with a separator. Only JAXBException is caught, and it is logged
     * as a warning plus a printed stack trace.
     */
    private void initCdcConfigFile() {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(CdcConfigFile.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            jaxbUnmarshaller.unmarshal(new File(CdcConstants.getCdcConfPath()+"CdcConfigFile.xml"));
            
        } catch (JAXBException e) {
            LogUtils.warn(thisClass, "Reading cdc config file failed");
            e.printStackTrace();
        }
        
    }



    /**
     * Activation and deactivation both go through the same enabled-flag check, so calling activate
     * on a disabled configuration shuts the manager down instead.
     */
    public void activate() {
        handleActivationStateChange();
    }


    /**
     * Holds the activation lock for the whole decision so that configuration updates, activate and
     * shutdown cannot interleave. Inactive (null or false) plus enabled leads to reactivate;
     * active plus disabled or missing configuration leads to a full shutdown.
     */
    private void handleActivationStateChange() {
        // do not allow change while doing config update (and while starting)
        synchronized(cdcActivationLock) {

            // refresh config in case it changed while waiting for lock
            cdcConfigData = CdcConfiguration.getCdcConfigData();
            // if needs to activate and is not active
            if (!isCdcActive()) {
                // A deactivated manager (flag false) counts as inactive here, so an enabled
                // configuration brings it back through reactivate.
                if (cdcConfigData != null && cdcConfigData.isQualaTroEnabled())
                    reactivate();
            } else { // already active
                // if needs to DEactivate
                if (cdcConfigData == null || !cdcConfigData.isQualaTroEnabled())
                    shutdown();
            }
        }
    }

    
    /**
     * Start order matters: repository data is loaded into the maps first, then the domain manager
     * is activated, then the NE managers are activated and their sync lock released, then the
     * report service, log publisher and admin handler start. The flag is set last so no report is
     * handled half-started. The method always returns true and callers ignore the result.
     */
    private boolean reactivate() {
        
        // Read Repository Data
        LogUtils.info(thisClass, "Loading repository data... ");
        networkUnitMapper.loadRepositoryData();

        LogUtils.info(thisClass, "Acivate Domain Manager.");
        domainMgr.activate();

        // Unlock Ne Managers sync AFTER Domain Manager
        // received update and ACTIVATED itself !
        if (LogUtils.isDebugEnabled(getClass()))
            LogUtils.debug(thisClass, "Unlock Ne Managers sync");
        NeManagerAgent neManagerAgent = NeManagerAgent.instance();
        neManagerAgent.activate();
        neManagerAgent.setNeManagersSyncLock(false);

        // Start Netunit Report Service
        NetunitReportService.getInstance().activate();

        // Start Statistics Log Publisher
        statisticsLogPublisher.activate();

        LogUtils.info(thisClass, "Init Admin message handler.");
        AdminMsgHandler.getInstance().init();

        // A new AtomicBoolean is created instead of calling set(true) because after shutdown the
        // field is null.
        cdcActive = new AtomicBoolean(true); // set only after EVERYTHING is active !!!!
        LogUtils.info(thisClass, "*** CDC is up and running ***");
        return true;
    }

    
    // Method to invoke on CDC SHUTDOWN
    public void shutdown() {
        // do not allow shutdown during reconfiguration (cdcActivationLock)
        // and while waiting for CDC to start (isCdcActive())
        synchronized(cdcActivationLock) {
            
            // already shutdown
            if (cdcActive == null)
                return;

            // Also reached when the flag is false, so a deactivated manager is still taken through
            // the full shutdown below.
            LogUtils.info(thisClass, "*** CDC is shutting down ***");
            AdminMsgHandler.getInstance().shutdown();

            // deactivate takes the same lock again; Java monitors are reentrant, so the nested
            // synchronized block does not block this thread, and it returns early if the manager
            // was already only deactivated.
            statisticsLogPublisher.shutdown();
        
            // the serving components are shutdown / deactivated here
            deactivate();
       
            // Configuration is cleared only on a full shutdown; a later activation reads the
            // snapshot from CdcConfiguration again in handleActivationStateChange.
            CdcConfiguration.clean();
            cdcConfigData = null;

             // putting last !!! to prevent reactivation during shutdown phase.
            cdcActive = null;
            
            LogUtils.info(thisClass, "*** CDC is shutdown ***");
        }
    }

    

    // soft shutdown - shutdown only serving components, so it is possible
    // to purge all data from maps
    public void deactivate() {
        // Does nothing unless the flag is true, so repeated calls and calls after shutdown are
        // harmless.
        synchronized(cdcActivationLock) {
            if (!isCdcActive())
                return;

            // Stop order: maps are purged first, then the report service, the domain manager and
            // the NE managers stop, and the flag drops to false at the end; the log publisher and
            // configuration stay in place so reactivate can restart from the repository.
            LogUtils.info(thisClass, "*** CDC is been deactivated ***");
            
            // Stop Unit State Mapper
            networkUnitMapper.cleanMaps();

            // Stop Netunit Report Service
            NetunitReportService.getInstance().shutdown();

            // Stop Domain Manager
            domainMgr.shutdown();

            // Stop NE Managers (Should be already locked !!!)
            NeManagerAgent.instance().deactivate();

            // do not try to shutdown statisticsLogPublisher !!!

            cdcActive.set(false);
            // do not nullify cdcConfigData !

            LogUtils.info(thisClass, "*** CDC is not active ***");
        }
    }


    
    /*
     * Configuration update call back
     */
    public void updateConfigration(final CdcConfigInfoInterface cdcConfigData) {
        // Hands the new configuration to CdcConfiguration; this manager registered itself there in
        // init for update callbacks.
        CdcConfiguration.updateConfigration(cdcConfigData);
    }

    /**
     * Activation is re-evaluated first, and that step may start or fully shut down the manager;
     * the remaining steps (service info, config file reread, unit sync) run only if the manager is
     * active afterwards.
     */
    @Override
    public void configurationUpdated() {
        // in case we moved from Active to de-activate state - no need to continue
        handleActivationStateChange();
        if (!isCdcActive())
            return;

        // Update ClearSee service info in the Netunit Report Service
        NetunitReportService.getInstance()
            .configurationUpdated(CdcConfiguration.getCdcConfigData().getClearSeeServiceInfo());

        // Refresh Cdc Config File
        // TODO - need to check if the refreshed configuration will be used by the
        // polling threads
        initCdcConfigFile();
        
        // Sync configured Units to maps and repository
        syncConfiguredNetworkUnitsToMaps();
        
    }

    


    /**
     * Two passes over the fresh snapshot: every mapped unit either takes its new control and
     * detection config or is terminated, then units named in the detection config but missing from
     * the maps are created, synced to enforcers and saved to the repository.
     */
    private void syncConfiguredNetworkUnitsToMaps() {
        
        try {
            // Refresh unit configuration data (Control, Detection) in Maps
            // (Units that are no longer configured are terminated)

            DetectionNetunitThresholdsMappper netUnitMapper = 
                    cdcConfigData.getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper();

            // Each existing unit is updated under its own lock; a unit whose config disappeared is
            // marked DELETED, removed and a delete is dispatched.
            networkUnitMapper.getAllNetworkUnits().forEach(
                    x -> { updateNetworkUnitDataConfig(x); }); 

            // Create not existing Net Units by their appearance in Detection Config
            if (netUnitMapper.isConfigDataAvailable()) {
                netUnitMapper.getDetectionNetunitThresholdsMap()
                .forEach((k, v) -> {
                    try {
                        NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(k);
                        // Creation may still return a unit made concurrently by a report, because
                        // createNetworkUnitData re-checks under the mapper lock.
                        if (networkUnitData == null) {

                            networkUnitData = createNetworkUnitData(k, NetunitState.INIT);

                            // The unit lock orders this dispatch against report handling and
                            // resync building, which lock the same object; the INIT check keeps a
                            // unit already made ACTIVE by another path from being dispatched twice
                            // here.
                            synchronized (networkUnitData) {
                                // Dispatch Sync on INIT state for new Net Units
                                if (networkUnitData.getState() == NetunitState.INIT) {
                                    // New units are pushed to enforcers for both directions before
                                    // being marked ACTIVE.
                                    DispatchManager.instance().dispatchSetNetworkUnit(networkUnitData, TrafficDirection.BOTH);
                                    networkUnitData
                                    .setState(NetunitState.ACTIVE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure is logged per unit so one bad unit does not stop creation of
                        // the others.
                        LogUtils.error(thisClass, "Failed to create NetUnit:" + k, e);
                    }
                });

                // Persists the mapper after all creations so new units survive a restart.
                networkUnitMapper.saveInRepository();
            }
        } catch (Exception e) {
            // Any failure outside the per-unit handlers, for example a missing config section,
            // aborts the remaining sync and skips the repository save.
            LogUtils.error(thisClass, "Failed to clean NetUnits", e);
        }
        
    }

    /**
     * Only host commands carrying a positive unit id known to the mapper are considered; every
     * status value below only logs at debug level, and no state is changed or resent.
     */
    @Override
    public void commandFailureNotification(NeCommand neCommand, DSCStatus status, String src) {
        if (!(neCommand instanceof NeHostCommandBase))
            return;

        // The command's payload supplies the unit id used for the mapper lookup.
        NeCommandHostData<?> neCommandHostData = ((NeHostCommandBase) neCommand).getNeCommandData();
        NetworkUnitData networkUnitData = null;
        
        // Ids of zero or below are treated as not referring to a unit.
        if (neCommandHostData.getNetworkUnitId() > 0)
            networkUnitData = networkUnitMapper.getNetworkUnitData(neCommandHostData.getNetworkUnitId());
        
        if (networkUnitData == null)
            return;
        
        // 41 - delete net unit command
        if (neCommand.getCommandType() == 41
                && LogUtils.isDebugEnabled(getClass()))
            LogUtils.debug(thisClass, "Got command failure notification for DELETE NET_UNIT message for NetworkUnitId: "
                    + Util.intToLong(networkUnitData.getNetworkUnitId()));
            
        if (LogUtils.isDebugEnabled(getClass()))
            LogUtils.debug(thisClass, "Got command failure notification: " + neCommand.toString() + " status:" + status + " src (" + src + ")");
        
        // Each case logs why the message is discarded; the default covers status codes this
        // manager does not handle.
        switch (status) {
        case DSC_FAILURE:
        case DSC_PRIMARY_FAIL:
        case DSC_SECONDARY_FAIL:
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass, "NE FAILURE return code received for NetworkUnitId: "
                        + Util.intToLong(networkUnitData.getNetworkUnitId())
                        + " for msg type " + neCommand.getCommandType()
                        + ";discard message");
            break;
        case DSC_BAD_PARAMS:
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass, "BAD_PARAMS return code received for NetworkUnitId: "
                        + Util.intToLong(networkUnitData.getNetworkUnitId())
                        + " for msg type " + neCommand.getCommandType()
                        + ";discard message");
            break;
        case DSC_HOST_CAPACITY_EXCEED:
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass, "Failed to handle HOST_CAPACITY_EXCEED received for NetworkUnitId: "
                        + Util.intToLong(networkUnitData.getNetworkUnitId())
                        + ", for command " + neCommand.toString()
                        + ": return code is not relevant for this type of message");
            break;
        default:
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass, "Unsupported command failure notification code received for NetworkUnitId: "
                        + Util.intToLong(networkUnitData.getNetworkUnitId())
                        + ". got error code:" + status);
                
        }
    }

    /**
     * Straight delegation to the mapper, which builds the grouping from the given short keys.
     */
    @Override
    public HashMap<Short, Set<IAbcData>> getAbcMapList(ArrayList<Short> channelIdList) {
        return networkUnitMapper.getAbcMapList(channelIdList);
    }

    /**
     * Builds a full-state set command for one unit for the NE at neip. Returns null for a null
     * unit, a DELETED unit or an empty pool; otherwise the pooled command is handed to the caller.
     * The unit lock keeps its state and bandwidth values consistent while they are copied.
     */
    @Override
    public NeNetworkUnitSetCommand createSyncNetworkUnitSetCommand(
            IAbcData abcData,
            NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory, int neip) {
        // The data layer is expected to pass NetworkUnitData here; any other IAbcData
        // implementation would fail this cast.
        NetworkUnitData networkUnitData = (NetworkUnitData)abcData;
        if (networkUnitData == null)
            return null;
        
        synchronized (networkUnitData) {
            if (networkUnitData.getState() == NetunitState.DELETED)
                return null;
            
            NeNetworkUnitSetCommand neNetworkUnitSetCommand = null;

            try {
                // Get Commands Objects from Pool
                neNetworkUnitSetCommand = (NeNetworkUnitSetCommand) neCommandsObjectsPoolFactory
                        .getNeNetworkUnitSetCommandPool().getObj();
            } catch (Exception e) {
                LogUtils.warn(thisClass, "Failed to get sync data for NetworkUnitId: "
                        + Util.intToLong(networkUnitData.getNetworkUnitId()), e);
                return null;
            }

            NeNetworkUnitSet neNetworkUnitSet = neNetworkUnitSetCommand.getNeNetworkUnitSet();
            Integer inboundMaxBw = null;
            Integer outboundMaxBw = null;
            TrafficDirection trafficDirection = TrafficDirection.UNKNOWN;
            // retrieve group based on NE-IP
            String groupId = DomainManager.getInstance().getReceiverGroup(neip);

            // distributed mode support
            if (!cdcConfigData.isGlobalBwMode() && groupId != null) {
                GroupUnitDataBw groupUnitDataBw = networkUnitData.getGroupUnitData().getGroupData().get(groupId);

                // An unknown group for this unit leaves both values null, which
                // checkTrafficDirection turns into BOTH with no limits.
                if(groupUnitDataBw != null) {
                    // in distributed mode the inbound and outbound use MaxBW as indicator for diff traffic direction
                    if (networkUnitData.getInboundMaxBW() != null) {
                        inboundMaxBw = groupUnitDataBw.getInboundBW();
                    }
                    if (networkUnitData.getOutboundMaxBW() != null) {
                        outboundMaxBw = groupUnitDataBw.getOutboundBW();
                    }
                 }
            } 
            else {
                // Global mode, or distributed mode with no receiver group, sends the unit-level
                // maximums.
                inboundMaxBw = networkUnitData.getInboundMaxBW();
                outboundMaxBw = networkUnitData.getOutboundMaxBW();                 
            }
                
            // Direction follows which values are non-null; see checkTrafficDirection.
            trafficDirection = checkTrafficDirection(inboundMaxBw, outboundMaxBw);
            
            // Group id is sent only in distributed mode; in global mode the field is always null.
            neNetworkUnitSet.setData(networkUnitData.getNetworkUnitId(),
                    // community in Global Mode --> Null
                    cdcConfigData.isGlobalBwMode()? null : groupId,
                    trafficDirection,
                    // Max BW
                    inboundMaxBw,
                    outboundMaxBw,
                    // congestion state
                    networkUnitData.getInboundCongestionState(),
                    networkUnitData.getOutboundCongestionState());

            LogUtils.debug(thisClass, "SYNC process is in Global mode? " + cdcConfigData.isGlobalBwMode());
            LogUtils.debug(thisClass, "unit id = " + Util.intToLong(networkUnitData.getNetworkUnitId()));
            LogUtils.debug(thisClass, "InboundBW = " + inboundMaxBw + " ,OutboundBW = " + outboundMaxBw +
                                    ", Inbound status = " + networkUnitData.getInboundCongestionState() + ", Outbound status = " + networkUnitData.getOutboundCongestionState());

            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass, "create sync command: " + neNetworkUnitSetCommand.toDebugString());

            // we actually had a message . . .
            return neNetworkUnitSetCommand;


        }
    }






    /**
     * Truth table: both set gives BOTH, only inbound gives INBOUND, only outbound gives OUTBOUND,
     * neither gives BOTH; each branch assigns a value, so UNKNOWN is never returned.
     */
    private TrafficDirection checkTrafficDirection(Integer inboundMaxBw, Integer outboundMaxBw) {
        
        TrafficDirection   trafficDirection = TrafficDirection.UNKNOWN;
        if (inboundMaxBw != null && outboundMaxBw != null) { // both directions
            trafficDirection = TrafficDirection.BOTH;
        } 
        else { 
            if (inboundMaxBw != null) { // inbound only
                trafficDirection = TrafficDirection.INBOUND;
            }
            else {
                if (outboundMaxBw != null) { // outbound only
                    trafficDirection = TrafficDirection.OUTBOUND;
                }
                else { // (Congestion detection mode) both are null 
                    trafficDirection = TrafficDirection.BOTH; // need to send to enforcer with info for congestion cleared
                }
            }
        }
        return trafficDirection;
    }
    
    
    /**
     * The caller holds the unit lock. Marking DELETED first makes every other path that locks this
     * object and checks the state skip it, even if it still holds a reference after removal from
     * the maps.
     */
    private void handleNetworkUnitTermination(NetworkUnitData networkUnitData) {
        networkUnitData.setState(NetunitState.DELETED);
        networkUnitMapper.removeFromMaps(networkUnitData);
        
        // Sync change to all enforcers
        DispatchManager.instance().dispatchDeleteNetworkUnit(networkUnitData);
        
    }
    
    
    /**
     * Delegates to NetunitStatusReport with the given name list and per-direction status filters.
     */
    public Collection<CdcNetunitStatusReportInterface> createNetunitStatusReport(
            Collection<String> networkUnitNameList,
            NetunitStatusTypes inboundStatus,
            NetunitStatusTypes outboundStatus) {
        
        return NetunitStatusReport.createNetunitStatusReport(
                networkUnitNameList, inboundStatus, outboundStatus);
    }

    /**
     * DYNAMIC only when no static max is configured and dynamic bandwidth is enabled; a configured
     * static value wins. Examples: (null, true) gives DYNAMIC, (300, true) gives STATIC, (null,
     * false) gives STATIC.
     */
    public static BandwidthEnforcementType getMaxBWType(Integer staticMaxBW, boolean isDynamicBWEnabled) {
        if (staticMaxBW == null && isDynamicBWEnabled == true)
            return BandwidthEnforcementType.DYNAMIC;
        else
            return BandwidthEnforcementType.STATIC;
                
    }
    
    /**
     * Main report entry: a null list is ignored; otherwise the interim decision is made, each
     * entry is handled, units needing per-group data trigger one second query whose results are
     * merged and controlled per unit, and the mapper is saved.
     */
    @Override
    public void incomingNetunitStatisticsReport(List<NetunitStatisticsData> netunitStatisticsDataList, long reportTime) {

        if (netunitStatisticsDataList == null)
            return;
        // check if it is interimQueryDue before calling dispatcher
        if (!cdcConfigData.isGlobalBwMode() && 
                NetunitReportService.getInstance().getLastInterimTimeStamp() <
                (System.currentTimeMillis() - CdcConfigFile.getInstance().getInterim()*60*1000)) {
            // The stamp is moved before the batch runs, so the next interim query is at least one
            // period away even if no unit in this batch is congested.
            NetunitReportService.getInstance().setLastInterimTimeStamp(System.currentTimeMillis());
            isInterimQueryDue = true;
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass,"isInterimQueryDue = " + isInterimQueryDue);
        }
        
        // reports from ALL groups requested in a single report message
        Set<Integer> netUnitSetPerGroup = new HashSet<>();
        netunitStatisticsDataList.forEach(
                netunitStatisticsData -> {
                    // The field's current value is passed, so every unit in the batch sees the
                    // same interim decision.
                    handleNetunitStatisticsReport(netunitStatisticsData, reportTime, isInterimQueryDue, netUnitSetPerGroup);
                });
        
        // Reset here so only the batch that found the period expired can add congested units for
        // the interim query.
        isInterimQueryDue = false;
        // we got some net units with high bw from global statistic,
        // and we need their details (per group BW) to apply congestion control
        if (!netUnitSetPerGroup.isEmpty()) {
            // call CS for per-group Bw congestion info
            List<NetunitStatisticsDataPerAos> netunitStatisticsDataPerAos =  
                    NetunitReportService.getInstance().reportPerAos(netUnitSetPerGroup);
            if (netunitStatisticsDataPerAos == null) {
                LogUtils.warn(thisClass,"No data was recieved from second query");
                return;
            }

            //  summarize per aos group result into GroupUnitDataBw
            summarizePerAosDataToPerGroupData(netunitStatisticsDataPerAos,netUnitSetPerGroup,netunitStatisticsDataList);
            netUnitSetPerGroup.forEach(
                    networkUnitId -> {
                        // The unit may have been removed between the first loop and this pass.
                        NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(networkUnitId);
                        if (networkUnitData == null)
                            return;
                        
                        synchronized (networkUnitData) {
                            if (networkUnitData.getState() == NetunitState.DELETED)
                                return;

                            // check for congestion detection delta values and apply calcUpdatedMaxBW logic per 
                            // group based on info gathered from second query
                            congestionControlDistrubtedBwMode(networkUnitData);
                        }
                    });
        } // if(!netUnitSetPerGroup.isEmpty() ... 

        // Update Map Unit State
        networkUnitMapper.saveInRepository();
    }

    /**
     * Two passes. First, per-enforcer bandwidth for requested units is summed per receiver group
     * into throw-away NetworkUnitData objects. Then each summed group is merged into the live
     * unit: an existing group keeps the smaller of its stored and summed values, and a missing
     * group takes the summed object. Example: enforcers in group G report inbound 40 and 60 for a
     * unit, giving a sum of 100; a stored G inbound of 80 stays 80.
     */
    void summarizePerAosDataToPerGroupData(
            List<NetunitStatisticsDataPerAos> netunitStatisticsDataPerAosList,
            Set<Integer> netUnitSetPerGroup,
            List<NetunitStatisticsData> netunitStatisticsDataList) {

        // Create a temporary map of NetworkUnitData - will be used to
        // gather data one net-unit-enforcer group at a time
        HashMap<Integer, NetworkUnitData> tempNetworkUnitDataMap =  new HashMap<>();
        for (NetunitStatisticsDataPerAos netunitStatisticsDataPerAos : netunitStatisticsDataPerAosList) {
            int netunitId = netunitStatisticsDataPerAos.getNetunitId();
            // Ignore per group and group information which is not part of the second query
            if (!netUnitSetPerGroup.contains(netunitId)) {
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.debug(thisClass,"Netunit is not part of the request list from CS, netunit id = "+Util.intToLong(netunitId));
                continue;
            }

            //create new object only if not exists
            NetworkUnitData networkUnitData = 
                    tempNetworkUnitDataMap.get(netunitId);

            // The temporary unit is never put into the mapper; it only collects sums for one
            // batch.
            if (networkUnitData == null) {
                networkUnitData =  new NetworkUnitData(netunitId, NetunitState.ACTIVE);
                // putting networkUnitData into the temporary map:
                tempNetworkUnitDataMap.put(netunitId, networkUnitData);
            }

            // The enforcer id is resolved to its receiver group; an unknown enforcer skips only
            // this record.
            String groupId = DomainManager.getInstance().getReceiverGroup(netunitStatisticsDataPerAos.getEnforcerId());
            // check for null in cass netunit report was recieved  before cs sent updated map
            if (groupId == null) {
                if (LogUtils.isDebugEnabled(getClass())){
                    LogUtils.debug(thisClass,"Group id was removed");
                }
                continue;
            }
                        
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass,
                        "Enforcer ID = " + netunitStatisticsDataPerAos.getEnforcerId() + 
                        " Group id = " + groupId + " Network unit id = " +Util.intToLong(netunitId));
           
            ConcurrentHashMap<String, GroupUnitDataBw> groupUnitDataBwMap =  networkUnitData.getGroupUnitData().getGroupData();
            GroupUnitDataBw groupUnitDataBw = groupUnitDataBwMap.get(groupId);
            // create groupUnitDatabw if not exist yet
            if(groupUnitDataBw == null) {
                groupUnitDataBw = new GroupUnitDataBw();
                groupUnitDataBwMap.put(groupId, groupUnitDataBw);
            }
            
            // accumulate the per enforcer BW into the group
            groupUnitDataBw.addAndSetInboundBW(netunitStatisticsDataPerAos.getInboundWindowBW());
            groupUnitDataBw.addAndSetOutboundBW(netunitStatisticsDataPerAos.getOutboundWindowBW());
            
        } //for loop

        // unite the two temporary (tempNetworkUnitDataMap, newly created)/(user provided netUnitSetPerGroup)
        // into networkUnitData Map
        tempNetworkUnitDataMap.forEach(
                (tempNetunitId, tempNetworkUnitData) -> { 
                    tempNetworkUnitData.getGroupUnitData().getGroupData().forEach(
                            (groupId, tempGroupUnitDataBw) -> {
                                    // The live unit is looked up again for each group; units
                                    // removed meanwhile are skipped.
                                    NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(tempNetunitId);  
                                    if (networkUnitData == null)
                                        return;
                                    
                                    // The live unit's lock orders this merge against report
                                    // handling for the same unit.
                                    synchronized (networkUnitData) {
                                        if (networkUnitData.getState() == NetunitState.DELETED)
                                            return;
                                        
                                        ConcurrentHashMap<String, GroupUnitDataBw> groupUnitDataBwMap =  
                                                networkUnitData.getGroupUnitData().getGroupData();

                                        // Keeping the minimum means summed traffic never raises a
                                        // value already stored for the group.
                                        if (groupUnitDataBwMap.containsKey(groupId)) {
                                            GroupUnitDataBw groupUnitDataBw = groupUnitDataBwMap.get(groupId);

                                            // temporary place holder for inbound/outbound BW
                                            groupUnitDataBw.setInboundBW(Math.min(groupUnitDataBw.getInboundBW(), tempGroupUnitDataBw.getInboundBW()));
                                            groupUnitDataBw.setOutboundBW(Math.min(groupUnitDataBw.getOutboundBW(), tempGroupUnitDataBw.getOutboundBW()));
                                        } else {
                                            // The temporary group object itself is inserted, so
                                            // from here on the live unit owns it.
                                            groupUnitDataBwMap.put(groupId, tempGroupUnitDataBw);
                                        }
                                        
                                        if (LogUtils.isDebugEnabled(getClass())) {
                                            LogUtils.debug(thisClass,"netunit id = "+ Util.intToLong(tempNetunitId) + " group id = "+ groupId);
                                            LogUtils.debug(thisClass,"total inbound = "+ groupUnitDataBwMap.get(groupId).getInboundBW());
                                            LogUtils.debug(thisClass,"total outbound = "+ groupUnitDataBwMap.get(groupId).getOutboundBW());
                                        }
                                    }
                            });
        }); //tempNetworkUnitDataMap            
    }
    
    
    /**
     * Static type: returns staticMaxBW in global mode when set, otherwise null. Dynamic type: a
     * step is derived from the previous value; CONGESTED subtracts it, CLEARED adds it only while
     * the RTT delta is below the congestion threshold, and the result is clamped to the lower
     * limit and, when set and non-zero, the upper limit. Example: previous 1000, 10% step 100,
     * congested gives 900; lower limit 950 raises it to 950.
     */
    private Integer calcUpdatedMaxBW(CdcRTTThresholdValue netunitInternalRTTCongestionThreshold, 
            Integer internalWindowRTTCongestionDelta, ControlSensitivityLevel sensitivityLevelConfig, 
            Integer prevCalculatedMaxBW, boolean isDynamicBWEnabled, NetunitStatusTypes netunitStatusType, 
            Integer dynamicBWLowerLimit, Integer dynamicBWUpperLimit, Integer staticMaxBW) {
        
        Integer updatedMaxBW = prevCalculatedMaxBW;

        // Distributed callers pass null as staticMaxBW, so with dynamic disabled they always get
        // null here.
        if (getMaxBWType(staticMaxBW, isDynamicBWEnabled) == BandwidthEnforcementType.STATIC) {
            if (staticMaxBW != null && cdcConfigData.isGlobalBwMode()){
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"Congestion Control, using staticMaxBW = " + staticMaxBW);
                return staticMaxBW;
            }

            //staticMaxBW is nUll;
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.trace(thisClass,"Congestion Control, BW is static. staticMaxBW it's not configured in CDC and managed by NE");
            return null;
        } 
        else { 
            
            // The step is computed once from the previous value and used for both directions of
            // change.
            int bwUpdateChange = calcBwUpdateChange(prevCalculatedMaxBW, sensitivityLevelConfig);
            
            if (netunitStatusType == NetunitStatusTypes.CONGESTED) {
                // A step larger than the current value keeps the value instead of going negative.
                // Example: previous 50, absolute step 80, result stays 50 with a warning.
                if (prevCalculatedMaxBW - bwUpdateChange < 0) {
                    updatedMaxBW = prevCalculatedMaxBW;
                    LogUtils.warn(thisClass,"Unexpected udpate chagnes - Congestion Control [CONGESTED], prevCalculatedMaxBW = " + prevCalculatedMaxBW + 
                            ", bwUpdateChange = " + bwUpdateChange + ", updatedMaxBW = " + updatedMaxBW);
                } 
                else {
                    updatedMaxBW = prevCalculatedMaxBW - bwUpdateChange ;
                }
                
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"Congestion Control [CONGESTED], prevCalculatedMaxBW = " + prevCalculatedMaxBW + 
                            ", bwUpdateChange = " + bwUpdateChange + ", updatedMaxBW = " + updatedMaxBW);
            }
            // Status values other than CONGESTED and CLEARED leave the previous value, which is
            // then only clamped.
            if (netunitStatusType == NetunitStatusTypes.CLEARED) {
                // Without an RTT delta a cleared unit gets null, which callers read as no new
                // value to apply.
                if (internalWindowRTTCongestionDelta == null) {
                    if (LogUtils.isDebugEnabled(getClass()))
                        LogUtils.trace(thisClass,"Congestion Control [CLEARED], internalWindowRTTCongestionDelta is n/a");
                    return null;
                }
                // Raising requires the delta to be strictly below the congestion threshold; at or
                // above it, the previous value is kept.
                if (internalWindowRTTCongestionDelta < netunitInternalRTTCongestionThreshold.getThresholdValue()) {
                    // The sum is computed as long, and anything above the cap is replaced by
                    // HARD_CODED_UPPER_LIMIT, so a large value plus a step cannot wrap to a
                    // negative int.
                    long result = Util.intToLong(prevCalculatedMaxBW) + bwUpdateChange;
                    updatedMaxBW = (result > HARD_CODED_UPPER_LIMIT) ? HARD_CODED_UPPER_LIMIT : (int)result;
                    
                    if (LogUtils.isDebugEnabled(getClass()))
                        LogUtils.trace(thisClass,"Congestion Control [CLEARED], prevCalculatedMaxBW = " + prevCalculatedMaxBW + 
                                ", bwUpdateChange = " + bwUpdateChange + ", updatedMaxBW = " + updatedMaxBW);
                           
                }
            }

            // Applied after either step; the lower limit is unboxed here, so callers must pass a
            // non-null value. The global path returns earlier when it is null, and the distributed
            // path supplies group limits.
            if (updatedMaxBW < dynamicBWLowerLimit){
                updatedMaxBW = dynamicBWLowerLimit;
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"Congestion Control , set updatedMaxBW to dynamicBWLowerLimit: "+ updatedMaxBW);
            }
            //checking if dynamicBWUpperLimit was not initialized
            if (dynamicBWUpperLimit != null && updatedMaxBW > dynamicBWUpperLimit &&  dynamicBWUpperLimit!=0){
                updatedMaxBW = dynamicBWUpperLimit;
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"Congestion Control , set updatedMaxBW to dynamicBWUpperLimit: "+ updatedMaxBW);
            }
        }
        return updatedMaxBW;
    }


    /**
     * Absolute mode uses the configured amount as is; percentage mode takes that share of the
     * previous value, truncated to int. Example: 15% of 1001 gives 150. A zero base gives no
     * change, so a zero value only moves through the lower-limit clamp.
     */
    private int calcBwUpdateChange(long previousCalculatedMaxBW, ControlSensitivityLevel sensitivityLevelConfig) {
        float  bwUpdateChange=0;
        if (sensitivityLevelConfig.getBandwidthUpdateChangeType() == BandwidthUpdateChangeTypes.IN_ABSOLUTE_VALUE) {
            bwUpdateChange = sensitivityLevelConfig.getBandwidthUpdateChangeInAbsoluteValue();
        } else { // IN_PERCENTAGE
            if (previousCalculatedMaxBW != 0) // no change for a zero base
                bwUpdateChange = sensitivityLevelConfig.getBandwidthUpdateChangeInPercentage()* previousCalculatedMaxBW/100;
        }
        return  (int) bwUpdateChange; //should be safe to cast to int - BW cannot be greater than max int.
    }

    /**
     * Relative threshold: measured RTT minus baseline; absolute threshold: the measured RTT
     * itself. Example: baseline 40, measured 70, relative gives 30. Returns null when statistics
     * or the RTT are missing. Called once with the congestion threshold and once with the
     * clearance threshold, since each may have its own type.
     */
    private Integer calcInternalWindowRTTDelta(NetunitStatisticsData netunitStatisticsData, 
            CdcRTTThresholdValue netunitBaseLineInternalRTT, CdcRTTThresholdValue internalRTTThresholdValue) {
        
        if (netunitStatisticsData == null || netunitStatisticsData.getInternalWindowRTT() == null) {
            // nothing to check congestion with
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass, "calcInternalWindowRTTDelta skipped, got empty InternalWindowRTT statistics");
            return null;
        }
        
        int internalWindowRTTDelta;
        if (internalRTTThresholdValue.getThresholdType() == ThresholdTypes.RELATIVE)
            internalWindowRTTDelta = netunitStatisticsData.getInternalWindowRTT() - netunitBaseLineInternalRTT.getThresholdValue();
        else 
            internalWindowRTTDelta = netunitStatisticsData.getInternalWindowRTT();
            
        if (LogUtils.isDebugEnabled(getClass()))
            LogUtils.debug(thisClass, "calcInternalWindowRTTDelta = " + internalWindowRTTDelta);
            
        return internalWindowRTTDelta;
    }


    /**
     * Same rule for inbound drop as a float: relative subtracts the baseline, absolute uses the
     * measurement, and a missing measurement gives null; the caller has already checked the
     * statistics object for null.
     */
    private Float calcInboundPacketDropDelta(NetunitStatisticsData netunitStatisticsData, CdcPacketDropThresholdValue netunitBaseLineInboundPacketDrop,
            CdcPacketDropThresholdValue netunitInboundPacketDrop) {
        
        if (netunitStatisticsData.getInboundWindowPacketDrop() == null) {
            // nothing to check congestion with
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass, "calcInboundPacketDropDelta skipped, got empty InboundWindowPacketDrop statistics");
            return null;
        }
        
        float  inboundPacketDropCongestionDelta;

        if (netunitInboundPacketDrop.getThresholdType()==ThresholdTypes.RELATIVE)
            inboundPacketDropCongestionDelta = netunitStatisticsData.getInboundWindowPacketDrop() - netunitBaseLineInboundPacketDrop.getThresholdValue();
        else
            inboundPacketDropCongestionDelta = netunitStatisticsData.getInboundWindowPacketDrop();
    
        if (LogUtils.isDebugEnabled(getClass()))
            LogUtils.debug(thisClass, "calcInboundPacketDropDelta = " + inboundPacketDropCongestionDelta);
        
        return inboundPacketDropCongestionDelta;
    }


    /**
     * Outbound counterpart of calcInboundPacketDropDelta, with the same relative and absolute
     * rules and null handling.
     */
    private Float calcOutboundPacketDropDelta(NetunitStatisticsData netunitStatisticsData, CdcPacketDropThresholdValue netunitBaseLineOutboundPacketDrop,
            CdcPacketDropThresholdValue netunitOutboundPacketDrop) {
        
        if (netunitStatisticsData.getOutboundWindowPacketDrop() == null) {
            // nothing to check congestion with
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass, "calcOutboundPacketDropDelta skipped, got empty OutboundWindowPacketDrop statistics");
            return null;
        }
        
        float  outboundPacketDropCongestionDelta;
        if (netunitOutboundPacketDrop.getThresholdType()==ThresholdTypes.RELATIVE)
            outboundPacketDropCongestionDelta =  netunitStatisticsData.getOutboundWindowPacketDrop() - netunitBaseLineOutboundPacketDrop.getThresholdValue();
        else
            outboundPacketDropCongestionDelta = netunitStatisticsData.getOutboundWindowPacketDrop();

        if (LogUtils.isDebugEnabled(getClass()))
            LogUtils.debug(thisClass, "calcOutboundPacketDropDelta = " + outboundPacketDropCongestionDelta);
        
        return outboundPacketDropCongestionDelta;
    }

    
    /**
     * Lookup and creation share the mapper lock, so concurrent callers for the same id get one
     * object. Returns null if either the control config or the detection thresholds are missing;
     * new units start CLEARED in both directions in the given state (INIT from config sync, ACTIVE
     * from reports).
     */
    private NetworkUnitData createNetworkUnitData(Integer networkUnitId, NetunitState state) {
        NetworkUnitData networkUnitData = null;
        
        // lookup and creation are done under the mapper lock so a unit is created only once
        synchronized (networkUnitMapper) {
            
            networkUnitData = networkUnitMapper.getNetworkUnitData(networkUnitId);
        
            if (networkUnitData == null) {
                ControlNetunitConfig controlNetunitConfig = this.cdcConfigData
                                                .getCongestionControlConfig().getControlNetunitConfigMapper()
                                                .getControlNetunitConfig(networkUnitId);
                            
                DetectionNetunitThresholds detectionNetunitThresholds = this.cdcConfigData
                                                .getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper()
                                                .getDetectionNetunitThresholds(networkUnitId);
                            
                // No unit is stored in this case; the report path counts it as not configured.
                if (controlNetunitConfig == null || detectionNetunitThresholds == null)
                                return null;
                            
                networkUnitData = new NetworkUnitData(networkUnitId, state);
                networkUnitData.setCongestionNetunitConfig(controlNetunitConfig, detectionNetunitThresholds);

                networkUnitData.setInboundCongestionState(NetunitStatusTypes.CLEARED);
                networkUnitData.setOutboundCongestionState(NetunitStatusTypes.CLEARED);

                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.debug(thisClass, "putting in maps netunit: " + networkUnitData);

                putInMaps(networkUnitData);
            }
            return networkUnitData;
        }
    }
    
    
    // update from configuration.
    // need to be called only at the end (after parallel section !!!)
    private void updateNetworkUnitDataConfig(NetworkUnitData networkUnitData) {
        // The unit lock keeps report handling from using the unit while its config is replaced or
        // it is terminated.
        synchronized (networkUnitData) {
         
            ControlNetunitConfig controlNetunitConfig = this.cdcConfigData
                            .getCongestionControlConfig().getControlNetunitConfigMapper()
                            .getControlNetunitConfig(networkUnitData.getNetworkUnitId());
            
            DetectionNetunitThresholds detectionNetunitThresholds = this.cdcConfigData
                            .getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper()
                            .getDetectionNetunitThresholds(networkUnitData.getNetworkUnitId());

            try {
                // Clean Group Unit Data, so it won't be dispatched as obsolete
                networkUnitData.getGroupUnitData().getGroupData().clear();

                
                // either get info that required, or net unit is ceased or expired, so we cleanup the data
                if (controlNetunitConfig != null && detectionNetunitThresholds != null) {
                    networkUnitData.setCongestionNetunitConfig(controlNetunitConfig, detectionNetunitThresholds);
                } else {
                    // Either config part missing leads to termination: the unit is marked DELETED,
                    // removed from the maps and a delete is dispatched.
                    handleNetworkUnitTermination(networkUnitData);
                }
            } catch (Exception e) {
                LogUtils.error(thisClass, "Failed to clean NetUnit:" + networkUnitData, e);
            }
        }
    }

    /**
     * Thin wrapper over the mapper's insert.
     */
    private void putInMaps(NetworkUnitData networkUnitData) {
        this.networkUnitMapper.putInMaps(networkUnitData);
    }

    
    /**
     * Per-unit pipeline: reject late reports, find or create the unit, then under the unit lock
     * reject deleted units and duplicates, derive congestion and clearance deltas, update the two
     * direction states, and compute new bandwidth either globally or through the distributed path.
     * Each early exit bumps the matching counter, except for deleted units.
     */
    private void handleNetunitStatisticsReport(NetunitStatisticsData netunitStatisticsData, long reportTime, boolean isInterimQueryDue, Set<Integer> netUnitListPerGroup) {
        if (netunitStatisticsData == null)
            return;

        int networkUnitId = netunitStatisticsData.getNetunitId();

        // Checked before the total count, so late reports appear only in the late-arrival counter.
        if (isLateArrival(reportTime, netunitStatisticsData.getRecordEndTime())){
            LogUtils.warn(thisClass, "Discarding netunit statistics, late arrival. report time: " 
                    + TimeDateUtils.getFormattedUTCTime(reportTime) 
                    + ", statistics data:"
                    + netunitStatisticsData.toString());
            
            // Counters use get and set rather than an increment call.
            countNetunitLateArrival.set(countNetunitLateArrival.get() + 1);
            return;
        }
            

        // Counts every report that passed the late check, including those dropped later.
        countNetunitReport.set(countNetunitReport.get() + 1);  // total reported netunits
        
        NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(networkUnitId);

        // An unknown unit is created on its first report, provided both of its config parts exist.
        if (networkUnitData == null) {
            networkUnitData = createNetworkUnitData(networkUnitId, NetunitState.ACTIVE);
            
            if (networkUnitData == null) {
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.debug(thisClass, "dump netunit statistics, unit not configured: "
                            + Util.intToLong(networkUnitId));
                
                countNetunitNotConfigured.set(countNetunitNotConfigured.get() + 1);
                return;
            }
        }

        // Everything from here runs under the same unit lock used by resync, config update and the
        // per-group merge.
        synchronized (networkUnitData) {
            try {
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"process netunit statistics: " + netunitStatisticsData.toString());

                // Deleted units are skipped without touching any counter.
                if (networkUnitData.getState() == NetunitState.DELETED)
                    return; 
                 
                // drop a report with the same record end time as the previous one
                if (networkUnitData.getLastNetunitStatisticsData() != null &&
                        Objects.equals(netunitStatisticsData.getRecordEndTime(), networkUnitData.getLastNetunitStatisticsData().getRecordEndTime())) {
                    if (LogUtils.isDebugEnabled(getClass()))
                        LogUtils.debug(thisClass, "dump netunit statistics: duplicate report for unit id "
                                + Util.intToLong(networkUnitId));
                        
                    countNetunitDuplicate.set(countNetunitDuplicate.get() + 1);
                    return;
                }
                    
                // Stored before any threshold check, so a repeat of this report is rejected as a
                // duplicate even if processing stops below.
                networkUnitData.setLastNetunitStatisticsData(netunitStatisticsData);

                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"current network unit state: " + networkUnitData.toString());
                        
                DetectionNetunitThresholds   netunitDetectionThresholds      = networkUnitData.getCongestionDetectionNetunitThresholds();
                DetectionThresholds          netunitCongestionThresholds     = netunitDetectionThresholds.getCongestionDetectionNetunitCongestion();
                DetectionThresholds          netunitClearanceThresholds      = netunitDetectionThresholds.getCongestionDetectionNetunitClearance();
                        
                // get threshold values for current unit
                CdcRTTThresholdValue netunitBaseLineInternalRTT             = CdcConfiguration.getNetunitBaseLineInternalRTT(networkUnitData);
                CdcRTTThresholdValue netunitCongestionInternalRTT           = CdcConfiguration.getNetunitCongestionInternalRTT(netunitCongestionThresholds);
                CdcRTTThresholdValue netunitClearanceInternalRTT            = CdcConfiguration.getNetunitClearanceInternalRTT(netunitClearanceThresholds);
                        
                CdcPacketDropThresholdValue netunitBaseLineInboundPacketDrop       = CdcConfiguration.getNetunitBaseLineInboundPacketDrop(networkUnitData);
                CdcPacketDropThresholdValue netunitCongestionInboundPacketDrop     = CdcConfiguration.getNetunitCongestionInboundPacketDrop(netunitCongestionThresholds);
                CdcPacketDropThresholdValue netunitClearanceInboundPacketDrop      = CdcConfiguration.getNetunitClearanceInboundPacketDrop(netunitClearanceThresholds);
                        
                CdcPacketDropThresholdValue netunitBaseLineOutboundPacketDrop      = CdcConfiguration.getNetunitBaseLineOutboundPacketDrop(networkUnitData);
                CdcPacketDropThresholdValue netunitCongestionOutboundPacketDrop    = CdcConfiguration.getNetunitCongestionOutboundPacketDrop(netunitCongestionThresholds);
                CdcPacketDropThresholdValue netunitClearanceOutboundPacketDrop     = CdcConfiguration.getNetunitClearanceOutboundPacketDrop(netunitClearanceThresholds);

                // Saved on the unit, like the congestion delta below, so
                // congestionControlDistrubtedBwMode can run later without the statistics.
                networkUnitData.setNetunitCongestionInternalRTT(netunitCongestionInternalRTT); 
		
		// check for configured values
                if (LogUtils.isDebugEnabled(getClass())){
                    LogUtils.trace(thisClass,
                            "calc congestion detection using threshold values: "
                                    + " BaseLineInternalRTT=" + netunitBaseLineInternalRTT
                                    + ", CongestionInternalRTT=" + netunitCongestionInternalRTT
                                    + ", ClearanceInternalRTT=" + netunitClearanceInternalRTT
                                    + ", BaseLineInboundPacketDrop=" + netunitBaseLineInboundPacketDrop
                                    + ", CongestionInboundPacketDrop=" + netunitCongestionInboundPacketDrop
                                    + ", ClearanceInboundPacketDrop=" + netunitClearanceInboundPacketDrop
                                    + ", BaseLineOutboundPacketDrop=" + netunitBaseLineOutboundPacketDrop
                                    + ", CongestionOutboundPacketDrop=" + netunitCongestionOutboundPacketDrop
                                    + ", ClearanceOutboundPacketDrop=" + netunitClearanceOutboundPacketDrop);
                }
                // Any of the nine threshold values missing skips the report; states and bandwidth
                // stay unchanged.
                if (netunitBaseLineInternalRTT == null || 
                        netunitCongestionInternalRTT == null || 
                        netunitClearanceInternalRTT == null || 
                        netunitBaseLineInboundPacketDrop == null || 
                        netunitCongestionInboundPacketDrop == null || 
                        netunitClearanceInboundPacketDrop == null || 
                        netunitBaseLineOutboundPacketDrop == null || 
                        netunitCongestionOutboundPacketDrop == null || 
                        netunitClearanceOutboundPacketDrop == null ) { 
                    if (LogUtils.isDebugEnabled(getClass()))
                        LogUtils.trace(thisClass,"netunit threshold(s) not configured. skip netunit id:"+
                                Util.intToLong(netunitStatisticsData.getNetunitId())
                                );

                    countNetunitNotConfigured.set(countNetunitNotConfigured.get() + 1);
                    return;
                }
                        
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"netunit calc Congestion Delta for netunit id:"+
                            Util.intToLong(netunitStatisticsData.getNetunitId())
                            );

                // Congestion deltas use the congestion thresholds' types; the RTT delta is kept on
                // the unit for the distributed path.
                Integer		internalWindowRTTCongestionDelta	            = calcInternalWindowRTTDelta(netunitStatisticsData, netunitBaseLineInternalRTT, netunitCongestionInternalRTT);
                Float	        inboundPacketDropCongestionDelta        = calcInboundPacketDropDelta(netunitStatisticsData, netunitBaseLineInboundPacketDrop, netunitCongestionInboundPacketDrop);
                Float	        outboundPacketDropCongestionDelta       = calcOutboundPacketDropDelta(netunitStatisticsData, netunitBaseLineOutboundPacketDrop, netunitCongestionOutboundPacketDrop);
                        
                networkUnitData.setInternalWindowRTTCongestionDelta(internalWindowRTTCongestionDelta);
                        
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"netunit calc Clearance Delta for netunit id:"+
                                Util.intToLong(netunitStatisticsData.getNetunitId())
                                );

                // Clearance deltas are computed again because the clearance thresholds may be of a
                // different type than the congestion ones.
                Integer		internalWindowRTTClearanceDelta	                = calcInternalWindowRTTDelta(netunitStatisticsData, netunitBaseLineInternalRTT, netunitClearanceInternalRTT);
                Float	    	inboundPacketDropClearanceDelta         = calcInboundPacketDropDelta(netunitStatisticsData, netunitBaseLineInboundPacketDrop, netunitClearanceInboundPacketDrop);
                Float	        outboundPacketDropClearanceDelta        = calcOutboundPacketDropDelta(netunitStatisticsData, netunitBaseLineOutboundPacketDrop, netunitClearanceOutboundPacketDrop);

                // Starting from the stored states means a direction stays unchanged unless one of
                // the tests below sets it.
                NetunitStatusTypes inboundStatus = networkUnitData.getInboundCongestionState();
                NetunitStatusTypes outboundStatus = networkUnitData.getOutboundCongestionState();
                        
                /**
                 * testing congestion
                 * internal RTT congestion is required; per direction, the packet drop
                 * congestion is also required when its threshold is configured
                 */    
                Boolean internalWindowRTTCongestion = 
                        (internalWindowRTTCongestionDelta != null) && (internalWindowRTTCongestionDelta >= netunitCongestionInternalRTT.getThresholdValue());
                        
                Boolean	inboundPacketDropCongestion = null;
                // A drop threshold of zero or less counts as not configured; null then lets RTT
                // congestion alone mark the direction. Example: RTT congested, inbound threshold 2
                // with delta 1.5 keeps inbound as it was, while an outbound threshold of 0 marks
                // outbound CONGESTED.
                if (netunitCongestionInboundPacketDrop.getThresholdValue() > 0)
                    inboundPacketDropCongestion = (inboundPacketDropCongestionDelta != null) && (inboundPacketDropCongestionDelta  >= netunitCongestionInboundPacketDrop.getThresholdValue());
 
                Boolean	outboundPacketDropCongestion = null;
                if (netunitCongestionOutboundPacketDrop.getThresholdValue() > 0)
                    outboundPacketDropCongestion = (outboundPacketDropCongestionDelta != null) && (outboundPacketDropCongestionDelta  >= netunitCongestionOutboundPacketDrop.getThresholdValue());
                        
                        
                // Without RTT congestion, packet drop alone never marks a direction CONGESTED.
                if (internalWindowRTTCongestion) {
                    if (inboundPacketDropCongestion == null || inboundPacketDropCongestion) {
                        inboundStatus = NetunitStatusTypes.CONGESTED;
                    }               
                    if (outboundPacketDropCongestion == null || outboundPacketDropCongestion) {
                        outboundStatus = NetunitStatusTypes.CONGESTED;
                    }
                } 
                        
                /**
                 * testing clearance
                 * inbound and outbound are tested separately to allow to clear one direction with empty thresholds.
                 * either one of the two results will clear the direction.
                 */
                Boolean internalWindowRTTClearance = 
                        internalWindowRTTClearanceDelta != null && (internalWindowRTTClearanceDelta <= netunitClearanceInternalRTT.getThresholdValue());
                        
                Boolean	inboundPacketDropClearance = null;
                if (netunitClearanceInboundPacketDrop.getThresholdValue() > 0) {
                    inboundPacketDropClearance = (inboundPacketDropClearanceDelta != null) && (inboundPacketDropClearanceDelta <= netunitClearanceInboundPacketDrop.getThresholdValue());
                }
                        
                Boolean	outboundPacketDropClearance = null;
                if (netunitClearanceOutboundPacketDrop.getThresholdValue() > 0) {
                    outboundPacketDropClearance = (outboundPacketDropClearanceDelta != null) && (outboundPacketDropClearanceDelta <= netunitClearanceOutboundPacketDrop.getThresholdValue());    
                }


                if (internalWindowRTTClearance) {
                            inboundStatus = NetunitStatusTypes.CLEARED;
                            outboundStatus = NetunitStatusTypes.CLEARED;
                 } else {
                            // Null means that direction's drop clearance threshold is not
                            // configured, so it cannot clear by drops.
                            if (inboundPacketDropClearance != null && inboundPacketDropClearance) {
                                inboundStatus = NetunitStatusTypes.CLEARED;
                            }
                            if (outboundPacketDropClearance != null && outboundPacketDropClearance) {
                                outboundStatus = NetunitStatusTypes.CLEARED;
                            }                    
                 }
                         
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"Congestion detection, set netunit state: inboundStatus = " + inboundStatus + ", outboundStatus = " + outboundStatus);
                         
                        
                /**
                 *  congestion control part
                 **/
                        
                ControlNetunitConfig netunitControlConfig = this.cdcConfigData
                                .getCongestionControlConfig().getControlNetunitConfigMapper()
                                .getControlNetunitConfig(networkUnitId);
                ControlGlobalConfig controlGlobalConfig = this.cdcConfigData
                                .getCongestionControlConfig().getCongestionControlGlobalConfig();
                        
                        
                // params for  max bw based on mode -  inbound, down (alias: outbound, up)
                Integer netunitInboundBWLowerLimit      = CdcConfiguration.getNetunitInboundBWLowerLimit(netunitControlConfig); 
                Integer netunitInboundBWUpperLimit      = netunitControlConfig.getInboundBWUpperLimit(); 
                Integer netunitInboundMaxBW             = netunitControlConfig.getInboundMaxBW();
                        
                Integer	netunitOutboundBWLowerLimit     = CdcConfiguration.getNetunitOutboundBWLowerLimit(netunitControlConfig);
                Integer	netunitOutboundBWUpperLimit     = netunitControlConfig.getOutboundBWUpperLimit();
                Integer	netunitOutboundMaxBW            = netunitControlConfig.getOutboundMaxBW();

                if (LogUtils.isDebugEnabled(getClass()))
                        LogUtils.trace(thisClass,"calc congestion control using values:"
                                        + " netunitInboundBWLowerLimit="        + netunitInboundBWLowerLimit
                                        + ", netunitInboundBWUpperLimit="       + netunitInboundBWUpperLimit
                                        + ", netunitInboundMaxBW="              + netunitInboundMaxBW
                                        + ", netunitOutboundBWLowerLimit="      + netunitOutboundBWLowerLimit
                                        + ", netunitOutboundBWUpperLimit="      + netunitOutboundBWUpperLimit
                                        + ", netunitOutboundMaxBW="             + netunitOutboundMaxBW);

                // This exit comes before the states are stored, so a unit without lower limits
                // keeps its previous congestion states as well.
                if (netunitInboundBWLowerLimit == null || netunitOutboundBWLowerLimit == null) {                            
                    LogUtils.debug(thisClass,"netunit BWLowerLimit not configured. skip netunit id:"+
                                    Util.intToLong(netunitStatisticsData.getNetunitId()));

                    countNetunitNotConfigured.set(countNetunitNotConfigured.get() + 1);
                    return;
                }

                // Each direction's new state is stored and reported only when it differs from the
                // stored one.
                if(inboundStatus != networkUnitData.getInboundCongestionState()) {
                    networkUnitData.setInboundCongestionState(inboundStatus);
                    CongestionStateChangeEvent.createReport(networkUnitData, TrafficDirection.INBOUND);
                }

                if(outboundStatus != networkUnitData.getOutboundCongestionState()) {
                    networkUnitData.setOutboundCongestionState(outboundStatus);
                    CongestionStateChangeEvent.createReport(networkUnitData, TrafficDirection.OUTBOUND);
                }
 
                // Distributed mode support - get initial values for inbound & outbound
                // from the per group bandwidth data of the net unit
                if (!cdcConfigData.isGlobalBwMode()) {
 
                    // Group data is empty for new units and after every config update, which
                    // clears it.
                    boolean isBwDataAvailable = !networkUnitData.getGroupUnitData().getGroupData().isEmpty()? true: false;
                    // isBwDataAvailable - means just receive CS bw data per group
                    // isInterimQueryDue - time to issue second query per group
                    if (isBwDataAvailable == false || isInterimQueryDue == true && 
                            (networkUnitData.getOutboundCongestionState() == NetunitStatusTypes.CONGESTED || 
                            networkUnitData.getInboundCongestionState() == NetunitStatusTypes.CONGESTED)) {
                        // add unit to the list based on criteria mentioned above
                        netUnitListPerGroup.add(networkUnitData.getNetworkUnitId());
                        
                        if (LogUtils.isDebugEnabled(getClass())){
                            LogUtils.debug(thisClass, "Network unit was added to the list of distributed BW query, netunit id number = "+Util.intToLong(networkUnitData.getNetworkUnitId()));
                            LogUtils.debug(thisClass, "The reason is : Bw Data per group available = "+ isBwDataAvailable +" ,interim call is due = "+isInterimQueryDue);
                        }
                    } else
                        // netunit available in charge ? update tables
                        if (isBwDataAvailable) {
                            if (LogUtils.isDebugEnabled(getClass())){
                                LogUtils.debug(thisClass, "Distributed Bw Mode:Bw Data per group available for netunit id number = "+Util.intToLong(networkUnitData.getNetworkUnitId()));
                                LogUtils.debug(thisClass, "Send netunit to congestion control");
                            }
                                // Runs under the unit lock already held here, using the state and
                                // deltas just stored on the unit.
                                congestionControlDistrubtedBwMode(networkUnitData);

                        } else if (LogUtils.isDebugEnabled(getClass())){
                            LogUtils.debug(thisClass, "Distributed Bw Mode: Netunit is in cleared state and Bw data per group not available, skip to next netunit");
                        }
                            
                    return; // work based on regular Global BW mode indication is done inside: congestionControlDistrubtedBwMode(networkUnitData)
                }
 
                // Global mode: unit-level bandwidth is recalculated from this report's
                // measurements.
                updateMaxBW(netunitStatisticsData, networkUnitData, netunitCongestionInternalRTT, 
                                internalWindowRTTCongestionDelta, inboundStatus, outboundStatus, 
                                controlGlobalConfig, netunitInboundBWLowerLimit, netunitInboundBWUpperLimit, 
                                netunitInboundMaxBW, netunitOutboundBWLowerLimit, 
                                netunitOutboundBWUpperLimit, netunitOutboundMaxBW);
                if (LogUtils.isDebugEnabled(getClass()))
                    LogUtils.trace(thisClass,"last network unit state: " + networkUnitData.toString());
                        
                        
            } catch (Exception e ) {
                // Any exception counts as failed; state changes made before it stay in place.
                LogUtils.error(thisClass, "Failed to process Netunit statistics :" + Util.intToLong(netunitStatisticsData.getNetunitId()), e);
                
                countNetunitFailed.set(countNetunitFailed.get() + 1);
                return;
            }
        }

    }

    /**
     * For each group the group's stored bandwidth is the previous value, and its limits are those
     * set by congestionControlDistrubtedBwMode. No static max is passed, so with dynamic disabled
     * the result is null. Changes are reported with the group id and dispatched once per group; a
     * return inside the lambda ends only the current group.
     */
    private void updateMaxBwDistributedBwMode(NetworkUnitData networkUnitData, CdcRTTThresholdValue netunitCongestionInternalRTT,
            Integer internalWindowRTTCongestionDelta, NetunitStatusTypes inboundStatus, NetunitStatusTypes outboundStatus,
            ControlGlobalConfig controlGlobalConfig, long currBwUpdateTime, long bwLastUpdateTime) {
        // get global config for sensitivity level
        ControlSensitivityLevel sensitivityLevelConfig = controlGlobalConfig.getSensitivityLevel();

        // check against all groups inbound/outbound
        networkUnitData.getGroupUnitData().getGroupData().forEach(
                (groupId, groupUnitDataBw) -> {

                    if (groupUnitDataBw.getInboundBW() == null) {
                        // nothing to check congestion with
                        if (LogUtils.isDebugEnabled(getClass()))
                            LogUtils.debug(thisClass, "calcInboundPacketDropDelta skipped, got empty InboundBW statistics");
                        // A group without inbound bandwidth is skipped entirely, including its
                        // outbound part.
                        return;
                    }

                    Integer prevCalculatedInboundMaxBW = groupUnitDataBw.getInboundBW();
                    Integer inboundMaxBW = 
                                calcUpdatedMaxBW(netunitCongestionInternalRTT, internalWindowRTTCongestionDelta, sensitivityLevelConfig,
                                        prevCalculatedInboundMaxBW,
                                        controlGlobalConfig.getEnableGlobalDynamicBWInbound(),
                                        inboundStatus, 
                                        groupUnitDataBw.getInboundLowerLimitBWForGroup(),
                                        groupUnitDataBw.getInboundUpperLimitBWForGroup(),
                                        null);

                    // The unit-level max is overwritten for each group, so after the loop it holds
                    // the value from the last group visited; the resync builder uses only whether
                    // it is null in distributed mode.
                    networkUnitData.setInboundMaxBW(inboundMaxBW);

                    if (LogUtils.isDebugEnabled(getClass()))
                        LogUtils.debug(thisClass,"Congestion control, calc inboundMaxBW = " + inboundMaxBW);

                    if (groupUnitDataBw.getOutboundBW() == null) {
                        // nothing to check congestion with
                        if (LogUtils.isDebugEnabled(getClass()))
                            LogUtils.debug(thisClass, "calcOutboundPacketDropDelta skipped, got empty OutboundBW statistics");
                        return;
                    }

                    Integer prevCalculatedOutboundMaxBW = groupUnitDataBw.getOutboundBW();
                    Integer outboundMaxBW = 
                                calcUpdatedMaxBW(netunitCongestionInternalRTT, internalWindowRTTCongestionDelta, sensitivityLevelConfig, 
                                        prevCalculatedOutboundMaxBW,
                                        controlGlobalConfig.getEnableGlobalDynamicBWOutbound(),
                                        outboundStatus, 
                                        groupUnitDataBw.getOutboundLowerLimitBWForGroup(),
                                        groupUnitDataBw.getOutboundUpperLimitBWForGroup(),
                                        null);

                    networkUnitData.setOutboundMaxBW(outboundMaxBW);

                    if (LogUtils.isDebugEnabled(getClass()))
                        LogUtils.debug(thisClass,"Congestion control, calc outboundMaxBW = " + outboundMaxBW);

                    // The comparison is against the group's stored value, which is also the
                    // previous value passed in, so any recalculated difference counts as a change.
                    boolean inboundMaxBWChanged = false;
                    // max BW was set before
                    if (inboundMaxBW != null && !inboundMaxBW.equals(groupUnitDataBw.getInboundBW())) {
                        // create event to report of max BW change
                        BWUpdateEvent.createReportPerAos(networkUnitData, TrafficDirection.INBOUND, prevCalculatedInboundMaxBW, inboundMaxBW, groupId);
                        // update global and local enforcements status
                        groupUnitDataBw.setInboundBW(inboundMaxBW);
                        // The enforcement flag records whether dynamic bandwidth was on when the
                        // value was set; the detection-mode branch tests it.
                        groupUnitDataBw.setNetunitGroupInboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWInbound());
                        networkUnitData.setInboundMaxBWLastUpdateTime(currBwUpdateTime);
                        inboundMaxBWChanged = true;

                    } else if (groupUnitDataBw.getNetunitGroupInboundEnforcementStatus() && !controlGlobalConfig.getEnableGlobalDynamicBWInbound() && inboundMaxBW == null) {
                        // create event to report of max BW change
                        BWUpdateEvent.createReportPerAos(networkUnitData, TrafficDirection.INBOUND, prevCalculatedInboundMaxBW, DETECTION_MODE, groupId);
                        // update global and local enforcements status
                        networkUnitData.setInboundMaxBW(DETECTION_MODE);
                        groupUnitDataBw.setNetunitGroupInboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWInbound());
                        networkUnitData.setInboundMaxBWLastUpdateTime(currBwUpdateTime);
                        inboundMaxBWChanged = true;
                    } 

                    boolean outboundMaxBWChanged = false;
                    // max BW was set before
                    if (outboundMaxBW != null && !outboundMaxBW.equals(groupUnitDataBw.getOutboundBW())) {
                        // create event to report of max BW change
                        BWUpdateEvent.createReportPerAos(networkUnitData, TrafficDirection.OUTBOUND, prevCalculatedOutboundMaxBW, outboundMaxBW, groupId);
                        // update global and local enforcements status
                        groupUnitDataBw.setOutboundBW(outboundMaxBW);
                        groupUnitDataBw.setNetunitGroupOutboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWOutbound());
                        networkUnitData.setOutboundMaxBWLastUpdateTime(currBwUpdateTime);
                        outboundMaxBWChanged = true;

                        // max BW was not set before
                    } else if (groupUnitDataBw.getNetunitGroupOutboundEnforcementStatus() && !controlGlobalConfig.getEnableGlobalDynamicBWOutbound() && outboundMaxBW == null) {
                        // create event to report of max BW change
                        BWUpdateEvent.createReportPerAos(networkUnitData, TrafficDirection.OUTBOUND, prevCalculatedOutboundMaxBW, DETECTION_MODE, groupId);

                        // update global and local enforcements status
                        networkUnitData.setOutboundMaxBW(DETECTION_MODE);
                        groupUnitDataBw.setNetunitGroupOutboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWOutbound());
                        networkUnitData.setOutboundMaxBWLastUpdateTime(currBwUpdateTime);
                        outboundMaxBWChanged = true;
                    }

                    // One dispatch per changed group, carrying that group's id and the combined
                    // direction.
                    if (inboundMaxBWChanged || outboundMaxBWChanged) {
                        if (LogUtils.isDebugEnabled(getClass()))
                            LogUtils.debug(thisClass, "Congestion control, MaxBWChanged (inbound=" + inboundMaxBWChanged 
                                + " outbound=" + outboundMaxBWChanged + "), neLastUpdateTime=" + TimeDateUtils.getFormattedUTCTime(bwLastUpdateTime));
                        
                        DispatchManager.instance().dispatchSetNetworkUnitDistributedBwMode(networkUnitData, 
                                getUpdateTrafficDirection(inboundMaxBWChanged, outboundMaxBWChanged),
                                groupId);
                    }
                    else
                        if (LogUtils.isDebugEnabled(getClass()))
                            LogUtils.debug(thisClass, "Congestion control, no change in Bw" + "\ninbound=" + inboundMaxBWChanged + "\noutbound=" + outboundMaxBWChanged);

            });
    }


    
    /**
     * Global mode: a shared minimum interval limits how often bandwidth may change per unit. The
     * previous value is the unit's current max or, before any is set, the measured window
     * bandwidth. New values are reported and stored per direction, and one dispatch covers both
     * directions.
     */
    private void updateMaxBW(NetunitStatisticsData netunitStatisticsData, NetworkUnitData networkUnitData, 
            CdcRTTThresholdValue netunitCongestionInternalRTT, final Integer internalWindowRTTCongestionDelta, 
            NetunitStatusTypes inboundStatus, NetunitStatusTypes outboundStatus, ControlGlobalConfig controlGlobalConfig,
            Integer netunitInboundBWLowerLimit, Integer netunitInboundBWUpperLimit, Integer netunitInboundMaxBW, 
            Integer netunitOutboundBWLowerLimit, Integer netunitOutboundBWUpperLimit, Integer netunitOutboundMaxBW) {
        
        // get global config for sensitivity level
        ControlSensitivityLevel sensitivityLevelConfig = controlGlobalConfig.getSensitivityLevel();

                        
        // check if it is time to apply changes
        long     bwLastUpdateTime = networkUnitData.getBwLastUpdateTime();
        // Compared with the stored time in milliseconds; a stored time of 0 means never updated
        // and always passes.
        long     currBwUpdateTime = System.currentTimeMillis();

        // Example: interval 60000, last update 10:00:00.000, now 10:00:59.000 gives a difference
        // of 59000 and the call is skipped.
        if ((currBwUpdateTime - bwLastUpdateTime) <= sensitivityLevelConfig.getUpdatesMinimumInterval() && bwLastUpdateTime != 0)
            return;

        // The time is stored before the data checks, so a call that finds no data below still
        // restarts the interval.
        networkUnitData.setBwLastUpdateTime(currBwUpdateTime);
                        
        // Without both a current max and a measurement there is nothing to step from.
        if (networkUnitData.getInboundMaxBW() == null && netunitStatisticsData.getInboundWindowBW() == null) {
            // nothing to check congestion with
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.trace(thisClass, "calcOutboundPacketDropDelta skipped, got empty InboundBW statistics");
            return;
        }

        // Example: no max yet and window bandwidth 800 gives previous 800; a congested 10% step
        // then gives 720.
        int prevCalculatedInboundMaxBW = ( networkUnitData.getInboundMaxBW() != null)? networkUnitData.getInboundMaxBW() : netunitStatisticsData.getInboundWindowBW();
        
        Integer inboundMaxBW = 
                    calcUpdatedMaxBW(netunitCongestionInternalRTT, internalWindowRTTCongestionDelta, sensitivityLevelConfig, 
                            prevCalculatedInboundMaxBW,
                            controlGlobalConfig.getEnableGlobalDynamicBWInbound(), 
                            inboundStatus, 
                            netunitInboundBWLowerLimit,
                            netunitInboundBWUpperLimit,  
                            netunitInboundMaxBW
                            );

        if (LogUtils.isDebugEnabled(getClass()))
            LogUtils.trace(thisClass, "Congestion detection, calc inboundMaxBW = " + inboundMaxBW);

        // Returning here ends the method before the inbound result computed above is applied or
        // dispatched.
        if (networkUnitData.getOutboundMaxBW() == null && netunitStatisticsData.getOutboundWindowBW() == null) {
            // nothing to check congestion with
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.trace(thisClass, "calcOutboundPacketDropDelta skipped, got empty OutboundBW statistics");
            return;
        }

        int prevCalculatedOutboundMaxBW = (networkUnitData.getOutboundMaxBW() != null)? networkUnitData.getOutboundMaxBW() : netunitStatisticsData.getOutboundWindowBW();

        Integer outboundMaxBW = 
                    calcUpdatedMaxBW(netunitCongestionInternalRTT, internalWindowRTTCongestionDelta, sensitivityLevelConfig, 
                            prevCalculatedOutboundMaxBW, 
                            controlGlobalConfig.getEnableGlobalDynamicBWOutbound(),
                            outboundStatus, 
                            netunitOutboundBWLowerLimit,
                            netunitOutboundBWUpperLimit, 
                            netunitOutboundMaxBW
                            );
                            
        if (LogUtils.isDebugEnabled(getClass()))
            LogUtils.trace(thisClass, "Congestion detection, calc outboundMaxBW = " + outboundMaxBW);


        boolean inboundMaxBWChanged = false;
        // A non-null result that differs from the stored max is reported with old and new values,
        // stored with the current dynamic flag and stamped with this update time.
        if (inboundMaxBW != null && !inboundMaxBW.equals(networkUnitData.getInboundMaxBW())) {
            // create event to report of max BW change
            BWUpdateEvent.createReport(networkUnitData, TrafficDirection.INBOUND, networkUnitData.getInboundMaxBW(), inboundMaxBW);
                // update global and local enforcements status
            networkUnitData.setInboundMaxBW(inboundMaxBW);
            networkUnitData.setNetunitInboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWInbound());
            networkUnitData.setInboundMaxBWLastUpdateTime(currBwUpdateTime);
            inboundMaxBWChanged = true;
        } 
        // max BW was not set before
        else if (networkUnitData.getNetunitInboundEnforcementStatus() && !controlGlobalConfig.getEnableGlobalDynamicBWInbound() && inboundMaxBW == null) {
            // create event to report of max BW change
	    BWUpdateEvent.createReport(networkUnitData, TrafficDirection.INBOUND, networkUnitData.getInboundMaxBW(), DETECTION_MODE);
            // update global and local enforcements status
            networkUnitData.setInboundMaxBW(DETECTION_MODE);
            networkUnitData.setNetunitInboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWInbound());
            networkUnitData.setInboundMaxBWLastUpdateTime(currBwUpdateTime);
            inboundMaxBWChanged = true;
        }
                        
        boolean outboundMaxBWChanged = false;
        if (outboundMaxBW != null && !outboundMaxBW.equals(networkUnitData.getOutboundMaxBW())) {
            // create event to report of max BW change
        	BWUpdateEvent.createReport(networkUnitData, TrafficDirection.OUTBOUND, networkUnitData.getOutboundMaxBW(), outboundMaxBW);
            // update global and local enforcements status
            networkUnitData.setOutboundMaxBW(outboundMaxBW);
            networkUnitData.setNetunitOutboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWOutbound());
            networkUnitData.setOutboundMaxBWLastUpdateTime(currBwUpdateTime);
            outboundMaxBWChanged = true;

        } else if (networkUnitData.getNetunitOutboundEnforcementStatus() && !controlGlobalConfig.getEnableGlobalDynamicBWOutbound() && outboundMaxBW == null) {
            // create event to report of max BW change
            BWUpdateEvent.createReport(networkUnitData, TrafficDirection.OUTBOUND, networkUnitData.getOutboundMaxBW(), DETECTION_MODE);
            // update global and local enforcements status
           networkUnitData.setOutboundMaxBW(DETECTION_MODE);
           networkUnitData.setNetunitOutboundEnforcementStatus(controlGlobalConfig.getEnableGlobalDynamicBWOutbound());
           networkUnitData.setOutboundMaxBWLastUpdateTime(currBwUpdateTime);
           outboundMaxBWChanged = true; 
                            
        }
                        
        // Enforcers receive one set command covering every direction that changed.
        if (inboundMaxBWChanged || outboundMaxBWChanged) {
                            
            if (LogUtils.isDebugEnabled(getClass()))
                LogUtils.debug(thisClass, "Congestion detection, MaxBWChanged (inbound="+inboundMaxBWChanged+"/outbound="+outboundMaxBWChanged+")"+", neLastUpdateTime="+TimeDateUtils.getFormattedUTCTime(bwLastUpdateTime));
                            
            DispatchManager.instance().dispatchSetNetworkUnit(networkUnitData, getUpdateTrafficDirection(inboundMaxBWChanged, outboundMaxBWChanged));
        } 
    }

    /**
     * Called only when at least one flag is true; with both false it would return OUTBOUND.
     */
    private TrafficDirection getUpdateTrafficDirection(boolean inboundMaxBWChanged, boolean outboundMaxBWChanged) {
        // both directions already  
        if (inboundMaxBWChanged && outboundMaxBWChanged)
            return TrafficDirection.BOTH;
        if (inboundMaxBWChanged)
            return TrafficDirection.INBOUND;
        return TrafficDirection.OUTBOUND;
    }



    /**
     * True only when the flag object exists and holds true; a null flag (never started or shut
     * down) reads as inactive.
     */
    public Boolean isCdcActive() {
        return (cdcActive != null && cdcActive.get() == true);
    }

    

    /**
     * Overwrites NetUnitsMap.log in the map directory with one printTable block per unit and a
     * total line; an empty or null unit list leaves only a blank line. Any failure is logged as a
     * warning.
     */
    private void printMap() {
        
        try {
            LogUtils.info(thisClass, "Printing Net Units Map.");
            BufferedWriter out = new BufferedWriter(new FileWriter(CdcConstants.getCdcMapPath()+File.separatorChar+"NetUnitsMap.log"));
            int count=0;
            Collection<NetworkUnitData> networkUnitList = networkUnitMapper.getAllNetworkUnits();
            if (networkUnitList == null  || networkUnitList.isEmpty()) {
                LogUtils.info(thisClass, "Net Unit Map is Empty.");
            } else {
                for (NetworkUnitData networkUnitData: networkUnitList) {
                    count++;
                    out.write(networkUnitData.printTable());
                    out.newLine();
                }
                out.newLine();
                out.write("Total Net Units: " + count);
                out.newLine();
            }
            out.newLine();
            out.close();
        } catch (Exception e) {
            LogUtils.warn(thisClass,"Failed to write Policy Control to log file", e);
        }
    }
    

    /**
     * Writes the total and the four discard counters as fixed-width lines; the caller owns the
     * writer and closes it.
     */
    public void dumpStats(BufferedWriter out) throws IOException {
        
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
     * Congestion control
     */
    public void congestionControlDistrubtedBwMode(NetworkUnitData networkUnitData) {
        // Public distributed-mode entry that uses the state left on the unit by the last report.
        // After the same minimum-interval check as updateMaxBW, each group gets limits equal to
        // the larger of a share of the unit limit in proportion to the group's bandwidth and a
        // fixed floor (the config factor times the unit limit), then updateMaxBwDistributedBwMode
        // runs. Example: limits 1000 to 10000, factor 0.1, groups A 300 and B 700 give A 300 to
        // 3000 and B 700 to 7000.
        try {
            ControlSensitivityLevel sensitivityLevelConfig = cdcConfigData
                                                                .getCongestionControlConfig().getCongestionControlGlobalConfig()
                                                                .getSensitivityLevel();

            // The same last-update time as the global path is used, so both paths share one
            // interval per unit.
            long     bwLastUpdateTime = networkUnitData.getBwLastUpdateTime();
            long     currBwUpdateTime = System.currentTimeMillis();

            if (LogUtils.isDebugEnabled(getClass()))
                // check if it is time to apply changes
                LogUtils.debug(thisClass, "Sensitivity check: "+ "SensitivityLevel = " + sensitivityLevelConfig.getUpdatesMinimumInterval()+
                        "\nCurrent time = "+new Timestamp(System.currentTimeMillis())+
                        "\nLast update time = "+new Timestamp(networkUnitData.getBwLastUpdateTime())+
                        "\nDelta in seconds = "+(System.currentTimeMillis() - networkUnitData.getBwLastUpdateTime())/1000);


            // A stored time of 0 means the unit was never updated, so the first call always
            // proceeds.
            if ((currBwUpdateTime - bwLastUpdateTime) <= sensitivityLevelConfig.getUpdatesMinimumInterval() && bwLastUpdateTime != 0){
                if (LogUtils.isDebugEnabled(getClass()))
                    // check if it is time to apply changes
                    LogUtils.debug(thisClass, "Distributed Bw Mode "+"Congestion control calc skipped due to sensitivity level ");

                return;
            }


            // Stored before the limits are computed, so a failure below still delays the next
            // attempt by the interval.
            networkUnitData.setBwLastUpdateTime(currBwUpdateTime);

            ControlNetunitConfig controlNetunitConfig = this.cdcConfigData
                                                            .getCongestionControlConfig().getControlNetunitConfigMapper()
                                                            .getControlNetunitConfig(networkUnitData.getNetworkUnitId());

            // The factor multiplies the unit limits directly; for example 0.1 gives each group a
            // floor of one tenth.
            double globalNetunitLimitPerGroupPercent = CdcConfigFile.getInstance().getNetunitLimitPerGroupPercent();


            /**
             * In case the limits are not configured, we will use the values:
             * 
             * - HARD_CODED_UPPER_LIMIT - max integer value 2147483647
             * for upper limit (maximum possible).
             * - lower limit -  0 bps.
             */
            int inboundBWLowerLimitNetunit = (CdcConfiguration.getNetunitInboundBWLowerLimit(controlNetunitConfig) == null) ? 0:
                CdcConfiguration.getNetunitInboundBWLowerLimit(controlNetunitConfig);
            // Unset upper limits default to the int maximum, so factor 0.1 gives a floor of
            // 214748364 after truncation.
            int inboundBWUpperLimitNetunit = (controlNetunitConfig.getInboundBWUpperLimit() == null) ? HARD_CODED_UPPER_LIMIT : 
                controlNetunitConfig.getInboundBWUpperLimit();
            int outboundBWLowerLimitNetunit = (CdcConfiguration.getNetunitOutboundBWLowerLimit(controlNetunitConfig) == null) ? 0:
                CdcConfiguration.getNetunitOutboundBWLowerLimit(controlNetunitConfig);
            int outboundBWUpperLimitNetunit = (controlNetunitConfig.getOutboundBWUpperLimit() == null) ? HARD_CODED_UPPER_LIMIT: 
                controlNetunitConfig.getOutboundBWUpperLimit();

            // global static limits per group
            int globalNetunitLowerLimitInboundBWPerGroup = (int) (globalNetunitLimitPerGroupPercent * inboundBWLowerLimitNetunit);
            // Casting a double above the int range gives Integer.MAX_VALUE, so a factor above 1
            // cannot wrap the floor to a negative value.
            int globalNetunitUpperLimitInboundBWPerGroup = (int) (globalNetunitLimitPerGroupPercent * inboundBWUpperLimitNetunit);
            int globalNetunitLowerLimitOutboundBWPerGroup = (int) (globalNetunitLimitPerGroupPercent * outboundBWLowerLimitNetunit);
            int globalNetunitUpperLimitOutboundBWPerGroup = (int) (globalNetunitLimitPerGroupPercent * outboundBWUpperLimitNetunit);

            // The group totals are summed in long.
            long totalInboundBwForNetunit = 0;
            long totalOutboundBwForNetunit = 0;

            for(Map.Entry<String,GroupUnitDataBw> groupUnitDataBw : networkUnitData.getGroupUnitData().getGroupData().entrySet()) {
                if(groupUnitDataBw.getValue().getInboundBW() != null)
                    // total sum for all groups per net unit
                    totalInboundBwForNetunit +=  groupUnitDataBw.getValue().getInboundBW();

                if (groupUnitDataBw.getValue().getOutboundBW() != null)
                    // total sum for all groups per net unit
                    totalOutboundBwForNetunit += groupUnitDataBw.getValue().getOutboundBW();
            }

            // Groups with no bandwidth, or a unit whose total is zero, get only the fixed floors;
            // this also avoids dividing by zero.
            for(Map.Entry<String,GroupUnitDataBw> groupUnitDataBw : networkUnitData.getGroupUnitData().getGroupData().entrySet()) {

                //Do check if totalInboundBwForNetunit is > 0
                if(groupUnitDataBw.getValue().getInboundBW() != null && totalInboundBwForNetunit > 0) {
                    groupUnitDataBw.getValue().setInboundLowerLimitBWForGroup((int) Math.max(inboundBWLowerLimitNetunit*((double)groupUnitDataBw.getValue().getInboundBW()/totalInboundBwForNetunit),
                                                                                            globalNetunitLowerLimitInboundBWPerGroup));

                    groupUnitDataBw.getValue().setInboundUpperLimitBWForGroup((int) Math.max(inboundBWUpperLimitNetunit*((double)groupUnitDataBw.getValue().getInboundBW()/totalInboundBwForNetunit),
                                                                                            globalNetunitUpperLimitInboundBWPerGroup));
                } else {
                    groupUnitDataBw.getValue().setInboundLowerLimitBWForGroup(globalNetunitLowerLimitInboundBWPerGroup);
                    groupUnitDataBw.getValue().setInboundUpperLimitBWForGroup(globalNetunitUpperLimitInboundBWPerGroup);
                }
                //Do check if totalOutboundBwForNetunit is > 0
                if (groupUnitDataBw.getValue().getOutboundBW() != null && totalOutboundBwForNetunit > 0) {
                groupUnitDataBw.getValue().setOutboundLowerLimitBWForGroup((int) Math.max(outboundBWLowerLimitNetunit*((double)groupUnitDataBw.getValue().getOutboundBW()/totalOutboundBwForNetunit),
                                                                                            globalNetunitLowerLimitOutboundBWPerGroup));

                    groupUnitDataBw.getValue().setOutboundUpperLimitBWForGroup((int) Math.max(outboundBWUpperLimitNetunit*((double)groupUnitDataBw.getValue().getOutboundBW()/totalOutboundBwForNetunit),
                                                                                            globalNetunitUpperLimitOutboundBWPerGroup));
                } else {
                    groupUnitDataBw.getValue().setOutboundLowerLimitBWForGroup(globalNetunitLowerLimitOutboundBWPerGroup);
                    groupUnitDataBw.getValue().setOutboundUpperLimitBWForGroup(globalNetunitUpperLimitOutboundBWPerGroup);
                }

                if (LogUtils.isDebugEnabled(getClass())){
                    LogUtils.debug(thisClass, "netunit id = "+ Util.intToLong(networkUnitData.getNetworkUnitId())
                            + " group id = "+ groupUnitDataBw.getKey());

                    LogUtils.debug(thisClass, 
                            "\nglobalNetunitLowerLimitInboundBWPerGroup = "+ globalNetunitLowerLimitInboundBWPerGroup+       
                            "\nglobalNetunitUpperLimitInboundBWPerGroup = "+ globalNetunitUpperLimitInboundBWPerGroup+
                            "\nglobalNetunitLowerLimitOutboundBWPerGroup = "+ globalNetunitLowerLimitOutboundBWPerGroup+
                            "\nglobalNetunitUpperLimitOutboundBWPerGroup = "+ globalNetunitUpperLimitOutboundBWPerGroup+"\n"
                            );

                    if (groupUnitDataBw.getValue().getInboundBW()!= null && totalInboundBwForNetunit!=0  && 
                            groupUnitDataBw.getValue().getOutboundBW()!=null && totalOutboundBwForNetunit!=0)

                        LogUtils.debug(thisClass,"\ninbound lower limit reletive BW  = "+inboundBWLowerLimitNetunit*((double)groupUnitDataBw.getValue().getInboundBW()/totalInboundBwForNetunit) +
                                "\ninbound upper limit reletive BW  = "+ inboundBWUpperLimitNetunit*((double)groupUnitDataBw.getValue().getInboundBW()/totalInboundBwForNetunit)+
                                "\nOutbound lower limit reletive BW  = "+outboundBWLowerLimitNetunit*((double)groupUnitDataBw.getValue().getOutboundBW()/totalOutboundBwForNetunit) +
                                "\nOutbound upper limit reletive BW  = "+outboundBWUpperLimitNetunit*((double)groupUnitDataBw.getValue().getOutboundBW()/totalOutboundBwForNetunit) +

                                "\ninbound lower limit = "+inboundBWLowerLimitNetunit+    " inbound for group = "+groupUnitDataBw.getValue().getInboundBW()+ " total inbound  = "+totalInboundBwForNetunit+
                                "\ninbound upper limit = "+inboundBWUpperLimitNetunit+    " inbound for group = "+groupUnitDataBw.getValue().getInboundBW()+ " total inbound  = "+totalInboundBwForNetunit+
                                "\nOutbound lower limit = "+outboundBWLowerLimitNetunit+   " outbound for group = "+groupUnitDataBw.getValue().getOutboundBW()+" total outbound  = "+totalOutboundBwForNetunit+
                                "\nOutbound upper limit = "+outboundBWUpperLimitNetunit+   " outbound for group = "+groupUnitDataBw.getValue().getOutboundBW()+" total outbound  = "+totalOutboundBwForNetunit+


                                "\ngroupUnitDataBw.getValue().getInboundLowerLimitBWForGroup = " +groupUnitDataBw.getValue().getInboundLowerLimitBWForGroup()+
                                "\ngroupUnitDataBw.getValue().getInboundUpperLimitBWForGroup = " +groupUnitDataBw.getValue().getInboundUpperLimitBWForGroup()+
                                "\ngroupUnitDataBw.getValue().getOutboundLowerLimitBWForGroup = " +groupUnitDataBw.getValue().getOutboundLowerLimitBWForGroup()+
                                "\ngroupUnitDataBw.getValue().getOutboundUpperLimitBWForGroup = " +groupUnitDataBw.getValue().getOutboundUpperLimitBWForGroup()+"\n"
                                );
                }
            }

            // Thresholds, deltas and states come from what the last report stored on the unit,
            // which is how the post-query pass runs without the statistics.
            updateMaxBwDistributedBwMode(networkUnitData, networkUnitData.getNetunitCongestionInternalRTT(),
                    networkUnitData.getInternalWindowRTTCongestionDelta(),
                    networkUnitData.getInboundCongestionState(), 
                    networkUnitData.getOutboundCongestionState(),
                    cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig(),
                    currBwUpdateTime, bwLastUpdateTime);

        } catch (Exception e) {
            // Any failure only logs; group limits already set stay in place.
            LogUtils.error(thisClass, "Failed to calc upper or lower limit in Distrubted BW mode :", e);
        }
    }


    /**
     * Parses the record end time as "yyyy-MM-dd HH:mm:ss" with an optional offset, using the
     * system zone when there is none. The record is late when end time plus the configured delay
     * falls strictly before the report time. Example: end 10:00:00, delay 30000 ms, report at
     * 10:00:31 is late and at 10:00:30 is not. Any parse failure or null string is logged and
     * returns false, so the report is processed.
     */
    private boolean isLateArrival(long reportTime, String RecordEndTime) {
        boolean lateArrival = false;
        try{
            ZonedDateTime reportTimeWithTimeZone = ZonedDateTime.ofInstant(
                    Instant.ofEpochMilli(reportTime),
                    ZoneId.systemDefault());

            LogUtils.debug(thisClass, "reportTimeWithTimeZone instant = "+reportTimeWithTimeZone.toInstant());
            ZonedDateTime recordEndTime = null;
            // The optional X part accepts an offset such as Z or +02; without it parseBest falls
            // back to LocalDateTime.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[X]");
            TemporalAccessor parsed = formatter.parseBest(RecordEndTime, ZonedDateTime::from, LocalDateTime::from);
            if (parsed instanceof ZonedDateTime) {
                recordEndTime = (ZonedDateTime) parsed;
            }
            if (parsed instanceof LocalDateTime) {
                LocalDateTime dt = (LocalDateTime) parsed;
                // A time without an offset is read in the server's default zone, the same zone
                // used for the report time above.
                recordEndTime = dt.atZone(ZoneId.systemDefault()); // apply system default time zone
            }
            // Convert late arrival threshold from ms to sec and check if recordEndTime plus 
            // lateArrivalParam is before reportTimeWithTimeZone
            long lateArrivalParam = CdcConfigFile.getInstance().getLateArrivalParam()/1000;
            
            LogUtils.debug(thisClass, "recordEndTime instant = "+recordEndTime.toInstant());
            // isBefore is strict, so a report exactly at end time plus delay is still on time.
            lateArrival = recordEndTime.plusSeconds(lateArrivalParam).isBefore(reportTimeWithTimeZone);
            LogUtils.debug(thisClass, "late arrival = "+ lateArrival +" ,late arrival param value (in sec) = "+lateArrivalParam);
          
          
        } catch (Exception e ) {
            LogUtils.error(thisClass, "Failed to check late arrival data from CS :", e);
        }
        return lateArrival;
    }
}
