package com.velrovo.naga.plugini;

import android.app.Activity;

/**
 * Implemented by the plugin's com.velrovo.naga.plugin.PluginFactoryImpl.
 */
public interface PluginFactory {

    /**
     * null when the plugin has no delegate of this name.
     */
    ActivityDelegate getActivityDelegate(Activity activity, String name);

    String getVersion();
}
