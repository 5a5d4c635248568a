/*
 * Drives GamePassRedPacketDialog under Robolectric against the local GameServer. The tests cover a
 * prefetched claim, a failed or refused prefetch that is claimed again on tap, and the ad flow.
 * Each test waits for the activation token, clears the server log and opens a fresh host activity,
 * then creates a dialog whose listener stores what it hands on in handedOn. Taps sleep past the
 * click throttle, and results that come back from network threads are awaited by polling the main
 * looper. The server is started once for the class and again after every test.
 */
package com.game.idiomhero.crosswords.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.game.idiomhero.model.GameRewardBean;
import com.game.idiomhero.model.RewardInfo;
import com.game.matrix_crazygame.R;
import com.game.stub.GameServer;
import com.mobutils.android.mediation.api.RewardAdLoader;

import com.game.matrix_crazygame.TestWait;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GamePassRedPacketDialogTest {

    /**
     * Host for each test's dialogs, rebuilt in setUp before every test.
     */
    Activity activity;
    /**
     * Set by the dialog's click listener; the first test reads it as a RewardInfo once the result
     * dialog is dismissed.
     */
    Object handedOn;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    /** Waits for the user the app activated on start and opens an activity to host dialogs. */
    public static Activity start() throws Exception {
        // The log is cleared only after the token exists, so activation requests never count
        // toward the finish_fight lines the tests look for.
        await(() -> !AccountUtil.getAuthToken().isEmpty());
        GameServer.LOG.clear();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls the main looper every 20 ms for up to 10 seconds, then fails with "timed out" if
        // the condition still does not hold.
        TestWait.until(done, 10000);
    }

    /** Taps once FastClickUtils' window (wall clock) has passed; the main looper is not run. */
    public static void tap(Dialog dialog, int id) throws InterruptedException {
        Thread.sleep(600);
        dialog.findViewById(id).performClick();
    }

    public static String shownText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Plays the stand-in reward ad to its close. */
    public static void playAd() {
        shadowOf(Looper.getMainLooper()).idle();
        // idle runs what is already queued; idleFor then moves the looper clock ahead by
        // RewardAdLoader.VIDEO_MS, so callbacks posted that far ahead, such as the ad's close,
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardAdLoader.VIDEO_MS));
    }

    public static Dialog awaitResultDialog(Dialog before) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof RewardResultDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The red packet dialog must be gone by the time the result dialog shows.
        assertFalse(before.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Before
    public void setUp() throws Exception {
        activity = start();
    }

    @After
    public void tearDown() throws Exception {
        // failedPrefetchIsClaimedAgainOnTheNextTap stops the server, so it is started again here
        // before the next test.
        GameServer.start();
    }

    private GamePassRedPacketDialog open(int mission, GameRewardBean reward) {
        GamePassRedPacketDialog dialog = new GamePassRedPacketDialog(activity, mission, reward);
        dialog.setOnClickListener(result -> handedOn = result);
        dialog.show();
        return dialog;
    }

    @Test
    public void prefetchedRewardOpensResultDialogAndIsHandedOnAtDismissal() throws Exception {
        GamePassRedPacketDialog dialog = open(7, new GameRewardBean(false, 30));
        // Before any claim the dialog shows the bean's 30 coins; the result dialog later shows the
        // server's 120 for mission 7 instead.
        assertEquals("30", shownText(dialog, R.id.tv_reward));
        assertEquals("金币", shownText(dialog, R.id.tv_reward_desc));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_tips).getVisibility());

        // This tap comes before the prefetch has finished, so it is answered with a toast.
        tap(dialog, R.id.iv_open);
        assertEquals("网速慢，请稍候", ShadowToast.getTextOfLatestToast());

        await(() -> dialog.dataLoaded);
        tap(dialog, R.id.iv_open);
        Dialog result = awaitResultDialog(dialog);
        assertEquals("120金币", shownText(result, R.id.tv_amount));
        result.findViewById(R.id.btn_ok).performClick();
        // Runs the dismissal callbacks, so the listener has stored the RewardInfo before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, ((RewardInfo) handedOn).amount);
    }

    @Test
    public void failedPrefetchIsClaimedAgainOnTheNextTap() throws Exception {
        // With the server down the prefetch fails, yet dataLoaded still turns true and an error
        // toast is shown.
        GameServer.stop();
        GamePassRedPacketDialog dialog = open(9, new GameRewardBean(false, 30));
        await(() -> dialog.dataLoaded);
        assertEquals("网络出错，请重试", ShadowToast.getTextOfLatestToast());

        GameServer.start();
        // The tap repeats the claim against the restarted server; mission 9 gives 140 coins.
        tap(dialog, R.id.iv_open);
        assertEquals("140金币", shownText(awaitResultDialog(dialog), R.id.tv_amount));
    }

    @Test
    public void refusedPrefetchIsClaimedAgainOnTheNextTap() throws Exception {
        GamePassRedPacketDialog first, second;
        synchronized (GameServer.class) { // both passes reach the server before either claim
            first = open(12, new GameRewardBean(false, 30));
            second = open(12, new GameRewardBean(false, 30));
            Thread.sleep(300);
        }
        await(() -> "网络繁忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast()) && first.dataLoaded && second.dataLoaded);

        // Taps the dialog whose prefetch was refused, the one whose rewardInfo is still null.
        tap(first.rewardInfo == null ? first : second, R.id.iv_open);
        // Three finish_fight lines: one prefetch for each of the two dialogs, plus the one the tap
        // repeats.
        await(() -> GameServer.LOG.stream().filter(line -> line.contains("finish_fight")).count() == 3);
    }

    @Test
    public void adFlowClaimsWhenTheAdCloses() throws Exception {
        // This pref turns on the ad flow for cash rewards.
        PrefUtil.setKey("ezalter_need_watch_ad_to_get_cash", true);
        GamePassRedPacketDialog dialog = open(10, new GameRewardBean(true, 20));
        // A cash bean of 20 is shown as 0.2, that is 20 divided by 100, with the 元 unit and the
        // tips line visible.
        assertEquals("0.2", shownText(dialog, R.id.tv_reward));
        assertEquals("元", shownText(dialog, R.id.tv_reward_desc));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_tips).getVisibility());
        // The tap waits until the prefetch has reached finish_fight; the claim itself then follows
        // the ad's close.
        await(() -> GameServer.LOG.toString().contains("finish_fight"));

        tap(dialog, R.id.iv_open);
        playAd();
        assertEquals("0.2元", shownText(awaitResultDialog(dialog), R.id.tv_amount));
        assertNotNull(dialog.rewardInfo);
    }
}
