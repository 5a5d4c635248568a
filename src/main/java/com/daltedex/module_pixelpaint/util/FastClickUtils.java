package com.daltedex.module_pixelpaint.util;

public class FastClickUtils {

    private static final long INTERVAL = 500;
    private static final FastClickUtils INSTANCE = new FastClickUtils();
    private long lastClickTime;

    public static FastClickUtils getInstance() {
        return INSTANCE;
    }

    /** True if the previous click was less than INTERVAL ms ago; otherwise remembers this one. */
    public synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
