/*
 * Performs arithmetic on mixed Number values by turning each one into a BigDecimal through its
 * toString and computing exactly there. The result then goes to createNumber, which picks the
 * narrowest boxed type that holds it. The range checks, isByte through isDouble, compare a
 * BigDecimal against the public bound constants, and createNumber uses isFraction, isFloat,
 * isDouble, isInteger and isLong to choose its type. Divisions and averages are cut to SCALE
 * fractional digits with half-even rounding. countDistinct and getLong work on their own and share
 * no state with the rest.
 */
package com.brivilio.cdc.utils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class MathUtils {
    /**
     * Number of fractional digits kept by divide and both avg methods, with half-even rounding at
     * that scale, so 1/3 yields 0.333333333333333333 before a type is chosen.
     */
    private static final int SCALE = 18;


    public static final BigDecimal BYTE_MAX_VALUE = new BigDecimal(Byte.MAX_VALUE);
    public static final BigDecimal BYTE_MIN_VALUE = new BigDecimal(Byte.MIN_VALUE);

    public static final BigDecimal SHORT_MAX_VALUE = new BigDecimal(Short.MAX_VALUE);
    public static final BigDecimal SHORT_MIN_VALUE = new BigDecimal(Short.MIN_VALUE);

    public static final BigDecimal INTEGER_MAX_VALUE = new BigDecimal(Integer.MAX_VALUE);
    public static final BigDecimal INTEGER_MIN_VALUE = new BigDecimal(Integer.MIN_VALUE);

    public static final BigDecimal LONG_MAX_VALUE = new BigDecimal(Long.MAX_VALUE);
    public static final BigDecimal LONG_MIN_VALUE = new BigDecimal(Long.MIN_VALUE);

    public static final BigDecimal FLOAT_MAX_VALUE = new BigDecimal(Float.MAX_VALUE);
    /**
     * The lower bound is the most negative finite float, not Float.MIN_VALUE, which is the
     * smallest positive float; the double bounds follow the same rule.
     */
    public static final BigDecimal FLOAT_MIN_VALUE = new BigDecimal(-Float.MAX_VALUE);

    public static final BigDecimal DOUBLE_MAX_VALUE = new BigDecimal(Double.MAX_VALUE);
    public static final BigDecimal DOUBLE_MIN_VALUE = new BigDecimal(-Double.MAX_VALUE);

    private MathUtils() {

    }

    // ------------- metoda 1 sum(a, b) -------------------------------------------
    public static Number sum(final Number a, final Number b) {
        // Going through toString keeps a Double such as 0.1 as the decimal 0.1 rather than its
        // binary expansion; a NaN or infinite Float or Double makes the BigDecimal constructor
        // throw NumberFormatException, and a null argument throws NullPointerException.
        BigDecimal bd = new BigDecimal(a.toString()).add(new BigDecimal(b.toString()));

        return createNumber(bd);
    }

    // ----------- metoda 2 sum(array[]) ----------------------------------------------
    public static Number sum(final Number numberArray[]) {
        BigDecimal value = new BigDecimal(0);

        for (int i = 0; i < numberArray.length; i++) {
            value = value.add(new BigDecimal(numberArray[i].toString()));
        }

        // Returned without createNumber, so the caller gets a BigDecimal; an empty array gives 0.
        return value;
    }

    // ------------ metoda 1, max(a,b) ----------------------------------------------------
    public static Number max(final Number a, final Number b) {
        BigDecimal bd = new BigDecimal(a.toString()).max(new BigDecimal(b.toString()));

        return createNumber(bd);
    }


    // ----------- metoda 2, max(array[]) -------------------------------------------------
    public static Number max(final Number numberArray[]) {
        // Integer 0 comes back only for an empty array; a single element is returned as passed,
        // unconverted, while two or more go through max(a, b) and so through createNumber.
        Number value = new Integer(0);

        for (int i = 0; i < numberArray.length; i++) {
            if (i == 0) {
                value = numberArray[i];
            } else {
                value = max(value, numberArray[i]);
            }
        }

        return value;
    }

    // --------------- metoda 1 min(a,b) ---------------------------------------------------
    public static Number min(final Number a, final Number b) {
        BigDecimal bd = new BigDecimal(a.toString()).min(new BigDecimal(b.toString()));

        return createNumber(bd);
    }


    // ----------- metoda 2 min(array[]) --------------------------------------------------
    public static Number min(final Number numberArray[]) {
        // Unlike max, an empty array yields null here.
        Number value = null;

        for (int i = 0; i < numberArray.length; i++) {
            if (i == 0) {
                value = numberArray[i];
            } else {
                value = min(value, numberArray[i]);
            }

        }

        return value;
    }

    // --------------- metoda 1 avg(a,b) ----------------------------------------------------
    public static Number avg(final Number a, final Number b) {

        BigDecimal sum = new BigDecimal(a.toString()).add(new BigDecimal(b.toString()));
        BigDecimal two = new BigDecimal("2");
        // Example: avg(1, 2) gives 3 / 2 = 1.500000000000000000; createNumber finds a fraction
        // that a float holds exactly and returns Float 1.5.
        BigDecimal avg = sum.divide(two, SCALE, BigDecimal.ROUND_HALF_EVEN);

        return createNumber(avg);
    }

    // --------------- metoda 2 avg(array[]) -------------------------------------------
    public static Number avg(final Number numberArray[]) {
        BigDecimal sum = new BigDecimal(0);

        for (int i = 0; i < numberArray.length; i++) {
            sum = sum.add(new BigDecimal(numberArray[i].toString()));

        }
        BigDecimal count = new BigDecimal(numberArray.length);
        // An empty array makes the count zero, and BigDecimal throws ArithmeticException on the
        // division.
        BigDecimal avg = sum.divide(count, SCALE, BigDecimal.ROUND_HALF_EVEN);

        return createNumber(avg);
    }

    public static Number divide(final Number number, final Number val) {
        BigDecimal bigNumber = new BigDecimal(number.toString());
        BigDecimal bigVal = new BigDecimal(val.toString());

        // A zero divisor throws ArithmeticException.
        BigDecimal divide = bigNumber.divide(bigVal, SCALE, BigDecimal.ROUND_HALF_EVEN);

        return createNumber(divide);
    }


    public static Number multiply(final Number a, final Number b) {
        BigDecimal bigA = new BigDecimal(a.toString());
        BigDecimal bigB = new BigDecimal(b.toString());

        BigDecimal multiply = bigA.multiply(bigB);

        return createNumber(multiply);
    }


    public static Number round(final Number val) {
        BigDecimal bd = new BigDecimal(val.toString());
        // Half-even rounding sends ties to the even neighbour, so 2.5 becomes 2 and 3.5 becomes 4,
        // each then returned as an Integer.
        BigDecimal bd0 = bd.setScale(0, BigDecimal.ROUND_HALF_EVEN);

        return createNumber(bd0);
    }

    // --------------- is ------------------------------------------------------------------------
    public static boolean isByte(final String val) {
        BigDecimal bd = new BigDecimal(val);

        return isByte(bd);
    }


    public static boolean isByte(final BigDecimal val) {

        // BigDecimal.compareTo returns only -1, 0 or 1, so both bounds are inclusive. Only the
        // range is tested, so 127.0 and even 1.5 count as a byte.
        return val.compareTo(BYTE_MAX_VALUE) != 1 &&
                val.compareTo(BYTE_MIN_VALUE) != -1;
    }


    public static boolean isShort(final String val) {
        BigDecimal bd = new BigDecimal(val);

        return isShort(bd);
    }


    public static boolean isShort(final BigDecimal val) {

        return val.compareTo(SHORT_MAX_VALUE) != 1 &&
                val.compareTo(SHORT_MIN_VALUE) != -1;
    }


    public static boolean isInteger(final String val) {
        BigDecimal bd = new BigDecimal(val);

        return isInteger(bd);
    }


    public static boolean isInteger(final BigDecimal val) {

        return val.compareTo(INTEGER_MAX_VALUE) != 1 &&
                val.compareTo(INTEGER_MIN_VALUE) != -1;
    }

    public static boolean isLong(final String val) {
        BigDecimal bd = new BigDecimal(val);

        return isLong(bd);
    }


    public static boolean isLong(final BigDecimal val) {

        return val.compareTo(LONG_MAX_VALUE) != 1 &&
                val.compareTo(LONG_MIN_VALUE) != -1;
    }

    public static boolean isBigInteger(final String val) {

        // True exactly when the value lies outside the long range; whether it is whole is not
        // checked.
        return !isLong(val);
    }

    public static boolean isBigInteger(final BigDecimal val) {

        return !isLong(val);
    }


    public static boolean isFloat(final String val) {
        BigDecimal bd = new BigDecimal(val);

        return isFloat(bd);
    }


    public static boolean isFloat(final BigDecimal val) {

        return val.compareTo(FLOAT_MAX_VALUE) != 1 &&
                val.compareTo(FLOAT_MIN_VALUE) != -1;
    }


    public static boolean isDouble(final String val) {
        BigDecimal bd = new BigDecimal(val);

        return isDouble(bd);
    }


    public static boolean isDouble(final BigDecimal val) {

        return val.compareTo(DOUBLE_MAX_VALUE) != 1 &&
                val.compareTo(DOUBLE_MIN_VALUE) != -1;
    }


    public static boolean isBigDecimal(final String val) {

        // True only for values beyond the finite double range.
        return !isDouble(val);
    }


    public static boolean isBigDecimal(final BigDecimal val) {

        return !isDouble(val);
    }

    public static boolean isFraction(final String val) {
        BigDecimal bd = new BigDecimal(val);

        return isFraction(bd);
    }


    public static boolean isFraction(final BigDecimal val) {
        // Rounds to zero fractional digits and compares by value, ignoring scale: 2.50 rounds to 2
        // and differs, so it is a fraction, while 3.000 rounds to 3 and compares equal, so it is
        // not.
        BigDecimal bd0 = val.setScale(0, BigDecimal.ROUND_HALF_EVEN);

        return val.compareTo(bd0) != 0;
    }

    public static Number createNumber(final String val) {
        BigDecimal bd = new BigDecimal(val);

        return createNumber(bd);
    }

    /**
     * Tries the narrowest type first: Float, then Double, then BigDecimal for fractions, each taken
     * only when it holds the value unchanged; Integer, then Long, then BigInteger for whole
     * numbers. The order of the checks sets the returned type.
     */
    public static Number createNumber(final BigDecimal val) {

        if(isFraction(val)) {
            // A value is kept as a Float only if the float's decimal string parses back to the
            // same value; 0.1 passes, but 0.123456789 loses digits as a float and falls through to
            // the Double test, which it passes.
            if(isFloat(val) && new BigDecimal(Float.toString(val.floatValue())).compareTo(val) == 0) {

                return new Float(val.floatValue());
            }

            if(isDouble(val) && new BigDecimal(Double.toString(val.doubleValue())).compareTo(val) == 0){

                return new Double(val.doubleValue());
            }
            // Fractions that neither float nor double reproduce, such as 1/3 from divide, stay
            // BigDecimal.
            return val;

        }

        // not fraction

        if(isInteger(val)) {

            // Whole values are tried as int first, so a sum of two Longs that fits in an int comes
            // back as an Integer.
            return new Integer(val.intValue());
        }

        if(isLong(val)) {

            return new Long(val.longValue());
        }

        // Any whole value past the long range reaches here, since isBigInteger is the negation of
        // isLong.
        if(isBigInteger(val)) {

            return val.toBigInteger();
        }


        return null;
    }

    public static Number countDistinct(final Number[] numberArray) {
        Collection<Number> numbers = Arrays.asList(numberArray);
        // HashSet relies on equals, so Integer 1 and Long 1 count as two values while repeated
        // Integer 1 counts once; the size is autoboxed to an Integer.
        Set<Number> numberSet = new HashSet<Number>(numbers);

        return numberSet.size();
    }


    public static Long getLong(byte[] byteArray) {
        long result = 0;
        for (int i=0; i<byteArray.length; i++) {
            // Arrays longer than eight bytes fail this test on every pass and yield 0, as does an
            // empty array.
            if(byteArray.length <= 8) {
                result = result << 8;
                // The mask stops a negative byte from sign-extending over the bits already shifted
                // in. Example: for {0x01, 0xFF}, 1 is shifted to 0x100, and the xor with 0xFF
                // gives 511.
                result ^= ((long) byteArray[i] & 0xFF);
            }
        }

        return result;
    }
}
