package com.daltedex.dialer.base.baseutil.thread;

import android.os.Handler;
import android.os.Looper;

public class UiThreadExecutor {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
