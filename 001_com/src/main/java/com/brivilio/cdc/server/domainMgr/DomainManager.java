/*
 * Keeps one CmdReceiver per configured NE ip and keeps that set in step with the configuration.
 * init creates the map, publishes an empty snapshot and subscribes to configuration updates.
 * activate and configurationUpdated both lead to rebuildMaps, which reconciles under the write
 * lock: receivers whose ip is gone are deactivated and dropped, new ips get an activated receiver,
 * and existing ones are updated in place. Lookups read the map under the read lock or scan the
 * recvList snapshot, which is rebuilt whenever membership changes. shutdown asks NeManagerAgent to
 * deactivate its managers and then empties both collections.
 */
package com.brivilio.cdc.server.domainMgr;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.interfaces.CdcConfigurationUpdatable;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.NeTargetInfo;
import com.brivilio.cdc.configuration.object.NeTargetInfoMapper;
import com.brivilio.cdc.server.domainMgr.objects.CmdReceiver;
import com.brivilio.cdc.server.domainMgr.objects.FupData;
import com.brivilio.cdc.server.ne.NeManagerAgent;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton that keeps a command receiver per configured NE target, keyed by NE ip.
 * Receivers are added, updated and removed when the configuration changes.
 */
public class DomainManager implements CdcConfigurationUpdatable {

    private Class<? extends DomainManager> thisClass = this.getClass();
    private static DomainManager _instance = new DomainManager();

    /**
     * Keyed by the ip string from NeTargetInfo.getIp; written only under the write lock, in
     * updateReceiverMap and cleanHashMap.
     */
    private ConcurrentHashMap<String, CmdReceiver> receiverMap;
    /**
     * Snapshot of receiverMap values that is replaced whole on rebuild, except that cleanHashMap
     * empties it in place.
     */
    private Set<CmdReceiver> recvList;

    /**
     * The write lock guards reconciliation and clearing; the read lock guards map scans and group
     * lookups.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    // last receiver id handed out; only used while holding the write lock
    private int lastFupId = 0;

    public static DomainManager getInstance(){
        return _instance;
    }

    /**
     * Must run before any other method, since receiverMap stays null until here; building the
     * snapshot now gives getReceiverList an empty set instead of null.
     */
    public void init(){
        if (LogUtils.isDebugEnabled(getClass())) {
            LogUtils.debug(thisClass,"Domain Manager init");
        }
        receiverMap = new ConcurrentHashMap<>();
        buildReceiverList();
        CdcConfiguration.registerForUpdates(this);
    }

    public void activate(){
        rebuildMaps();
    }

    /**
     * The agent deactivates its NE managers first, and only then are the receivers dropped from
     * the map and snapshot.
     */
    public void shutdown() {
        NeManagerAgent.instance().deactivateAll();
        cleanHashMap();
    }

    // creates maps and lists from the configuration; on a runtime config change, existing receivers are updated or removed
    public void rebuildMaps(){
        HashSet<NeTargetInfo> neTargetInfoList = getNeTargetInfoMap();

        // without configured targets use an empty set, so that all cmd receivers are erased
        if(neTargetInfoList == null){
            neTargetInfoList = new HashSet<>();
        }

        // Update operations need to be done with temporary maps
        updateReceiverMap(neTargetInfoList);
    }

    /**
     * Returns null when there is no config data or no target mapper; rebuildMaps turns that into
     * an empty set.
     */
    private HashSet<NeTargetInfo> getNeTargetInfoMap(){
        CdcConfigData cdcConfigData = CdcConfiguration.getCdcConfigData();
        if(cdcConfigData == null){
            return null;
        }

        NeTargetInfoMapper neTargetInfoMapper = cdcConfigData.getNeTargetInfoMapper();

        if(neTargetInfoMapper == null){
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "NeTarget map is empty.");
            }
            return null;
        }

        return neTargetInfoMapper.getNeTargetInfoMap();
    }


    private void updateReceiverMap(HashSet<NeTargetInfo> neTargetInfoList){
        try {
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "update receiver map using: " + neTargetInfoList);
            }

            // Targets are re-keyed by ip; if two targets share an ip, only the one the HashSet
            // iterates last survives.
            HashMap<String, NeTargetInfo> neTargetInfoMap = new HashMap<>();

            boolean mapChanged = false;
            for (NeTargetInfo newReceiver : neTargetInfoList) {
                neTargetInfoMap.put(newReceiver.getIp(), newReceiver);
            }

            // The lock is held for the whole reconcile, so no lookup sees a half-updated map.
            lock.writeLock().lock();

            // look for removed neTarget and deactivate them
            Iterator<Map.Entry<String, CmdReceiver>> iterator = receiverMap.entrySet().iterator();

            // Removal runs first; deactivate stops the receiver's NE manager before the entry is
            // removed through the iterator.
            while (iterator.hasNext()) {
                Map.Entry<String, CmdReceiver> entry = iterator.next();

                String key = entry.getKey();

                if (!neTargetInfoMap.containsKey(key)) {
                    CmdReceiver cmdReceiver = entry.getValue();
                    LogUtils.info(thisClass, "Remove receiver " + cmdReceiver.getFupId() + " using neIp " + key);
                    cmdReceiver.deactivate();
                    iterator.remove();
                    mapChanged = true;
                }
            }

            for (Map.Entry<String, NeTargetInfo> entry : neTargetInfoMap.entrySet()) {

                String key = entry.getKey();
                // A skipped empty ip still counts as configured, so a receiver already stored
                // under it is neither removed nor updated.
                if (Util.isStrEmpty(key)) {
                    LogUtils.error(thisClass, "got empty ip");
                    continue;
                }

                LogUtils.debug(thisClass, "processing receiver ip " + key);

                NeTargetInfo neTargetInfo = neTargetInfoMap.get(key);
                FupData fupData = null;

                try {
                    // A new receiver gets the next unused id; an existing one keeps its own id.
                    int fupId = receiverMap.containsKey(key) ? receiverMap.get(key).getFupId() : ++lastFupId;
                    // If ipToInt throws, the target is skipped but the incremented id stays
                    // consumed; an existing receiver under that key is kept unchanged.
                    fupData = new FupData(fupId, Util.ipToInt(neTargetInfo.getIp()), neTargetInfo.getNeId(), neTargetInfo.getNeName(), neTargetInfo.getNeGroupId());
                } catch (UnknownHostException unknownHostException) {
                    LogUtils.error(thisClass, "fail to add receiver using neIp " + key, unknownHostException);
                    continue;
                }

                if (!receiverMap.containsKey(key)) {  // new record
                    LogUtils.info(thisClass, "Adding receiver using neIp " + key);
                    CmdReceiver receiver = new CmdReceiver(fupData);
                    // The receiver is activated before it is published, so the map only holds
                    // started receivers.
                    receiver.activate();
                    receiverMap.put(key, receiver);
                    mapChanged = true;
                } else { // existing record, only need to update the receiver
                    CmdReceiver recv = receiverMap.get(key);
                    if (LogUtils.isDebugEnabled(getClass())) {
                        LogUtils.debug(thisClass, "Update receiver " + recv.getFupId() + " using neIp " + key);
                    }

                    // Only name and group change; the ip is the key and the id is kept, so neither
                    // moves.
                    recv.updateReceiver(fupData);
                }
            }

            // Only adds and removals change membership; in-place updates mutate objects already in
            // the snapshot.
            if (mapChanged) {
                // This runs while the write lock is held; ReentrantReadWriteLock lets the write
                // holder also take the read lock, so it does not block.
                buildReceiverList();
                if (LogUtils.isDebugEnabled(getClass())) {
                    LogUtils.debug(thisClass, "new receiver list: " + NeManagerAgent.instance().neManagersListAllToString());
                }
            }
        }   finally {
            lock.writeLock().unlock();
        }
    }

    // This list is constructed for faster iteration by the server
    public void buildReceiverList(){
        // A fresh set is filled and then swapped in, so a set already returned to a caller is
        // never modified by a rebuild.
        Set<CmdReceiver> tmpRecvList = new HashSet<>();

        lock.readLock().lock();
        try {
            tmpRecvList.addAll(receiverMap.values());
        } finally {
            lock.readLock().unlock();
        }
        // Switch the pointers
        recvList = tmpRecvList;
    }

    /**
     * Linear scan over all receivers by id; returns null when no receiver has it.
     */
    public CmdReceiver getReceiver(int fupId) {
        lock.readLock().lock();
        try {
            for (CmdReceiver recv : receiverMap.values()) {
                if (recv.getFupId() == fupId) {
                    return recv;
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }


    public Set<CmdReceiver> getReceiverList(){
        // No need for locks since switching the pointers is atomic
        return recvList;
    }

    /**
     * Returns a new set of receivers whose group id equals groupId by equals; the result is empty
     * when none match.
     */
    public Set<CmdReceiver> getReceiverListForSpecifGroupId(String groupId) {
        Set<CmdReceiver> recvListForSpecificGroup = new HashSet<>();
        lock.readLock().lock();
        try {
            receiverMap.values().forEach(cmdReceiver -> {
                if(cmdReceiver.getNeGroupId().equals(groupId)){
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
        if(cdcConfigData == null){
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "Cdc Config Data is empty.");
            }
            return;
        }
        if(!cdcConfigData.isQualaTroEnabled()){
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "Cdc Service Is Disabled.");
            }
            return;
        }
        rebuildMaps();
    }

    /**
     * Because the snapshot is cleared in place, callers holding a set from getReceiverList also
     * see it empty.
     */
    public void cleanHashMap(){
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

    /**
     * Scans the snapshot rather than the map and returns the group of the first receiver whose
     * primary NE name matches, or null.
     */
    public String getReceiverGroup(String neName) {
        lock.readLock().lock();
        try {
            if(recvList == null){
                return null;
            }
            for (CmdReceiver cmdRecever : recvList){
                if(cmdRecever.getPrimaryNeName().equals(neName)){
                    return cmdRecever.getNeGroupId();
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    /**
     * Same as above, but matched by the primary NE ip in integer form.
     */
    public String getReceiverGroup(int neIp) {
        lock.readLock().lock();
        try {
            if(recvList == null){
                return null;
            }
            for (CmdReceiver cmdRecever : recvList){
                if(cmdRecever.getPrimaryNeIp() == neIp){
                    return cmdRecever.getNeGroupId();
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }
}
