/*
 * Pairs the app context with the private directory where NagaSdk.init keeps the plugin file.
 */
package com.velrovo.naga.core.plugin;

import android.content.Context;

import java.io.File;

/**
 * Where the plugin is installed.
 */
public class PluginConfig {

    public final Context context;
    public final File directory;

    public PluginConfig(Context context, File directory) {
        this.context = context;
        this.directory = directory;
    }
}
