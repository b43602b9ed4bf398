package com.brivilio.cdc.configuration.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.EngineRun;
import com.brivilio.cdc.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.NeTargetInfo;
import com.brivilio.cdc.configuration.object.NetunitConfigData;
import com.brivilio.cdc.configuration.object.TargetIpInfo;
import com.brivilio.cdc.server.persistency.JsonPersistencyManager;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The loader's merge of a posted configuration into the current one, flag by flag, and its parse of
 * the unit CSV.
 */
class CdcConfigLoaderV1Test {

    private final CdcConfigLoaderV1 loader = new CdcConfigLoaderV1();
    private static CdcConfigData shipped;

    @BeforeAll
    static void home() throws Exception {
        EngineRun.resetHome();
        shipped = JsonPersistencyManager.getInstance().readCdcConfig("conf/rule_engine_configuration.conf",
                new TypeToken<CdcConfigData>() {}.getType());
    }

    private static CdcConfigData posted() {
        CdcConfigData posted = new CdcConfigData();
        posted.setQualaTroEnabled(true);
        return posted;
    }

    @Test
    void eachPartIsTakenFromThePostedDataOnlyWhenItsFlagIsSet() throws Exception {
        shipped.setCongestionConfigFlag(true);
        shipped.setNeTargetInfoListFlag(true);
        shipped.setClearSeeServiceInfoFlag(true);
        CdcConfigData current = loader.load(shipped, null);

        CdcConfigData withoutFlags = posted();
        withoutFlags.setNeTargetInfoList(Collections.singleton(new NeTargetInfo(5555, "127.0.0.9", 9, "NE-9", "1")));
        withoutFlags.setClearSeeTargetList(Collections.singletonList(new TargetIpInfo(9031, "127.0.0.9")));
        CdcConfigData merged = loader.load(withoutFlags, current);
        assertSame(current, merged);
        assertEquals("127.0.0.1", merged.getNeTargetInfoList().iterator().next().getIp());
        assertEquals("127.0.0.1", merged.getClearSeeTargetList().get(0).getIp());

        withoutFlags.setNeTargetInfoListFlag(true);
        withoutFlags.setClearSeeServiceInfoFlag(true);
        merged = loader.load(withoutFlags, current);
        assertEquals("127.0.0.9", merged.getNeTargetInfoList().iterator().next().getIp());
        assertEquals("127.0.0.9", merged.getClearSeeTargetList().get(0).getIp());

        CdcConfigData newThresholds = posted();
        newThresholds.setCongestionConfigFlag(true);
        newThresholds.setDetectionConfig(current.getCongestionDetectionConfig());
        newThresholds.setControlConfig(current.getCongestionControlConfig());
        newThresholds.setGlobalBwMode(false);
        merged = loader.load(newThresholds, current);
        assertTrue(merged != current && !merged.isGlobalBwMode());
        assertEquals("127.0.0.9", merged.getNeTargetInfoList().iterator().next().getIp());

        assertThrows(Exception.class, () -> loader.load(posted(), null));
    }

    @Test
    void unitSettingsComeFromTheCsvOrAreKeptFromTheCurrentConfiguration() throws Exception {
        shipped.setCongestionConfigFlag(true);
        CdcConfigData current = loader.load(shipped, null);
        assertTrue(!current.getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper().isConfigDataAvailable());

        CdcConfigData units = posted();
        units.setQoeNetunitConfigFileZippedFlag(true);
        units.setQoeNetunitConfigFileZipped(EngineRun.zippedHex("101,unit-a,10000\n"));
        current = loader.load(units, current);
        assertEquals("unit-a", current.getCongestionControlConfig().getControlNetunitConfigMapper().getControlNetunitConfig(101).getNetUnitName());

        CdcConfigData merged = loader.load(posted(), current);
        assertEquals("unit-a", merged.getCongestionDetectionConfig().getDetectionNetunitThresholdsMapper()
                .getDetectionNetunitThresholds(101).getNetUnitName());
    }

    @Test
    void csvRowsAreReadByColumnAndBadRowsAreSkipped() throws Exception {
        List<NetunitConfigData> units = loader.parseQoeNetunitConfigFile(EngineRun.zippedHex(
                "101,unit-a,10000,8000,20000,2000,16000,1000,40,0.5,0.6,50,relative,100,ABSOLUTE,,,20,RELATIVE,20,RELATIVE,20,RELATIVE,m1,m2,70,30,100,L18,7,group-7\n"
                + "x,bad-id\n"
                + "102,unit-b\n"
                + "\n"
                + "103,after-a-blank-line\n"));

        assertEquals(2, units.size());
        NetunitConfigData a = units.get(0);
        assertEquals(Integer.valueOf(8000), a.getOutboundMaxBW());
        assertEquals(Integer.valueOf(1000), a.getOutboundBWLowerLimit());
        assertEquals(ThresholdTypes.RELATIVE, a.getInternalRttCongestionThreshold().getThresholdType());
        assertEquals(ThresholdTypes.ABSOLUTE, a.getInboundPacketDropCongestionThreshold().getThresholdType());
        assertEquals(ThresholdTypes.NA, a.getOutboundPacketDropCongestionThreshold().getThresholdType());
        assertEquals(Float.valueOf(0.6f), a.getOutboundPacketDropBaseline().getThresholdValue());
        assertEquals(Long.valueOf(7), a.getNetworkUnitGroupId());
        assertEquals("group-7", a.getNetworkUnitGroupName());

        NetunitConfigData b = units.get(1);
        assertNull(b.getInboundMaxBW());
        assertEquals(ThresholdTypes.NA, b.getInternalRttBaseline().getThresholdType());
        assertEquals(Long.valueOf(1), b.getNetworkUnitGroupId());

        assertNull(loader.parseQoeNetunitConfigFile(null));
    }
}
