/*
 * Static bit helpers for a byte passed by value, with positions 1 to 8. Each call returns the
 * changed byte, so callers must assign the result, and main prints a small demonstration.
 */
package com.brivilio.cdc.server.utils;

public class ByteBitmask {

	public static int BYTE_SIZE = 8;

	// bit position starts from 1
	private static long getBitMask(int bitNumber) {
		if (bitNumber < 1 || bitNumber > BYTE_SIZE)
			throw new ArrayIndexOutOfBoundsException();

		return (long) Math.pow(2, bitNumber - 1);
	}

	public static byte setBit(byte value, int bitNumber) {
		// The compound assignment narrows the long mask result back to byte implicitly, so setting
		// bit 8 yields a negative byte.
		return value |= getBitMask(bitNumber);
	}

	public static byte removeBit(byte value, int bitNumber) {
		return value &= ~getBitMask(bitNumber);
	}

	public static boolean isBitSet(byte value, int bitNumber) {
		// For bit 8 on a negative byte, sign extension keeps bit 128 set, so the test still
		// succeeds.
		return (value & getBitMask(bitNumber)) > 0;
	}

	public static String toString(byte value) {
		if (value == 0)
			return "none";

		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 1; i <= BYTE_SIZE; i++) {
			if (isBitSet(value, i)) {
				stringBuffer.append(i).append(" ");
			}
		}
		return stringBuffer.toString();
	}

	public static void main(String[] args) {
		byte value = 0;
		value = ByteBitmask.setBit(value, 1);
		value = ByteBitmask.setBit(value, 5);
		value = ByteBitmask.setBit(value, 8);

		for (int i = 1; i <= ByteBitmask.BYTE_SIZE; i++) {
			System.out.println("bit " + i + " = "
					+ ByteBitmask.isBitSet(value, i));
		}

		for (int i = 1; i <= ByteBitmask.BYTE_SIZE - 1; i++) {
			value = (byte) Math.pow(2, i - 1);
			System.out.println("bit set = " + Util.calcBitNumber(value));
		}

		// (byte)(-128.0) is -128, whose only set bit is 8.
		value = (byte) (Math.pow(2, ByteBitmask.BYTE_SIZE - 1) * -1d);
		System.out.println("bit set = " + Util.calcBitNumber(value));
	}

}
