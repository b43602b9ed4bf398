/*
 * Drives the running engine through statistics polling and congestion control with tests that run
 * in a fixed order and share one engine, one NE peer and the units posted in start. start edits
 * the copied configuration so two statistics services on port 1 are polled at interval 1, launches
 * the engine and waits for the provision channel before posting four units. Later tests hand rows
 * straight to the report service, then check the NetworkUnitSet frames the peer records, the
 * captured output, the REST answers and the files the engine writes.
 */
package com.brivilio.cdc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.EngineRun;
import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.ne.NePeer;
import com.brivilio.cdc.server.statistics.NetunitReportService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Statistics polling, congestion control, the statistics REST and the periodic files: polling and
 * failover against two unreachable statistics services, then statistics rows handed to the engine
 * the way the poller hands them, with an NE peer of the test's own receiving the commands.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(OutputCaptureExtension.class)
class StatisticsJobsTest {

    /**
     * Shared by all tests; it records every frame the engine sends, so later assertions read the
     * newest frame for a unit.
     */
    static NePeer ne;
    static final NetunitReportService service = NetunitReportService.getInstance();
    /**
     * Unit 101 carries full bandwidth limits and thresholds, 103 thresholds without limits, and
     * 102 and 104 only an id and name, so they take the loader's defaults.
     */
    static final String UNITS = "101,unit-a,10000,8000,20000,2000,16000,1000,40,0.5,0.5,50,RELATIVE,4,ABSOLUTE,4,ABSOLUTE,20,RELATIVE,1,ABSOLUTE,1,ABSOLUTE\n"
            + "102,unit-b\n"
            + "103,unit-c,,,,,,,40,,,50,ABSOLUTE,4,ABSOLUTE,0,ABSOLUTE,20,RELATIVE,0,ABSOLUTE,0,ABSOLUTE\n"
            + "104,unit-d\n";

    @BeforeAll
    static void start() throws Exception {
        EngineRun.resetHome();
        EngineRun.edit("conf/RuleEngineConfig.xml", "<csUpdateInterval>15</csUpdateInterval>", "<csUpdateInterval>1</csUpdateInterval>");
        EngineRun.edit("conf/RuleEngineConfig.xml", "<csUpdateIntervalUntilReactivation>1<", "<csUpdateIntervalUntilReactivation>4<");
        EngineRun.edit("conf/rule_engine_configuration.conf", "\"updatesMinimumInterval\": 60", "\"updatesMinimumInterval\": 0");
        // Pointing both services at port 1 makes every poll fail, which drives the failover the
        // first test checks.
        EngineRun.edit("conf/rule_engine_configuration.conf", "{\"port\": 9030, \"ip\": \"127.0.0.1\", \"site\": \"site-a\"}",
                "{\"port\": 1, \"ip\": \"127.0.0.1\", \"site\": \"site-a\"}, {\"port\": 1, \"ip\": \"127.0.0.2\", \"site\": \"site-b\"}");
        Files.createDirectories(Paths.get("conf/site"));
        Files.write(Paths.get("conf/site/rule_engine_site.conf"), "{\"siteName\":\"site-a\"}".getBytes());
        ne = new NePeer(5555, 5556, 30);
        EngineRun.launch();
        // Units are posted only after the provision channel has delivered 2048 frames of type 44,
        // the same count the connection test waits for.
        ne.waitFor(f -> f[1] == 44, 2048);
        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true,\"qoeNetunitConfigFileZippedFlag\":true,"
                + "\"qoeNetunitConfigFileZipped\":\"" + EngineRun.zippedHex(UNITS) + "\"}");
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 150 × 100 ms, about 15 seconds, and checks once more at the end so a
        // condition met during the last sleep still passes.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    static String row(String end, int unit, int windowBW, double drop, int rtt) {
        // Builds a 25-column legacy row with the end time in both time columns; windowBW lands in
        // the inbound window BW column, drop in the outbound window drop column and rtt in the
        // internal window RTT column, where the parser test reads those fields.
        return String.join(",", end, end, "LINE", String.valueOf(unit), "unit", "100", String.valueOf(windowBW), String.valueOf(windowBW / 2),
                String.valueOf(windowBW), String.valueOf(windowBW / 2), "", "", String.valueOf(drop), String.valueOf(drop),
                "", String.valueOf(rtt), "", "", "", "", "", "", "", "", "") + "\n";
    }

    static void report(String rows) {
        // Parses and sends in one step, stamped with the current time.
        service.sendReport(service.parseNetunitStatisticsReport(rows), System.currentTimeMillis());
    }

    static NetworkUnitData unit(int id) {
        return NetworkUnitMapper.getInstance().getNetworkUnitData(id);
    }

    /** The last NetworkUnitSet the NE received for the unit: {in BW, out BW, outbound state, inbound level}. */
    static int[] lastSet(int unitId) {
        int[] last = null;
        for (int[] frame : ne.received) {
            // Type 40 frames are NetworkUnitSet commands; a later frame replaces an earlier one,
            // and null means none was sent for the unit.
            if (frame[1] == 40 && frame[2] == unitId) {
                last = new int[] {frame[3], frame[4], frame[5], frame[6]};
            }
        }
        return last;
    }

    @Test
    @Order(1)
    void thePollerFailsOverToTheSecondServiceAndLaterTurnsTheFirstBackOn() throws Exception {
        assertTrue(waitFor(() -> "127.0.0.2".equals(service.getPrimaryCs().getIp())));
        assertTrue(waitFor(() -> "127.0.0.1".equals(service.getPrimaryCs().getIp())
                && service.getClearSeeDataMap().get("127.0.0.1").isCsActive()));
    }

    @Test
    @Order(2)
    void congestedRowsLowerTheBandwidthAndClearedRowsReleaseIt(CapturedOutput output) throws Exception {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Unit 101 drops 4.6 with RTT 122, unit 102 drops 4.35 with RTT 136 and unit 103 is clean
        // with RTT 55; the assertions expect 101 outbound and 102 inbound congested.
        report(row(now, 101, 5500, 4.6, 122) + row(now, 102, 4100, 4.35, 136) + row(now, 103, 3000, 0, 55));
        assertEquals(NetunitStatusTypes.CONGESTED, unit(101).getOutboundCongestionState());
        assertEquals(NetunitStatusTypes.CONGESTED, unit(102).getInboundCongestionState());
        assertEquals(NetunitStatusTypes.CLEARED, unit(103).getInboundCongestionState());
        // 101 keeps its configured 10000 inbound, while 102 is cut to 3690, which is 90% of its
        // 4100 window.
        assertTrue(waitFor(() -> lastSet(101) != null && lastSet(101)[0] == 10000 && lastSet(102) != null && lastSet(102)[0] == 3690));
        assertEquals(8000, lastSet(101)[1]);
        assertEquals(NetunitStatusTypes.CONGESTED.code, lastSet(102)[2]);
        // Captured output must show both the congestion event for unit-b and its action line
        // carrying the new 3690 limit.
        assertTrue(output.getOut().contains("unit-b,102,Empty,INBOUND,CONGESTED"));
        assertTrue(output.getOut().contains("unit-b,102,Empty,,INBOUND,,3690,"));

        // An end time long past counts as a late arrival and the same timestamp sent again as a
        // duplicate; neither changes the stored window or state, and each adds one to the dumped
        // counters read from the statistics log below.
        report(row("2020-01-01 00:00:00", 102, 9000, 0.1, 36));
        report(row(now, 102, 9000, 0.1, 36));
        assertEquals(Integer.valueOf(4100), unit(102).getLastNetunitStatisticsData().getInboundWindowBW());
        assertEquals(NetunitStatusTypes.CONGESTED, unit(102).getInboundCongestionState());

        // One second later so these rows are newer than those already stored.
        String later = LocalDateTime.now().plusSeconds(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        report(row(later, 101, 5500, 0.6, 42) + row(later, 102, 4100, 0.35, 36) + row(later, 103, 3000, 0, 136));
        assertEquals(NetunitStatusTypes.CLEARED, unit(102).getOutboundCongestionState());
        assertEquals(NetunitStatusTypes.CLEARED, unit(103).getInboundCongestionState());
        assertTrue(output.getOut().contains("unit-c,103,Empty,OUTBOUND,CONGESTED"));
        // 101 goes back to 0 inbound and 102 rises from 3690 to 4059, 10% more.
        assertTrue(waitFor(() -> lastSet(101)[0] == 0 && lastSet(102)[0] == 4059));
        assertTrue(EngineRun.get("/statistics/netUnits").body().contains("\"totalNetUnits\":4,\"totalCongested\":0"));
        assertTrue(EngineRun.get("/statistics/netUnitsMap").body().contains("\"102\",\"unit-b\",\"499\""));
        assertTrue(waitFor(() -> {
            try {
                String log = new String(Files.readAllBytes(Paths.get("log/Rule_engine_Statistics.log")));
                return log.contains("Total dumped - late arrival  : 1") && log.contains("Total dumped - duplicate     : 1");
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(new String(Files.readAllBytes(Paths.get("repository/rule_engine_network_units.map"))).contains("\"inboundMaxBW\":4059"));
    }

    @Test
    @Order(3)
    void inDistributedModeEachGroupGetsItsShare() throws Exception {
        String config = EngineRun.get("/configuration").body().replace("\"globalBwMode\":true", "\"globalBwMode\":false")
                .replace("\"congestionConfigFlag\":false", "\"congestionConfigFlag\":true")
                .replace("\"neTargetInfoListFlag\":false", "\"neTargetInfoListFlag\":true")
                .replaceAll("\"neTargetInfoMapper\":\\{.*?\\},", "")
                .replace("\"neTargetInfoList\":[", "\"neTargetInfoList\":[{\"ip\":\"127.0.0.2\",\"port\":5555,\"neId\":2,\"neName\":\"NE-2\",\"neGroupId\":\"2\"},");
        assertEquals(200, EngineRun.postJson("/configuration", config).statusCode());
        assertTrue(!CdcConfiguration.getCdcConfigData().isGlobalBwMode());
        // Two seconds ahead so the row is newer than every row sent in the earlier test.
        report(row(LocalDateTime.now().plusSeconds(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), 104, 4100, 4.35, 136));
        assertEquals(NetunitStatusTypes.CONGESTED, unit(104).getInboundCongestionState());

        // Per-AOS rows from NE-1 and NE-2 for unit 104 are summarized per NE group; the test
        // expects group 1 to get 3000 and group 2 to get 1000 inbound.
        CdcServerManager.getInstance().summarizePerAosDataToPerGroupData(service.parseNetunitStatisticsReportPerAos(
                "2026-01-01 10:00:00,2026-01-01 10:01:00,NE-1,104,unit-d,10,3000,1500,3000,1500,\n"
                + "2026-01-01 10:00:00,2026-01-01 10:01:00,NE-2,104,unit-d,10,1000,500,1000,500,\n"),
                Collections.singleton(104), Collections.emptyList());
        assertEquals(Integer.valueOf(3000), unit(104).getGroupUnitData().getGroupData().get("1").getInboundBW());
        assertEquals(Integer.valueOf(1000), unit(104).getGroupUnitData().getGroupData().get("2").getInboundBW());
        // A row with too few columns makes the per-AOS parse return null.
        assertNull(service.parseNetunitStatisticsReportPerAos("2026-01-01 10:00:00,NE-1,104\n"));

        CdcServerManager.getInstance().congestionControlDistrubtedBwMode(unit(104));
        // The NetworkUnitSet for 104 must carry group 1's inbound share, with both the state and
        // level bytes set to the CONGESTED code.
        assertTrue(waitFor(() -> lastSet(104)[0] == unit(104).getGroupUnitData().getGroupData().get("1").getInboundBW()));
        assertEquals(NetunitStatusTypes.CONGESTED.code, lastSet(104)[2]);
        assertEquals(NetunitStatusTypes.CONGESTED.code, lastSet(104)[3]);
    }
}
