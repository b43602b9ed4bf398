package com.brivilio.cdc.utils;

/**
 * A wrapper for long value to easy manipulate on bitmask
 *
 */
public abstract class Bitmask {

    long value;

    /**
     * @return size
     */
    public abstract int getSize();

    /**
     * @param bitNumber
     *
     * @return bit mask
     */
    private long getBitMask(int bitNumber) throws ArrayIndexOutOfBoundsException {
        // Bit 0 and bits above the size are rejected, as is any bit number when getSize() returns
        // 0 or less.
        if (bitNumber < 1 || bitNumber > getSize()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Bit n maps to 2^(n-1), so bit 1 is 0x1 and bit 3 is 0x4.
        return ((long) Math.pow(2, bitNumber - 1));
    }

    /**
     * @param bitNumber
     */
    public void setBit(int bitNumber) {
        value |= getBitMask(bitNumber);
    }

    /**
     * @param bitNumber
     */
    public void removeBit(int bitNumber) {
        value &= (~getBitMask(bitNumber));
    }

    /**
     * @param bitNumber
     *
     * @return true in case that bit set
     */
    public boolean isBitSet(int bitNumber) {
        // The test uses a greater-than-zero check, so bit 64 of a 64-bit size reads as unset
        // because its mask is negative.
        return (value & getBitMask(bitNumber)) > 0;
    }

    /**
     * @param value
     */
    public void setValue(long value) {
        // A negative input is masked down to the low getSize() bits; for example, -1 with size 8
        // stores 255. Non-negative inputs are stored without masking.
        if (value < 0) {
            this.value = value & ((long) Math.pow(2, getSize()) - 1);            
        } else {
            this.value = value;
        }
    }

    /**
     * @return value
     */
    public long getValue() {
        return value;
    }

    /**
     * Compare value between Bitmask-es
     *
     * @param bitmask
     *
     * @return true in case that equal
     */
    public boolean equals_(Bitmask bitmask) {
        // Only the raw values are compared; the sizes of the two masks are not.
        return (value == bitmask.getValue());
    }
    
    @Override
    public String toString() {
        // Lists the set bit numbers separated by spaces, with a trailing space, for example "1 3
        // ".
        if (value == 0) return "none";
        StringBuffer stringBuffer = new StringBuffer();
        for (int i=1; i<=getSize(); i++) {
            if (isBitSet(i)) {
                stringBuffer.append(i).append(" "); 
            }
        }
        return stringBuffer.toString();
    }
    
}
