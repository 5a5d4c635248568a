package com.game.matrix_crazygame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for work that comes back from other threads. */
public class TestWait {
    public static void until(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        for (long waited = 0; waited < timeoutMillis && !done.getAsBoolean(); waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
