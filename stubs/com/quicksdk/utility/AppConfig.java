/* Stand-in for the QuickSDK host framework, which loads the channel adapter; only what the adapter calls or implements. */
package com.quicksdk.utility;

import java.util.HashMap;
import java.util.Map;

/** The host's channel configuration, as key/value pairs the host sets. */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private final Map<String, String> values = new HashMap<>();

    public static AppConfig getInstance() {
        return instance;
    }

    public void setConfigValue(String key, String value) {
        values.put(key, value);
    }

    public String getConfigValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public int getChannelType() {
        try {
            return Integer.parseInt(getConfigValue("channel_type"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getProductCode() {
        return getConfigValue("product_code");
    }
}
