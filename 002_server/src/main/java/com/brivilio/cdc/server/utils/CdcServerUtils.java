/*
 * The channel id is the absolute value of Util.calcHashCode(Long hash of the unit id, 1024), cast
 * to short.
 */
package com.brivilio.cdc.server.utils;

public class CdcServerUtils {
	
	public static short calcChannelId(int networkUnitId) {
		return (short)Math.abs(Util.calcHashCode(new Long(networkUnitId).hashCode(), 1024));
	}
}
