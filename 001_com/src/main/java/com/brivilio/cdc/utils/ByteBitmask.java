package com.brivilio.cdc.utils;

/**
 * A wrapper for byte value to easy manipulate on byte bitmask
 *
 */
public class ByteBitmask {

    /**
     * This is a public mutable static field; changing it alters the bit range accepted by every
     * method.
     */
    public static int BYTE_SIZE = 8;

    /**
     * @param bitNumber
     *
     * @return bit mask
     */
    private static long getBitMask(int bitNumber) throws ArrayIndexOutOfBoundsException {
        if (bitNumber < 1 || bitNumber > BYTE_SIZE) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Bit n maps to 2^(n-1), so bit 8 is 128.
        return ((long) Math.pow(2, bitNumber - 1));
    }

    /**
     * @param value
     * @param bitNumber
     *
     * @return byte which bit set
     */
    public static byte setBit(byte value, int bitNumber) {
        // The compound assignment narrows back to byte, so setting bit 8 yields a negative byte.
        value |= getBitMask(bitNumber);
        return value;
    }

    /**
     * @param value
     * @param bitNumber
     *
     * @return byte which bit removed
     */
    public static byte removeBit(byte value, int bitNumber) {
        value &= (~getBitMask(bitNumber));
        return value;
    }

    /**
     * @param bitNumber
     *
     * @return true in case that bit set
     */
    public static boolean isBitSet(byte value, int bitNumber) {
        // The byte is sign-extended before the mask is applied, so bit 8 of a negative value tests
        // as set.
        return (value & getBitMask(bitNumber)) > 0;
    }

    /**
     * @param value
     *
     * @return string included all set bits
     */
    public static String toString(byte value) {
        if (value == 0) return "none";
        StringBuffer stringBuffer = new StringBuffer();
        for (int i=1; i<=ByteBitmask.BYTE_SIZE; i++) {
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
            System.out.println("bit " + i + " = " + ByteBitmask.isBitSet(value, i));
        }

        for (int i=1; i<=ByteBitmask.BYTE_SIZE-1; i++) {
            value = (byte)Math.pow(2, (i-1));
            System.out.println("bit set = " + Util.calcBitNumber(value));
        }
        
        // Builds the byte with only the top bit set, which is -128.
        value = (byte)(-1*Math.pow(2, (BYTE_SIZE-1)));
        System.out.println("bit set = " + Util.calcBitNumber(value));
        
        
        
    }
}
