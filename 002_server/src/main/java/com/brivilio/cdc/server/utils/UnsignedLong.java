/*
 * Compares longs as unsigned by flipping the signed result when exactly one operand is negative;
 * for example, isLessThan(1, -1) is false.
 */
package com.brivilio.cdc.server.utils;

public class UnsignedLong {
    public static int compare(long a, long b) {
    	if (a ==  b) {
    		return 0;
    	} else if (isLessThan(a, b)) {
    		return -1;
    	}
    	return 1;
    }
    
    public static boolean isLessThan(long a, long b) {
        return (a < b) ^ (a < 0) != (b < 0);
    }

    public static boolean isGreaterThan(long a, long b) {
        return (a > b) ^ (a < 0) != (b < 0);
    }
}
