/*
 * Runs the engine in machine-learning mode against a loopback HTTP classifier on port 5000 and an
 * NePeer. It hands statistics rows straight to NetunitReportService and checks the chain from
 * predicted confidences to congestion states, rule frames at the peer and the /rcaf answer. Static
 * state links the parts: congestionConfidence decides each unit's answer, models records the
 * modelId of every classifier request in arrival order, and ne keeps every frame received. The
 * second test reads and rewrites the rules through /getDRL and /setDRL.
 */
package com.brivilio.cdc.web.services.qoe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.EngineRun;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.rest.ClassifyManager;
import com.brivilio.cdc.rest.objects.NetworkUnitDataObject;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.ne.NePeer;
import com.brivilio.cdc.server.statistics.NetunitReportService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Machine-learning mode, the rules and the rules editor: statistics rows handed to the engine as the poller hands
 * them, a classifier of the test's own answering the predictions it is told, the shipped rules,
 * an NE peer receiving the commands, and the rules editor.
 */
class MachineLearningJobsTest {

    /**
     * Keyed by unit id as text. A unit the engine asks about with no entry makes get return null,
     * and unboxing it throws inside the handler, so every unit must be put before a report.
     */
    static final Map<String, Double> congestionConfidence = new ConcurrentHashMap<>();
    /**
     * Appended to on the server's handler thread while the test thread reads it.
     */
    static final List<String> models = new java.util.concurrent.CopyOnWriteArrayList<>();
    static NePeer ne;

    @BeforeAll
    static void start() throws Exception {
        HttpServer classifier = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 5000), 0);
        classifier.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes());
            Matcher model = Pattern.compile("\"modelId\":\"(\\w+)\"").matcher(request);
            // A request without a modelId is recorded as an empty string.
            models.add(model.find() ? model.group(1) : "");
            StringBuilder reply = new StringBuilder("{\"data\":{\"dataList\":[");
            Matcher unit = Pattern.compile("\"networkUnitId\":(\\d+)").matcher(request);
            while (unit.find()) {
                double in = congestionConfidence.get(unit.group(1));
                // The prefix is 21 characters, so the length exceeds 22 only after the first
                // element; every later element is therefore preceded by a comma. The outbound
                // value is the complement, e.g. 80 gives 20.
                reply.append(reply.length() > 22 ? "," : "").append("{\"netUnitId\":").append(unit.group(1))
                        .append(",\"utilizationIn\":").append(in).append(",\"utilizationOut\":").append(100 - in).append('}');
            }
            byte[] bytes = reply.append("]}}").toString().getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        classifier.start();
        EngineRun.resetHome();
        // These edits are made after resetHome and before launch, so the engine starts with drools
        // and machine learning on and a minimum update interval of 0.
        EngineRun.edit("conf/RuleEngineConfig.xml", "<droolFlag>false</droolFlag>", "<droolFlag>true</droolFlag>");
        EngineRun.edit("conf/RuleEngineConfig.xml", "<machineLearningFlag>false</machineLearningFlag>", "<machineLearningFlag>true</machineLearningFlag>");
        EngineRun.edit("conf/rule_engine_configuration.conf", "\"updatesMinimumInterval\": 60", "\"updatesMinimumInterval\": 0");
        // Created before launch so it is listening when the engine connects. Setup then waits for
        // type-44 frames, NeDevice's SYNC_STATUS code, before loading units.
        ne = new NePeer(5555, 5556, 30);
        EngineRun.launch();
        ne.waitFor(f -> f[1] == 44, 2048);
        // Each row has 28 comma-separated fields, most empty; the model ids m1 and m2 sit in
        // fields 24 and 25.
        String units = "101,unit-a,,,,,,,,,,,,,,,,,,,,,,m1,m2,70,30,10000\n102,unit-b,,,,,,,,,,,,,,,,,,,,,,m1,m2,70,30,10000\n";
        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true,\"qoeNetunitConfigFileZippedFlag\":true,"
                + "\"qoeNetunitConfigFileZipped\":\"" + EngineRun.zippedHex(units) + "\"}");
    }

    /**
     * Both rows carry now plus cycle seconds as start and end, so report(1) is stamped later than
     * report(0). The checks that follow read models and unit states without waiting, so they rely
     * on sendReport classifying before it returns.
     */
    static void report(int cycle) {
        String end = LocalDateTime.now().plusSeconds(cycle).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        StringBuilder rows = new StringBuilder();
        for (int unit : new int[] {101, 102}) {
            rows.append(unit).append(',').append(end).append(',').append(end)
                    .append(",unit,110,5000,2900,5000,2900,850,390,61,42,42.0,110.0,110.0,5500.0,850.0,4.0,100.0,100.0,250000.0,2500.0,2,2\n");
        }
        NetunitReportService service = NetunitReportService.getInstance();
        service.sendReport(service.parseNetunitStatisticsReportML(rows.toString()), System.currentTimeMillis());
    }

    static NetworkUnitData unit(int id) {
        return NetworkUnitMapper.getInstance().getNetworkUnitData(id);
    }

    static int lastRuleByte(int unitId) {
        int level = -1;
        for (int[] frame : ne.received) {
            if (frame[1] == 40 && frame[2] == unitId) {
                level = frame[6];
            }
        }
        return level;
    }

    @Test
    void predictionsDriveTheRulesAndActiveRulesReachTheNeAndTheRcafAnswer() throws Exception {
        // Unit 101 at 80 is expected to become inbound CONGESTED and 102 at 41 CLEARED. The first
        // cycle sends a single request, for model m1.
        congestionConfidence.put("101", 80.0);
        congestionConfidence.put("102", 41.0);
        report(0);
        assertEquals("[m1]", models.toString());
        assertEquals(NetunitStatusTypes.CONGESTED, unit(101).getInboundCongestionState());
        assertEquals(NetunitStatusTypes.CLEARED, unit(102).getInboundCongestionState());
        assertTrue(ne.waitFor(f -> f[1] == 40 && f[2] == 101 && f[6] == 1, 1));

        // Only unit 101 is listed, with its active rule and its confidence of 80.0. Only the
        // timestamp's first character is pinned, because its value changes.
        String answer = EngineRun.postJson("/rcaf", "{\"transactionId\":\"tx-1\",\"originNode\":\"node-7\"}").body();
        assertTrue(answer.startsWith("{\"networkElements\":[{\"id\":\"101\",\"activeRules\":[\"Congestion\"],\"metrics\":{\"congestionConfidence\":\"80.0\"}}],"
                + "\"transactionId\":\"tx-1\",\"originNode\":\"node-7\",\"timestamp\":\"2"), answer);

        // Unit 101, congested after the first cycle, is expected in the m2 group and 102 in the
        // other. This matches the second cycle adding one m1 and one m2 request, giving [m1, m1,
        // m2].
        List<NetworkUnitDataObject> byModel = ClassifyManager.aggregateNetUnitsByModel(
                List.of(unit(101).getLastNetunitStatisticsData(), unit(102).getLastNetunitStatisticsData()), NetworkUnitMapper.getInstance());
        assertEquals(2, byModel.size());
        for (NetworkUnitDataObject model : byModel) {
            assertEquals(model.getModelId().equals("m2") ? 101 : 102, model.getDataList().get(0).getNetworkUnitId().intValue());
        }

        // Lowering 101 to 30 while 102 stays at 41 is expected to clear 101 and send it a type-40
        // frame whose byte 6 is 0.
        congestionConfidence.put("101", 30.0);
        report(1);
        assertEquals("[m1, m1, m2]", models.toString());
        assertEquals(NetunitStatusTypes.CLEARED, unit(101).getOutboundCongestionState());
        assertTrue(ne.waitFor(f -> f[1] == 40 && f[2] == 101 && f[6] == 0, 1));
        // With no active rule left, every field is null, even the transactionId the request
        // supplied.
        assertEquals("{\"networkElements\":null,\"transactionId\":null,\"originNode\":null,\"timestamp\":null}",
                EngineRun.postJson("/rcaf", "{\"transactionId\":\"tx-2\",\"originNode\":\"node-7\"}").body());
    }

    @Test
    void theRulesFileIsReadAndWrittenThroughTheEditor() throws Exception {
        // The rules come back as JSON, so the Log text is replaced in its escaped form. The saved
        // file holds the DSLR form with tab indents, and it stays rewritten for any test run
        // afterwards.
        String rules = EngineRun.get("/getDRL").body();
        assertTrue(rules.contains("\"name\":\"Congested\",\"dslrConditionList\":[{\"object\":\"Congestion prediction\",\"operand\":\"GREATER_THAN\""));
        assertEquals(200, EngineRun.postJson("/setDRL", rules.replace("Log \\\"Congested\\\"", "Log \\\"Congested now\\\"")).statusCode());
        assertTrue(new String(Files.readAllBytes(Paths.get("conf/RuleEngineRules.dslr"))).contains("\t\tLog \"Congested now\"\nend"));
    }
}
