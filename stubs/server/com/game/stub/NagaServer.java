// Stand-in for the ad-plugin config / report / download server.
// GET /sdk/config: offers the plugin jar (with its download URL) to an app whose sdkv is older than
// the jar's Implementation-Version; no aid gives code 1001. GET /sdk/plugin: the jar.
// POST /sdk/report?type=N: recorded by type.
package com.game.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarFile;

public class NagaServer {

    private final HttpServer server;
    private final File pluginJar;
    private final Map<String, String> reports = new LinkedHashMap<>();

    public NagaServer(int port, File pluginJar) throws IOException {
        this.pluginJar = pluginJar;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sdk/config", ex -> handle(ex, this::config));
        server.createContext("/sdk/plugin", ex -> handle(ex, e -> Files.readAllBytes(pluginJar.toPath())));
        server.createContext("/sdk/report", ex -> handle(ex, this::report));
    }

    public NagaServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Report type -> last body. */
    public synchronized Map<String, String> reports() {
        return new LinkedHashMap<>(reports);
    }

    private byte[] config(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String aid = q.getOrDefault("aid", "");
        if (aid.isEmpty()) {
            return json("{\"code\":1001,\"msg\":\"unknown app\"}");
        }
        String version;
        try (JarFile jar = new JarFile(pluginJar)) {
            version = jar.getManifest().getMainAttributes().getValue("Implementation-Version");
        }
        String sdkv = q.getOrDefault("sdkv", "");
        String payload = "{\"version\":\"" + version + "\"";
        if (sdkv.isEmpty() || Integer.parseInt(sdkv) < Integer.parseInt(version)) {
            String host = ex.getRequestHeaders().getFirst("Host");
            payload += ",\"url\":\"http://" + host + "/sdk/plugin?v=" + version + "\"";
        }
        return json("{\"code\":0,\"msg\":\"ok\",\"payload\":" + payload + "}}");
    }

    private byte[] report(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            reports.put(query(ex).get("type"), body);
        }
        return json("{\"code\":0}");
    }

    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private interface Body {
        byte[] get(HttpExchange ex) throws IOException;
    }

    private static void handle(HttpExchange ex, Body body) throws IOException {
        byte[] out;
        int status = 200;
        try {
            out = body.get(ex);
        } catch (RuntimeException | IOException e) {
            status = 500;
            out = json(String.valueOf(e));
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
