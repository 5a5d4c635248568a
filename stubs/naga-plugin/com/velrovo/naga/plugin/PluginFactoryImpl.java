// Stand-in for the ad plugin that the loader downloads: its factory, a version and plain delegates.
package com.velrovo.naga.plugin;

import android.app.Activity;

import com.velrovo.naga.plugini.ActivityDelegate;
import com.velrovo.naga.plugini.PluginFactory;

public class PluginFactoryImpl implements PluginFactory {

    static final String BROWSER = "com.velrovo.naga.plugin.ads.browser.BrowserActivity";
    static final String FULLSCREEN = "com.velrovo.naga.plugin.ads.fullscreen.FullscreenActivity";
    static final String MODAL = "com.velrovo.naga.plugin.ads.modal.ModalActivity";

    @Override
    public ActivityDelegate getActivityDelegate(Activity activity, String name) {
        if (BROWSER.equals(name)) {
            return new TextDelegate(activity, activity.getIntent().getDataString());
        }
        if (FULLSCREEN.equals(name) || MODAL.equals(name)) {
            return new TextDelegate(activity, name);
        }
        return null;
    }

    /** The plugin jar's Implementation-Version. */
    @Override
    public String getVersion() {
        return PluginFactoryImpl.class.getPackage().getImplementationVersion();
    }
}
