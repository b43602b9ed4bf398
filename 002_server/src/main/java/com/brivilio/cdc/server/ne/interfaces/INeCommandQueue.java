/*
 * Source from which a caller pulls an NeCommand.
 */
package com.brivilio.cdc.server.ne.interfaces;

import com.brivilio.cdc.server.ne.objects.transport.NeCommand;

public interface INeCommandQueue {

	NeCommand getNeCommand();
}
