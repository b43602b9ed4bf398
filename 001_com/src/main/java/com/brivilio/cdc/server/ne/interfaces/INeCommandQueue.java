package com.brivilio.cdc.server.ne.interfaces;

import com.brivilio.cdc.server.ne.objects.transport.NeCommand;

/**
 * An interface for a command queue.
 */
public interface INeCommandQueue
{
    /**
     * Get a command element from the queue.
     * 
     * @return a command element.
     */
    NeCommand<?> getNeCommand();
}
