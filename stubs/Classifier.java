import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the machine-learning classifier service. For each network unit of a request
 * {"data":{"modelId":..,"dataList":[..]}} it computes from the features it is sent:
 *   utilizationIn  = the percent of the unit's capacity (cellPRBCapacity) that its inbound window
 *                    bandwidth (inboundWindowBW) uses, at most 100; the engine reads it as the
 *                    unit's congestion confidence
 *   utilizationOut = 100 - utilizationIn; the engine reads it as the clearance confidence
 * and answers {"data":{"dataList":[{"netUnitId":..,"utilizationIn":..,"utilizationOut":..}]}}.
 *
 * Run: java stubs/Classifier.java [port=5000] [ip=127.0.0.1]   (any request path is answered)
 */
public class Classifier {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        String ip = args.length > 1 ? args[1] : "127.0.0.1";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 0);
        server.createContext("/", Classifier::classify);
        server.start();
        log("classifier on http://" + ip + ":" + port + "/");
    }

    static void classify(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher model = Pattern.compile("\"modelId\"\\s*:\\s*\"([^\"]*)\"").matcher(request);
        String modelId = model.find() ? model.group(1) : "?";
        StringJoiner units = new StringJoiner(",");
        int start = request.indexOf("\"dataList\"");
        Matcher unit = Pattern.compile("\\{[^{}]*\\}").matcher(start < 0 ? "" : request.substring(start));
        while (unit.find()) {
            String features = unit.group();
            double capacity = number(features, "cellPRBCapacity");
            double utilizationIn = capacity > 0 ? Math.min(100, 100 * number(features, "inboundWindowBW") / capacity) : 0;
            units.add(String.format(Locale.ROOT, "{\"netUnitId\":%d,\"utilizationIn\":%.1f,\"utilizationOut\":%.1f}",
                    (long) number(features, "networkUnitId"), utilizationIn, 100 - utilizationIn));
        }
        String reply = "{\"data\":{\"dataList\":[" + units + "]}}";
        log("model " + modelId + ": " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static double number(String json, String name) {
        Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?[0-9.]+)").matcher(json);
        return value.find() ? Double.parseDouble(value.group(1)) : 0;
    }

    static void log(String line) {
        System.out.println(java.time.LocalTime.now().withNano(0) + " " + line);
    }
}
