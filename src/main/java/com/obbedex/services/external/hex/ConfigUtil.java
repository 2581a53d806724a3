/*
 * Holds client flags as volatile statics that any thread can read. setClientFeature records each
 * raw feature value in a concurrent map and drives two of the flags from it. The other three flags
 * are package-private and are not set in this class.
 */
package com.obbedex.services.external.hex;

/**
 * Client feature flags. All off until the hub's client features are applied.
 */
public class ConfigUtil {
    static volatile boolean useH5Launcher = false;
    static volatile boolean skipWebViewReuse = false;
    static volatile boolean interceptDisabled = false;
    static volatile boolean backIconEnabled = false;
    static volatile boolean compactMode = false;

    public static boolean useH5Launcher() {
        return useH5Launcher;
    }

    public static boolean shouldSkipWebViewReuse() {
        return skipWebViewReuse;
    }

    public static boolean isInterceptDisabled() {
        return interceptDisabled;
    }

    public static boolean isBackIconEnabled() {
        return backIconEnabled;
    }

    public static boolean isCompactMode() {
        return compactMode;
    }

    private static final java.util.Map<String, String> clientFeatures = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Keeps one hub client feature ("1" is on) and applies the flag it drives.
     */
    public static void setClientFeature(String name, String value) {
        // ConcurrentHashMap refuses null keys and values, so a null name or value is dropped here
        // instead of throwing.
        if (name == null || value == null) {
            return;
        }
        clientFeatures.put(name, value);
        // Only exactly "1" turns a flag on; "true", "0" or anything else turns it off. A later
        // value for a name replaces the earlier one.
        boolean on = "1".equals(value);
        if ("disable_lifecycle_view".equals(name)) {
            useH5Launcher = on;
        } else if ("disable_game_webview_reuse".equals(name)) {
            skipWebViewReuse = on;
        }
    }

    public static java.util.Map<String, String> getClientFeatures() {
        // A copy, so callers cannot change the stored features.
        return new java.util.HashMap<>(clientFeatures);
    }
}
