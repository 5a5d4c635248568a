// Stand-in for the upgrade server of the upgrade module (com.daltedex.ezdist); not shipped with the app.
package com.game.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the upgrade server of com.daltedex.ezdist. It answers /upgrade/check from the version code the
 * request carries (an upgrade only below the version it holds, with the dialog type and rule it holds) and
 * serves the package bytes at the URL it gives.
 */
public class UpgradeServer {
    public int versionCode = 200;
    public int dialogType = 1;
    public int ruleId = 1;
    public int displayNumber = 5;
    public int frequency = 8;
    public String content = "新版本上线";
    public boolean hasApk = true;
    public final AtomicInteger checks = new AtomicInteger();

    private final HttpServer server;

    public UpgradeServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/upgrade/check", this::check);
        server.createContext("/apk/", ex -> send(ex, 200, ("APK " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    private void check(HttpExchange ex) throws IOException {
        checks.incrementAndGet();
        String query = ex.getRequestURI().getQuery();
        JsonObject reply = new JsonObject();
        if (param(query, "token").isEmpty()) {
            reply.addProperty("code", 401);
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply.addProperty("code", 0);
        JsonObject info = new JsonObject();
        info.addProperty("frequency", frequency);
        if (Integer.parseInt(param(query, "version_code")) < versionCode) {
            JsonObject data = new JsonObject();
            data.addProperty("rule_id", ruleId);
            data.addProperty("dialog_type", dialogType);
            data.addProperty("display_number", displayNumber);
            data.addProperty("apk_version_code", versionCode);
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            data.addProperty("apk_download_url", hasApk ? host + "/apk/" + versionCode + ".apk" : "");
            data.addProperty("upgrade_content", content);
            info.add("data", data);
        }
        reply.add("upgrade_info", info);
        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
