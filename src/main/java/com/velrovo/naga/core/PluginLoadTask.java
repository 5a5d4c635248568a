/*
 * Loads the plugin's code in the background, turns it into a PluginFactory, then reports the
 * outcome and informs the shared UpdateLock. call() builds a class loader through PluginLoader
 * over the directory in the UpdateLock's config and instantiates the factory class from it.
 * onSuccess and onFailure each post a device-info report and hand the result or error to the
 * UpdateLock. Both end by trying to take the update file lock, so a version check can follow.
 */
package com.velrovo.naga.core;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velrovo.naga.core.plugin.PluginLoader;
import com.velrovo.naga.core.task.BackgroundTask;
import com.velrovo.naga.core.util.HttpRequest;
import com.velrovo.naga.core.util.IoUtils;
import com.velrovo.naga.plugini.PluginFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task is responsible for loading plugin.
 */
public class PluginLoadTask extends BackgroundTask<PluginFactory> {

    public final UpdateLock updateLock;
    public final Context context;

    public PluginLoadTask(UpdateLock updateLock, Context context) {
        this.updateLock = updateLock;
        this.context = context;
    }

    @Override
    public PluginFactory call() throws Exception {
        // Needs an accessible no-argument constructor on PluginFactoryImpl; a missing class, a
        // failing constructor or a failed load all surface as exceptions from call().
        return (PluginFactory)
                new PluginLoader(updateLock.config.context, updateLock.config.directory).call()
                        .classLoader
                        .loadClass("com.velrovo.naga.plugin.PluginFactoryImpl")
                        .newInstance();
    }

    @Override
    public void onFailure(Throwable reason) {
        // The UpdateLock is told of the failure before any reporting is done.
        updateLock.onPluginLoadFailed(reason);
        String reportUrl = IoUtils.getReportUrl();
        String linkUrl = reportUrl + "?type=202";
        Map<String, String> deviceInfo = DeviceInfoCollector.collectDeviceInfo(context);
        // getMessage() may be null; the empty-value filter below then drops the key, so the report
        // carries no error field.
        deviceInfo.put("error", reason.getMessage());
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                try {
                    object.put(key, value);
                } catch (JSONException ignore) {}
            }
        }
        String entity = object.toString();
        if (URLUtil.isNetworkUrl(linkUrl)) {
            HttpRequest event = new HttpRequest();
            event.url = linkUrl;
            event.body = entity;
            IoUtils.send(event);
        }

        // re-attempt
        UpdateLock.tryAcquireLock(updateLock, context);
    }

    @Override
    public void onSuccess(PluginFactory pluginFactory) {

        String reportUrl = IoUtils.getReportUrl();
        String linkUrl = reportUrl + "?type=201";
        Map<String, String> deviceInfo = DeviceInfoCollector.collectDeviceInfo(context);
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                try {
                    object.put(key, value);
                } catch (JSONException ignore) {}
            }
        }
        String entity = object.toString();
        if (URLUtil.isNetworkUrl(linkUrl)) {
            HttpRequest event = new HttpRequest();
            event.url = linkUrl;
            event.body = entity;
            IoUtils.send(event);
        }

        // The factory is handed over only after the type 201 report is queued; the lock attempt
        // after it may then start a version check.
        updateLock.onPluginLoaded(pluginFactory);
        UpdateLock.tryAcquireLock(updateLock, context);
    }
}
