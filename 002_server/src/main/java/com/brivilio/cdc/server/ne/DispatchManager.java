/*
 * Singleton that fans network unit set and delete commands out to the command receivers known to
 * DomainManager. Each dispatch method takes a pooled command object, fills its message with the
 * unit's data, sets the command's reference count to the number of receivers and hands that same
 * object to every receiver. Receivers come either from the full list or from those of one group
 * id, and an empty list returns before anything is taken from the pool. Any exception during a
 * dispatch is logged and not rethrown, so callers get no failure signal.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.common.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.common.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.configuration.CdcConfiguration;
import com.brivilio.cdc.server.data.objects.GroupUnitDataBw;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.domainMgr.DomainManager;
import com.brivilio.cdc.server.domainMgr.objects.CmdReceiver;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.NeNetworkUnitDeleteCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.messages.NeNetworkUnitDelete;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.NeNetworkUnitSetCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.messages.NeNetworkUnitSet;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.cdc.server.utils.objectPool.ObjectPool;
import com.brivilio.nms.infra.log.LogUtils;

import java.util.Set;

public class DispatchManager {

    private Class<? extends DispatchManager> thisClass = (Class<? extends DispatchManager>) getClass();

    /**
     * Built eagerly at class load, so the configuration read and pool lookups in the constructor
     * happen once, before the first instance() call returns.
     */
    private static DispatchManager _instance = new DispatchManager();
    DomainManager                  domainMgr;
    /**
     * Stays 0 if the configured IP cannot be read, because the constructor logs the failure and
     * carries on.
     */
    private int srcIp                               = 0;
    private ObjectPool<NeNetworkUnitSetCommand>    neNetworkUnitSetCommandPool;
    private ObjectPool<NeNetworkUnitDeleteCommand> neNetworkUnitDeleteCommandPool;

    public static DispatchManager instance() {
        return _instance;
    }

    private DispatchManager() {
        try {
            srcIp = CdcConfiguration.getCdcIp();
            LogUtils.info(thisClass, "Set srcIp to " + Util.intToIp(srcIp));
        } catch (Exception ex) {
            LogUtils.fatal(thisClass, "Failed to get SMP local IP : ", ex);
        }
        domainMgr = DomainManager.getInstance();
        neNetworkUnitSetCommandPool = NeCommandsObjectsPoolFactory.getInstance().getNeNetworkUnitSetCommandPool();
        neNetworkUnitDeleteCommandPool = NeCommandsObjectsPoolFactory.getInstance().getNeNetworkUnitDeleteCommandPool();

    }

    /**
     * Turns an empty receiver set into null so each dispatch method has a single check before it
     * takes a pooled command.
     */
    private Set<CmdReceiver> resolveRecvList() {
        Set<CmdReceiver> recvList = domainMgr.getReceiverList();
        if (recvList.size() == 0) {
            return null;
        }
        return recvList;
    }

    /**
     * Same empty-to-null rule as resolveRecvList, limited to the receivers DomainManager gives for
     * groupId.
     */
    private Set<CmdReceiver> resolveRecvListForSpecificGroup(String groupId) {
        Set<CmdReceiver> recvList = domainMgr.getReceiverListForSpecifGroupId(groupId);
        if (recvList.size() == 0) {
            return null;
        }
        return recvList;
    }

    private void sendCommand(NeCommand neCommand, CmdReceiver cmdRecv) {
        cmdRecv.sendCommand(neCommand);
    }

    /**
     * Sends the unit's own group and maximum bandwidths. A congestion state is passed only for a
     * direction whose maximum bandwidth is set, and a null bandwidth forces CLEARED; for example
     * inbound max 100 with outbound max null sends the inbound state and CLEARED outbound.
     */
    public void dispatchSetNetworkUnit(NetworkUnitData networkUnitData, TrafficDirection trafficDirection) {
        try {
            Set<CmdReceiver> recvList = resolveRecvList();

            if (recvList == null) {
                return;
            }
            // Taken from the pool only after a non-empty receiver list is found.
            NeNetworkUnitSetCommand neCommand = neNetworkUnitSetCommandPool.getObj();
            NeNetworkUnitSet neNetworkUnitSet = neCommand.getNeNetworkUnitSet();
            neNetworkUnitSet.setData(networkUnitData.getNetworkUnitId(),
                    networkUnitData.getNetworkUnitGroup(),
                    trafficDirection,
                    networkUnitData.getInboundMaxBW(),
                    networkUnitData.getOutboundMaxBW(),
                    (networkUnitData.getInboundMaxBW() != null ? networkUnitData.getInboundCongestionState() : NetunitStatusTypes.CLEARED),
                    (networkUnitData.getOutboundMaxBW() != null ? networkUnitData.getOutboundCongestionState() : NetunitStatusTypes.CLEARED));
            // One reference per receiver, since the loop below sends this single pooled object to
            // each of them.
            neCommand.setReferenceCount(recvList.size());
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "Dispatching SET NETWORK UNIT: " + neCommand.toDebugString());
            }
            for (CmdReceiver cmdRecv : recvList) {
                sendCommand(neCommand, cmdRecv);
            }
        } catch (Exception ex) {
            LogUtils.error(thisClass, "Failed to send dispatch NetworkUnitSet message: ", ex);
        }
    }

    /**
     * Distributed mode sends per-group bandwidth: the unit's group data for groupId, cast to
     * GroupUnitDataBw, supplies the inbound and outbound values instead of the unit's maximums.
     * The maximums still pick which directions are present, so a null maximum sends null bandwidth
     * and CLEARED state, and only receivers of groupId get the command.
     */
    public void dispatchSetNetworkUnitDistributedBwMode(NetworkUnitData networkUnitData, TrafficDirection trafficDirection, String groupId) {
        try {
            Set<CmdReceiver> recvList = resolveRecvListForSpecificGroup(groupId);

            if (recvList == null) {
                return;
            }
            NeNetworkUnitSetCommand neCommand = neNetworkUnitSetCommandPool.getObj();
            NeNetworkUnitSet neNetworkUnitSet = neCommand.getNeNetworkUnitSet();
            // groupId replaces the unit's own group, so each receiver sees the group it was
            // selected for.
            neNetworkUnitSet.setData(networkUnitData.getNetworkUnitId(),
                    groupId,
                    trafficDirection,
                    (networkUnitData.getInboundMaxBW() != null ? ((GroupUnitDataBw) networkUnitData.getGroupUnitData().getGroupData().get(groupId)).getInboundBW() : null),
                    (networkUnitData.getOutboundMaxBW() != null ? ((GroupUnitDataBw) networkUnitData.getGroupUnitData().getGroupData().get(groupId)).getOutboundBW() : null),
                    (networkUnitData.getInboundMaxBW() != null ? networkUnitData.getInboundCongestionState() : NetunitStatusTypes.CLEARED),
                    (networkUnitData.getOutboundMaxBW() != null ? networkUnitData.getOutboundCongestionState() : NetunitStatusTypes.CLEARED));
            neCommand.setReferenceCount(recvList.size());


            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "Dispatching SET NETWORK UNIT: " + neCommand.toDebugString());
            }
            for (CmdReceiver cmdRecv : recvList) {
                sendCommand(neCommand, cmdRecv);
                // The per-group lookups are repeated here only when debug logging is on, so normal
                // dispatch does them once per command.
                if (LogUtils.isDebugEnabled(getClass())) {
                    LogUtils.debug(thisClass, "Cmd id = " + Util.intToIp(cmdRecv.getPrimaryNeIp()) + " Cmd Group id = " + cmdRecv.getNeGroupId() + " unit id = " + networkUnitData.getNetworkUnitId() + " group id = " + groupId);
                    LogUtils.debug(thisClass, "InboundBW = " + (networkUnitData.getInboundMaxBW() != null ? ((GroupUnitDataBw) networkUnitData.getGroupUnitData().getGroupData().get(groupId)).getInboundBW() : null) + " ,OutboundBW = " + (networkUnitData.getOutboundMaxBW() != null ? ((GroupUnitDataBw) networkUnitData.getGroupUnitData().getGroupData().get(groupId)).getOutboundBW() : null) + ", Inbound status = " + networkUnitData.getInboundCongestionState() + ", Outbound status = " + networkUnitData.getOutboundCongestionState());
                }

            }



        } catch (Exception ex) {
            LogUtils.error(thisClass, "Failed to send dispatch NetworkUnitSet message: ", ex);
        }
    }

    /**
     * Carries only the unit id; receiver choice, reference counting and error handling follow the
     * set dispatch.
     */
    public void dispatchDeleteNetworkUnit(NetworkUnitData networkUnitData) {

        try {
            Set<CmdReceiver> recvList = resolveRecvList();
            if (recvList == null) {
                return;
            }
            NeNetworkUnitDeleteCommand neCommand = neNetworkUnitDeleteCommandPool.getObj();
            NeNetworkUnitDelete neNetworkUnitDelete = neCommand.getNeNetworkUnitDelete();
            neNetworkUnitDelete.setData(networkUnitData.getNetworkUnitId());
            neCommand.setReferenceCount(recvList.size());
            if (LogUtils.isDebugEnabled(getClass())) {
                LogUtils.debug(thisClass, "Dispatching DELETE NETWORK UNIT: " + neCommand.toDebugString());
            }
            for (CmdReceiver cmdRecv : recvList) {
                sendCommand(neCommand, cmdRecv);
            }
        } catch (Exception ex) {
            LogUtils.error(thisClass, "Failed to send DELETE SESSION message: ", ex);
        }

    }

}
