package com.obbedex.services.external.hex;

/**
 * Settings of the pay channels: the pay server's host, the app's pay number and its signing
 * secret. The host is a setting: {@link #setDefaultHost} points every later config at another
 * server; it defaults to {@link #HOST}.
 */
public class SdkConfig {
    public static final String HOST = "matrix.example";
    private static String defaultHost = HOST;

    private final String host;
    private final String appId;
    private final String secret;
    private final String appChannel;
    private final String sdkVersion;

    public SdkConfig(String appId, String secret, String appChannel) {
        this.host = defaultHost;
        this.appId = appId;
        this.secret = secret;
        this.appChannel = appChannel;
        this.sdkVersion = SdkManager.getVersion();
    }

    public static void setDefaultHost(String host) {
        defaultHost = host == null ? HOST : host;
    }

    public String getHost() {
        return host;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSecret() {
        return secret;
    }

    @Override
    public String toString() {
        return "SdkConfig{host=" + host + ", appId=" + appId + ", appChannel=" + appChannel + ", sdkVersion=" + sdkVersion + "}";
    }
}
