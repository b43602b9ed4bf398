/*
 * Holds one FUP attribute code, 24, as a non-final public static int.
 */
package com.brivilio.cdc.server.ne.enums;

public class FupAttributeTypes {
	
	
	public static int ENABLE_DELETE_SESSION_MASSAGE = 24;

}
