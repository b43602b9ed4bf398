/*
 * Declares two operations an implementation supplies: turning a list of Short channel ids into a
 * map from Short to sets of IAbcData, and building a NeNetworkUnitSetCommand from one IAbcData, a
 * pool factory and a transaction id.
 */
package com.brivilio.cdc.server.data.objects;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.NeNetworkUnitSetCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public interface CommonDataAccess {

    public HashMap<Short, Set<IAbcData>> getAbcMapList(ArrayList<Short> channelIdList);

    public NeNetworkUnitSetCommand createSyncNetworkUnitSetCommand(IAbcData abcData, NeCommandsObjectsPoolFactory objectsPoolFactory, int transactionId);

}
