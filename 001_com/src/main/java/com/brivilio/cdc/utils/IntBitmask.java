/*
 * Fixes the bit width of the Bitmask base at 32 through getSize; main sets bits 1, 5 and 32,
 * prints the value as an int and as its low byte, then checks which bit number Util.calcBitNumber
 * reports for single-bit values.
 */
package com.brivilio.cdc.utils;

public class IntBitmask extends Bitmask {
  public static int INT_SIZE = 32;

  @Override
  public int getSize() {
    return INT_SIZE;
  }

  public static void main(String[] args) {
    Bitmask bitmask = new IntBitmask();

    bitmask.setBit(1);
    bitmask.setBit(5);
    bitmask.setBit(32);

    System.out.println("int bitmask value = " + (int) bitmask.getValue());
    System.out.println("byte bitmask value = " + (byte) (int) bitmask.getValue());

    for (int i = 1; i <= 32; i++) {
      System.out.println("bit " + i + " = " + bitmask.isBitSet(i));
    }

    for (int i = 1; i <= 31; i++) {
      // Each pass holds exactly bit i, so i = 5 gives 16.
      bitmask.setValue((int) Math.pow(2, i - 1));
      System.out.println("bit set = " + Util.calcBitNumber(bitmask.getValue()));
    }

    bitmask.setValue((int) Math.pow(2, 31) * -1);
    System.out.println("bit set = " + Util.calcBitNumber(bitmask.getValue()));
  }
}
