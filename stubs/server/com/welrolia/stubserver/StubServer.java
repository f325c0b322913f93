/*
 * Stand-in for the app's backend (not available here): a small HTTP server on this machine that
 * does the work of each endpoint the app calls, on in-memory state seeded from seed.json beside
 * it. It records what the app sends and answers later reads from that. Run it alone with
 * `mvn -q test-compile exec:java` (port 8085, or -Dexec.args=<port>).
 */
package com.welrolia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** Answers one form POST; a String result is sent as it is, anything else as JSON. */
    public interface Endpoint {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** One request the app made: the endpoint name and its form fields. */
    public static class Call {
        public final String endpoint;
        public final Map<String, String> params;

        Call(String endpoint, Map<String, String> params) {
            this.endpoint = endpoint;
            this.params = params;
        }
    }

    public static final Gson GSON = new Gson();

    /** The seed data and everything stored since, by section name. */
    public final JsonObject db;
    /** Files served on GET by path, e.g. the order PDFs. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        InfoEndpoints.register(this);
        AttendanceEndpoints.register(this);
        OutletEndpoints.register(this);
        OrderEndpoints.register(this);
        OrderHistoryEndpoints.register(this);
        CatalogueEndpoints.register(this);
        TargetSchemeEndpoints.register(this);
        ScreenEndpoints.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void on(String endpoint, Endpoint handler) {
        endpoints.put(endpoint, handler);
    }

    /** The requests made so far to one endpoint, oldest first. */
    public synchronized List<Map<String, String>> calls(String endpoint) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Call call : calls) {
            if (call.endpoint.equals(endpoint)) {
                result.add(call.params);
            }
        }
        return result;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, URLDecoder.decode(path, "UTF-8"));
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", ("No endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
            synchronized (this) {
                calls.add(new Call(path, params));
            }
            Object result;
            synchronized (db) {
                result = endpoint.handle(params);
            }
            String body = result instanceof String ? (String) result : GSON.toJson(result);
            send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] data = files.get(path);
        if (data == null && path.startsWith("images/")) {
            try (InputStream in = StubServer.class.getResourceAsStream("/" + path)) {
                data = in == null ? null : readAll(in);
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain", ("No file " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "application/octet-stream", data);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String form = new String(body, StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    /** The envelope of the Retrofit calls. */
    static Map<String, Object> envelope(boolean status, String message, Object result) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", status);
        response.put("message", message);
        response.put("result", result);
        return response;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085).start();
        System.out.println("Stub server listening on " + server.url());
    }
}
