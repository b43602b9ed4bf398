/*
 * Keeps one CmdReceiver per configured NE target IP in step with the configuration. init creates
 * the map and an empty snapshot and registers for updates; activate and each accepted update call
 * rebuildMaps, which reads the target set and hands it to updateReceiverMap. Under the write lock
 * that method deactivates and drops receivers whose IP left the configuration, creates and
 * activates ones for new IPs, and refreshes name and group on the rest. After any add or remove,
 * recvList is replaced by a fresh snapshot that getReceiverList and the group lookups read.
 */
package com.brivilio.cdc.server.domainMgr;

import com.brivilio.cdc.server.configuration.CdcConfiguration;
import com.brivilio.cdc.server.configuration.interfaces.CdcConfigurationUpdatable;
import com.brivilio.cdc.server.configuration.objects.CdcConfigData;
import com.brivilio.cdc.server.configuration.objects.NeTargetInfo;
import com.brivilio.cdc.server.configuration.objects.NeTargetInfoMapper;
import com.brivilio.cdc.server.domainMgr.objects.CmdReceiver;
import com.brivilio.cdc.server.domainMgr.objects.FupData;
import com.brivilio.cdc.server.ne.NeManagerAgent;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class is responsible to manage the command receivers built from the NE target configuration.
 */
public class DomainManager implements CdcConfigurationUpdatable {
    private Class<? extends DomainManager> thisClass = getClass();

    /**
     * Created eagerly when the class loads; init must still be called before use, since
     * receiverMap starts null.
     */
    private static DomainManager _instance = new DomainManager();

    /**
     * Receivers keyed by the NE target IP string; each key's receiver keeps its fup id for as long
     * as the IP stays configured.
     */
    private ConcurrentHashMap<String, CmdReceiver> receiverMap;
    /**
     * Snapshot of receiverMap values, replaced as a whole by buildReceiverList rather than edited,
     * except that cleanHashMap clears it in place.
     */
    private Set<CmdReceiver> recvList;
    /**
     * Write lock held while receivers are added or removed; lookups take the read lock so they
     * wait for an update in progress to finish.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    // last receiver id handed out; only used while holding the write lock
    private int lastFupId = 0;

    public static DomainManager getInstance() {
        return _instance;
    }

    public void init() {
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass, "Domain Manager init");
        }

        receiverMap = new ConcurrentHashMap<>();
        // Builds the first, empty snapshot so getReceiverList and cleanHashMap do not see null
        // before the first rebuild.
        buildReceiverList();

        CdcConfiguration.registerForUpdates(this);
    }


    public void activate() {
        rebuildMaps();
    }

    public void shutdown() {
        // NE managers are deactivated through the agent before the maps are cleared, since
        // cleanHashMap itself deactivates nothing.
        NeManagerAgent.instance().deactivateAll();

        cleanHashMap();
    }


    public void rebuildMaps() {

        HashSet<NeTargetInfo> neTargetInfoMap = getNeTargetInfoMap();

        // An empty set is not a no-op: updateReceiverMap then deactivates and removes every
        // existing receiver.
        if (neTargetInfoMap == null) { //No targets configured, use an empty set.
            neTargetInfoMap = new HashSet<>();
        }

        updateReceiverMap(neTargetInfoMap);
    }

    /**
     * Returns null both when there is no config data and when it has no target mapper; rebuildMaps
     * treats both as no targets.
     */
    private HashSet<NeTargetInfo> getNeTargetInfoMap() {
        CdcConfigData cdcConfigData = CdcConfiguration.getCdcConfigData();
        if (cdcConfigData == null) {
            return null;
        }

        NeTargetInfoMapper neTargetInfoMapper = cdcConfigData.getNeTargetInfoMapper();
        if (neTargetInfoMapper == null) {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "NeTarget map is empty.");
            }
            return null;
        }

        return neTargetInfoMapper.getNeTargetInfoMap();

    }

    private void updateReceiverMap(HashSet<NeTargetInfo> neTargetInfoList) {
        try {

            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "update receiver map using: " + neTargetInfoList);
            }
            HashMap<String, NeTargetInfo> neTargetInfoMap = new HashMap<>();
            boolean mapChanged = false;
            for (NeTargetInfo newReceiver : neTargetInfoList) {
                // Indexes targets by IP; if two targets share an IP, the one iterated last wins.
                neTargetInfoMap.put(newReceiver.getIp(), newReceiver);
            }
            lock.writeLock().lock();

            //first of all remove all receivers that are no longer exists.
            Iterator<Map.Entry<String, CmdReceiver>> iterator = receiverMap.entrySet().iterator();
            // Removal runs first, so an IP dropped from the configuration is deactivated before
            // any new receiver is activated.
            while (iterator.hasNext()) {
                Map.Entry<String, CmdReceiver> entry = iterator.next();
                String neIp = entry.getKey();
                if (neTargetInfoMap.containsKey(neIp) == false) {
                    CmdReceiver cmdReceiver = entry.getValue();
                    LogUtils.info(thisClass, "Remove receiver " + cmdReceiver.getFupId() + " using neIp " + neIp);
                    cmdReceiver.deactivate();
                    iterator.remove();
                    mapChanged = true;
                }
            }


            for (Iterator<Map.Entry<String, NeTargetInfo>> it = neTargetInfoMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, NeTargetInfo> entry = it.next();
                String neIp = entry.getKey();

                if (Util.isStrEmpty(neIp)) {
                    LogUtils.error(thisClass, "got empty ip");
                    continue;
                }
                LogUtils.debug(thisClass, "processing receiver ip " + neIp);

                NeTargetInfo neTargetInfo = neTargetInfoMap.get(neIp);
                FupData fupData;
                try {
                    // A new receiver gets the next unused id; an existing one keeps its own id.
                    int fupId = receiverMap.containsKey(neIp) ? receiverMap.get(neIp).getFupId() : ++lastFupId;
                    fupData = new FupData(fupId, Util.ipToInt(neTargetInfo.getIp()), neTargetInfo.getNeId(), neTargetInfo.getNeName(), neTargetInfo.getNeGroupId());
                } catch (UnknownHostException ex) {
                    LogUtils.error(thisClass, "fail to add receiver using neIp " + neIp, ex);
                    continue;
                }

                if (receiverMap.containsKey(neIp) == false) { // FUP Receiver is newly added
                    LogUtils.info(thisClass, "Adding receiver using neIp " + neIp);
                    CmdReceiver cmdReceiver = new CmdReceiver(fupData);
                    cmdReceiver.activate();
                    receiverMap.put(neIp, cmdReceiver);
                    mapChanged = true;
                } else { // FUP Receiver exists

                    CmdReceiver cmdReceiver = receiverMap.get(neIp);
                    if (LogUtils.isDebugEnabled(getClass())) {
                        LogUtils.debug(thisClass, "Update receiver " + cmdReceiver.getFupId() + " using neIp " + neIp);
                    }

                    // Only name and group are applied to an existing receiver; its fup id and IP
                    // stay as they were.
                    cmdReceiver.updateReceiver(fupData);

                }
            }


            if (mapChanged) {
                // Runs while this thread holds the write lock; buildReceiverList can still take
                // the read lock because a ReentrantReadWriteLock lets the write-lock holder
                // acquire it. Name or group changes alone skip this, and the snapshot still shows
                // them since it holds the same receiver objects.
                buildReceiverList();
                if (LogUtils.isDebugEnabled(getClass())) {
                    LogUtils.debug(thisClass, "new receiver list: " + NeManagerAgent.instance().neManagersListAllToString());
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void buildReceiverList() {
        // Build into a temporary set and then assign it in a single step,
        // so readers of the list never see it half built.
        Set<CmdReceiver> tmpRecvList = new HashSet<>();

        lock.readLock().lock();
        try {
            tmpRecvList.addAll(receiverMap.values());
        } finally {
            lock.readLock().unlock();
        }
        recvList = tmpRecvList;
    }

    public CmdReceiver getReceiver(int fupId) {
        lock.readLock().lock();
        try {
            for (CmdReceiver cmdReceiver : receiverMap.values()) {
                if (cmdReceiver.getFupId() == fupId) {
                    return cmdReceiver;
                }
            }
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    public Set<CmdReceiver> getReceiverList() {
        // Returns the snapshot itself, not a copy; a later rebuild assigns a new set, so a caller
        // holding this one keeps the older contents, though cleanHashMap empties it in place.
        return recvList;
    }

    public Set<CmdReceiver> getReceiverListForSpecifGroupId(String groupId) {
        Set<CmdReceiver> recvListForSpecificGroup = new HashSet<>();
        lock.readLock().lock();
        try {
            receiverMap.values().forEach(cmdReceiver -> {
                if (cmdReceiver.getNeGroupId().equals(groupId)) {
                    recvListForSpecificGroup.add(cmdReceiver);
                }
            });
        } finally {
            lock.readLock().unlock();
        }
        return recvListForSpecificGroup;
    }


    @Override
    public void configurationUpdated() {
        CdcConfigData cdcConfigData = CdcConfiguration.getCdcConfigData();
        if (cdcConfigData == null) {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "Cdc Config Data is empty.");
            }
            return;
        }
        // Updates with the service disabled are ignored, so existing receivers stay as they were
        // until an enabled configuration arrives.
        if (!cdcConfigData.isQualaTroEnabled()) {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "Cdc Service Is Disabled.");
            }
            return;
        }

        rebuildMaps();
    }

    public void cleanHashMap() {
        lock.writeLock().lock();
        try {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "clean domain map.");
            }

            receiverMap.clear();
            recvList.clear();
        } finally {
            lock.writeLock().unlock();
        }

    }

    public String getReceiverGroup(String primaryNeName) {
        lock.readLock().lock();
        try {
            if (recvList == null) {
                return null;
            }
            // Scans the snapshot, not receiverMap, and returns the group of the first receiver
            // whose primary NE name matches; null if none does.
            for (CmdReceiver cmdReceiver : recvList) {
                if (cmdReceiver.getPrimaryNeName().equals(primaryNeName)) {
                    return cmdReceiver.getNeGroupId();
                }
            }
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    public String getReceiverGroup(int neIp) {
        lock.readLock().lock();
        try {
            if (recvList == null) {
                return null;
            }
            for (CmdReceiver cmdReceiver : recvList) {
                // Compares against the int form of the IP, as produced by Util.ipToInt for each
                // receiver.
                if (cmdReceiver.getPrimaryNeIp() == neIp) {
                    return cmdReceiver.getNeGroupId();
                }
            }
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }
}
