/*
 * Robolectric tests of the main tab activity TPDTabActivity against the GameServer stub, started
 * once for the class, and, in the upgrade tests, an UpgradeServer. launch() waits for an auth
 * token, sets up the activity and waits for a fragment in R.id.container. page() reads that
 * fragment, and recorded() searches StatRecorder.RECENT for a stat. The tests cover the home and
 * error pages and retry, the upgrade dialog opened by the lazily created application, the
 * back-to-exit dialog, launch counters and stats, and start() with a URL.
 */
package com.daltedex.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.fragment.ErrorPageFragment;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.ezdist.EzUpgradeClient;
import com.daltedex.ezdist.EzUpgradeClientTest;
import com.daltedex.smartdialer.gamecenter.InspireHomeFragment;
import com.daltedex.smartdialer.gamecenter.util.DialogManager;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.game.baseutil.withdraw.CouponCenterActivity;
import com.game.matrix_crazygame.R;
import com.game.stub.GameServer;
import com.game.stub.UpgradeServer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.game.matrix_crazygame.TestWait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TPDTabActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    /**
     * Waits up to 6000 ms, longer than the 4000 ms used in the upgrade client tests.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        TestWait.until(done, 6000);
    }

    static Fragment page(TPDTabActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static TPDTabActivity launch() throws InterruptedException {
        // Every launch first waits until the app has activated a user, so the activity never
        // starts without a token.
        await(() -> !AccountUtil.getAuthToken().isEmpty());
        TPDTabActivity activity = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        // The page fragment arrives asynchronously; without this wait, page() could still return
        // null.
        await(() -> page(activity) != null);
        return activity;
    }

    static boolean recorded(String text) {
        return StatRecorder.RECENT.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    public void launchShowsHomePageWithServerUp() throws Exception {
        TPDTabActivity activity = launch();
        assertTrue(page(activity) instanceof InspireHomeFragment);
        await(() -> ((TextView) page(activity).getView().findViewById(R.id.tv_coins)).getText().toString().equals("我的金币：0"));
        page(activity).getView().findViewById(R.id.btn_coupon_center).performClick();
        assertEquals(CouponCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsErrorPageAndRetryReachesHomeOnceBack() throws Exception {
        // The token is obtained while the server is up, so the outage only hits the page load.
        await(() -> !AccountUtil.getAuthToken().isEmpty());
        GameServer.stop();
        TPDTabActivity activity;
        try {
            activity = launch();
            assertTrue(page(activity) instanceof ErrorPageFragment);
        } finally {
            // The server is restarted in finally so it is up again for the retry and for later
            // tests in the class, even if the assertion above fails.
            GameServer.start();
        }
        // Retry after the server is back must replace the error page with the home page.
        page(activity).getView().findViewById(R.id.btn_retry).performClick();
        await(() -> page(activity) instanceof InspireHomeFragment);
    }

    @Test
    public void retryWithoutTokenActivatesAgain() throws Exception {
        TPDTabActivity activity = launch();
        // The error page is forced directly, then the token is cleared. Retry must activate a new
        // user first, and the page stays on the error page.
        activity.changeToErrorPage();
        shadowOf(Looper.getMainLooper()).idle();
        AccountUtil.setAuthToken("");
        page(activity).getView().findViewById(R.id.btn_retry).performClick();
        await(() -> !AccountUtil.getAuthToken().isEmpty());
        assertTrue(page(activity) instanceof ErrorPageFragment);
    }

    /** A fresh (process-wide) upgrade module, then the lazy TPApplication starts it; every check reaches the server. */
    static UpgradeServer startAppWithFreshUpgradeModule() throws Exception {
        EzUpgradeClientTest.resetClient();
        // Each upgrade test makes its own UpgradeServer, and the finally blocks stop it again,
        // because it is not per class like GameServer.
        UpgradeServer upgrade = new UpgradeServer(RuntimeEnvironment.getApplication().getString(R.string.upgrade_server_url));
        upgrade.frequency = 0;
        return upgrade;
    }

    static Fragment upgradeDialog(TPDTabActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment");
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void offeredUpgradeOpensOverHomeAndNoneReleasesDialogMark() throws Exception {
        UpgradeServer upgrade = startAppWithFreshUpgradeModule();
        try {
            TPDTabActivity activity = launch();
            await(() -> upgradeDialog(activity) != null);
            assertTrue(page(activity) instanceof InspireHomeFragment);
            // While the upgrade dialog is up, DialogManager reports a dialog as shown.
            assertTrue(DialogManager.getInstance().isDialogShow());

            // With versionCode 100 the second launch gets no offer. The dialog mark must still be
            // released, the server must have seen 2 checks, and no dialog opens.
            upgrade.versionCode = 100;
            TPDTabActivity second = launch();
            await(() -> !DialogManager.getInstance().isDialogShow());
            assertEquals(2, upgrade.checks.get());
            assertEquals(null, upgradeDialog(second));
        } finally {
            EzUpgradeClient.INSTANCE.destroy();
            upgrade.stop();
        }
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void offeredUpgradeOpensOnTheMainActivityCreatedAgain() throws Exception {
        UpgradeServer upgrade = startAppWithFreshUpgradeModule();
        try {
            await(() -> !AccountUtil.getAuthToken().isEmpty());
            ActivityController<TPDTabActivity> first = Robolectric.buildActivity(TPDTabActivity.class).setup();
            await(() -> upgradeDialog(first.get()) != null);
            // The first activity is destroyed after its dialog appeared; a new main activity must
            // get the dialog again.
            first.pause().stop().destroy();
            TPDTabActivity second = launch();
            await(() -> upgradeDialog(second) != null);
        } finally {
            EzUpgradeClient.INSTANCE.destroy();
            upgrade.stop();
        }
    }

    @Test
    public void secondBackWithinTwoSecondsOpensExitDialogWhoseExitMovesTaskToBack() throws Exception {
        TPDTabActivity activity = launch();
        // The first back press only shows a toast. The second, inside two seconds, opens the "exit
        // dialog" fragment, and its positive button moves the task to back without finishing the
        // activity.
        activity.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit dialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void launchBookkeepingAndStats() throws Exception {
        // The pref value set here is shown as a toast on resume and then cleared to an empty
        // string, so it shows only once.
        PrefUtil.setKey("key_replugin_installed", "插件已更新");
        // create() alone already sets first_launch and raises the launch count to 1.
        ActivityController<TPDTabActivity> first = Robolectric.buildActivity(TPDTabActivity.class).create();
        assertTrue(PrefUtil.getKeyBoolean("first_launch", false));
        assertEquals(1, PrefUtil.getKeyInt("KEY_NUMBER_OF_LAUNCH", 0));
        // guide step 1 was just shown and nobody is logged in: the login prompt comes
        assertTrue(recorded("path_login") && recorded("leave_app"));
        first.start().resume();
        assertEquals("插件已更新", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefUtil.getKeyString("key_replugin_installed", "x"));

        // Window focus plus two seconds of looper time starts TService.
        first.get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TService.class.getName(), service.getComponent().getClassName());
        first.pause();
        assertTrue(recorded("app_keep_page_active"));

        // A second launch clears first_launch and raises the count to 2.
        Robolectric.buildActivity(TPDTabActivity.class).setup();
        assertFalse(PrefUtil.getKeyBoolean("first_launch", true));
        assertEquals(2, PrefUtil.getKeyInt("KEY_NUMBER_OF_LAUNCH", 0));
    }

    @Test
    public void startWithUrlOpensItInANewTaskFromAppContext() {
        TPDTabActivity.start(RuntimeEnvironment.getApplication(), "http://127.0.0.1/page");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/page", intent.getDataString());
        // A start from the application context must carry FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when the caller is not an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
