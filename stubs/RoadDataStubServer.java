/*
 * Stand-in for NextLimit's road-data server, which lies outside the app and cannot be had here.
 * A small local HTTP server (JDK HttpServer, bound to 127.0.0.1) for runs and tests:
 *
 *   GET  /road-data/regions/{regionId}/dynamic      the dynamic road data bundle of a region,
 *                                                   the file {dataDir}/dynamic/{regionId}.json
 *   POST /community/reports                         stores a community report (JSON body)
 *   POST /community/reports/{eventId}/votes         stores a vote on a report (JSON body)
 *   GET  /community/reports, GET /community/votes   lists what was received, each entry with the
 *                                                   X-Installation-Id header it came with
 *
 * Received reports and votes are kept in memory for the life of the server.
 * Start: java stubs/RoadDataStubServer.java <port> <dataDir>
 * From a test: RoadDataStubServer.start(port, dataDir) (port 0 picks a free one).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RoadDataStubServer {
    private static final Pattern DYNAMIC = Pattern.compile("^/road-data/regions/([^/]+)/dynamic$");
    private static final Pattern VOTES = Pattern.compile("^/community/reports/([^/]+)/votes$");

    private final Path dataDir;
    private final List<String> reports = new ArrayList<>();
    private final List<String> votes = new ArrayList<>();

    private RoadDataStubServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Road-data stub server on http://127.0.0.1:" + server.getAddress().getPort()
                + " serving " + Path.of(args[1]).toAbsolutePath());
    }

    public static HttpServer start(int port, Path dataDir) throws IOException {
        RoadDataStubServer stub = new RoadDataStubServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/road-data/", stub::dynamicData);
        server.createContext("/community/", stub::community);
        // Further endpoints (e.g. the offline-map catalog and region packages) go here as contexts
        // of their own, serving from the data folder through serveFile.
        server.start();
        return server;
    }

    private void dynamicData(HttpExchange exchange) throws IOException {
        Matcher matcher = DYNAMIC.matcher(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || !matcher.matches()) {
            respond(exchange, 404, "{}");
            return;
        }
        serveFile(exchange, dataDir.resolve("dynamic").resolve(decode(matcher.group(1)) + ".json"));
    }

    private void community(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Matcher voteMatcher = VOTES.matcher(path);
        if (method.equals("GET") && path.equals("/community/reports")) {
            respond(exchange, 200, list(reports));
        } else if (method.equals("GET") && path.equals("/community/votes")) {
            respond(exchange, 200, list(votes));
        } else if (method.equals("POST") && path.equals("/community/reports")) {
            store(reports, "{\"installationId\":" + installationId(exchange) + ",\"report\":" + body(exchange) + "}");
            respond(exchange, 201, "{}");
        } else if (method.equals("POST") && voteMatcher.matches()) {
            store(votes, "{\"installationId\":" + installationId(exchange) + ",\"eventId\":\""
                    + decode(voteMatcher.group(1)).replace("\"", "\\\"") + "\",\"vote\":" + body(exchange) + "}");
            respond(exchange, 201, "{}");
        } else {
            respond(exchange, 404, "{}");
        }
    }

    /** Sends a file of the data folder as JSON, or 404 when it is missing. */
    static void serveFile(HttpExchange exchange, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            respond(exchange, 404, "{}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private synchronized void store(List<String> entries, String entry) {
        entries.add(entry);
    }

    private synchronized String list(List<String> entries) {
        return "[" + String.join(",", entries) + "]";
    }

    private static String installationId(HttpExchange exchange) {
        String id = exchange.getRequestHeaders().getFirst("X-Installation-Id");
        return id == null ? "null" : "\"" + id.replace("\"", "\\\"") + "\"";
    }

    private static String body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? "null" : text;
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment, StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
