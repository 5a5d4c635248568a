/*
 * Only writes log lines: recordTimestamp logs the given value as it is, and monitorMemoryUsage
 * schedules a heap check on the main looper.
 */
package com.daltedex.smartdialer.performance;

import android.os.Handler;
import android.os.Looper;

import com.daltedex.base.tplog.TLog;

/**
 * Logs start-up timestamps and the memory in use a while after a stage starts.
 */
public class PerformanceMonitor {
    private static final String TAG = "PerformanceMonitor";

    public static void recordTimestamp(String stage, long timestamp) {
        TLog.i(TAG, stage + " timestamp=" + timestamp);
    }

    public static void monitorMemoryUsage(final String stage, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Runtime runtime = Runtime.getRuntime();
            // Used memory is the total heap minus the free heap, in whole KB; for example,
            // 8,388,608 minus 3,145,728 bytes logs 5120KB.
            TLog.i(TAG, stage + " memory used=" + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + "KB");
        }, delayMillis);
    }
}
