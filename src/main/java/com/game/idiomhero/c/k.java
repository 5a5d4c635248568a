package com.game.idiomhero.c;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Status bar helper: the page draws under a translucent status bar.
 */
public class k {
    public static void a(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
