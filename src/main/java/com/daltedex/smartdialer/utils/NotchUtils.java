package com.daltedex.smartdialer.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class NotchUtils {
    /** Lets the window use the notch area on P and above, so full-screen pages are not cut. */
    public static void fitsNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
