/*
 * Parses the JSON config and records the offered version; when a url is given, it downloads that
 * file to a temporary file beside plugin.jar and then renames it into place. A result is returned
 * in both cases, and any failure is thrown to the caller.
 */
package com.velrovo.naga.core.plugin;

import android.content.Context;

import com.velrovo.naga.core.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Installs the plugin the config payload offers: {"version": "...", "url": "..."}; the url is
 * only there when a newer plugin is offered.
 */
public class PluginUpdater implements Callable<UpdateResult> {

    private final Context context;
    private final File directory;
    private final String config;

    public PluginUpdater(Context context, File directory, String config) {
        this.context = context;
        this.directory = directory;
        this.config = config;
    }

    @Override
    public UpdateResult call() throws Exception {
        JSONObject payload = new JSONObject(config);
        UpdateResult result = new UpdateResult();
        result.plugin = new Plugin();
        // getString throws when "version" is missing, which fails the whole update before any
        // download.
        result.plugin.version = payload.getString("version");
        // optString gives an empty string when the key is absent, so a missing url and an empty
        // url both skip the download.
        String url = payload.optString("url");
        if (url.isEmpty()) {
            // nothing newer: the installed plugin stays
            return result;
        }

        // Writing to the .tmp file first means a broken download never overwrites the installed
        // plugin.jar.
        File tmp = new File(directory, PluginLoader.PLUGIN_FILE + ".tmp");
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new URL(url).openStream();
            os = IoUtils.openOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
        // If renaming fails, the temporary file is removed and the call fails with an IOException.
        if (!tmp.renameTo(new File(directory, PluginLoader.PLUGIN_FILE))) {
            tmp.delete();
            throw new IOException("install failed: " + tmp);
        }
        return result;
    }
}
