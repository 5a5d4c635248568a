package com.daltedex.smartdialer;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's services. From O on a start from the background is refused with an IllegalStateException,
 * which reaches the caller.
 */
public class AndroidOAdapter {
    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }
}
