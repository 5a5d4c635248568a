/*
 * Keeps the last loaded plugin factory in a volatile field of a lazily created singleton, and logs
 * load failures without storing them.
 */
package com.velrovo.naga.core;

import android.util.Log;

import com.velrovo.naga.plugini.PluginFactory;

/**
 * Holds the loaded plugin.
 */
public class PluginManager {

    public static class Holder {
        public static final PluginManager instance = new PluginManager();
    }

    // null until a plugin has loaded
    public volatile PluginFactory pluginFactory;

    public void onPluginLoaded(PluginFactory factory) {
        // Writes to the Holder instance rather than this, so a call on any instance updates the
        // shared one.
        Holder.instance.pluginFactory = factory;
    }

    public void onPluginLoadFailed(Throwable reason) {
        Log.w("NagaSdk", "plugin load failed", reason);
    }
}
