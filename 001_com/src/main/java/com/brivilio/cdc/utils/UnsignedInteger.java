/*
 * Treats an int as an unsigned 32-bit value, mapping it to a long in 0..4294967295 by masking. It
 * compares and subtracts such values, including a comparison for counters that wrap past the top
 * of the range. main runs compareWrap on sample pairs and prints only the last result.
 */
package com.brivilio.cdc.utils;

import java.io.Serializable;

public class UnsignedInteger implements Serializable{
	private static final long serialVersionUID = 1L;
	private int value = 0;

	public UnsignedInteger() {
	};

	public UnsignedInteger(int value) {
		this.value = value;
	}

	public static UnsignedInteger warp(int value){
		return new UnsignedInteger(value);
	}


	/**
	 * The 0xffffffffL mask keeps the low 32 bits without sign extension, so -1 becomes 4294967295.
	 */
	public static long longValue(int value) {
		return (((long) value) & 0xffffffffL);
	}
	
	public long longValue() {
		return (((long) value) & 0xffffffffL);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(longValue());
	}

	public int compareTo(int value) {
		long lvalue = longValue(value);
		if (longValue(this.value) < lvalue)
			return -1;
		else if (longValue(this.value) > lvalue)
			return 1;
		else
			return 0;
	}

	public static int compare(int value1, int value2) {
		long lvalue1 = longValue(value1);
		long lvalue2 = longValue(value2);
		if (lvalue1 < lvalue2)
			return -1;
		else if (lvalue1 > lvalue2)
			return 1;
		else
			return 0;
	}

	/**
	 * When the top bits differ, a value no more than warpBound below 2^32 (negative as an int and
	 * >= -warpBound) ranks as the smaller one, as if a wrap back to small values followed it. E.g.
	 * with bound 100000, compareWrap(10, -2) returns 1. All other cases use plain unsigned order.
	 */
	public static int compareWrap(int value1, int value2,int warpBound) {
		if ((value2 & 0x80000000) == (value1 & 0x80000000)) {
			return UnsignedInteger.compare(value1, value2);
		} 
		else{
			if (value2 < 0 && value2 >= (0-warpBound))
				return 1;
			else if(value1 < 0 && value1 >= (0-warpBound)){
				return -1;
			}
		}
		return UnsignedInteger.compare(value1, value2);
	}
	
    /**
     * A new value that ranks below the old one is treated as a counter that wrapped once; the
     * final line handles that case.
     */
    public static long calcDeltaDifference(int newValue, int oldValue) {
        long lNewValue = Util.intToLong(newValue);
        long lOldValue = Util.intToLong(oldValue);

        if (lNewValue >= lOldValue) {
            return lNewValue - lOldValue;
        }

        return Util.intToLong(-oldValue) + lNewValue;
    }
	    
	public static void main(String[] args) throws Exception {
		int WARP_BOUND = 100000;
		int x =0;
		x = UnsignedInteger.compareWrap(-10, -10,WARP_BOUND);		
		x = UnsignedInteger.compareWrap(10, 8,WARP_BOUND);
		x = UnsignedInteger.compareWrap(8, 10,WARP_BOUND);
		x = UnsignedInteger.compareWrap(-1, -2,WARP_BOUND);
		x = UnsignedInteger.compareWrap(-2, -1,WARP_BOUND);
		x = UnsignedInteger.compareWrap(0, -2,WARP_BOUND);
		x = UnsignedInteger.compareWrap(10, -2,WARP_BOUND);
		x = UnsignedInteger.compareWrap(-2, 0,WARP_BOUND);
		x = UnsignedInteger.compareWrap(-2, 10,WARP_BOUND);
		
		x = UnsignedInteger.compareWrap(Integer.MIN_VALUE, Integer.MAX_VALUE, WARP_BOUND);
		x = UnsignedInteger.compareWrap(Integer.MAX_VALUE, Integer.MIN_VALUE, WARP_BOUND);
		x = UnsignedInteger.compareWrap(10, 10, WARP_BOUND);
		
		System.out.println(x);
	}

}
