// Stand-in for the game server's coupon-centre endpoints (page data, lucky wheel, red-packet rain,
// withdraw), part of GameServer's route table. Each user's state is kept per day of the server clock.
package com.game.stub;

import static com.game.stub.GameServer.CV;
import static com.game.stub.GameServer.map;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CouponCenterRoutes {

    static final int WHEEL_TIMES = 3, RAIN_TIMES = 3, RAIN_GAP = 600;
    static final int VIDEO_INTERVAL = 120, VIDEO_COUPONS = 1;

    /** A user's coupon-centre state; tests may set it through of(token). */
    public static class State {
        String day;
        public int draws, rains, lucky;
        /** Server seconds at which the next rain opens. */
        public long nextRain;
        public boolean withdrawn;
    }

    static final Map<GameServer.User, State> STATES = new ConcurrentHashMap<>();

    static long now() {
        return System.currentTimeMillis() / 1000L + GameServer.clockOffset;
    }

    /** The server's day, on which every daily count rolls over. */
    static String today() {
        return LocalDate.ofEpochDay(Math.floorDiv(now(), 86400L)).toString();
    }

    /** The state of u, its daily counts reset when the server's day has changed. */
    static State state(GameServer.User u) {
        State s = STATES.computeIfAbsent(u, k -> new State());
        String day = today();
        if (!day.equals(s.day)) {
            s.day = day;
            s.draws = s.rains = 0;
            s.nextRain = 0;
        }
        return s;
    }

    public static State of(String token) {
        return state(GameServer.USERS.get(token));
    }

    public static void setCoins(String token, int coins) {
        GameServer.USERS.get(token).coins = coins;
    }

    /** The coupons the "coupon" endpoint has given today, under its key. */
    static String couponDay(String token) {
        return token + " " + today();
    }

    public static void setCouponsToday(String token, int count) {
        GameServer.COUPONS_TODAY.put(couponDay(token), count);
    }

    static void register(Map<String, GameServer.Route> routes) {
        routes.put(CV + "coupon_center", r -> {
            GameServer.User u = r.user();
            State s = state(u);
            long left = Math.max(0, s.nextRain - now());
            int rainStatus = s.rains >= RAIN_TIMES ? 2 : left > 0 ? 0 : 1;
            return map("userInfo", map("coins", u.coins, "status", s.withdrawn ? 1 : 0),
                    "activtyTaskList", Arrays.asList(
                            map("taskName", "turntable", "detail", map("curTimes", s.draws, "totalTimes", WHEEL_TIMES)),
                            map("taskName", "red_packet_rain", "detail", map("status", rainStatus,
                                    "leftSeconds", left, "curLuckyValue", s.lucky))),
                    "taskList", Arrays.asList(map("taskName", "video", "detail", map("interval", VIDEO_INTERVAL,
                            "addCouponNum", VIDEO_COUPONS, "alreadyNum", GameServer.COUPONS_TODAY.getOrDefault(couponDay(r.q("_token")), 0),
                            "dailyLimit", GameServer.COUPON_DAY_LIMIT))));
        });
        routes.put(CV + "play_wheel_of_fortune", r -> {
            GameServer.User u = r.user();
            State s = state(u);
            if (s.draws >= WHEEL_TIMES) {
                throw new GameServer.Fail(4011, "今日抽奖次数已用完");
            }
            s.draws++;
            int coins = 10 * s.draws + u.coins % 7;
            u.coins += coins;
            return map("coins", coins, "curTimes", s.draws, "totalTimes", WHEEL_TIMES);
        });
        routes.put(CV + "red_packet_rain", r -> {
            GameServer.User u = r.user();
            State s = state(u);
            if (s.rains >= RAIN_TIMES || s.nextRain > now()) {
                throw new GameServer.Fail(4012, "红包雨还没开始");
            }
            s.rains++;
            s.nextRain = now() + RAIN_GAP;
            s.lucky += 10;
            int coins = 50 * s.rains;
            u.coins += coins;
            return map("coins", coins, "lucky", s.lucky);
        });
        routes.put(CV + "request_withdraw", r -> {
            GameServer.User u = r.user();
            int amount = r.i("amount");
            if (amount <= 0 || u.coins < amount * 100) {
                throw new GameServer.Fail(4013, "余额不足");
            }
            u.coins -= amount * 100;
            state(u).withdrawn = true;
            return map("amount", amount, "coins", u.coins);
        });
    }
}
