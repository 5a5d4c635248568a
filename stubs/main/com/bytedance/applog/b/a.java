// Stand-in for the AppLog click hook (com.bytedance.applog.b.a), not served: woven click
// listeners call a(View) first; here the click is only logged.
package com.bytedance.applog.b;

import android.util.Log;
import android.view.View;

public class a {

    public static void a(View view) {
        Log.i("AppLog", "click " + view);
    }
}
