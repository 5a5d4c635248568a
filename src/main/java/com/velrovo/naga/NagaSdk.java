package com.velrovo.naga;

import android.content.Context;
import android.os.AsyncTask;

import com.velrovo.naga.core.PluginLoadTask;
import com.velrovo.naga.core.UpdateLock;
import com.velrovo.naga.core.plugin.PluginConfig;

/**
 * Entry of the ad-plugin loader.
 */
public class NagaSdk {

    private static volatile NagaSdkConfig sConfig;

    public static NagaSdkConfig getConfig() {
        return sConfig;
    }

    /**
     * Keeps the config and loads the installed plugin; the load task then takes the update lock.
     */
    public static void init(Context context, NagaSdkConfig config) {
        Context app = context.getApplicationContext();
        sConfig = config;
        UpdateLock updateLock = new UpdateLock();
        updateLock.config = new PluginConfig(app, app.getDir("com.velrovo.naga", Context.MODE_PRIVATE));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new PluginLoadTask(updateLock, app));
    }
}
