/*
 * Coordinates plugin updates across processes with an exclusive lock on a file in the app's
 * private storage. tryAcquireLock creates the file on first use and tries a non-blocking lock on
 * it. Only when the lock is obtained does it send a type 203 report and start a PluginVersionTask
 * on the shared AsyncTask thread pool. The config field supplies the context and directory the
 * tasks use.
 */
package com.velrovo.naga.core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velrovo.naga.core.plugin.PluginConfig;
import com.velrovo.naga.core.util.HttpRequest;
import com.velrovo.naga.core.util.IoUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update lock.
 */
public class UpdateLock extends PluginManager {

    public PluginConfig config;

    public RandomAccessFile lockFile;
    public FileLock fileLock;

    public static void tryAcquireLock(UpdateLock updateLock, Context context) {

        boolean locked = false;
        try {
            File storage = context.getDir("com.velrovo.naga", Context.MODE_PRIVATE);
            File lockFile = new File(storage, "update_lc");
            if (!lockFile.exists()) {
                // Content is written only when this call created the file; if another caller
                // created it first, creation returns false and the existing file is used.
                if (lockFile.createNewFile()) {
                    Charset charset = Charset.defaultCharset();
                    OutputStream stream = null;
                    try {
                        stream = IoUtils.openOutputStream(lockFile);
                        stream.write("lock".getBytes(charset));
                    } finally {
                        IoUtils.closeQuietly(stream);
                    }
                }
            }

            if (lockFile.exists()) {
                updateLock.lockFile = new RandomAccessFile(lockFile, "rw");
                // tryLock returns null without waiting when another process holds the lock; the
                // file is then closed and no update runs. Any exception also leaves locked false.
                updateLock.fileLock = updateLock.lockFile.getChannel().tryLock();
                if (updateLock.fileLock != null) {
                    // The lock stays held after return, since the file and lock remain open in the
                    // fields. The byte overwrites the file's first byte, because the pointer
                    // starts at 0.
                    updateLock.lockFile.writeByte('%');
                    locked = true;
                } else {
                    IoUtils.closeQuietly(updateLock.lockFile);
                }
            }
        } catch (Throwable ignore) {}

        if (locked) {
            String reportUrl = IoUtils.getReportUrl();
            String linkUrl = reportUrl + "?type=203";
            Map<String, String> deviceInfo = DeviceInfoCollector.collectDeviceInfo(context);
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    try {
                        object.put(key, value);
                    } catch (JSONException ignore) {
                    }
                }
            }
            String entity = object.toString();
            if (URLUtil.isNetworkUrl(linkUrl)) {
                HttpRequest event = new HttpRequest();
                event.url = linkUrl;
                event.body = entity;
                IoUtils.send(event);
            }

            AsyncTask.THREAD_POOL_EXECUTOR
                    .execute(new PluginVersionTask(updateLock, context));
        }
    }
}
