package core;

/**
 * Name and version of this hub SDK build.
 */
public final class BuildInfo {
    public static String getName() {
        return "yofun";
    }

    public static String getVersion() {
        return "2.0.0.2026082709";
    }
}
