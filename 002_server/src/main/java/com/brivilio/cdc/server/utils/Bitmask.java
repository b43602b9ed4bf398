/*
 * Keeps bits in a long, numbered from 1 up to the size each subclass reports; every bit operation
 * checks the position through getBitMask.
 */
package com.brivilio.cdc.server.utils;

public abstract class Bitmask {
	
	long value;
	
	abstract public int getSize();
	
	// bit position starts from 1
	private long getBitMask(int bitNumber) {
		// Positions outside 1..getSize() throw; bit 5 gives mask 2^4 = 16.
		if (bitNumber < 1 || bitNumber > getSize())
			throw new ArrayIndexOutOfBoundsException();

		return (long)Math.pow(2, bitNumber-1);
	}
	
	public void setBit(int bitNumber) {
		value |= getBitMask(bitNumber);
	}
	
	public void removeBit(int bitNumber) {
		value &= ~getBitMask(bitNumber);
	}
	
	public boolean isBitSet(int bitNumber) {
		return (value & getBitMask(bitNumber)) > 0;
	}
	
	public void setValue(long value) {
		
		// negative values are truncated to the mask size
		if (value < 0) {
			// For size 32, -1 becomes 4294967295.
			this.value = (value & ((long)Math.pow(2, getSize()) - 1));
		}
		else {
			this.value = value;
		}
	}
	
	public long getValue() {
		return value;
	}

	public boolean equals_(Bitmask bitmask) {
		return value == bitmask.getValue();
	}

	@Override
	public String toString() {
		// A non-zero mask prints its set positions in ascending order, each followed by a space.
		if (value == 0)
			return "none";
		
		StringBuffer stringBuffer = new StringBuffer();
		for (int i=1;i<=getSize();i++) {
			if (isBitSet(i)) {
				stringBuffer.append(i).append(" ");
			}
		}
		return stringBuffer.toString();
	}
	
}
