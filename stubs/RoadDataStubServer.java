/*
 * Stand-in for NextLimit's road-data server (dynamic road data, community reports, offline map
 * regions), which lies outside the app and cannot be had here.
 * A small local HTTP server (JDK HttpServer, bound to 127.0.0.1) for runs and tests:
 *
 *   GET  /road-data/regions/{regionId}/dynamic      the dynamic road data bundle of a region,
 *                                                   the file {dataDir}/dynamic/{regionId}.json
 *   POST /community/reports                         stores a community report (JSON body)
 *   POST /community/reports/{eventId}/votes         stores a vote on a report (JSON body)
 *   GET  /community/reports, GET /community/votes   lists what was received, each entry with the
 *                                                   X-Installation-Id header it came with
 *   GET  /offline/catalog.json                      the offline region catalog, built from the
 *                                                   files {dataDir}/offline/{cc}-{name}.osm.pbf
 *                                                   (id, name, country, version, size, SHA-256)
 *   GET  /offline/packages/{regionId}               one region package, with Range support
 *
 * Received reports and votes are kept in memory for the life of the server.
 * Start: java stubs/RoadDataStubServer.java <port> <dataDir>
 * From a test: RoadDataStubServer.start(port, dataDir) (port 0 picks a free one).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class RoadDataStubServer {
    private static final Pattern DYNAMIC = Pattern.compile("^/road-data/regions/([^/]+)/dynamic$");
    private static final Pattern VOTES = Pattern.compile("^/community/reports/([^/]+)/votes$");
    private static final Pattern PACKAGE = Pattern.compile("^/offline/packages/([^/]+)$");
    private static final String PBF = ".osm.pbf";
    private static final DateTimeFormatter VERSION = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);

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
        server.createContext("/offline/", stub::offline);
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

    private void offline(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher matcher = PACKAGE.matcher(path);
        Path folder = dataDir.resolve("offline");
        if (path.equals("/offline/catalog.json")) {
            List<String> packages = new ArrayList<>();
            try (Stream<Path> files = Files.isDirectory(folder) ? Files.list(folder) : Stream.empty()) {
                for (Path file : files.filter(f -> f.toString().endsWith(PBF)).sorted().toList()) {
                    String id = file.getFileName().toString().replace(PBF, "");
                    String country = id.contains("-") ? id.substring(0, id.indexOf('-')).toUpperCase() : "";
                    packages.add(String.format("{\"id\":\"%s\",\"name\":\"%s\",\"iso3166_1\":[%s],"
                            + "\"releaseId\":\"%s\",\"size\":%d,\"sha256\":\"%s\"}",
                            id, id.substring(id.indexOf('-') + 1).replace('-', ' '),
                            country.isEmpty() ? "" : "\"" + country + "\"",
                            VERSION.format(Files.getLastModifiedTime(file).toInstant()), Files.size(file), sha256(file)));
                }
            }
            respond(exchange, 200, "{\"packages\":[" + String.join(",", packages) + "]}");
        } else if (matcher.matches() && Files.isRegularFile(folder.resolve(decode(matcher.group(1)) + PBF))) {
            Path file = folder.resolve(decode(matcher.group(1)) + PBF);
            String range = exchange.getRequestHeaders().getFirst("Range");
            long start = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            long size = Files.size(file);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, size - start);
            try (InputStream in = Files.newInputStream(file); OutputStream out = exchange.getResponseBody()) {
                in.skipNBytes(start);
                in.transferTo(out);
            }
        } else {
            respond(exchange, 404, "{}");
        }
    }

    private static String sha256(Path file) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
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
