/*
 * Concrete network-unit set message that fixes the V30 generic to itself.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.messages;

public class NeNetworkUnitSet extends NeNetworkUnitSetV30<NeNetworkUnitSet>{
}
