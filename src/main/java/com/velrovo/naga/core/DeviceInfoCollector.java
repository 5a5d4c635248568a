package com.velrovo.naga.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.velrovo.naga.NagaSdk;
import com.velrovo.naga.NagaSdkConfig;
import com.velrovo.naga.plugini.PluginFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Collect device info.
 */
public class DeviceInfoCollector {

    /**
     * Never throws. On an error it returns whatever was collected so far, possibly an empty map.
     * Values may be null or empty. The reports skip both; the config request skips only null.
     */
    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> params = new HashMap<>();
        try {
            NagaSdkConfig config = NagaSdk.getConfig();
            if (config != null) {
                params.put("aid", config.getAppId());
                params.put("ch", config.getAppChannel());
                params.put("oaid", config.getOaid());
            }

            // api version
            params.put("apiv", String.valueOf(8));

            // plugin version
            PluginFactory factory = PluginManager.Holder.instance.pluginFactory;
            // Empty until a plugin is loaded. Reporting callers drop empty values, but the config
            // request still sends "sdkv=".
            params.put("sdkv", factory != null ? factory.getVersion() : "");
            // sdk version
            params.put("ssdkv", "1.5.1");
            // bundle
            params.put("bundle", context.getPackageName());
            // app version
            String av = "";
            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // If the package lookup fails, appv stays empty.
                av = packageInfo.versionName;
            } catch (Throwable ignore) {}
            params.put("appv", av);
            // device type
            params.put("dt", String.valueOf(1));
            // manufacturer
            params.put("mfr", Build.MANUFACTURER);
            // model
            params.put("model", Build.MODEL);
            // screen width
            String sw =
                    String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
            params.put("sw", sw);
            // screen height
            String sh =
                    String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
            params.put("sh", sh);
            // density
            String density =
                    String.valueOf(context.getResources().getDisplayMetrics().density);
            params.put("density", density);
            // os
            params.put("os", String.valueOf(1));
            // os version
            params.put("osv", Build.VERSION.RELEASE);
            // language
            String language = "";
            try {
                // Gives "en-US"; a locale without a country gives "en-".
                language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault()
                        .getCountry();
            } catch (Throwable ignore) {}
            params.put("lang", language);
            // current time
            params.put("prt",
                    String.valueOf(System.currentTimeMillis()));
        } catch (Throwable ignore) {}

        // Keys come from a HashMap, so their iteration order is unspecified.
        return params;
    }
}
