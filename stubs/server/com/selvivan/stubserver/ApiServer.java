// Stand-in for the app's API server, for tests and local runs only (the real host in GMServerData
// is a placeholder). JDK HTTP server on 127.0.0.1, a free port, JSON via Gson; data and media from
// stubs/server/data.json and stubs/server/media/ (or the classpath resources /stubserver/...).
// Point the app at it with the stored settings useMainServer=false, alternativeServer=<address()>.
// In a test: ApiServer server = ApiServer.start(); ... server.stop();
// Start command (from the project root):
//   javac -cp <gson.jar> -d /tmp/srv $(find stubs/server -name '*.java')
//   java -cp <gson.jar>:/tmp/srv com.selvivan.stubserver.ApiServer [port] [data.json]
package com.selvivan.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    public static final File DEFAULT_DATA_FILE = new File("stubs/server/data.json");
    private static final String API = "/api/v1/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Backend backend;
    private final Function<String, byte[]> media;

    private ApiServer(JsonObject data, Function<String, byte[]> media, int port) throws IOException {
        this.media = media;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        backend = new Backend(data, media, baseUrl());
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-api-server"); t.setDaemon(true); return t; });
        http.setExecutor(executor);
        http.createContext(API, this::api);
        http.createContext("/media/", this::mediaFile);
        http.createContext("/", this::page);
        http.start();
    }

    /** Starts on a free port with stubs/server/data.json, or else the classpath resource /stubserver/data.json. */
    public static ApiServer start() {
        if (DEFAULT_DATA_FILE.isFile()) return start(DEFAULT_DATA_FILE, 0);
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) throw new IllegalStateException("Neither " + DEFAULT_DATA_FILE + " nor the resource /stubserver/data.json found");
            return new ApiServer(parse(in), cached(rel -> {
                try (InputStream m = ApiServer.class.getResourceAsStream("/stubserver/" + rel)) {
                    return m == null ? null : m.readAllBytes();
                } catch (IOException e) { return null; }
            }), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts with the given data file (media paths relative to its folder) on the given port, 0 = a free one. */
    public static ApiServer start(File dataFile, int port) {
        File dir = dataFile.getAbsoluteFile().getParentFile();
        try (InputStream in = Files.newInputStream(dataFile.toPath())) {
            return new ApiServer(parse(in), cached(rel -> {
                File f = new File(dir, rel);
                try { return rel.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath()); } catch (IOException e) { return null; }
            }), port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in API server with " + dataFile, e);
        }
    }

    public static ApiServer start(File dataFile) { return start(dataFile, 0); }

    public int port() { return http.getAddress().getPort(); }

    /** "127.0.0.1:PORT", the value for the app's alternativeServer setting. */
    public String address() { return "127.0.0.1:" + port(); }

    /** "http://127.0.0.1:PORT" (no trailing slash); media URLs are built on it. */
    public String baseUrl() { return "http://" + address(); }

    public String apiBaseUrl() { return baseUrl() + API; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- read accessors for tests ----
    public List<Map<String, String>> feedback() { return backend.feedback(); }
    public List<String> pendingRegistrations() { return backend.pendingRegistrations(); }
    public long views(String stationId) { return backend.views(stationId); }
    public long completedViews(String stationId) { return backend.completedViews(stationId); }
    public long downloads(String tourId) { return backend.downloads(tourId); }
    public List<Map<String, String>> purchases() { return backend.purchases(); }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 1 ? new File(args[1]) : DEFAULT_DATA_FILE, args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in API server: " + s.apiBaseUrl() + "  (app setting alternativeServer=" + s.address() + ")");
        new CountDownLatch(1).await();
    }

    // ---- handlers ----
    private void api(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(API.length());
            Map<String, String> params = new LinkedHashMap<>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
            String method = ex.getRequestMethod();
            if (method.equals("POST") || method.equals("PUT")) parseBody(ex, params);
            int status = 200;
            String error = null;
            JsonElement body = null;
            try {
                body = backend.call(method, path, params);
            } catch (Backend.ApiError e) {
                status = e.status;
                error = e.getMessage();
            } catch (RuntimeException e) {
                status = 500;
                error = String.valueOf(e);
            }
            if (error != null) {
                ex.getResponseHeaders().set("ErrorDescription", error.replaceAll("[^\\x20-\\x7e]", "?"));
                JsonObject o = new JsonObject();
                o.addProperty("error", error);
                body = o;
            }
            send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void mediaFile(HttpExchange ex) throws IOException {
        try {
            String rel = ex.getRequestURI().getPath().substring(1);
            byte[] b = rel.matches("media/[A-Za-z0-9._-]+\\.(png|wav)") ? media.apply(rel) : null;
            if (b == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            String type = rel.endsWith(".png") ? "image/png" : "audio/wav";
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            if (m.matches() && Integer.parseInt(m.group(1)) < b.length) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(m.group(2)));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
                send(ex, 206, type, java.util.Arrays.copyOfRange(b, from, to + 1));
            } else send(ex, 200, type, b);
        } finally {
            ex.close();
        }
    }

    /** The web pages the app opens on the base URL: guide/{tourId}, faq, register, voucher, *AppInfo. */
    private void page(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String title = null;
            if (path.startsWith("/guide/")) {
                String t = backend.tourTitle(path.substring("/guide/".length()));
                if (t != null) title = "Tour: " + t;
            } else if (path.equals("/faq")) title = "Häufige Fragen";
            else if (path.equals("/register")) title = "Registrierung";
            else if (path.equals("/voucher")) title = "Gutschein einlösen";
            else if (path.endsWith("AppInfo")) title = "Über die App";
            if (title == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>Testseite des Ersatz-Servers.</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    // ---- parameters ----
    private static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data fields (boundary from Content-Type) or an urlencoded body. */
    private static void parseBody(HttpExchange ex, Map<String, String> into) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] raw = ex.getRequestBody().readAllBytes();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/form-data") && b.find()) {
            // Latin-1 keeps one char per byte, so the fields can be cut out and decoded as UTF-8.
            String body = new String(raw, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
            Pattern name = Pattern.compile("(?i)content-disposition:[^\\r\\n]*?\\bname=\"([^\"]*)\"");
            for (String part : body.split(Pattern.quote(delim))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (!part.startsWith("\r\n") || headEnd < 0) continue;
                Matcher n = name.matcher(part.substring(0, headEnd));
                if (!n.find()) continue;
                String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                into.put(latin1ToUtf8(n.group(1)), latin1ToUtf8(value));
            }
        } else {
            parseUrlEncoded(new String(raw, StandardCharsets.UTF_8), into);
        }
    }

    private static String latin1ToUtf8(String s) {
        return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static JsonObject parse(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Function<String, byte[]> cached(Function<String, byte[]> load) {
        Map<String, byte[]> cache = new ConcurrentHashMap<>();
        return rel -> {
            byte[] b = cache.get(rel);
            if (b == null && (b = load.apply(rel)) != null) cache.put(rel, b);
            return b;
        };
    }
}
