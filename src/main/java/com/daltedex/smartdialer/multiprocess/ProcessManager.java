/*
 * Holds one shared start moment in milliseconds since boot, set by onForegroundStartupStarted and
 * 0 until then.
 */
package com.daltedex.smartdialer.multiprocess;

import android.os.SystemClock;

/**
 * Keeps the foreground process's start-up moment.
 */
public class ProcessManager {
    private static final ProcessManager sInst = new ProcessManager();
    private long mForegroundStartupTime;

    public static ProcessManager getInst() {
        return sInst;
    }

    public void onForegroundStartupStarted() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
        // later differences stay valid.
        mForegroundStartupTime = SystemClock.elapsedRealtime();
    }

    public long getForegroundStartupTime() {
        return mForegroundStartupTime;
    }
}
