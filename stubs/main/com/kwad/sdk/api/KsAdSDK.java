// Stand-in for the short-video SDK's entry point (com.kwad.sdk.api.KsAdSDK).
package com.kwad.sdk.api;

public class KsAdSDK {

    private static final LoadManager LOAD_MANAGER = new LoadManager();

    public static LoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    public static class LoadManager {
        public KsContentPage loadContentPage(KsScene scene) {
            return new KsContentPage(scene);
        }
    }
}
