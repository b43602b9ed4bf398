/*
 * Singleton that turns network-unit changes into pooled set and delete commands and sends each one
 * to the command receivers that DomainManager reports. resolveRecvListForSpecificGroup chooses the
 * receivers: every receiver when no group name is given, otherwise the receivers of that group. It
 * returns null when there are none, so a dispatch method stops before it takes anything from a
 * pool. Each dispatch takes one command object from its pool, fills it and sets its reference
 * count to the number of receivers. It then hands that single object to every receiver in turn.
 * Any exception in a dispatch is logged and not rethrown.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.enums.TrafficDirection;
import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.server.CdcServerManager;
import com.brivilio.cdc.server.data.objects.GroupUnitDataBw;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.domainMgr.DomainManager;
import com.brivilio.cdc.server.domainMgr.objects.CmdReceiver;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.NeNetworkUnitDeleteCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.messages.NeNetworkUnitDelete;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.NeNetworkUnitSetCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.messages.NeNetworkUnitSet;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.utils.objectPool.interfaces.ObjectPool;

import java.util.Set;

public class DispatchManager {
	
	private Class<? extends DispatchManager> thisClass = this.getClass();
	/**
	 * Created eagerly at class load, so the configuration, DomainManager and the command pool
	 * factory must be usable by the time this class is first touched.
	 */
	private static DispatchManager _instance = new DispatchManager();
	
	DomainManager domainMgr; 
	private int srcIp = 0;
	private ObjectPool<NeNetworkUnitSetCommand> neNetworkUnitSetCommandPool;
	private ObjectPool<NeNetworkUnitDeleteCommand> neNetworkUnitDeleteCommandPool;


	
	public static DispatchManager instance() {
		return _instance;
	}

	private DispatchManager(){
		// If reading the configured IP fails, the error is logged, srcIp stays 0, and construction
		// continues, so the pools are still obtained.
		try {
			srcIp = CdcConfiguration.getCdcIp();
			LogUtils.info(thisClass,"Set srcIp to " + Util.intToIp(srcIp));

		} catch (Exception ex) {
			LogUtils.error(thisClass,"Failed to get SMP local IP : ",ex);
		}
		domainMgr = DomainManager.getInstance();
		neNetworkUnitSetCommandPool = NeCommandsObjectsPoolFactory.getInstance().getNeNetworkUnitSetCommandPool();
		neNetworkUnitDeleteCommandPool = NeCommandsObjectsPoolFactory.getInstance().getNeNetworkUnitDeleteCommandPool();
	}

	/**
	 * A null group name selects every receiver. An empty result is turned into null so that
	 * callers need only one null test to skip sending.
	 */
	private Set<CmdReceiver> resolveRecvListForSpecificGroup(String sgGroupName) {
		Set<CmdReceiver> recvList = null;
		if (sgGroupName == null){
			//if sgGroupName is null it means that we will send the command to all CmdReceivers groups.
			recvList = domainMgr.getReceiverList();
		}else {
			recvList = domainMgr.getReceiverListForSpecifGroupId(sgGroupName);
		}
		if (recvList.size() == 0){	
			return null;
		}
		return recvList;
	}

	private void sendCommand(NeCommand<?> neCommand, CmdReceiver cmdRecv) {
		cmdRecv.sendCommand(neCommand);
	}

	/**
	 * sgGroupName selects both the receivers and the bandwidth source. With null, the unit's own
	 * max bandwidths go to all receivers. With a name, that group's GroupUnitDataBw bandwidths go
	 * to that group's receivers only.
	 */
	public void dispatchSetNetworkUnit(NetworkUnitData networkUnitData, TrafficDirection trafficDirection,String sgGroupName) {
		
		try {
			Set<CmdReceiver> recvList = resolveRecvListForSpecificGroup(sgGroupName);

			// Both checks happen before a command is taken from the pool, so an early return
			// leaves the pool untouched.
			if (recvList == null || networkUnitData == null) {
				return;
			}
			
			//TODO need to handle not complete sent command to part of cmdReceiver network units 
			NeNetworkUnitSetCommand neCommand = neNetworkUnitSetCommandPool.getObj();
			NeNetworkUnitSet neNetworkUnitSet = neCommand.getNeNetworkUnitSet();
			//dispatch command to all cmdReceivers that handle this network unit 
	
			byte ruleForDeviceInInt = (networkUnitData.getInboundMaxBW() != null)?(byte)networkUnitData.getInboundCongestionState().code:(byte)NetunitStatusTypes.CLEARED.code;
			
				// The inbound rule byte defaults to the inbound congestion state code, or to the
				// CLEARED code when the unit has no inbound max bandwidth. When the drool flag is
				// on, CdcServerManager's value replaces it completely.
				if ( RuleEngineConfigFile.getInstance().isDroolFlag() ){
					ruleForDeviceInInt = CdcServerManager.getInstance().stringToIntForAos(networkUnitData);
					
					if(LogUtils.isDebugEnabled(getClass())){  
						LogUtils.debug(thisClass, " ruleForDeviceInInt = " + ruleForDeviceInInt);
					}
				}
			Integer inBoundMaxBW=null, outBoundMaxBW=null;
			// Check if groupUnit Dispatch or normal unit dispatch 
			if (sgGroupName == null){ //send the normal unit
				inBoundMaxBW = networkUnitData.getInboundMaxBW();
				outBoundMaxBW = networkUnitData.getOutboundMaxBW();
			}else{ //send groupUnit
		
				inBoundMaxBW = ((GroupUnitDataBw) networkUnitData.getGroupUnitData().getGroupData().get(sgGroupName)).getInboundBW();
				outBoundMaxBW = ((GroupUnitDataBw) networkUnitData.getGroupUnitData().getGroupData().get(sgGroupName)).getOutboundBW();

			}
			// The outbound state mirrors the inbound default: CLEARED when the unit has no
			// outbound max bandwidth. Both defaults test the unit's own max bandwidths, even when
			// the bandwidths being sent come from a group.
			neNetworkUnitSet.setData(networkUnitData.getNetworkUnitId(),  networkUnitData.getCongestionControlNetunitConfig().getNetworkUnitGroupId(), trafficDirection, 
						inBoundMaxBW, outBoundMaxBW, 
						ruleForDeviceInInt, (networkUnitData.getOutboundMaxBW()!=null)?networkUnitData.getOutboundCongestionState():NetunitStatusTypes.CLEARED);			

			// The count is set before the first send, because one shared command object goes to
			// every receiver. For example, three receivers give a count of 3.
			neCommand.setReferenceCount(recvList.size());
	
			if(LogUtils.isDebugEnabled(getClass())){  
				LogUtils.debug( thisClass,"Dispatching SET NETWORK UNIT: " + neCommand.toDebugString());
			}

			for (CmdReceiver cmdRecv : recvList) 
			{
				sendCommand(neCommand, cmdRecv);
				if(LogUtils.isDebugEnabled(getClass())){  
					
					
					LogUtils.debug( thisClass,"Cmd id = " +  Util.intToIp(cmdRecv.getPrimaryNeIp())+ " Cmd Group id = " + cmdRecv.getNeGroupId() +
											" unit id = " + Util.intToLong(networkUnitData.getNetworkUnitId()) + " sg group name = " +sgGroupName  );
					LogUtils.debug( thisClass,"InboundBW = " + inBoundMaxBW + " ,OutboundBW = " + outBoundMaxBW 
							+ ", Inbound status = " + networkUnitData.getInboundCongestionState() + 
							", Outbound status = " + networkUnitData.getOutboundCongestionState());
				}
			}
			

		}catch (Exception ex) {
			LogUtils.error(thisClass, "Failed to send dispatch NetworkUnitSet message: ", ex);
		}
	}
	
	/**
	 * Passing null to the resolver sends the delete to every receiver, whatever group the unit
	 * belongs to.
	 */
	public void dispatchDeleteNetworkUnit(NetworkUnitData networkUnitData) {

		try {
			Set<CmdReceiver> recvList = resolveRecvListForSpecificGroup(null);

			if (recvList == null || networkUnitData == null) {
				return;
			}
			NeNetworkUnitDeleteCommand neCommand = neNetworkUnitDeleteCommandPool.getObj();
			NeNetworkUnitDelete neNetworkUnitDelete = neCommand.getNeNetworkUnitDelete();
			neNetworkUnitDelete.setData(networkUnitData.getNetworkUnitId());

			// Same sharing rule as the set path: one pooled object, with a count equal to the
			// number of receivers it is sent to.
			neCommand.setReferenceCount(recvList.size());

			if(LogUtils.isDebugEnabled(getClass())){  
				LogUtils.debug(thisClass,"Dispatching DELETE NETWORK UNIT: " + neCommand.toDebugString());
			}

			for (CmdReceiver cmdRecv : recvList) 
			{
				sendCommand(neCommand, cmdRecv);
			}


		}
		catch (Exception ex) {
			LogUtils.error(thisClass,"Failed to send DELETE SESSION message: ", ex);
		}
	}
}
