/*
 * Static bit helpers for a long passed by value, with positions 1 to 64 given as bytes; each call
 * returns the new value for the caller to keep. toString lists the set positions, or returns an
 * empty string for zero, and main prints a demonstration.
 */
package com.brivilio.cdc.server.utils;

public class LongBitmask {

	public static byte LONG_SIZE = 64;
	
	/**
	 * The sign bit, which is position 64.
	 */
	public static long BIT_64 = 0x8000000000000000L;

	// bit position starts from 1
	private static long getBitMask(byte bitNumber) {
		if (bitNumber < 1 || bitNumber > LONG_SIZE)
			throw new ArrayIndexOutOfBoundsException();

		// Math.pow(2, 63) cast to long would saturate at Long.MAX_VALUE, so position 64 takes the
		// constant instead.
		return bitNumber == 64 ? BIT_64 : (long) Math.pow(2, bitNumber - 1);
	}

	public static long setBit(long value, byte bitNumber) {
		return value |= getBitMask(bitNumber);
	}
	
	public static long removeBit(long value, byte bitNumber) {
		return value &= ~getBitMask(bitNumber);
	}

	public static long orValue(long value1, long value2) {
		return value1 |= value2;
	}
	
	public static boolean isBitSet(long value, byte bitNumber) {
		// Tested with != 0 rather than > 0 because the mask for position 64 is negative.
		return (value & getBitMask(bitNumber)) != 0;
	}
	
	public static String toString(long value) {
		if (value == 0)
			return "";

		StringBuffer stringBuffer = new StringBuffer();
		for (byte i = 1; i <= LONG_SIZE; i++) {
			if (isBitSet(value, i)) {
				stringBuffer.append(i).append(" ");
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * This method is not intended to be used from outside this class. it is used for
	 * test purposes only
	 */
	public static void main(String[] args) {
		long value = 0;
		System.out.println("{ " + toString(value) + "}");
		value = LongBitmask.setBit(value, (byte) 1);
		value = LongBitmask.setBit(value, (byte) 5);
		value = LongBitmask.setBit(value, (byte) 63);

		System.out.println("{ " + toString(value) + "}");

		long value2 = 0;
		value2 = LongBitmask.setBit(value2, (byte) 2);
		value2 = LongBitmask.setBit(value2, (byte) 6);
		value2 = LongBitmask.setBit(value2, (byte) 64);

		System.out.println("{ " + toString(value2) + "}");
		
		// Merges bits {1, 5, 63} with {2, 6, 64}.
		value = orValue(value, value2);
		System.out.println("{ " + toString(value) + "}");
		
		for (byte i = 1; i <= LongBitmask.LONG_SIZE; i++) {
			System.out.println("bit " + i + " = "
					+ LongBitmask.isBitSet(value, i));
		}

		for (byte i = 1; i <= LongBitmask.LONG_SIZE - 1; i++) {
			value = LongBitmask.setBit(0, i);
			System.out.println("bit set = " + Util.calcBitNumber(value));
		}

		// -2^63 is exactly representable, so the cast gives Long.MIN_VALUE with only position 64
		// set.
		value = (long) (Math.pow(2, LongBitmask.LONG_SIZE - 1) * -1d);

		System.out.println("bit set = " + Util.calcBitNumber(value));
	}
	
}
