package com.game.idiomhero.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Status bar helper: the page draws under a translucent status bar.
 */
public class StatusBarUtil {
    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
