// Stand-in for the ad plugin's activity delegates: shows one line of text.
package com.velrovo.naga.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velrovo.naga.plugini.ActivityDelegate;

public class TextDelegate implements ActivityDelegate {

    private final Activity activity;
    private final String text;

    TextDelegate(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TextView view = new TextView(activity);
        view.setText(text);
        activity.setContentView(view);
    }
}
