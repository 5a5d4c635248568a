/*
 * Static helpers for the loader: the report URL from the NagaSdk config, a fire-and-forget JSON
 * POST on the AsyncTask pool, reading a stream into a string, quiet closing and opening a file for
 * writing. PluginUpdater uses the file and close helpers when it downloads.
 */
package com.velrovo.naga.core.util;

import android.os.AsyncTask;

import com.velrovo.naga.NagaSdk;
import com.velrovo.naga.NagaSdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * IO helpers.
 */
public class IoUtils {

    /**
     * The report URL of the started config; empty before NagaSdk.init.
     */
    public static String getReportUrl() {
        NagaSdkConfig config = NagaSdk.getConfig();
        return config == null ? "" : config.getBaseUrl() + "/sdk/report";
    }

    /**
     * POSTs the body as JSON off the main thread; failures are dropped.
     */
    public static void send(final HttpRequest request) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // request.url and request.body are read on the pool thread, so changes made to
                    // the request after send returns may still be seen.
                    conn = (HttpURLConnection) new URL(request.url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream os = conn.getOutputStream();
                    try {
                        os.write(request.body.getBytes("UTF-8"));
                    } finally {
                        closeQuietly(os);
                    }
                    // Reading the response code makes the request complete; the status itself is
                    // ignored.
                    conn.getResponseCode();
                } catch (Throwable ignore) {
                } finally {
                    if (conn != null) {
                        // disconnect runs on every path, including failures before the output
                        // stream opened.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Reads to the end of the stream and does not close it; the caller still owns the stream.
     */
    public static String readString(InputStream is, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException from close is swallowed, and a null argument does nothing.
                closeable.close();
            } catch (IOException ignore) {}
        }
    }

    public static OutputStream openOutputStream(File file) throws IOException {
        // Opening truncates an existing file, so a new download overwrites a partial .tmp file
        // left behind by an earlier one.
        return new FileOutputStream(file);
    }
}
