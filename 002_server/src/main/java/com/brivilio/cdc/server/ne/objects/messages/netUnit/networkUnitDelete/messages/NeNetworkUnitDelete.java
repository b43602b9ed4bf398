/*
 * Concrete network-unit delete message that fixes the V30 generic to itself.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.messages;

public class NeNetworkUnitDelete extends NeNetworkUnitDeleteV30<NeNetworkUnitDelete>{
}
