package com.daltedex.smartdialer.utils;

import android.app.Activity;

import com.daltedex.base.tplog.TLog;

public class CustomLogUtil {
    /** Logs an activity's lifecycle and key events under one tag. */
    public static void keyEventLog(Activity activity, String event) {
        TLog.i("KeyEvent", activity.getClass().getSimpleName() + "." + event);
    }
}
