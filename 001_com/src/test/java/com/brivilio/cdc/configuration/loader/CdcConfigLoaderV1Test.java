/*
 * Feeds the unit configuration loader a zipped, hex-encoded CSV and checks which rows survive, how
 * columns map onto fields, and which defaults fill missing or empty columns.
 */
package com.brivilio.cdc.configuration.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivilio.cdc.EngineRun;
import com.brivilio.cdc.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.configuration.object.NetunitConfigData;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The loader's parse of the unit CSV.
 */
class CdcConfigLoaderV1Test {

    private final CdcConfigLoaderV1 loader = new CdcConfigLoaderV1();

    @Test
    void csvRowsAreReadByColumnAndBadRowsAreSkipped() throws Exception {
        // Five lines: one full row, a row whose id is not a number, a row with only id and name, a
        // blank line, and a row after it.
        List<NetunitConfigData> units = loader.parseQoeNetunitConfigFile(EngineRun.zippedHex(
                "101,unit-a,10000,8000,20000,2000,16000,1000,40,0.5,0.6,50,relative,100,ABSOLUTE,,,20,RELATIVE,20,RELATIVE,20,RELATIVE,m1,m2,70,30,100,L18,7,group-7\n"
                + "x,bad-id\n"
                + "102,unit-b\n"
                + "\n"
                + "103,after-a-blank-line\n"));

        // Only 101 and 102 come back: the non-numeric id is dropped and nothing after the blank
        // line is read.
        assertEquals(2, units.size());
        NetunitConfigData a = units.get(0);
        assertEquals(Integer.valueOf(8000), a.getOutboundMaxBW());
        assertEquals(Integer.valueOf(1000), a.getOutboundBWLowerLimit());
        // The lower-case "relative" column still maps to RELATIVE, while an empty type column
        // gives NA.
        assertEquals(ThresholdTypes.RELATIVE, a.getInternalRttCongestionThreshold().getThresholdType());
        assertEquals(ThresholdTypes.ABSOLUTE, a.getInboundPacketDropCongestionThreshold().getThresholdType());
        assertEquals(ThresholdTypes.NA, a.getOutboundPacketDropCongestionThreshold().getThresholdType());
        assertEquals(Float.valueOf(0.6f), a.getOutboundPacketDropBaseline().getThresholdValue());
        assertEquals(Long.valueOf(7), a.getNetworkUnitGroupId());
        assertEquals("group-7", a.getNetworkUnitGroupName());

        NetunitConfigData b = units.get(1);
        assertNull(b.getInboundMaxBW());
        assertEquals(ThresholdTypes.NA, b.getInternalRttBaseline().getThresholdType());
        // A row with no group column gets group id 1.
        assertEquals(Long.valueOf(1), b.getNetworkUnitGroupId());

        // Null input gives null, not an empty list.
        assertNull(loader.parseQoeNetunitConfigFile(null));
    }
}
