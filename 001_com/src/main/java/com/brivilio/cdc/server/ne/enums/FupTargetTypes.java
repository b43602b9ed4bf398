/*
 * Maps FUP target codes 0 and 1 to constants; toInt returns the code.
 */
package com.brivilio.cdc.server.ne.enums;

public enum FupTargetTypes {

	NONE 			(0),
	FUP_RECEIVER 	(1);
	
	private final int value ;
	
	private FupTargetTypes(int value){
		this.value = value ;
	}
	
	public int toInt()
	{
		return value ;
	}
}
