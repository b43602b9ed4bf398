/*
 * Runs the RunTest harness with two loopback addresses after shortening the poll interval, then
 * waits for simulator statistics to reach a known unit and checks its name, inbound window and the
 * number of units loaded.
 */
package com.brivilio.cdc.server.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.EngineRun;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.statistics.NetunitReportService;

import org.junit.jupiter.api.Test;

/**
 * The RunTest harness: it configures the engine in code and, with the simulator flag set, the engine
 * takes its statistics from the simulator's CSV resources.
 */
class RunTestHarnessTest {

    @Test
    void theHarnessConfigurationIsAppliedAndTheSimulatorRowsAreProcessed() throws Exception {
        EngineRun.resetHome();
        EngineRun.edit("conf/RuleEngineConfig.xml", "<csUpdateInterval>15</csUpdateInterval>", "<csUpdateInterval>1</csUpdateInterval>");

        RunTest.main(new String[] {"127.0.0.1", "127.0.0.1"});

        assertTrue(NetunitReportService.clearseeSimulatorFlag);
        assertEquals("127.0.0.1", NetunitReportService.getInstance().getPrimaryCs().getIp());
        NetworkUnitData unit = null;
        // Polls up to 100 × 100 ms, about 10 seconds, until unit 2061480331 exists and has
        // statistics.
        for (int i = 0; i < 100 && (unit == null || unit.getLastNetunitStatisticsData() == null); i++) {
            Thread.sleep(100);
            unit = NetworkUnitMapper.getInstance().getNetworkUnitData(2061480331);
        }
        assertEquals("12b1308", unit.getCongestionControlNetunitConfig().getNetUnitName());
        // 5200 is the inbound window taken from the simulator's row for this unit.
        assertEquals(Integer.valueOf(5200), unit.getLastNetunitStatisticsData().getInboundWindowBW());
        assertEquals(3, NetworkUnitMapper.getInstance().getAllNetworkUnits().size());
    }
}
