package com.daltedex.smartdialer.utils;

import com.daltedex.dialer.base.pref.PrefUtil;

/** Experiment switches, read from the settings; both off unless set. */
public class EzalterUtil {

    public static boolean needWatchAdToGetCash() {
        return PrefUtil.getKeyBoolean("ezalter_need_watch_ad_to_get_cash", false);
    }

    public static boolean inIntroTest() {
        return PrefUtil.getKeyBoolean("ezalter_in_intro_test", false);
    }
}
