package com.daltedex.dialer.base.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * Essential flags (guide steps and the like), kept apart from the general preferences.
 */
public class PrefEssentialUtil {
    private static SharedPreferences sp() {
        return BaseUtil.getAppContext().getSharedPreferences("essential_pref", Context.MODE_PRIVATE);
    }

    public static boolean getKeyBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void setKey(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
