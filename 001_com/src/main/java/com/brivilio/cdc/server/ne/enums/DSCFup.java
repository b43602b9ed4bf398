/*
 * Lists DSC FUP states with int codes 0 to 4; toInt gives the code, and there is no reverse
 * lookup.
 */
package com.brivilio.cdc.server.ne.enums;

public enum DSCFup {
	
	DSC_FUP_OUT_OF_SYNC (0),
	DSC_FUP_STANDBY (1),
	DSC_FUP_ACTIVE (2),
	DSC_FUP_DISCONNECTED (3),
	DSC_FUP_STATES (4);

	private final int value ;
	
	private DSCFup(int value){
		this.value = value ;
	}
	
	public int toInt()
	{
		return value ;
	}
	
	

}
