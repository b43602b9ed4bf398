/*
 * Orders longs as unsigned 64-bit values: the signed result is flipped when exactly one operand is
 * negative, so -1 ranks above every non-negative value.
 */
package com.brivilio.cdc.utils;

public class UnsignedLong {


    public static int compare(long a, long b) {
        if (a==b) return 0;
        return isLessThan(a, b)? -1 : 1;
    }
    
	public static boolean isLessThan(long a, long b) {
		return (a < b) ^ (a < 0) != (b < 0);
	}



    public static boolean isGreaterThan(long a, long b) {
		return (a > b) ^ (a < 0) != (b < 0);
	}
}
