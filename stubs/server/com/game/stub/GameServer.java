// Stand-in for the game server (every endpoint the app's services call). Not shipped with the app:
// tests and the start command run it on 127.0.0.1 at the port of the setting game_server_url.
package com.game.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replies {code, msg, result, timestamp}; code 2000 is success. Tokens are issued on /auth/activate
 * and sent as _token (unknown: 4003). The signed paths need _ts within MAX_SKEW seconds of the server
 * clock (else 4006 with the server's timestamp) and _sign = "v1" + MD5(path + token + _ts)[0, 10)
 * (else 4005).
 */
public class GameServer {

    public static final String CV = "/yellowpage_v3/matrix_general/crazy_vegas/";
    static final long MAX_SKEW = 300;
    static final Set<String> SIGNED = new HashSet<>();
    /** Seconds added to the server clock, to make the app's _ts stale. */
    public static volatile long clockOffset;
    /** Every request answered, as "code uri", oldest first. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
    static final Map<String, User> USERS = new ConcurrentHashMap<>();
    static final Map<String, Route> ROUTES = new HashMap<>();
    static final Gson GSON = new Gson();
    private static HttpServer server;

    /** Server-side state of one issued token; levels are kept per game, as "game_type mission". */
    static class User {
        final Set<String> passed = new HashSet<>();
        final Set<String> rewarded = new HashSet<>();
        int coins;
    }

    /** Answers one path: returns the result, or throws Fail. */
    interface Route {
        Object answer(Req r);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final int COUPON_DAY_LIMIT = 10;
    /** Coupons given, by "token day". */
    static final Map<String, Integer> COUPONS_TODAY = new ConcurrentHashMap<>();

    static {
        for (String p : new String[]{"award_chips", "signin", "watch_video", "request_withdraw", "upload_fight",
                "extra_cups", "send_coins", "coupon", "get_fight_reward", "finish_fight", "get_double_reward",
                "red_packet_rain", "red_packet_rain/add_lucky_value", "get_wheel_of_fortune", "play_wheel_of_fortune"}) {
            SIGNED.add(CV + p);
        }
        ROUTES.put("/auth/activate", r -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            USERS.put(token, new User());
            return map("token", token);
        });
        ROUTES.put(CV + "finish_fight", r -> {
            User u = r.user();
            u.passed.add(r.level());
            return map("canReward", !u.rewarded.contains(r.level()));
        });
        ROUTES.put(CV + "get_fight_reward", r -> {
            User u = r.user();
            int mission = r.i("mission");
            if (!u.passed.contains(r.level()) || !u.rewarded.add(r.level())) {
                throw new Fail(4010, "mission " + mission + " has no reward to claim");
            }
            boolean cash = mission % 5 == 0;
            int amount = cash ? 10 + mission % 50 : 50 + 10 * (mission % 10);
            if (!cash) {
                u.coins += amount;
            }
            return map("isCash", cash, "amount", amount);
        });
        ROUTES.put("/yellowpage_v3/matrix_general/server_time", r -> map("time", System.currentTimeMillis() / 1000L + clockOffset));
        ROUTES.put(CV + "user_info", r -> map("coins", r.user().coins, "missions", r.user().passed.size()));
        ROUTES.put(CV + "award_chips", r -> {
            int chips = r.i("chips") * r.i("times");
            r.user().coins += chips;
            return map("chips", chips, "coins", r.user().coins);
        });
        ROUTES.put(CV + "show_coin_info", r -> map("type", r.q("type"), "coins", 10 + 5 * r.user().passed.size()));
        ROUTES.put(CV + "send_coins", r -> {
            int coins = r.i("coins");
            r.user().coins += coins;
            return map("coins", coins, "total", r.user().coins);
        });
        // The puzzle (game_type "puzzle") has its own levels; its reward reads {coins, curShowCash}.
        Route fightReward = ROUTES.get(CV + "get_fight_reward");
        ROUTES.put(CV + "get_fight_reward", r -> {
            Map<?, ?> m = (Map<?, ?>) fightReward.answer(r);
            return "puzzle".equals(r.q("game_type")) ? map("coins", m.get("amount"), "curShowCash", m.get("isCash")) : m;
        });
        ROUTES.put(CV + "coupon", r -> {
            r.user();
            String day = CouponCenterRoutes.couponDay(r.q("_token"));
            int count = r.i("count"), given = COUPONS_TODAY.getOrDefault(day, 0);
            if (given + count > COUPON_DAY_LIMIT) {
                throw new Fail(20052, "coupon limit of the day reached");
            }
            COUPONS_TODAY.put(day, given + count);
            return map("type", r.i("type"), "count", count);
        });
        CouponCenterRoutes.register(ROUTES);
    }

    /** One request: query (and form body) parameters in q, a JSON body in body. */
    static class Req {
        final String path;
        final Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getRawPath();
            parse(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                body = GSON.fromJson(text, JsonObject.class);
            } else {
                parse(text);
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String q(String key) {
            JsonElement e = body.get(key);
            return q.containsKey(key) ? q.get(key) : e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int i(String key) {
            try {
                return Integer.parseInt(q(key));
            } catch (RuntimeException e) {
                throw new Fail(4000, "bad or missing " + key);
            }
        }

        String level() {
            return q("game_type") + " " + i("mission");
        }

        User user() {
            User u = q("_token") == null ? null : USERS.get(q("_token"));
            if (u == null) {
                throw new Fail(4003, "invalid token");
            }
            return u;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String sign(String path, String token, long ts) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((path + token + ts).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return "v1" + hex.substring(0, 10);
    }

    static void checkSign(Req r, long now) throws Exception {
        r.user();
        long ts;
        try {
            ts = Long.parseLong(r.q("_ts"));
        } catch (RuntimeException e) {
            throw new Fail(4000, "bad or missing _ts");
        }
        if (Math.abs(now - ts) > MAX_SKEW) {
            throw new Fail(4006, "timestamp out of range");
        }
        if (!sign(r.path, r.q("_token"), ts).equals(r.q("_sign"))) {
            throw new Fail(4005, "bad sign");
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        long now = System.currentTimeMillis() / 1000L + clockOffset;
        int code = 2000;
        String msg = "ok";
        Object result = null;
        try {
            Req r = new Req(ex);
            Route route = ROUTES.get(r.path);
            if (route == null) {
                throw new Fail(4004, "no such api " + r.path);
            }
            synchronized (GameServer.class) {
                if (SIGNED.contains(r.path)) {
                    checkSign(r, now);
                }
                result = route.answer(r);
            }
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
        } catch (Exception e) {
            code = 5000;
            msg = String.valueOf(e);
        }
        LOG.add(code + " " + ex.getRequestURI());
        byte[] out = GSON.toJson(map("code", code, "msg", msg, "result", result, "timestamp", now))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The port of a server address setting (settings.xml), which must be on 127.0.0.1. */
    public static int port(String setting) throws IOException {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"" + setting + "\"[^>]*>http://127\\.0\\.0\\.1:(\\d+)<").matcher(settings);
        if (!m.find()) {
            throw new IOException(setting + " is not a 127.0.0.1 address");
        }
        return Integer.parseInt(m.group(1));
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port("game_server_url")), 0);
        server.createContext("/", GameServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
    }
}
