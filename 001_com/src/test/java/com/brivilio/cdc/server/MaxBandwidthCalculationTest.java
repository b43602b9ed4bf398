package com.brivilio.cdc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivilio.cdc.configuration.enums.BandwidthUpdateChangeTypes;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.configuration.object.CdcRTTThresholdValue;
import com.brivilio.cdc.configuration.object.ControlSensitivityLevel;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * Each branch of the engine's max-bandwidth calculation (legacy mode): detection only, static,
 * dynamic steps by percentage and absolute value, the lower and upper limits, and clearance
 * against the RTT congestion threshold.
 */
class MaxBandwidthCalculationTest {

    static final CdcRTTThresholdValue CONGESTION_RTT = new CdcRTTThresholdValue(ThresholdTypes.RELATIVE, 50);

    static Integer calc(BandwidthUpdateChangeTypes stepType, Integer rttDelta, int previous, boolean enforced,
            NetunitStatusTypes status, int lower, Integer upper, Integer staticMaxBW) throws Exception {
        RuleEngineConfigFile.getInstance().setMachineLearningFlag(false);
        ControlSensitivityLevel sensitivity = new ControlSensitivityLevel();
        sensitivity.setBandwidthUpdateChangeType(stepType);
        sensitivity.setBandwidthUpdateChangeInPercentage(10f);
        sensitivity.setBandwidthUpdateChangeInAbsoluteValue(250);
        Method method = CdcServerManager.class.getDeclaredMethod("calcUpdatedMaxBW", CdcRTTThresholdValue.class, Integer.class,
                ControlSensitivityLevel.class, Integer.class, boolean.class, NetunitStatusTypes.class, Integer.class, Integer.class, Integer.class);
        method.setAccessible(true);
        return (Integer) method.invoke(CdcServerManager.getInstance(), CONGESTION_RTT, rttDelta, sensitivity, previous, enforced, status,
                lower, upper, staticMaxBW);
    }

    @Test
    void staticAndDetectionOnlyUnitsTakeTheConfiguredValueOrRelease() throws Exception {
        BandwidthUpdateChangeTypes percent = BandwidthUpdateChangeTypes.IN_PERCENTAGE;
        assertNull(calc(percent, 80, 1000, false, NetunitStatusTypes.CONGESTED, 100, null, null));
        assertEquals(Integer.valueOf(700), calc(percent, 80, 1000, true, NetunitStatusTypes.CONGESTED, 100, null, 700));
        assertNull(calc(percent, 0, 1000, true, NetunitStatusTypes.CLEARED, 100, null, 700));
    }

    @Test
    void dynamicUnitsStepDownWhenCongestedAndUpWhenClearedWithinTheirLimits() throws Exception {
        BandwidthUpdateChangeTypes percent = BandwidthUpdateChangeTypes.IN_PERCENTAGE;
        BandwidthUpdateChangeTypes absolute = BandwidthUpdateChangeTypes.IN_ABSOLUTE_VALUE;
        assertEquals(Integer.valueOf(900), calc(percent, 80, 1000, true, NetunitStatusTypes.CONGESTED, 100, null, null));
        assertEquals(Integer.valueOf(750), calc(absolute, 80, 1000, true, NetunitStatusTypes.CONGESTED, 100, null, null));
        assertEquals(Integer.valueOf(950), calc(percent, 80, 1000, true, NetunitStatusTypes.CONGESTED, 950, null, null));
        assertEquals(Integer.valueOf(200), calc(absolute, 80, 200, true, NetunitStatusTypes.CONGESTED, 100, null, null));

        assertEquals(Integer.valueOf(1100), calc(percent, 10, 1000, true, NetunitStatusTypes.CLEARED, 100, null, null));
        assertEquals(Integer.valueOf(1050), calc(percent, 10, 1000, true, NetunitStatusTypes.CLEARED, 100, 1050, null));
        assertEquals(Integer.valueOf(1000), calc(percent, 60, 1000, true, NetunitStatusTypes.CLEARED, 100, null, null));
        assertEquals(Integer.valueOf(0), calc(percent, null, 1000, true, NetunitStatusTypes.CLEARED, 0, null, null));
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), calc(absolute, 10, Integer.MAX_VALUE - 10, true, NetunitStatusTypes.CLEARED, 100, null, null));
    }
}
