/*
 * Fetches the SDK configuration from the server as a JSON string. call() builds a GET URL from the
 * configured base URL, or a built-in default when none is set, with the device info as query
 * parameters. It reads the whole response, checks its code field and returns only the payload
 * object's text.
 */
package com.velrovo.naga.core;

import android.content.Context;
import android.text.TextUtils;

import com.velrovo.naga.NagaSdk;
import com.velrovo.naga.NagaSdkConfig;
import com.velrovo.naga.core.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Config fetcher.
 */
public class SdkConfigFetcher implements Callable<String> {

    public Context context;

    public SdkConfigFetcher(Context context) {
        this.context = context;
    }

    @Override
    public String call() throws Exception {

        StringBuilder urlString = new StringBuilder();
        {
            NagaSdkConfig config = NagaSdk.getConfig();
            String baseUrl = null;
            if (config != null) {
                baseUrl = config.getBaseUrl();
            }
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "https://adapi.example";
            }

            urlString.append(baseUrl).append("/sdk/config");
            urlString.append('?');

            Map<String, String> params = DeviceInfoCollector.collectDeviceInfo(context);

            {
                StringBuilder paramBuilder = new StringBuilder();

                for (Map.Entry<String, String> param : params.entrySet()) {
                    String k = param.getKey();
                    String v = param.getValue();
                    // Only null values are skipped; an empty value still yields a key with nothing
                    // after the equals sign, such as "lang=".
                    if (v == null) {
                        continue;
                    }
                    paramBuilder.append(k);
                    paramBuilder.append('=');
                    // Only values are encoded, with the single-argument URLEncoder.encode that
                    // uses the platform default encoding; keys go in as they are.
                    v = URLEncoder.encode(v);
                    paramBuilder.append(v);
                    paramBuilder.append('&');
                }

                // Drops the trailing '&', so aid=a1 and apiv=8 give "aid=a1&apiv=8", in HashMap
                // iteration order. With no params the URL ends in a bare '?'.
                if (paramBuilder.length() > 0) {
                    paramBuilder.deleteCharAt(paramBuilder.length() - 1);
                }

                urlString.append(paramBuilder.toString());
            }
        }

        URL url = new URL(urlString.toString());
        Charset charset = Charset.defaultCharset();
        InputStream is = null;
        String data;
        try {
            is = url.openStream();
            data = IoUtils.readString(is, charset);
        } finally {
            IoUtils.closeQuietly(is);
        }

        JSONObject jsonObject = new JSONObject(data);

        int code = jsonObject.getInt("code");
        String msg = jsonObject.optString("msg");
        // A missing code makes getInt throw JSONException. A non-zero code such as 3 becomes an
        // IOException reading "3: " plus msg, with msg empty when absent.
        if (code != 0) {
            throw new IOException(code + ": " + msg);
        }

        JSONObject payload = jsonObject.getJSONObject("payload");

        return payload.toString();
    }
}
