/*
 * Eagerly created singleton holding one object pool for network unit set commands and one for
 * network unit delete commands. init must run before any accessor, since the pools stay null until
 * then, and calling it again replaces both pools. The accessors either hand out pooled instances
 * through getObj from the base class or expose the pools themselves.
 */
package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.NeNetworkUnitDeleteCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.NeNetworkUnitSetCommand;
import com.brivilio.cdc.server.utils.objectPool.ObjectPool;
import com.brivilio.cdc.server.utils.objectPool.ObjectsPoolFactoryBase;

/**
 *
 * factory & pool for the relevant set of pooled classes
 *
 */
public class NeCommandsObjectsPoolFactory extends ObjectsPoolFactoryBase {

	private static NeCommandsObjectsPoolFactory instance = new NeCommandsObjectsPoolFactory();
	
	/**
	 * Idle-size values for callers to pass to init; the factory itself does not read them.
	 */
	public static final int NE_COMMANDS_POOL_OBJECT_MAX_IDLE_SIZE = 20 * 1000;
	public static final int SYC_NE_COMMANDS_POOL_OBJECT_MAX_IDLE_SIZE = 100;  
	
	private ObjectPool<NeNetworkUnitSetCommand>	neNetworkUnitSetCommandPool;
	private ObjectPool<NeNetworkUnitDeleteCommand> neNetworkUnitDeleteCommandPool;	

	public static NeCommandsObjectsPoolFactory getInstance() {		
		return instance;
	}

	/**
	 * Both pools share the same idle limit; the checked exceptions are reflection exceptions
	 * passed up from pool creation.
	 */
	public void init(int poolObjectMaxIdleSize) throws InstantiationException, IllegalAccessException {
		neNetworkUnitSetCommandPool = createUnboundedPool(poolObjectMaxIdleSize, NeNetworkUnitSetCommand.class);
		neNetworkUnitDeleteCommandPool = createUnboundedPool(poolObjectMaxIdleSize, NeNetworkUnitDeleteCommand.class);
	}

	////----- network unit command pools access methods ---////		
	public NeNetworkUnitSetCommand getObjNeNetworkUnitSetCommand() {
		return (NeNetworkUnitSetCommand)getObj(neNetworkUnitSetCommandPool);
	}
	public ObjectPool<NeNetworkUnitSetCommand> getNeNetworkUnitSetCommandPool() {
		return neNetworkUnitSetCommandPool;
	}
	public NeNetworkUnitDeleteCommand getObjNeNetworkUnitDeleteCommand() {
		return (NeNetworkUnitDeleteCommand)getObj(neNetworkUnitDeleteCommandPool);
	}
	public ObjectPool<NeNetworkUnitDeleteCommand> getNeNetworkUnitDeleteCommandPool() {
		return neNetworkUnitDeleteCommandPool;
	}
}
