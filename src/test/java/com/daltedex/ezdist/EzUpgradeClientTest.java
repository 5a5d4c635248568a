/*
 * Robolectric tests run the process-wide upgrade client against a local UpgradeServer stub at the
 * app's configured upgrade URL. Before each test, the client's static init flag is cleared, a
 * FragmentActivity is built, and the client is initialised as version code 100 with token
 * "token-1". After each test, the client is destroyed and the stub stopped. check() asks for an
 * upgrade through a listener that records every showDialog answer, waits for the new answer, runs
 * the main looper and returns the dialog fragment found by tag, or null. Tests set stub fields
 * (frequency, displayNumber, dialogType, versionCode, hasApk) to pick the client's rule and read
 * server.checks to count the requests that reached it.
 */
package com.daltedex.ezdist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltedex.ezdist.model.AppVersionInfo;
import com.game.matrix_crazygame.R;
import com.game.stub.UpgradeServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.game.matrix_crazygame.TestWait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The module on its own; the app's use of it is tested with the main activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzUpgradeClientTest {
    private UpgradeServer server;
    private FragmentActivity activity;
    /**
     * Holds every isAvailable value passed to showDialog, in call order. check() only returns once
     * this list has grown, so each checkUpgrade is expected to end in a showDialog call.
     */
    private final List<Boolean> answers = new ArrayList<>();
    private final OnEzUpgradeListener listener = new OnEzUpgradeListener() {
        @Override public void showDialog(boolean isAvailable) { answers.add(isAvailable); }
        // The client reads the activity from the listener, so the dialog lands in the same
        // fragment manager that check() searches.
        @Override public FragmentActivity activity() { return activity; }
        @Override public void onDialogDismiss() { }
    };

    @Before
    public void setUp() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.upgrade_server_url);
        server = new UpgradeServer(url);
        // The reset must come before init, because init runs only once per process and would
        // otherwise keep the state of an earlier test.
        resetClient();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EzUpgradeClient.INSTANCE.init(activity.getApplicationContext(), new AppVersionInfo(100, "1.0.0"),
                new EzUpgradeConfig(url, "test"));
        EzUpgradeClient.INSTANCE.setToken("token-1");
    }

    @After
    public void tearDown() throws Exception {
        EzUpgradeClient.INSTANCE.destroy();
        server.stop();
    }

    /** The client is a process-wide object that init only once; each test starts it afresh. */
    public static void resetClient() throws Exception {
        // The field is static, so the reflective set uses a null target.
        java.lang.reflect.Field initialized = EzUpgradeClient.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        TestWait.until(condition, 4000);
    }

    private DialogFragment check() throws InterruptedException {
        // The size is taken before the call so that the wait sees only the answer to this check,
        // not one left by an earlier check.
        int before = answers.size();
        EzUpgradeClient.INSTANCE.checkUpgrade(listener);
        await(() -> answers.size() > before);
        // Showing the dialog is a fragment transaction posted to the main looper; idling commits
        // it, so findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment");
    }

    private void close(DialogFragment dialog) {
        // The dialog is closed through its own close view, and the looper is idled so the
        // dismissal finishes before the next check looks for the tag.
        dialog.getView().findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkShowsServerTextAndSecondCheckInWindowSendsNoRequest() throws Exception {
        DialogFragment dialog = check();
        assertEquals(Boolean.TRUE, answers.get(0));
        assertEquals("新版本上线", ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.img_close).getVisibility());
        close(dialog);

        // A second check inside the frequency window answers false, and server.checks stays at 1,
        // so the client decided from its stored state without a request.
        check();
        assertEquals(Boolean.FALSE, answers.get(1));
        assertEquals(1, server.checks.get());
        // The usage log must record the set_token event without ever writing the token value
        // itself.
        List<ShadowLog.LogItem> records = ShadowLog.getLogsForTag("UpgradeUsageRecorder");
        assertTrue(records.stream().anyMatch(record -> record.msg.contains("set_token")));
        assertTrue(records.stream().noneMatch(record -> record.msg.contains("token-1")));
    }

    @Test
    public void typeOneRuleStopsAfterItsDisplayNumber() throws Exception {
        // frequency 0 lets every check reach the server, and displayNumber 2 caps the shows.
        // Trace: check 1 shows, check 2 shows, check 3 answers false and returns no dialog, while
        // all 3 requests still reach the stub.
        server.frequency = 0;
        server.displayNumber = 2;
        close(check());
        close(check());
        assertNull(check());
        assertEquals(List.of(true, true, false), answers);
        assertEquals(3, server.checks.get());
    }

    @Test
    public void storedTypeTwoDialogComesBackWithoutRequestUntilItsVersionIsPassed() throws Exception {
        // Type 2 hides the close view, so the test dismisses the fragment directly. The next check
        // shows the stored dialog again with no new request.
        server.dialogType = 2;
        DialogFragment first = check();
        assertEquals(View.GONE, first.getView().findViewById(R.id.img_close).getVisibility());
        first.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment again = check();
        assertTrue(answers.stream().allMatch(Boolean::booleanValue));
        assertEquals(1, server.checks.get());
        again.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The client is re-initialised as one version above the stub's versionCode; the stored
        // type 2 offer then no longer applies and no dialog is shown.
        resetClient();
        EzUpgradeClient.INSTANCE.init(activity.getApplicationContext(), new AppVersionInfo(server.versionCode + 1, "2.0.1"),
                new EzUpgradeConfig(RuntimeEnvironment.getApplication().getString(R.string.upgrade_server_url), "test"));
        assertNull(check());
    }

    @Test
    public void upgradeDownloadsThenInstallStartsTaskOne() throws Exception {
        server.dialogType = 2;
        Button button = check().getView().findViewById(R.id.but_upgrade);
        button.performClick();
        // The upgrade button starts UpgradeService with task 0 for the download. Robolectric does
        // not run started services, so the test builds the service from that intent and runs it by
        // hand.
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(0, download.getIntExtra("task", -1));
        Robolectric.buildService(UpgradeService.class, download).create().startCommand(0, 1);
        await(() -> "立即安装".contentEquals(button.getText()));

        // After the download, the same button starts the service with task 1 to install.
        button.performClick();
        Intent install = shadowOf(activity).getNextStartedService();
        assertEquals(1, install.getIntExtra("task", -1));
    }

    @Test
    public void typeOneUpgradeClosesThenInstallsTheDownload() throws Exception {
        DialogFragment dialog = check();
        dialog.getView().findViewById(R.id.but_upgrade).performClick();
        // In type 1, finishing the download closes the dialog (its view becomes null) and starts
        // an ACTION_VIEW intent for the APK MIME type. The data URI comes from FileProvider with
        // authority "<package>.upgrade.provider" for upgrade.apk in the cache directory.
        Robolectric.buildService(UpgradeService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertNull(dialog.getView());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".upgrade.provider",
                new File(app.getCacheDir(), "upgrade.apk")), view.getData());
    }

    @Test
    public void emptyDownloadUrlTellsListenerFalse() throws Exception {
        // With no APK on offer, the client shows nothing and answers false exactly once.
        server.hasApk = false;
        assertNull(check());
        assertEquals(List.of(false), answers);
    }
}
