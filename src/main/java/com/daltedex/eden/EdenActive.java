package com.daltedex.eden;

import com.daltedex.base.tplog.TLog;

/**
 * Active-time bookkeeping of the eden module: logs the page that leaves the foreground.
 */
public class EdenActive {
    public static void activeOut(String pageName) {
        TLog.i("EdenActive", "active out: " + pageName);
    }
}
