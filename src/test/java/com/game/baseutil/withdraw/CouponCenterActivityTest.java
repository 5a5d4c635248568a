/*
 * Robolectric tests of CouponCenterActivity against the GameServer stub, with each user's coins,
 * draws, rains, lucky value and next rain time set through CouponCenterRoutes. newUser(), also
 * used by other tests, resets the stub clock offset, waits for the activated token and clears
 * recent stats. open() sets up the activity and waits until the balance and turntable title are
 * loaded. click() pushes the fast-click guard back before each tap, and dialog() finds child
 * fragments of the fl_coupon_center page. overlay() and tap() drive the guide overlay in the intro
 * test.
 */
package com.game.baseutil.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.util.FastClickUtils;
import com.daltedex.smartdialer.giftrain.StartRainActivity;
import com.daltedex.smartdialer.kuaishou.KuaishouTest2Activity;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.game.matrix_crazygame.R;
import com.game.stub.CouponCenterRoutes;
import com.game.stub.GameServer;

import com.game.matrix_crazygame.TestWait;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CouponCenterActivityTest {
    private String token;
    private ActivityController<CouponCenterActivity> controller;
    private CouponCenterActivity activity;

    public static void await(BooleanSupplier done) throws InterruptedException {
        TestWait.until(done, 6000);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    /** The token of the user the app activated on start. */
    public static String newUser() throws Exception {
        GameServer.clockOffset = 0;
        await(() -> !AccountUtil.getAuthToken().isEmpty());
        // Cleared so stat assertions see only what this test triggers.
        StatRecorder.RECENT.clear();
        return AccountUtil.getAuthToken();
    }

    @Before
    public void setUp() throws Exception {
        token = newUser();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(CouponCenterActivity.class).setup();
        activity = controller.get();
        // Both views are filled from server replies; the 100 ms idle then lets posted UI work run.
        await(() -> v(R.id.tv_my_balance) != null && text(R.id.tv_turntable_title).length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View v(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** A tap, past the fast-click guard (whose clock restarts with each test). */
    private void click(int id) throws Exception {
        // The guard is a singleton whose last tap time outlives each test. Setting it to 1000 ms
        // before now makes every click here count as a new tap.
        Field last = FastClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(FastClickUtils.getInstance(), SystemClock.elapsedRealtime() - 1000);
        v(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View dialog(String tag) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_coupon_center);
        // Dialogs are child fragments of the page in fl_coupon_center, not of the activity.
        return page.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void balanceShowsYuanHighlighted() throws Exception {
        // Coins are shown as yuan: 12345 / 100 = 123.45. Only the number carries the color span.
        CouponCenterRoutes.setCoins(token, 12345);
        open();
        Spanned balance = (Spanned) ((TextView) v(R.id.tv_my_balance)).getText();
        assertEquals("我的余额：123.45元", balance.toString());
        ForegroundColorSpan span = balance.getSpans(0, balance.length(), ForegroundColorSpan.class)[0];
        assertEquals("123.45", balance.subSequence(balance.getSpanStart(span), balance.getSpanEnd(span)).toString());
        assertEquals("金币：12345", text(R.id.tv_user_coins));
        assertEquals("0/10", text(R.id.tv_video_task_progress));
    }

    @Test
    public void wheelDrawIsRecordedAndTheLastOneDisablesTheTurntable() throws Exception {
        // With draws at 2, one more draw uses the last one. The title changes, the turntable stops
        // being clickable, and the stub counts 3.
        CouponCenterRoutes.of(token).draws = 2;
        open();
        assertEquals("去抽奖", text(R.id.tv_turntable_title));
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network, the tap only shows a toast. The saved network is restored for
        // the real draw.
        network.setActiveNetworkInfo(null);
        click(R.id.rl_turntable);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(connected);
        click(R.id.rl_turntable);
        dialog("WheelPanDialogFragment").findViewById(R.id.btn_simple_action).performClick();
        await(() -> text(R.id.tv_turntable_title).equals("明日再来"));
        assertFalse(v(R.id.rl_turntable).isClickable());
        assertEquals(3, CouponCenterRoutes.of(token).draws);
    }

    @Test
    public void rainCountdownTicksAndReloadsAtZero() throws Exception {
        // nextRain is in epoch seconds. Set 60 s ahead, it shows "00:59" or "00:58" once loaded,
        // and one more looper second lowers it by 1.
        CouponCenterRoutes.of(token).nextRain = System.currentTimeMillis() / 1000 + 60;
        open();
        int first = Integer.parseInt(text(R.id.tv_rain_title).replace("00:", ""));
        assertTrue(first >= 58);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:" + (first - 1), text(R.id.tv_rain_title));
        // At zero the countdown reloads from the stub, which now reports no wait, so the
        // in-progress title appears.
        CouponCenterRoutes.of(token).nextRain = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> text(R.id.tv_rain_title).equals("进行中"));
    }

    @Test
    public void openRainStartsTheRainScreenAndReloadsOnReturn() throws Exception {
        open();
        assertEquals("进行中", text(R.id.tv_rain_title));
        click(R.id.rl_rain);
        assertEquals(StartRainActivity.class.getName(), started());
        // The rain count changes while the rain screen is on top; resuming must reload and show
        // the closing title.
        CouponCenterRoutes.of(token).rains = 3;
        controller.pause().resume();
        await(() -> text(R.id.tv_rain_title).equals("明日再来"));
    }

    @Test
    public void rainOverForTodayOpensTheLuckyDialogWhoseCloseReloads() throws Exception {
        // With 3 rains done, the rain tap opens the lucky dialog showing the stub's lucky value,
        // and its action reloads the coins.
        CouponCenterRoutes.of(token).rains = 3;
        CouponCenterRoutes.of(token).lucky = 30;
        open();
        click(R.id.rl_rain);
        View lucky = dialog("get_lucky_coupon_center");
        assertEquals("当前幸运值：30", ((TextView) lucky.findViewById(R.id.tv_simple_title)).getText().toString());
        CouponCenterRoutes.setCoins(token, 7);
        lucky.findViewById(R.id.btn_simple_action).performClick();
        await(() -> text(R.id.tv_user_coins).equals("金币：7"));
    }

    @Test
    public void withdrawOpensTheWithdrawScreenAndBackFinishes() throws Exception {
        open();
        click(R.id.iv_go_withdraw);
        assertEquals(WithdrawActivity.class.getName(), started());
        // Coins are changed while the withdraw screen is on top; resuming must show the new 150.
        CouponCenterRoutes.setCoins(token, 150);
        controller.pause().resume();
        await(() -> text(R.id.tv_user_coins).equals("金币：150"));
        click(R.id.iv_back);
        assertTrue(activity.isFinishing());
    }

    private View overlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The guide overlay, from the me.samlss.lighter library, is the last decor child while
        // shown; otherwise overlay() returns null.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last.getClass().getName().startsWith("me.samlss.lighter") ? last : null;
    }

    private void tap(int id) {
        // The overlay covers the page, so the tap is sent to it as DOWN then UP at the target's
        // center in window coordinates, not through performClick.
        int[] at = new int[2];
        v(id).getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            overlay().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + v(id).getWidth() / 2f, at[1] + v(id).getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstVisitInIntroTestStepsThroughTheGuideOnce() throws Exception {
        // This pref flag turns on the guide. It steps from top to task list to video task item,
        // closes, starts the video screen and is not shown again after reopening.
        PrefUtil.setKey("ezalter_in_intro_test", true);
        open();
        assertTrue(overlay().findViewById(R.id.tv_guide_top).isShown());
        tap(R.id.rl_top_withdraw_content);
        assertTrue(overlay().findViewById(R.id.tv_guide_task).isShown());
        tap(R.id.ll_task_container);
        assertTrue(overlay().findViewById(R.id.tv_guide_task_item).isShown());
        tap(R.id.cl_video_task_item);
        assertNull(overlay());
        String stats = StatRecorder.RECENT.toString();
        assertTrue(stats, stats.contains("coupon_center_intro_show_2") && stats.contains("video_task_click"));
        assertEquals(KuaishouTest2Activity.class.getName(), started());
        controller.destroy();
        open();
        assertNull(overlay());
    }
}
