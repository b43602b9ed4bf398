/*
 * Concrete network-unit update payload; its fields and behaviour all come from
 * NeNetworkUnitSetV30.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.update.messages;

public class NeNetworkUnitSet extends NeNetworkUnitSetV30<NeNetworkUnitSet> {
}
