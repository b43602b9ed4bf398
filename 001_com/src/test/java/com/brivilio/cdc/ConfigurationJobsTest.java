/*
 * Drives the running program over HTTP in a fixed order, each test building on what the earlier
 * ones leave. The engine starts once for the class, test 1 loads the two units that tests 2 and 6
 * look up, and test 6 stops and restarts the engine last. Assertions check both the answers and
 * the files and singletons the engine updates.
 */
package com.brivilio.cdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.loader.CdcConfigLoaderV1;
import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.ControlNetunitConfig;
import com.brivilio.cdc.server.CdcServerManager;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.statistics.NetunitReportService;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Configuration, unit configuration, tunables and catalog, site, status report, periodic files and
 * shutdown driven through the REST API of the started program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(OutputCaptureExtension.class)
class ConfigurationJobsTest {

    /**
     * unit-a fills every column, while unit-b leaves the middle ones empty and stops early, so a
     * full row can be compared with one that falls back to defaults.
     */
    static final String UNITS_CSV =
            "101,unit-a,10000,8000,20000,2000,16000,1000,40,0.5,0.5,50,RELATIVE,100,RELATIVE,100,RELATIVE,20,RELATIVE,20,RELATIVE,20,RELATIVE,m1,m2,70,30,100,L18,7,group-7\n"
            + "102,unit-b,,,,,,,,,,,,,,,,,,,,,,m1,m2,70,30,100\n";

    @BeforeAll
    static void start() throws Exception {
        EngineRun.start();
    }

    /**
     * Reduces the report to which unit names its body contains, always a before b, so the expected
     * values read "ab", "a", "b" or "".
     */
    static String names(String query) throws Exception {
        String body = EngineRun.get("/netUnitsStatusReport" + query).body();
        return (body.contains("unit-a") ? "a" : "") + (body.contains("unit-b") ? "b" : "");
    }

    @Test
    @Order(1)
    void zippedUnitConfigurationGivesEachUnitItsSettings() throws Exception {
        // The CSV is sent gzipped and hex-encoded, with the zipped flag set.
        String config = "{\"qualaTroEnabled\":true,\"qoeNetunitConfigFileZippedFlag\":true,\"qoeNetunitConfigFileZipped\":\""
                + EngineRun.zippedHex(UNITS_CSV) + "\"}";
        assertEquals(200, EngineRun.postJson("/configuration", config).statusCode());

        ControlNetunitConfig unitA = CdcConfiguration.getCdcConfigData().getCongestionControlConfig()
                .getControlNetunitConfigMapper().getControlNetunitConfig(101);
        assertEquals(Integer.valueOf(10000), unitA.getInboundMaxBW());
        assertEquals(Byte.valueOf((byte) 1), unitA.getFrequency_L18());
        assertEquals(Long.valueOf(7), unitA.getNetworkUnitGroupId());
        ControlNetunitConfig unitB = CdcConfiguration.getCdcConfigData().getCongestionControlConfig()
                .getControlNetunitConfigMapper().getControlNetunitConfig(102);
        // unit-b left these columns empty, so the expected values are a null bandwidth, frequency
        // 0 and group 1, against unit-a's 10000, 1 and 7.
        assertNull(unitB.getInboundMaxBW());
        assertEquals(Byte.valueOf((byte) 0), unitB.getFrequency_L18());
        assertEquals(Long.valueOf(1), unitB.getNetworkUnitGroupId());
        // Besides the in-memory mapper, the upload must leave the last unit file in conf and a
        // units map in repository that names unit 102.
        assertTrue(new File("conf/rule_engine_last_netunit_config_file.dat").isFile());
        assertTrue(new String(Files.readAllBytes(Paths.get("repository/rule_engine_network_units.map"))).contains("\"102\""));
    }

    @Test
    @Order(2)
    void statusReportFiltersByNamesAndStatuses() throws Exception {
        // unit-a is congested inbound only and unit-b outbound only; every other direction is
        // expected to stay CLEARED.
        NetworkUnitMapper.getInstance().getNetworkUnitData(101).setInboundCongestionState(NetunitStatusTypes.CONGESTED);
        NetworkUnitMapper.getInstance().getNetworkUnitData(102).setOutboundCongestionState(NetunitStatusTypes.CONGESTED);

        assertEquals("ab", names(""));
        assertEquals("a", names("?networkUnitNameList=UNIT-A"));
        // With a name list given, unit-a is still returned under inboundStatus=CLEARED although it
        // is congested inbound, so the names are expected to decide. Name matching ignores case.
        assertEquals("a", names("?networkUnitNameList=unit-a&inboundStatus=CLEARED"));
        assertEquals("a", names("?inboundStatus=CONGESTED"));
        assertEquals("a", names("?outboundStatus=CLEARED"));
        // Both statuses must hold together, and no unit is congested both ways, so the answer is
        // empty.
        assertEquals("", names("?inboundStatus=CONGESTED&outboundStatus=CONGESTED"));
        assertEquals("b", names("?inboundStatus=CLEARED&outboundStatus=CONGESTED"));
    }

    @Test
    @Order(3)
    void tunablesAreReadOnEveryUpdateAndTheCatalogRoundTrips() throws Exception {
        // edit throws unless interim is 5, which also checks the home configuration. The bare post
        // that follows must re-read the file and give 7.
        EngineRun.edit("conf/RuleEngineConfig.xml", "<interim>5</interim>", "<interim>7</interim>");
        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true}");
        assertEquals(Integer.valueOf(7), RuleEngineConfigFile.getInstance().getInterim());

        // The catalog starts empty. A posted name-to-code map must come back from GET and be
        // written to the XML as key and value elements.
        assertEquals("{}", EngineRun.get("/qoeRulesCatalog").body());
        assertEquals(200, EngineRun.postJson("/qoeRulesCatalog", "{\"Congestion\":1,\"Video\":4}").statusCode());
        String catalog = EngineRun.get("/qoeRulesCatalog").body();
        assertTrue(catalog.contains("\"Congestion\":1") && catalog.contains("\"Video\":4"));
        assertTrue(new String(Files.readAllBytes(Paths.get("conf/RuleEngineRuleCatalog.xml"))).contains("<key>Video</key><value>4</value>"));
    }

    @Test
    @Order(4)
    void theStatisticsServiceOfThisSiteBecomesPrimary(CapturedOutput output) throws Exception {
        // The site is posted as a bare JSON string, answered as a siteName object and saved under
        // conf/site.
        assertEquals("{\"siteName\":\"site-b\"}", EngineRun.postJson("/localConfig", "\"site-b\"").body());
        assertTrue(new File("conf/site/rule_engine_site.conf").isFile());

        String services = "{\"qualaTroEnabled\":true,\"clearSeeServiceInfoFlag\":true,\"clearSeeTargetList\":["
                + "{\"ip\":\"127.0.0.1\",\"port\":9030,\"site\":\"site-a\"},{\"ip\":\"127.0.0.2\",\"port\":9031,\"site\":\"site-b\"}]}";
        EngineRun.postJson("/configuration", services);
        // Of the two services, the one in this site, site-b, is expected to become primary.
        assertEquals("127.0.0.2", NetunitReportService.getInstance().getPrimaryCs().getIp());

        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true,\"clearSeeServiceInfoFlag\":true,\"clearSeeTargetList\":[]}");
        // Only output logged after the empty list is searched, so the match proves that the
        // connection is logged anew.
        int afterEmptyList = output.getOut().length();
        EngineRun.postJson("/configuration", services);
        assertTrue(output.getOut().substring(afterEmptyList).contains("ClearSee Connection is Enabled Using URL: https://127.0.0.2:9031"));
    }

    @Test
    @Order(5)
    void aPostedConfigurationIsMergedByItsFlagsAndPersisted() throws Exception {
        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true,\"neTargetInfoListFlag\":false,"
                + "\"neTargetInfoList\":[{\"ip\":\"127.0.0.9\",\"port\":5555,\"neId\":9}]}");
        // With the flag false, the posted list is ignored and the home configuration's target
        // stays.
        assertEquals("127.0.0.1", CdcConfiguration.getCdcConfigData().getNeTargetInfoList().iterator().next().getIp());

        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true,\"neTargetInfoListFlag\":true,"
                + "\"neTargetInfoList\":[{\"ip\":\"127.0.0.9\",\"port\":5555,\"neId\":9}]}");
        // With the flag true, the list replaces it and shows in both the GET answer and the
        // persisted file.
        assertTrue(EngineRun.get("/configuration").body().contains("\"ip\":\"127.0.0.9\""));
        assertTrue(new String(Files.readAllBytes(Paths.get("conf/rule_engine_configuration.conf"))).contains("\"ip\":\"127.0.0.9\""));
        assertEquals("basic cdc configuration is missing",
                assertThrows(Exception.class, () -> new CdcConfigLoaderV1().load(new CdcConfigData(), null)).getMessage());
    }

    @Test
    @Order(6)
    void disablingStopsTheEngineAndEnablingRestartsItFromThePersistedFiles() throws Exception {
        File statistics = new File("log/Rule_engine_Statistics.log");
        // Waits up to 100 times 100 ms for a line that is exactly QOE STATISTICS, since
        // List.contains compares whole lines.
        for (int i = 0; i < 100 && !(statistics.exists() && Files.readAllLines(statistics.toPath()).contains("QOE STATISTICS")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readAllLines(statistics.toPath()).contains("QOE STATISTICS"));

        // Disabling must stop the engine, empty the unit mapper and close the admin port.
        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":false}");
        assertFalse(CdcServerManager.getInstance().isCdcActive());
        assertEquals(0, NetworkUnitMapper.getInstance().getAllNetworkUnits().size());
        assertFalse(adminPortOpen());

        // A second disable while stopped is rejected with 400 and changes nothing.
        assertEquals(400, EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":false}").statusCode());
        assertFalse(CdcServerManager.getInstance().isCdcActive());

        // Enabling must bring both units back from the files persisted earlier, because the mapper
        // was emptied.
        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true}");
        assertTrue(CdcServerManager.getInstance().isCdcActive());
        assertEquals("ab", names(""));
    }

    static boolean adminPortOpen() {
        // Any failure to connect counts as closed, and a successful socket is closed at once by
        // the try.
        try (Socket socket = new Socket("127.0.0.1", 54332)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
