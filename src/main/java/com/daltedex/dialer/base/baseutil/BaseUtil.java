package com.daltedex.dialer.base.baseutil;

import android.content.Context;

/** Holds the application context; TPApplication sets it in onCreate. */
public class BaseUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
