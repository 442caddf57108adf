// Stand-in for the customer API server: in-memory, seeded from seed.json, for tests and local runs.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Small in-memory HTTP server that mimics the customer API.
 * Endpoints are registered with {@link #route}; the built-in ones serve news and images.
 */
public final class ApiServer {

    /** Handles one request whose path matched a route's prefix. */
    @FunctionalInterface
    public interface Handler {
        /**
         * @param ex         the exchange; the handler must send a response
         * @param restOfPath the request path after the route's prefix (never null)
         * @param query      decoded query parameters (first value wins)
         */
        void handle(HttpExchange ex, String restOfPath, Map<String, String> query) throws IOException;
    }

    private record Route(String method, String prefix, Handler handler) { }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    private ApiServer(HttpServer http, ExecutorService executor, JsonObject data) {
        this.http = http;
        this.executor = executor;
        this.data = data;
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the seed data loaded. */
    public static ApiServer start(int port) throws IOException {
        JsonObject seed = loadSeed();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        ApiServer server = new ApiServer(http, executor, seed);
        server.registerDefaultRoutes();
        ProfileApi.register(server);
        PromoApi.register(server);
        HistoryApi.register(server);
        OrderApi.register(server);
        OrderDetailsApi.register(server);
        http.createContext("/", server::dispatch);
        http.start();
        return server;
    }

    /** Runs the server standalone; the port is args[0], default 8080. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = start(port);
        System.out.println(server.getBaseUrl());
    }

    /** The port the server is bound to. */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL, e.g. "http://127.0.0.1:8080". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Stops the server immediately. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The in-memory seed data. Handlers may read or modify it;
     * synchronize on the returned object while doing so.
     */
    public JsonObject data() {
        return data;
    }

    /**
     * Registers a handler for a method and path prefix.
     * When several routes match, the one with the longest prefix wins.
     */
    public void route(String method, String pathPrefix, Handler h) {
        routes.add(new Route(method, pathPrefix, h));
    }

    /** Makes the next request whose path starts with pathPrefix answer status once. */
    public void failNext(String pathPrefix, int status) {
        failures.put(pathPrefix, status);
    }

    /** Sends body as JSON (UTF-8) with the given status. */
    public static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        String json = body instanceof JsonElement el ? GSON.toJson(el) : GSON.toJson(body);
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not found on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            for (String prefix : failures.keySet()) {
                if (path.startsWith(prefix)) {
                    Integer status = failures.remove(prefix);
                    if (status != null) {
                        sendJson(ex, status, error("server error"));
                        return;
                    }
                }
            }
            Route best = null;
            for (Route r : routes) {
                if (r.method().equalsIgnoreCase(ex.getRequestMethod()) && path.startsWith(r.prefix())
                        && (best == null || r.prefix().length() > best.prefix().length())) {
                    best = r;
                }
            }
            if (best == null) {
                sendJson(ex, 404, error("not found"));
                return;
            }
            try {
                best.handler().handle(ex, path.substring(best.prefix().length()), parseQuery(ex));
            } catch (RuntimeException e) {
                sendJson(ex, 500, error("server error"));
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseQuery(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private void registerDefaultRoutes() {
        route("GET", "/api/news", this::newsList);
        route("GET", "/api/news/", this::newsDetail);
        route("GET", "/images/", ApiServer::image);
        StoreApi.register(this);
    }

    private void newsList(HttpExchange ex, String rest, Map<String, String> query) throws IOException {
        if (!rest.isEmpty()) {
            sendJson(ex, 404, error("not found"));
            return;
        }
        int offset;
        int limit;
        try {
            offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        } catch (NumberFormatException e) {
            offset = -1;
            limit = -1;
        }
        if (offset < 0 || limit < 0) {
            sendJson(ex, 400, error("bad request"));
            return;
        }
        List<JsonObject> items = new ArrayList<>();
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("news")) {
                items.add(e.getAsJsonObject().deepCopy());
            }
        }
        items.sort(Comparator.comparing(
                (JsonObject o) -> LocalDateTime.parse(o.get("publishDate").getAsString())).reversed());
        JsonArray page = new JsonArray();
        for (int i = offset; i < items.size() && page.size() < limit; i++) {
            JsonObject item = items.get(i);
            JsonObject summary = new JsonObject();
            for (String key : new String[] {"newsId", "title", "image", "publishDate"}) {
                summary.add(key, item.get(key));
            }
            page.add(summary);
        }
        sendJson(ex, 200, page);
    }

    private void newsDetail(HttpExchange ex, String newsId, Map<String, String> query) throws IOException {
        JsonObject found = null;
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("news")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("newsId").getAsString().equals(newsId)) {
                    found = item.deepCopy();
                    break;
                }
            }
        }
        if (found == null) {
            sendJson(ex, 404, error("news not found"));
            return;
        }
        JsonObject detail = new JsonObject();
        for (String key : new String[] {"newsId", "title", "image", "body", "publishDate"}) {
            detail.add(key, found.get(key));
        }
        sendJson(ex, 200, detail);
    }

    private static void image(HttpExchange ex, String imageId, Map<String, String> query) throws IOException {
        if (imageId.isEmpty()) {
            sendJson(ex, 404, error("not found"));
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((imageId.hashCode() * 0x9E3779B9) & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }
}
