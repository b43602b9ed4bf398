/*
 * Provides the program-wide pools of network-unit set and delete commands through an eagerly built
 * singleton. init must run before either getObj method, since the pool fields stay null until it
 * creates both pools with the given idle size. Calling init again replaces both pools. The two
 * getters expose the pools themselves.
 */
package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.NeNetworkUnitDeleteCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.NeNetworkUnitSetCommand;
import com.brivilio.cdc.utils.objectPool.ObjectsPoolFactoryBase;
import com.brivilio.cdc.utils.objectPool.interfaces.ObjectPool;

public class NeCommandsObjectsPoolFactory extends ObjectsPoolFactoryBase
{
    private static NeCommandsObjectsPoolFactory instance = new NeCommandsObjectsPoolFactory();

    /**
     * Idle-size values a caller may pass to init; nothing in this class picks between them.
     */
    public static final int NE_COMMANDS_POOL_OBJECT_MAX_IDLE_SIZE = 20000;
    public static final int SYC_NE_COMMANDS_POOL_OBJECT_MAX_IDLE_SIZE = 100;

    private ObjectPool<NeNetworkUnitSetCommand> neNetworkUnitSetCommandPool;
    private ObjectPool<NeNetworkUnitDeleteCommand> neNetworkUnitDeleteCommandPool;
    
    public static NeCommandsObjectsPoolFactory getInstance()
    {
        return instance;
    }

    public void init(int maxIdleSize) throws InstantiationException, IllegalAccessException
    {
        this.neNetworkUnitSetCommandPool = createUnboundedPool(maxIdleSize, NeNetworkUnitSetCommand.class);
        this.neNetworkUnitDeleteCommandPool = createUnboundedPool(maxIdleSize, NeNetworkUnitDeleteCommand.class);
    }

    public NeNetworkUnitSetCommand getObjNeNetworkUnitSetCommand()
    {
        // getObj comes from the base class and returns a general type, hence the cast to the
        // pool's element type.
        return (NeNetworkUnitSetCommand)getObj(this.neNetworkUnitSetCommandPool);
    }

    public ObjectPool<NeNetworkUnitSetCommand> getNeNetworkUnitSetCommandPool()
    {
        return this.neNetworkUnitSetCommandPool;
    }
    
    public NeNetworkUnitDeleteCommand getObjNeNetworkUnitDeleteCommand()
    {
        return (NeNetworkUnitDeleteCommand)getObj(this.neNetworkUnitDeleteCommandPool);
    }

    public ObjectPool<NeNetworkUnitDeleteCommand> getNeNetworkUnitDeleteCommandPool()
    {
        return this.neNetworkUnitDeleteCommandPool;
    }
}
