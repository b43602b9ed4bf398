/*
 * Runs the main methods of Util, ByteBitmask, IntBitmask, LongBitmask and UnsignedInteger in turn
 * and checks fragments of what they print, then calls calcBitNumber and compareWrap directly. All
 * output goes into one growing buffer, so a contains check can match text printed by any earlier
 * main.
 */
package com.brivilio.cdc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The small programs print what their code computes.
 */
@ExtendWith(OutputCaptureExtension.class)
class SmallProgramsTest {

    @Test
    void eachMainPrintsItsResults(CapturedOutput output) throws Exception {
        Util.main(new String[0]);
        assertTrue(output.getOut().contains("getChargingPlanName\ngetSessionId\ngetApn\n"));

        ByteBitmask.main(new String[0]);
        assertTrue(output.getOut().contains("bit 1 = true\nbit 2 = false\nbit 3 = false\nbit 4 = false\nbit 5 = true\nbit 6 = false\nbit 7 = false\nbit 8 = true\n"));

        IntBitmask.main(new String[0]);
        // -2147483631 is Integer.MIN_VALUE + 17, so bits 32, 5 and 1 are set; its low byte 0x11 is
        // the 17 printed next.
        assertTrue(output.getOut().contains("int bitmask value = -2147483631\nbyte bitmask value = 17\n"));
        assertTrue(output.getOut().contains("bit 31 = false\nbit 32 = true\n"));

        LongBitmask.main(new String[0]);
        assertTrue(output.getOut().contains("{ }\n{ 1 5 63 }\n{ 2 6 64 }\n{ 1 2 5 6 63 64 }\n"));
        for (int bit = 1; bit <= 64; bit++) {
            assertTrue(output.getOut().contains("bit set = " + bit + "\n"), "bit set = " + bit);
        }

        UnsignedInteger.main(new String[0]);
        assertTrue(output.getOut().endsWith("bit set = 64\n0\n"));
    }

    @Test
    void bitNumbersAndWrappedComparisonsFollowTheirRules() {
        // Each input has its highest bit set, and the expected results 8, 32 and 64 are the type
        // widths, so bits count from 1.
        assertEquals(8, Util.calcBitNumber((byte) 0x80));
        assertEquals(32, Util.calcBitNumber(-1));
        assertEquals(64, Util.calcBitNumber(Long.MIN_VALUE));
        // Integer.MIN_VALUE, which follows MAX_VALUE on overflow, is expected to compare above it,
        // while -2 is expected below 10.
        assertTrue(UnsignedInteger.compareWrap(8, 10, 100000) < 0);
        assertTrue(UnsignedInteger.compareWrap(Integer.MIN_VALUE, Integer.MAX_VALUE, 100000) > 0);
        assertTrue(UnsignedInteger.compareWrap(-2, 10, 100000) < 0);
    }
}
