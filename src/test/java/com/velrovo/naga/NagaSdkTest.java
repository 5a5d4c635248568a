/*
 * Runs the Naga SDK against a local NagaServer and checks the reports it posts, the plugin it
 * loads and the activities that need a loaded plugin. Every test starts its own server and clears
 * the static plugin factory before and after, so a plugin loaded in one test is never seen by
 * another. One test lets the app's own start run a first load and then calls NagaSdk.init for a
 * second one. The other tests either call init themselves or never call it.
 */
package com.velrovo.naga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.matrix_crazygame.R;
import com.velrovo.naga.app.BrowserActivity;
import com.velrovo.naga.app.FullscreenActivity;
import com.velrovo.naga.app.ModalActivity;
import com.velrovo.naga.core.PluginManager;
import com.daltedex.smartdialer.TPApplication;
import com.game.stub.GameServer;
import com.game.stub.NagaServer;

import java.io.File;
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
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The job runs from the app's own start; the error paths on a plain Application, which starts no load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NagaSdkTest {

    private NagaServer server;

    @Before
    public void setUp() throws Exception {
        // The port comes from GameServer.port for naga_server_url, the same resource the config
        // test passes to the SDK.
        server = new NagaServer(GameServer.port("naga_server_url"), new File("target/naga-plugin.jar")).start();
        // A null factory means no plugin is loaded, the state in which BrowserActivity finishes.
        PluginManager.Holder.instance.pluginFactory = null;
    }

    @After
    public void tearDown() {
        server.stop();
        PluginManager.Holder.instance.pluginFactory = null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        TestWait.until(condition, 10000);
    }

    private static Activity open(Class<? extends Activity> type, Intent intent) {
        // setClass points the intent at the activity class, keeping any data or extras the caller
        // has set.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String shownText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Each of these activities is read through the first child of its content view, which must
        // be a TextView.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /** The manifest's TPApplication, created once the server is up, runs the first load. */
    @Test
    @Config(application = TPApplication.class)
    @LazyApplication(LazyLoad.ON)
    public void appStartUpdatesThenNextStartLoadsAndShowsDelegates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Getting the application above creates TPApplication, whose start runs the first job;
        // once report 204 is in, 202 and 203 are checked too.
        await(() -> server.reports().containsKey("204"));
        assertTrue(server.reports().get("202").contains("no plugin"));
        assertTrue(server.reports().containsKey("203"));
        assertTrue(server.reports().get("204").contains("\"plv\":\"2\""));
        // That first start reports plv 2 yet leaves the factory null; only the next init loads the
        // plugin, giving version 2 and report 201.
        assertEquals(null, PluginManager.Holder.instance.pluginFactory);

        NagaSdk.init(context, NagaSdk.getConfig());
        await(() -> server.reports().containsKey("201"));
        assertEquals("2", PluginManager.Holder.instance.pluginFactory.getVersion());

        Activity browser = open(BrowserActivity.class,
                new Intent().setData(Uri.parse("http://127.0.0.1/ad")));
        assertFalse(browser.isFinishing());
        // With the plugin loaded, BrowserActivity stays open and shows the URL it was given.
        assertEquals("http://127.0.0.1/ad", shownText(browser));

        String modalName = "com.velrovo.naga.plugin.ads.modal.ModalActivity";
        Activity modal = open(ModalActivity.class,
                new Intent().putExtra("naga_activity_delegate_name", modalName));
        // ModalActivity shows the delegate name passed in its extra.
        assertEquals(modalName, shownText(modal));
        // no default name: the plugin has no delegate for null
        assertTrue(open(FullscreenActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void browserFinishesWithoutPlugin() {
        // On the plain Application nothing loads, so the factory is null and the activity finishes
        // at once.
        assertTrue(open(BrowserActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void configErrorReports205() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server refuses this config: it answers with 205 and "1001: unknown app", and no
        // plugin.jar is written to the SDK's private directory.
        NagaSdk.init(context, new NagaSdkConfig(context.getString(R.string.naga_server_url), "", "test", null));
        await(() -> server.reports().containsKey("205"));
        assertTrue(server.reports().get("205").contains("1001: unknown app"));
        assertFalse(new File(context.getDir("com.velrovo.naga", Context.MODE_PRIVATE), "plugin.jar").exists());
    }
}
