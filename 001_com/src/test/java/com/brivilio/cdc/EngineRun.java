package com.brivilio.cdc;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPOutputStream;

import org.springframework.util.FileSystemUtils;

/**
 * Test helper: starts the program as its main does (in the test home folder, see the pom) on a
 * free port, and talks HTTP to it.
 */
public class EngineRun {

    /**
     * One client serves all requests of every test in the JVM.
     */
    private static final HttpClient client = HttpClient.newHttpClient();
    private static int port;

    public static void start() throws Exception {
        resetHome();
        launch();
    }

    /** Starts the program in the working folder as it is. */
    public static void launch() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed so the program can bind
        // that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // main runs in this JVM, so singletons keep their state between tests.
        CdcClientManager.main(new String[] {"--server.port=" + port});
    }

    /** A fresh copy of the home folder's conf/ in the working folder, without earlier runs' files. */
    public static void resetHome() throws Exception {
        // Earlier runs' folders are removed so each start begins from the home copy alone.
        for (String folder : new String[] {"conf", "repository", "log", "upload-dir"}) {
            FileSystemUtils.deleteRecursively(Paths.get(folder));
        }
        // The home folder is taken relative to the working folder: two levels up, then home/conf.
        FileSystemUtils.copyRecursively(Paths.get("../../home/conf"), Paths.get("conf"));
    }

    public static int port() {
        return port;
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** Replaces a text in a file of the working folder. */
    public static void edit(String file, String text, String replacement) throws Exception {
        String content = new String(Files.readAllBytes(Paths.get(file)));
        // This fails when the text is absent, so a changed home file cannot leave an edit silently
        // undone.
        if (!content.contains(text)) {
            throw new IllegalStateException(file + " holds no " + text);
        }
        // Every occurrence of the text is replaced.
        Files.write(Paths.get(file), content.replace(text, replacement).getBytes());
    }

    public static HttpResponse<String> postJson(String path, String json) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** The hex of the gzip of a CSV text, as qoeNetunitConfigFileZipped carries it. */
    public static String zippedHex(String csv) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(csv.getBytes());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Two lowercase hex digits per byte, with negative bytes shown unsigned: (byte) -1
            // becomes "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
