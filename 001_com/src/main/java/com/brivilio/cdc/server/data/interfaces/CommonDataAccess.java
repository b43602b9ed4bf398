/*
 * Data access contract with two operations: one groups IAbcData items into sets keyed by Short ids
 * from the given list, the other builds a NeNetworkUnitSetCommand from a single item, an objects
 * factory and a request id.
 */
package com.brivilio.cdc.server.data.interfaces;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.NeNetworkUnitSetCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public interface CommonDataAccess {
 
	public HashMap<Short, Set<IAbcData>> getAbcMapList(ArrayList<Short> abcListIds);
	
	public NeNetworkUnitSetCommand createSyncNetworkUnitSetCommand(IAbcData location, NeCommandsObjectsPoolFactory objectsFactory, int requestId);
}
