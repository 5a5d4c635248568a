/*
 * Converts dp to pixels by the app's screen density, rounded: 10 dp at density 2.75 gives 27.5, so
 * 28.
 */
package com.game.baseutil;

import com.daltedex.dialer.base.baseutil.BaseUtil;

public class DimenUtil {

    public static int dp2px(int dp) {
        return Math.round(dp * BaseUtil.getAppContext().getResources().getDisplayMetrics().density);
    }
}
