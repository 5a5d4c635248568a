/*
 * Robolectric tests of KuaishouTest2Activity, a screen where watching videos counts down circles
 * that earn coupons, run against the GameServer stub with a fresh user per test. open() builds a
 * TaskDetailBean (1 coupon per request, daily limit 10), starts the screen through its static
 * start from a plain host activity, builds it from the captured intent and keeps the player
 * fragment from kuaishou_frame. Time moves only through idle(), which advances the main looper,
 * and page.next() stands for a new video. The tests check the progress text, when the circle timer
 * runs or stops, the daily limits, the tip shown after quick starts, and an interval too short for
 * one circle.
 */
package com.daltedex.smartdialer.kuaishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.game.baseutil.withdraw.CouponCenterActivityTest;
import com.game.baseutil.withdraw.model.CouponCenterTaskInfoBean;
import com.game.idiomhero.crosswords.dialog.RewardResultDialog;
import com.game.idiomhero.util.DateFormatUtil;
import com.game.matrix_crazygame.R;
import com.game.stub.CouponCenterRoutes;
import com.game.stub.GameServer;
import com.kwad.sdk.api.KsContentPage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class KuaishouTest2ActivityTest {
    private String token;
    private ActivityController<KuaishouTest2Activity> controller;
    private KuaishouTest2Activity activity;
    private KsContentPage.PlayerFragment page;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // The token identifies this user in CouponCenterRoutes, so the stub's coupon count can be
        // set for them.
        token = CouponCenterActivityTest.newUser();
    }

    private void open(int interval, int alreadyNum) {
        CouponCenterTaskInfoBean.TaskDetailBean task = new CouponCenterTaskInfoBean.TaskDetailBean();
        task.interval = interval;
        task.addCouponNum = 1;
        task.alreadyNum = alreadyNum;
        task.dailyLimit = 10;
        Activity host = Robolectric.setupActivity(Activity.class);
        KuaishouTest2Activity.start(host, task);
        // The activity is built from the intent start() put out, so the task extras reach it as
        // they would in the app.
        controller = Robolectric.buildActivity(KuaishouTest2Activity.class, shadowOf(host).getNextStartedActivity()).setup();
        activity = controller.get();
        idle(0);
        // Taken after idle(0), once the fragment transaction has been committed.
        page = (KsContentPage.PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.kuaishou_frame);
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Watches on, a new video every 20 s, until done. */
    private void watchUntil(BooleanSupplier done) throws InterruptedException {
        // Simulates up to 300 seconds, one per loop, and calls next() every 20 seconds so the
        // player counts as active. The 5 ms sleep lets work on other threads make progress between
        // ticks.
        for (int i = 1; i <= 300 && !done.getAsBoolean(); i++) {
            idle(1);
            if (i % 20 == 0) {
                page.next();
            }
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String progress() {
        return activity.tvProgress.getText().toString();
    }

    @Test
    public void twoCirclesRequestACouponWhoseDialogAddsItUpToTheDailyLimit() throws Exception {
        // Interval 120 gives two circles ("0/2"). With alreadyNum 9 and the daily limit at 10, one
        // coupon reaches the limit.
        open(120, 9);
        assertEquals("0/2", progress());
        idle(10);
        assertTrue(activity.circleProgressBar.getProgress() > 0);
        watchUntil(() -> progress().equals("1/2"));
        watchUntil(() -> ShadowDialog.getLatestDialog() instanceof RewardResultDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle(0);
        // After OK, 9 + 1 = 10 coupons, the day's circle pref is back at 0, and the progress shows
        // the closing text. A new video then no longer starts the timer.
        assertEquals(10, activity.taskDetailBean.alreadyNum);
        assertEquals(0, PrefUtil.getKeyInt("KAISHOU_DATE_TIME_" + DateFormatUtil.formatDay(System.currentTimeMillis()), -1));
        assertEquals("明日再来", progress());
        page.next();
        idle(10);
        assertFalse(activity.isTimerStarted);
    }

    @Test
    public void serverLimitEndsTheProcessWithItsToast() throws Exception {
        // The dated pref counts the circles done today, so a value of 1 opens at "1/2".
        PrefUtil.setKey("KAISHOU_DATE_TIME_" + DateFormatUtil.formatDay(System.currentTimeMillis()), 1);
        open(120, 0);
        assertEquals("1/2", progress());
        // The stub now reports 10 coupons today, so the next request meets the server's limit,
        // shows its toast and ends the process.
        CouponCenterRoutes.setCouponsToday(token, 10);
        watchUntil(() -> "今日获得提现券数量已达上限".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isProcessStarted);
    }

    @Test
    public void replayedVideoStopsTheTimerAndAResumedOneRunsOn() {
        open(120, 0);
        idle(10);
        assertTrue(activity.isTimerStarted);
        // After 31 s the countdown is below ONE_CIRCLE. Ten more seconds with no new video stop
        // the timer and freeze the count. A next() restarts it, and it keeps counting down after a
        // pause and resume.
        idle(21);
        int left = activity.countDownTimes;
        assertTrue(left < KuaishouTest2Activity.ONE_CIRCLE);
        idle(10);
        assertFalse(activity.isTimerStarted);
        assertEquals(left, activity.countDownTimes);
        page.next();
        idle(10);
        assertTrue(activity.isTimerStarted);
        controller.pause().resume();
        left = activity.countDownTimes;
        idle(5);
        assertTrue(activity.countDownTimes < left);
    }

    @Test
    public void fiveQuickStartsShowTheTip() {
        open(120, 0);
        // Four quick starts leave the tip hidden; the fifth shows it.
        for (int i = 0; i < 4; i++) {
            page.next();
        }
        assertEquals(View.GONE, activity.ivTips.getVisibility());
        page.next();
        assertEquals(View.VISIBLE, activity.ivTips.getVisibility());
    }

    @Test
    public void intervalBelowOneCircleNeverStartsTheTimer() {
        // An interval of 59 is below one circle, so no timer util is ever created.
        open(59, 0);
        idle(10);
        assertFalse(activity.isTimerStarted);
        assertNull(activity.mTimerUtil);
    }
}
