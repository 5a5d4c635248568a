/*
 * Calls GameNetClient's level, reward, coin and chip methods against the local GameServer, and
 * checks both what reaches the callbacks and what the server logged. Each call gets a Result,
 * which the client fills from another thread through onNext or onError; await polls the main
 * looper until one of the two is set. Before every test the server clock offset is reset, the
 * activation token is awaited and the log is cleared, so served(api) returns only that test's
 * requests. The tests cover signing, a timestamp retry, unsigned unwrapped calls, a rejected token
 * and a level that cannot reward twice.
 */
package com.game.idiomhero.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.gamecenter.model.UserProfile;
import com.daltedex.smartdialer.model.net.SendCoins;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.game.idiomhero.model.AnswerCoinInfo;
import com.game.idiomhero.model.AwardChipsInfo;
import com.game.idiomhero.model.RewardInfo;
import com.game.idiomhero.model.SignInfo;
import com.game.stub.GameServer;

import com.game.matrix_crazygame.TestWait;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameNetClientTest {

    /**
     * Captures one callback outcome; both fields are volatile because the client fills them on
     * another thread while the test thread polls.
     */
    static class Result<T> implements GameNetClient.Callback2<T> {
        volatile T value;
        volatile Throwable error;

        @Override
        public void onNext(T t) {
            value = t;
        }

        @Override
        public void onError(Throwable t) {
            error = t;
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        TestWait.until(done, 10000);
    }

    static <T> Result<T> await(Result<T> r) throws InterruptedException {
        // Ends on either outcome, so each test tells success from failure by which field is set.
        await(() -> r.value != null || r.error != null);
        return r;
    }

    /** The server's log lines for one api, oldest first. */
    static List<String> served(String api) {
        List<String> lines = new ArrayList<>();
        // Iterates a copy, since the server may append to LOG meanwhile; the trailing "?" keeps
        // one api name from matching a longer one that starts with it.
        for (String line : new ArrayList<>(GameServer.LOG)) {
            if (line.contains(GameServer.CV + api + "?")) {
                lines.add(line);
            }
        }
        return lines;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    /** The app activates on start (TPApplication) and keeps the token the server issued. */
    @Before
    public void awaitToken() throws Exception {
        // staleTimestampIsResignedWithServerTimeAndRetried sets an offset of 3600; resetting it
        // here keeps that offset out of later tests.
        GameServer.clockOffset = 0;
        await(() -> !AccountUtil.getAuthToken().isEmpty());
        GameServer.LOG.clear();
    }

    @Test
    public void passLevelWithRewardClaimsTheMissionReward() throws Exception {
        Result<ApiResponse<RewardInfo>> r = new Result<>();
        GameNetClient.getInstance().passLevelWithReward(7, "", r);
        await(r);
        assertNull(r.error);
        assertTrue(r.value.isSuccess());
        assertFalse(r.value.result.isCash);
        assertEquals(120, r.value.result.amount);
        for (String api : new String[]{"finish_fight", "get_fight_reward"}) {
            List<String> lines = served(api);
            assertEquals(1, lines.size());
            // Both requests of the pass are signed and logged with 2000, and each api is served
            // exactly once.
            assertTrue(lines.get(0), lines.get(0).startsWith("2000 ") && lines.get(0).contains("&_sign=v1"));
        }
    }

    @Test
    public void passThatCannotRewardReachesOnError() throws Exception {
        // The first pass for mission 3 uses up its reward; the second reaches onError without
        // getting to get_fight_reward, which is served once in all.
        await(passLevelWithReward(3));
        Result<ApiResponse<RewardInfo>> again = await(passLevelWithReward(3));
        assertNull(again.value);
        assertTrue(again.error.getMessage().startsWith("api access failed"));
        assertEquals(1, served("get_fight_reward").size());
    }

    private Result<ApiResponse<RewardInfo>> passLevelWithReward(int mission) {
        Result<ApiResponse<RewardInfo>> r = new Result<>();
        GameNetClient.getInstance().passLevelWithReward(mission, "", r);
        return r;
    }

    @Test
    public void adFlowPassesThenClaimsAndRefreshesCoins() throws Exception {
        Result<ApiResponse<SignInfo>> pass = new Result<>();
        GameNetClient.getInstance().passLevel(4, pass);
        // The ad flow takes two calls: passLevel must report canReward before passGameReward2
        // claims, here 90 for mission 4.
        assertTrue(await(pass).value.result.canReward);
        Result<ApiResponse<RewardInfo>> claim = new Result<>();
        GameNetClient.getInstance().passGameReward2(4, "", claim);
        assertEquals(90, await(claim).value.result.amount);
        Result<ApiResponse<UserProfile>> profile = new Result<>();
        // The profile refresh follows the claim and must succeed.
        GameNetClient.getInstance().refreshCoinInfo2(profile);
        assertTrue(await(profile).value.isSuccess());
    }

    @Test
    public void staleTimestampIsResignedWithServerTimeAndRetried() throws Exception {
        // With the server clock shifted by 3600, the first signed request is logged with 4006. The
        // client then signs again and the second request is logged with 2000 and a v1 sign, two
        // award_chips lines in all.
        GameServer.clockOffset = 3600;
        Result<ApiResponse<AwardChipsInfo>> r = new Result<>();
        GameNetClient.getInstance().awardChips2(Collections.<String, Object>singletonMap("chips", 5), r);
        assertTrue(await(r).value.isSuccess());
        List<String> lines = served("award_chips");
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("4006 "));
        assertTrue(lines.get(1), lines.get(1).startsWith("2000 ") && lines.get(1).contains("&_sign=v1"));
    }

    @Test
    public void showCoinInfoIsUnsignedAndUnwrapped() throws Exception {
        Result<AnswerCoinInfo> r = new Result<>();
        // getShowCoinInfo2 hands over AnswerCoinInfo itself rather than an ApiResponse, and its
        // request carries no _sign parameter.
        GameNetClient.getInstance().getShowCoinInfo2(r);
        assertEquals(10, await(r).value.coins);
        assertFalse(served("show_coin_info").get(0).contains("_sign"));

        AccountUtil.setAuthToken("unknown");
        Result<AnswerCoinInfo> rejected = new Result<>();
        GameNetClient.getInstance().getShowCoinInfo2(rejected);
        // A token the server does not know turns this call into onError, with a message ending in
        // "invalid token".
        assertTrue(await(rejected).error.getMessage().endsWith("invalid token"));
    }

    @Test
    public void rejectedTokenIsRecordedAndRevalidated() throws Exception {
        AccountUtil.setAuthToken("unknown");
        Result<ApiResponse<SendCoins>> r = new Result<>();
        // For sendCoins2 the same rejected token arrives through onNext, as an ApiResponse with
        // code 4003, not as an error.
        GameNetClient.getInstance().sendCoins2(Collections.<String, Object>singletonMap("coins", 3), r);
        assertEquals(4003, await(r).value.code);
        // The newest StatRecorder entry records the rejection with its code but without the sign.
        String stat = StatRecorder.RECENT.get(StatRecorder.RECENT.size() - 1);
        assertTrue(stat, stat.startsWith("path_tech ") && stat.contains("code=4003") && !stat.contains("_sign"));
        // The client then obtains a new token, and send_coins is not sent again.
        await(() -> !"unknown".equals(AccountUtil.getAuthToken()));
        assertEquals(1, served("send_coins").size());
    }

    @Test
    public void signIsV1AndTenHexCharsOfPathTokenTimestamp() {
        AccountUtil.setAuthToken("t");
        // buildSign reads the current token, here "t"; for path "/p" and timestamp 1600000000 the
        // result is "v1" followed by ten hex characters.
        assertEquals("v1b10ca7c224", GameNetClient.buildSign("/p", 1600000000L));
    }
}
