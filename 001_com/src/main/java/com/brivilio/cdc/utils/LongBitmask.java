/*
 * Static helpers treat a long as a set of bit numbers 1 to 64, where bit n is the value 2^(n-1);
 * each operation takes a value and returns the updated one, and main prints sample sets, their
 * union and the bit Util.calcBitNumber reports.
 */
package com.brivilio.cdc.utils;

public class LongBitmask {

  public static byte LONG_SIZE = 64;

  public static long BIT_64 = Long.MIN_VALUE;

  /**
   * Rejects numbers outside 1..64; bit 64 is special-cased because casting Math.pow(2, 63) to long
   * saturates to Long.MAX_VALUE instead of reaching the sign bit.
   */
  private static long getBitMask(byte bitNumber) {
    if ((bitNumber < 1) || (bitNumber > LONG_SIZE))
      throw new ArrayIndexOutOfBoundsException();

    return (bitNumber == 64) ? BIT_64 : (long) Math.pow(2, bitNumber - 1);
  }

  public static long setBit(long value, byte bitNumber) {
    // The compound assignment changes only the local copy, so callers must keep the returned
    // value.
    return value |= getBitMask(bitNumber);
  }

  public static long removeBit(long value, byte bitNumber) {
    return value &= ~getBitMask(bitNumber);
  }

  public static long orValue(long value1, long value2) {
    return value1 |= value2;
  }

  public static boolean isBitSet(long value, byte bitNumber) {
    return (value & getBitMask(bitNumber)) != 0;
  }

  /**
   * Lists set bit numbers in ascending order, each followed by a space, so 17 gives "1 5 ".
   */
  public static String toString(long value) {
    if (value == 0)
      return "";

    StringBuffer stringBuffer = new StringBuffer();

    for (byte i = 1; i <= LONG_SIZE; i++)
      if (isBitSet(value, i))
        stringBuffer.append(i).append(" ");

    return stringBuffer.toString();
  }

  public static void main(String[] args) {
    long l = 0;

    System.out.println("{ " + toString(l) + "}");

    l = setBit(l, (byte) 1);

    l = setBit(l, (byte) 5);

    l = setBit(l, (byte) 63);

    System.out.println("{ " + toString(l) + "}");

    long l2 = 0;

    l2 = setBit(l2, (byte) 2);

    l2 = setBit(l2, (byte) 6);

    l2 = setBit(l2, (byte) 64);

    System.out.println("{ " + toString(l2) + "}");

    l = orValue(l, l2);

    System.out.println("{ " + toString(l) + "}");

    for (byte i = 1; i <= LONG_SIZE; i++) {
      System.out.println("bit " + i + " = " + isBitSet(l, i));
    }

    for (byte i = 1; i <= LONG_SIZE - 1; i++) {
      l = setBit(0, i);
      System.out.println("bit set = " + Util.calcBitNumber(l));
    }

    // -2^63 is exact as a double, so the cast yields Long.MIN_VALUE, which has only bit 64 set.
    l = (long) (Math.pow(2, LONG_SIZE - 1) * -1);
    System.out.println("bit set = " + Util.calcBitNumber(l));
  }
}
