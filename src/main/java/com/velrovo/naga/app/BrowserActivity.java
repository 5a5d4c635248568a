package com.velrovo.naga.app;

import android.content.Intent;

import com.velrovo.naga.core.PluginManager;
import com.velrovo.naga.host.DelegateCallbacks;
import com.velrovo.naga.host.DelegatingActivity;
import com.velrovo.naga.plugini.ActivityDelegate;
import com.velrovo.naga.plugini.PluginFactory;

/**
 * Browser activity.
 */
public class BrowserActivity extends DelegatingActivity {
    @Override
    public DelegateCallbacks createDelegate() {

        Intent intent = getIntent();

        String delegateName = intent.getStringExtra("naga_activity_delegate_name");
        // With no delegate name in the intent, falls back to the plugin's browser delegate, so a
        // plain launch still opens a browser.
        if (delegateName == null) {
            delegateName = "com.velrovo.naga.plugin.ads.browser.BrowserActivity";
        }

        PluginFactory factory = PluginManager.Holder.instance.pluginFactory;
        // The factory is null until the plugin has loaded. The activity then closes itself instead
        // of showing an empty screen.
        if (factory == null) {
            finish();
            return null;
        }
        ActivityDelegate delegate = factory.getActivityDelegate(this, delegateName);
        if (delegate == null) {
            finish();
            return null;
        } else {
            return delegate;
        }
    }
}
