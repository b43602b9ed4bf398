/*
 * Treats an int as an unsigned 32-bit value: longValue masks it into 0 to 4294967295, and the
 * comparisons order by that masked value. compareWrap also lets a small value rank above a value
 * just below 2^32. calcDeltaDifference measures a counter's change across wrap-around.
 */
package com.brivilio.cdc.server.utils;

import java.io.Serializable;

public class UnsignedInteger implements Serializable {

	private static final long serialVersionUID = 1L;
	private int value = 0;

	public UnsignedInteger() {
	}

	public UnsignedInteger(int value) {
		this.value = value;
	}

	public static UnsignedInteger warp(int value) {
		return new UnsignedInteger(value);
	}

	public static long longValue(int value) {
		// Masking drops sign extension, so -1 becomes 4294967295.
		return value & 0xFFFFFFFFL;
	}

	public long longValue() {
		return value & 0xFFFFFFFFL;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(longValue());
	}

	public int compareTo(int value) {
		long lvalue = longValue(value);
		if (longValue(this.value) < lvalue) {
			return -1;
		} else if (longValue(this.value) > lvalue) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int compare(int value1, int value2) {
		long lvalue1 = longValue(value1);
		long lvalue2 = longValue(value2);
		if (lvalue1 < lvalue2) {
			return -1;
		} else if (lvalue1 > lvalue2) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int compareWrap(int value1, int value2, int warpBound) {
		// Equal top bits put both values in the same half, so the plain unsigned order applies.
		if ((value2 & 0x80000000) == (value1 & 0x80000000)) {
			return compare(value1, value2);
		} else if (value2 < 0 && value2 >= 0 - warpBound) {
			return 1;
		} else if (value1 < 0 && value1 >= 0 - warpBound) {
			return -1;
		} else {
			// Far from the wrap point the unsigned order holds: compareWrap(Integer.MIN_VALUE,
			// Integer.MAX_VALUE, 100000) compares 2147483648 with 2147483647 and returns 1.
			return compare(value1, value2);
		}
	}

	// handles a counter that wrapped around 2^32
	public static long calcDeltaDifference(int newValue, int oldValue) {
		long lNewValue = Util.intToLong(newValue);
		long lOldValue = Util.intToLong(oldValue);

		// Without a wrap the difference is plain; otherwise the negated old value is added to the
		// new one.
		if (lNewValue >= lOldValue)
			return (lNewValue - lOldValue);

		return (Util.intToLong(-oldValue) + lNewValue);
	}

	/**
	 * This method is not intended to be used from outside this class. it is
	 * used for test purposes only
	 */
	public static void main(String[] args) throws Exception
	{
		int WARP_BOUND = 100000;
		int result = compareWrap(-10, -10, WARP_BOUND);
		result = compareWrap(10, 8, WARP_BOUND);
		result = compareWrap(8, 10, WARP_BOUND);

		result = compareWrap(-1, -2, WARP_BOUND);
		result = compareWrap(-2, -1, WARP_BOUND);

		result = compareWrap(0, -2, WARP_BOUND);
		result = compareWrap(10, -2, WARP_BOUND);

		result = compareWrap(-2, 0, WARP_BOUND);
		result = compareWrap(-2, 10, WARP_BOUND);

		result = compareWrap(Integer.MIN_VALUE, Integer.MAX_VALUE, WARP_BOUND);
		result = compareWrap(Integer.MAX_VALUE, Integer.MIN_VALUE, WARP_BOUND);

		result = compareWrap(10, 10, WARP_BOUND);
	}
}
