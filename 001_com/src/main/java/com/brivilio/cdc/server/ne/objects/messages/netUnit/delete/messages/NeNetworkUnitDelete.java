package com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.messages;

/**
 * 
 * The command message.
 * <br>version specific is implemented in the message parser.
 * 
 */

public class NeNetworkUnitDelete extends NeNetworkUnitDeleteV30<NeNetworkUnitDelete>
{

    
}
