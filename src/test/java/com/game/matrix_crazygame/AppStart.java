/*
 * Resolves the launcher activity from the package manager, drives it with Robolectric and lets its
 * background work settle. It then prints every visible view that has text or an id, indented by
 * its depth in the tree.
 */
package com.game.matrix_crazygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.stub.GameServer;
import com.game.stub.NagaServer;
import com.game.stub.UpgradeServer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the stand-in servers on 127.0.0.1, then the launcher activity of the manifest,
 * started under Robolectric with the app's own TPApplication, and what its screen shows. Not part of the tests.
 * -Dservers=off starts no servers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServers() throws Exception {
        if (!"off".equals(System.getProperty("servers"))) {
            GameServer.start();
            // Fixed local ports 18081 and 18082; NagaServer is given target/naga-plugin.jar.
            new UpgradeServer("http://127.0.0.1:18081");
            new NagaServer(18082, new File("target/naga-plugin.jar")).start();
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent, so the dump follows whichever activity the
        // manifest marks as launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // 100 rounds of idle plus a 30 ms sleep give roughly three seconds for work on other
        // threads to post back before the dump.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        System.out.println("== " + launch.getComponent().getClassName() + " shows:");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with text or an id are printed, but the children of unprinted groups are
        // still visited.
        if (!text.isEmpty() || view.getId() != View.NO_ID) {
            // Ids above 0x7f000000 belong to the app's own resources and get their entry name;
            // lower ids, such as framework ones, print without it.
            String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000
                    ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level down adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
