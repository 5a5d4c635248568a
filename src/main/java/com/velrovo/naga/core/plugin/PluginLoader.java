/*
 * Builds a class loader over plugin.jar in the given directory, with the app's class loader as its
 * parent.
 */
package com.velrovo.naga.core.plugin;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.Callable;

/**
 * Loads the plugin installed in the directory.
 */
public class PluginLoader implements Callable<Plugin> {

    /**
     * PluginUpdater installs under this same name, so both classes depend on it.
     */
    static final String PLUGIN_FILE = "plugin.jar";

    private final Context context;
    private final File directory;

    public PluginLoader(Context context, File directory) {
        this.context = context;
        this.directory = directory;
    }

    /**
     * Throws FileNotFoundException while no plugin is installed.
     */
    @Override
    public Plugin call() throws Exception {
        File file = new File(directory, PLUGIN_FILE);
        if (!file.isFile()) {
            throw new FileNotFoundException("no plugin: " + file);
        }
        Plugin plugin = new Plugin();
        // Only the class loader is set; the returned plugin's version stays null here.
        plugin.classLoader = new URLClassLoader(new URL[]{file.toURI().toURL()},
                context.getClassLoader());
        return plugin;
    }
}
