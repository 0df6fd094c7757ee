/*
 * Stand-in for the central server. The central server is NOT part of this program; this small
 * JDK-only program answers the two things the program asks of it, so they can be used and tested
 * on one machine:
 *
 *   java stubs/Server.java [port] [bomFile]   (defaults 8765, ${java.io.tmpdir}/pos-server-bom.tsv)
 * It listens on 127.0.0.1 only.
 *
 * 1. Bill-of-materials sync (BillOfMaterialsRepository.syncBOM)
 *    POST /api/bom/sync, body text/plain UTF-8: one row per line, 9 tab-separated fields in this order
 *      id, kodeProduk, kodeBahan, qty, satuan, urutanProses, namaProses, lokasi, isDeleted
 *    (an empty field means null; blank lines are ignored). Every row is stored under its id, replacing
 *    an older row with that id, kept in memory and appended to bomFile (read back at start, later lines
 *    win). The answer is 200 with ALL stored rows in the same format. GET /api/bom/sync answers the same
 *    list. A row without an id or with more than 9 fields makes the whole request 400 (nothing stored);
 *    a row with fewer than 9 fields gets empty (null) fields at its end.
 *
 * 2. Reports (the routes of buildReportRoute)
 *    GET /api/WebReport/<anything>?name=value&... answers 200 text/html: a plain page with the route
 *    path as heading and a table of the query parameters received (percent-decoded, in order; '+' is
 *    kept as '+'), HTML-escaped.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.*;

public class Server {
    static final int FIELDS = 9;
    static final Map<String, String[]> bom = new LinkedHashMap<>();
    static Path bomFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        bomFile = Paths.get(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/pos-server-bom.tsv");
        if (Files.exists(bomFile)) {
            for (String line : Files.readAllLines(bomFile, StandardCharsets.UTF_8)) {
                String[] row = parseRow(line);
                if (row != null && !row[0].isEmpty()) bom.put(row[0], row);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/bom/sync", Server::bomSync);
        server.createContext("/api/WebReport/", Server::report);
        server.createContext("/", ex -> send(ex, 404, "text/plain", "not found\n"));
        server.start();
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/ (BOM rows: " + bom.size() + ", file " + bomFile + ")");
    }

    /** Splits one line into 9 fields (missing ones empty); null for a blank line or more than 9 fields. */
    static String[] parseRow(String line) {
        if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
        if (line.isBlank()) return null;
        String[] parts = line.split("\t", -1);
        if (parts.length > FIELDS) return null;
        String[] row = Arrays.copyOf(parts, FIELDS);
        for (int f = parts.length; f < FIELDS; f++) row[f] = "";
        return row;
    }

    static synchronized void bomSync(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.equals("/api/bom/sync") && !path.equals("/api/bom/sync/")) { send(ex, 404, "text/plain", "not found\n"); return; }
        String method = ex.getRequestMethod();
        if (method.equals("POST")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String[]> rows = new ArrayList<>();
            String[] lines = body.split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].replace("\r", "").isBlank()) continue;
                String[] row = parseRow(lines[i]);
                if (row == null || row[0].isEmpty()) {
                    send(ex, 400, "text/plain", "bad row " + (i + 1) + ": need an id and at most " + FIELDS + " tab-separated fields\n");
                    return;
                }
                rows.add(row);
            }
            StringBuilder appended = new StringBuilder();
            for (String[] row : rows) {
                bom.put(row[0], row);
                appended.append(String.join("\t", row)).append('\n');
            }
            if (appended.length() > 0) {
                Files.writeString(bomFile, appended, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } else if (!method.equals("GET")) {
            send(ex, 405, "text/plain", "use GET or POST\n");
            return;
        }
        StringBuilder out = new StringBuilder();
        for (String[] row : bom.values()) out.append(String.join("\t", row)).append('\n');
        send(ex, 200, "text/plain", out.toString());
    }

    static void report(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("GET")) { send(ex, 405, "text/plain", "use GET\n"); return; }
        String route = decode(ex.getRequestURI().getRawPath());
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
            .append(esc(route)).append("</title></head><body>\n<h1>").append(esc(route)).append("</h1>\n")
            .append("<table border=\"1\">\n<tr><th>Parameter</th><th>Nilai</th></tr>\n");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                html.append("<tr><td>").append(esc(name)).append("</td><td>").append(esc(value)).append("</td></tr>\n");
            }
        }
        html.append("</table>\n</body></html>\n");
        send(ex, 200, "text/html", html.toString());
    }

    /** Percent-decoding as UTF-8 ('+' stays '+'); a '%' not followed by two hex digits is kept. */
    static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                char c = s.charAt(i++); // the JDK reads the request line as ISO-8859-1: one char per byte
                if (c < 256) bytes.write(c); else bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
