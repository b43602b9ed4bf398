/*
 * Drives the started engine over real HTTP from the outside: a form login, the console pages, the
 * system endpoints, and a CSV upload traced from the form post to the engine's configuration. The
 * engine starts once for the class, and EngineRun supplies its port and plain GET and JSON POST
 * helpers. The helpers below build every console request, so each one goes to the loopback address
 * and asks for HTML. The CSV checks cover both the HTTP route and a direct call to the converter,
 * whose log output is captured.
 */
package com.brivilio.cdc.web.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.EngineRun;
import com.brivilio.cdc.configuration.CdcConfiguration;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The system REST, the web console and the uploads through the started program's security chain, controllers and views.
 */
@ExtendWith(OutputCaptureExtension.class)
class WebConsoleJobsTest {

    /**
     * The CookieManager keeps the session cookie set by a login, so later requests from this
     * client carry it.
     */
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeAll
    static void start() throws Exception {
        EngineRun.start();
    }

    /**
     * Adds the Accept text/html header a browser would send, then reads the whole body as a
     * string.
     */
    HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return browser.send(request.header("Accept", "text/html").build(), HttpResponse.BodyHandlers.ofString());
    }

    HttpRequest.Builder page(String path) {
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + EngineRun.port() + path));
    }

    /**
     * Posts the form URL-encoded with user admin. The password is inserted raw, so it must hold no
     * & or = characters.
     */
    HttpResponse<String> login(String password) throws Exception {
        return send(page("/login").header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=admin&password=" + password)));
    }

    @Test
    void consolePagesNeedALoginAndRenderAfterIt() throws Exception {
        // With no session cookie yet, the console redirects to the login page.
        HttpResponse<String> anonymous = send(page("/home"));
        assertEquals(302, anonymous.statusCode());
        assertTrue(anonymous.headers().firstValue("Location").get().endsWith("/login"));

        // A wrong password redirects back with the error flag, and that page then shows the error
        // text.
        assertTrue(login("wrong").headers().firstValue("Location").get().endsWith("/login?error"));
        assertTrue(send(page("/login?error")).body().contains("Your username and password are invalid."));

        assertTrue(login("PASSWORD_PLACEHOLDER").headers().firstValue("Location").get().endsWith("/home"));
        // Each pair is a path and the title its h1 must carry after the "Rule Engine - " prefix.
        // The first three paths all render the Status page.
        String[][] pages = {{"/", "Status"}, {"/home", "Status"}, {"/index", "Status"}, {"/networkElements", "Network Elements"},
            {"/memory", "Memory Utilization"}, {"/cpu", "CPU Utilization"}, {"/api", "API"},
            {"/generalConfiguration", "General Configuration"}, {"/rulesConfiguration", "QoE Rules"}};
        for (String[] expected : pages) {
            HttpResponse<String> response = send(page(expected[0]));
            // Passing the path as the message makes a failure name the page that broke.
            assertEquals(200, response.statusCode(), expected[0]);
            assertTrue(response.body().contains("<h1>Rule Engine - " + expected[1] + "</h1>"), expected[0]);
        }
        assertTrue(send(page("/home")).body().contains("Bandwidth update mode: Global"));

        HttpResponse<String> missing = send(page("/no-such-page"));
        assertEquals(404, missing.statusCode());
        assertTrue(missing.body().contains("Error 404"));

        // After logout, the session no longer opens /home, which redirects again.
        assertTrue(send(page("/logout")).headers().firstValue("Location").get().endsWith("/login?logout"));
        assertTrue(send(page("/login?logout")).body().contains("You have been logged out successfully."));
        assertEquals(302, send(page("/home")).statusCode());
    }

    @Test
    void systemEndpointsReportTheMachinesState() throws Exception {
        String[] numbers = {"memoryMaxValue", "memoryFreeValue", "memoryGaugeValue", "cpuGaugeValue", "diskGaugeValue", "diskTotal"};
        for (String endpoint : numbers) {
            // "\d+" accepts only bare digits, so a sign, a decimal point or an empty body fails.
            assertTrue(EngineRun.get("/system/" + endpoint).body().matches("\\d+"), endpoint);
        }
        for (String endpoint : new String[] {"memoryUsageValue", "memoryChartData", "memoryNonHeapMemory", "cpuChartData"}) {
            assertTrue(EngineRun.get("/system/" + endpoint).body().contains("\"x\":"), endpoint);
        }
        long uptime = Long.parseLong(EngineRun.get("/system/uptime").body());
        // The second reading must be strictly larger, so uptime has to advance within this 20 ms
        // pause.
        Thread.sleep(20);
        assertTrue(Long.parseLong(EngineRun.get("/system/uptime").body()) > uptime);
    }

    @Test
    void anUploadedCsvBecomesTheZipThatConfiguresTheUnits() throws Exception {
        String boundary = "boundary42";
        // A hand-built multipart body with one part named file, holding two rows. The second row
        // has only a unit name.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"units.csv\"\r\n"
                + "Content-Type: text/csv\r\n\r\ncell-north,10000,8000\ncell-south\n\r\n--" + boundary + "--\r\n";
        assertEquals(302, send(page("/fileUpload").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body))).statusCode());
        assertTrue(send(page("/listUploadedFiles")).body().contains("/files/netUnits.zip"));

        // Read as bytes because the download is gzip data. Its text shows each row prefixed with
        // the hashCode of its unit name.
        byte[] zip = browser.send(page("/files/netUnits.zip").build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        String csv = new String(new GZIPInputStream(new ByteArrayInputStream(zip)).readAllBytes());
        assertEquals("cell-north".hashCode() + ",cell-north,10000,8000\n" + "cell-south".hashCode() + ",cell-south\n", csv);

        String hex = EngineRun.get("/getFileZippedString").body();
        // The zipped file, fetched as a string, goes back into the configuration with both flags
        // set. After that, the unit can be found by its name's hash.
        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true,\"qoeNetunitConfigFileZippedFlag\":true,"
                + "\"qoeNetunitConfigFileZipped\":\"" + hex + "\"}");
        assertEquals("cell-south", CdcConfiguration.getCdcConfigData().getCongestionControlConfig()
                .getControlNetunitConfigMapper().getControlNetunitConfig("cell-south".hashCode()).getNetUnitName());

        send(page("/removeAllFiles").POST(HttpRequest.BodyPublishers.noBody()));
        // Once all files are removed, the zipped string endpoint answers 404.
        assertEquals(404, EngineRun.get("/getFileZippedString").statusCode());
    }

    @Test
    void csvRowsGetUniqueIdsAndBadValuesAreReported(CapturedOutput output) throws Exception {
        // Calls the converter directly with an in-memory file, bypassing HTTP and the login.
        byte[] rows = FileUploadController.multipartToFile(new MockMultipartFile("file", "rows.csv", "text/csv",
                "cell,20000000,8000\ncell,1,1,0,5\ncell-x,1,1,high,5\ncell-y,1,2.5\n".getBytes()), "rows.csv");
        int id = "cell".hashCode();
        // The second "cell" row would share the first's id, so it gets id + 1. Rows with rejected
        // values are still written out.
        assertEquals(id + ",cell,20000000,8000\n" + (id + 1) + ",cell,1,1,0,5\n" + "cell-x".hashCode() + ",cell-x,1,1,high,5\n"
                + "cell-y".hashCode() + ",cell-y,1,2.5\n", new String(rows));
        // Line numbers count CSV rows from 1. The quoted value in each message is the one that was
        // rejected: 20000000, 0, high and 2.5.
        assertTrue(output.getOut().contains("Error at Line 1, CSV Format Error, Inbound Max BW to Enforce [20000000]"));
        assertTrue(output.getOut().contains("Error at Line 2, CSV Format Error, Network Interface Name Must be Unique"));
        assertTrue(output.getOut().contains("Error at Line 2, CSV Format Error, Inbound BW upper limit [0]"));
        assertTrue(output.getOut().contains("Error at Line 3, CSV Format Error, Inbound BW upper limit [high]"));
        assertTrue(output.getOut().contains("Error at Line 4, CSV Format Error, Outbound Max BW to Enforce [2.5]"));
    }
}
