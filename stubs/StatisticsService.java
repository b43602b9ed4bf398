/*
 * main creates the PKCS12 keystore with the JDK's keytool when the file is missing, loads it with
 * the fixed password into a TLS context, and routes every path under /cdc/ to handle. Each request
 * re-reads the samples and groups them by unit in file order. The window end is the current time
 * rounded down to a multiple of windowSeconds within the day: 10:07:35 with 60 gives 10:07:00, so
 * the window runs from 10:06:00 to 10:07:00. Enforcer ids are read between the body's first '['
 * and ']', and each matching device row uses that device's means of columns 3 to 5. An exception
 * while building the reply gives status 500 with the exception text as the body. Any other path
 * gives 404 with an empty body.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the statistics service that the engine polls over HTTPS. It serves rows computed
 * from a samples file the tester gives, re-read on every request, stamped with the current time
 * window:
 *   GET  /cdc/v1/analyze               one row per unit (25 columns, legacy mode)
 *   GET  /cdc/v2/analyze               one row per unit (25 columns, machine-learning mode)
 *   POST /cdc/v1|v2/analyze-by-enforcer  {"line_instance_key":[ids]}: one row per unit and device
 *
 * Samples file, one sample a line ('#' starts a comment):
 *   unit,device,name,newConnections,inboundBW,outboundBW,inboundDrop,outboundDrop,internalRTT,externalRTT,volumeIn,volumeOut
 * A unit's bandwidths, connections and volumes are the sums over its devices of each device's mean;
 * drops and round-trip times are means over all its samples; window averages and variances are
 * taken over its samples (machine-learning rows need two differing samples per unit to be valid).
 *
 * Run: java stubs/StatisticsService.java samples.csv [port=9030] [ip=127.0.0.1] [windowSeconds=60]
 *          [keystore=statistics-service.p12]
 * The keystore (password changeit, certificate for 127.0.0.1, 127.0.0.2 and localhost) is made with
 * keytool when missing; the engine trusts it with -Djavax.net.ssl.trustStore=<keystore>.
 */
public class StatisticsService {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String samplesFile;
    static int windowSeconds = 60;

    public static void main(String[] args) throws Exception {
        samplesFile = args[0];
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9030;
        String ip = args.length > 2 ? args[2] : "127.0.0.1";
        windowSeconds = args.length > 3 ? Integer.parseInt(args[3]) : 60;
        String keystore = args.length > 4 ? args[4] : "statistics-service.p12";
        if (!new File(keystore).exists()) {
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-alias", "statistics", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=ip:127.0.0.1,ip:127.0.0.2,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keystore, "-storepass", "changeit").inheritIO().start().waitFor();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/cdc/", StatisticsService::handle);
        server.start();
        log("statistics service on https://" + ip + ":" + port + ", samples " + samplesFile + ", window " + windowSeconds + " s");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder reply = new StringBuilder();
        int status = 200;
        try {
            Map<String, List<String[]>> units = readSamples();
            LocalDateTime end = LocalDateTime.now().withNano(0);
            end = end.minusSeconds(end.toLocalTime().toSecondOfDay() % windowSeconds);
            String window = TIME.format(end.minusSeconds(windowSeconds)) + "," + TIME.format(end);
            if (path.matches("/cdc/v[12]/analyze")) {
                for (List<String[]> samples : units.values()) {
                    reply.append(path.startsWith("/cdc/v1") ? legacyRow(window, samples) : learningRow(window, samples)).append('\n');
                }
            } else if (path.matches("/cdc/v[12]/analyze-by-enforcer")) {
                Matcher ids = Pattern.compile("\"?(\\d+)\"?").matcher(body.substring(body.indexOf('[') + 1, body.indexOf(']')));
                while (ids.find()) {
                    for (List<String[]> device : byDevice(units.getOrDefault(ids.group(1), new ArrayList<>())).values()) {
                        String[] first = device.get(0);
                        long in = Math.round(mean(device, 4)), out = Math.round(mean(device, 5));
                        reply.append(window).append(',').append(first[1]).append(',').append(first[0]).append(',').append(first[2])
                                .append(',').append(Math.round(mean(device, 3))).append(',').append(in).append(',').append(out)
                                .append(',').append(in).append(',').append(out).append(",\n");
                    }
                }
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
            reply = new StringBuilder(e.toString());
        }
        log(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body) + " -> " + status + ", "
                + reply.toString().split("\n").length + " row(s)");
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, List<String[]>> readSamples() throws IOException {
        Map<String, List<String[]>> units = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(samplesFile))) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] sample = line.split(",", -1);
            units.computeIfAbsent(sample[0].trim(), unit -> new ArrayList<>()).add(sample);
        }
        return units;
    }

    static Map<String, List<String[]>> byDevice(List<String[]> samples) {
        Map<String, List<String[]>> devices = new LinkedHashMap<>();
        samples.forEach(sample -> devices.computeIfAbsent(sample[1].trim(), device -> new ArrayList<>()).add(sample));
        return devices;
    }

    static double value(String[] sample, int column) {
        return Double.parseDouble(sample[column].trim());
    }

    static double mean(List<String[]> samples, int column) {
        return samples.stream().mapToDouble(sample -> value(sample, column)).average().orElse(0);
    }

    static double variance(List<String[]> samples, int column) {
        double mean = mean(samples, column);
        return samples.stream().mapToDouble(sample -> Math.pow(value(sample, column) - mean, 2)).average().orElse(0);
    }

    /** Sum over the unit's devices of each device's mean. */
    static long total(List<String[]> samples, int column) {
        return Math.round(byDevice(samples).values().stream().mapToDouble(device -> mean(device, column)).sum());
    }

    static long extreme(List<String[]> samples, int column, boolean max) {
        ToDoubleFunction<String[]> values = sample -> value(sample, column);
        return Math.round(max ? samples.stream().mapToDouble(values).max().orElse(0) : samples.stream().mapToDouble(values).min().orElse(0));
    }

    static String legacyRow(String window, List<String[]> samples) {
        String[] first = samples.get(0);
        long in = total(samples, 4), out = total(samples, 5);
        String inDrop = String.format(java.util.Locale.ROOT, "%.2f", mean(samples, 6)), outDrop = String.format(java.util.Locale.ROOT, "%.2f", mean(samples, 7));
        long internalRtt = Math.round(mean(samples, 8)), externalRtt = Math.round(mean(samples, 9));
        return String.join(",", window, "LINE", first[0].trim(), first[2].trim(), String.valueOf(total(samples, 3)),
                String.valueOf(in), String.valueOf(out), String.valueOf(in), String.valueOf(out), inDrop, outDrop, inDrop, outDrop,
                String.valueOf(internalRtt), String.valueOf(internalRtt), String.valueOf(externalRtt), String.valueOf(externalRtt), "",
                String.valueOf(extreme(samples, 4, false)), String.valueOf(extreme(samples, 5, false)),
                String.valueOf(extreme(samples, 4, true)), String.valueOf(extreme(samples, 5, true)), "", "");
    }

    static String learningRow(String window, List<String[]> samples) {
        String[] first = samples.get(0);
        String[] times = window.split(",");
        long in = total(samples, 4), out = total(samples, 5);
        return String.join(",", first[0].trim(), times[0], times[1], first[2].trim(), String.valueOf(total(samples, 3)),
                String.valueOf(in), String.valueOf(out), String.valueOf(in), String.valueOf(out),
                String.valueOf(total(samples, 10)), String.valueOf(total(samples, 11)),
                String.valueOf(Math.round(mean(samples, 9))), String.valueOf(Math.round(mean(samples, 8))),
                String.valueOf(mean(samples, 8)), String.valueOf(mean(samples, 3)), String.valueOf(mean(samples, 3)),
                String.valueOf(mean(samples, 4)), String.valueOf(mean(samples, 10)),
                String.valueOf(variance(samples, 8)), String.valueOf(variance(samples, 3)), String.valueOf(variance(samples, 3)),
                String.valueOf(variance(samples, 4)), String.valueOf(variance(samples, 10)),
                String.valueOf(samples.size()), String.valueOf(samples.size()));
    }

    static void log(String line) {
        System.out.println(java.time.LocalTime.now().withNano(0) + " " + line);
    }
}
