/*
 * Every record method builds a parameter map and ends in record(path, params), which logs the line
 * and appends it to RECENT under the list's lock, dropping the oldest. realTimeSend logs the whole
 * buffer in one line and empties it.
 */
package com.daltedex.smartdialer.usage;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage stats. There is no stats server: each record goes to the log and into RECENT (the last
 * MAX records, as "path {key=value, ...}"), which realTimeSend() flushes to the log.
 */
public class StatRecorder {

    private static final String TAG = "StatRecorder";
    private static final int MAX = 100;
    /**
     * Public and synchronized; iterating it elsewhere needs synchronized (RECENT), as the code
     * here does.
     */
    public static final List<String> RECENT = Collections.synchronizedList(new ArrayList<String>());

    public static void record(String path, Map<String, Object> params) {
        String line = path + " " + params;
        Log.i(TAG, line);
        // Adding and trimming happen as one locked step, so the size never stays above MAX; the
        // 101st record removes the first.
        synchronized (RECENT) {
            RECENT.add(line);
            if (RECENT.size() > MAX) {
                RECENT.remove(0);
            }
        }
    }

    public static void record(String path, String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        record(path, params);
    }

    public static void recordEvent(String path, String event) {
        record(path, "event", event);
    }

    public static void recordExtraEvent(String path, String event, String key, Object value) {
        // A HashMap, so with two keys the printed order of event and the extra key is not fixed.
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put(key, value);
        record(path, params);
    }

    public static void recordCustomEvent(String event, Map<String, Object> params) {
        record(event, params);
    }

    public static void recordActive(String path, String key, Object value) {
        record(path, key, value);
    }

    public static void realTimeSend() {
        synchronized (RECENT) {
            // Logging and clearing under one lock means records added meanwhile are neither lost
            // nor logged twice.
            Log.i(TAG, "send " + RECENT.size() + " records: " + RECENT);
            RECENT.clear();
        }
    }
}
