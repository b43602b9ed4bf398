/*
 * A Bitmask with 32 positions; main prints a demonstration.
 */
package com.brivilio.cdc.server.utils;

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
		
		// Bits 1, 5 and 32 give 2147483665, which prints as -2147483631 as an int and as 17 as a
		// byte.
		System.out.println("int bitmask value = " + (int)bitmask.getValue());
		System.out.println("byte bitmask value = " + (byte)bitmask.getValue());
		
		for (int i=1;i<=IntBitmask.INT_SIZE;i++) {
			System.out.println("bit " + i + " = " + bitmask.isBitSet(i));
		}
		
		for (int i=1;i<=IntBitmask.INT_SIZE-1;i++) {
			bitmask.setValue((int)Math.pow(2, i-1));
			System.out.println("bit set = " + Util.calcBitNumber(bitmask.getValue()));
		}
		
		// (int)Math.pow(2, 31) saturates at 2147483647, so setValue gets -2147483647 and masks it
		// to 2147483649.
		bitmask.setValue((int)Math.pow(2, IntBitmask.INT_SIZE-1) * -1);
		System.out.println("bit set = " + Util.calcBitNumber(bitmask.getValue()));
		
	}
}
