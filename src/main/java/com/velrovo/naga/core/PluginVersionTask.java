/*
 * Checks for a newer plugin in the background and reports the result. call() first fetches the
 * server config payload through SdkConfigFetcher. It then passes that JSON text, with the
 * UpdateLock's context and plugin directory, to PluginUpdater, whose UpdateResult goes to
 * onSuccess. Both callbacks only send a device-info report, type 204 with the plugin version or
 * type 205 with the error message, and leave the UpdateLock untouched.
 */
package com.velrovo.naga.core;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velrovo.naga.core.plugin.PluginUpdater;
import com.velrovo.naga.core.plugin.UpdateResult;
import com.velrovo.naga.core.task.BackgroundTask;
import com.velrovo.naga.core.util.HttpRequest;
import com.velrovo.naga.core.util.IoUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task is responsible for fetching plugin's version.
 */
public class PluginVersionTask extends BackgroundTask<UpdateResult> {

    public final UpdateLock updateLock;
    public final Context context;

    public PluginVersionTask(UpdateLock updateLock, Context context) {
        this.updateLock = updateLock;
        this.context = context;
    }

    @Override
    public UpdateResult call() throws Exception {
        // Any failure of the fetch, a non-zero server code included, propagates out of call() and
        // ends in onFailure without running the updater.
        String config = new SdkConfigFetcher(context).call();

        return new PluginUpdater(updateLock.config.context, updateLock.config.directory, config).call();
    }

    @Override
    public void onSuccess(UpdateResult result) {

        // Reports type 204 with the plugin version the config names; PluginUpdater always sets
        // result.plugin, also when nothing newer was installed.
        // This callback does not load the plugin itself.
        String pluginVersion = result.plugin.version;
        String reportUrl = IoUtils.getReportUrl();
        String linkUrl = reportUrl + "?type=204";
        Map<String, String> deviceInfo = DeviceInfoCollector.collectDeviceInfo(context);
        // A null or empty version is dropped by the filter below, like any other empty value.
        deviceInfo.put("plv", pluginVersion);
        JSONObject object = new JSONObject();
        // Null or empty keys and values are left out, and a JSONException on one entry skips just
        // that entry.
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
        // The report is sent only when the report URL plus query forms an http or https URL;
        // otherwise it is skipped silently.
        if (URLUtil.isNetworkUrl(linkUrl)) {
            HttpRequest event = new HttpRequest();
            event.url = linkUrl;
            event.body = entity;
            IoUtils.send(event);
        }
    }

    @Override
    public void onFailure(Throwable t) {

        String reportUrl = IoUtils.getReportUrl();
        String linkUrl = reportUrl + "?type=205";
        Map<String, String> deviceInfo = DeviceInfoCollector.collectDeviceInfo(context);
        // A null message leaves no error field in the report.
        deviceInfo.put("error", t.getMessage());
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
    }
}
