/*
 * Hosts a plugin-supplied activity delegate for a fullscreen screen. The launching intent names
 * the delegate class, and the plugin factory in PluginManager builds it. The activity finishes
 * itself when no factory is loaded or the factory yields no delegate.
 */
package com.velrovo.naga.app;

import android.content.Intent;

import com.velrovo.naga.core.PluginManager;
import com.velrovo.naga.host.DelegateCallbacks;
import com.velrovo.naga.host.DelegatingActivity;
import com.velrovo.naga.plugini.ActivityDelegate;
import com.velrovo.naga.plugini.PluginFactory;

/**
 * Fullscreen activity.
 */
public class FullscreenActivity extends DelegatingActivity {
    @Override
    public DelegateCallbacks createDelegate() {

        Intent intent = getIntent();

        // No default name is supplied, so a null extra is handed to the factory as is.
        String delegateName = intent.getStringExtra("naga_activity_delegate_name");
        PluginFactory factory = PluginManager.Holder.instance.pluginFactory;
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
