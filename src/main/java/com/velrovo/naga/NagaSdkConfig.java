/*
 * Immutable holder of the loader's start-up values, kept by NagaSdk.init; IoUtils builds the
 * report URL from baseUrl.
 */
package com.velrovo.naga;

/**
 * Config the app starts the loader with.
 */
public class NagaSdkConfig {

    private final String baseUrl;
    private final String appId;
    private final String appChannel;
    private final String oaid;

    public NagaSdkConfig(String baseUrl, String appId, String appChannel, String oaid) {
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.appChannel = appChannel;
        this.oaid = oaid;
    }

    /**
     * Used as a prefix: "/sdk/report" is appended directly, so a baseUrl ending in a slash yields
     * a double slash.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getOaid() {
        return oaid;
    }
}
