package com.obbedex.services.external.hex;

import java.util.LinkedHashMap;

/**
 * What the client tells every server call about itself (the common headers MumuApi.setVersion
 * fills), and the version of the emulator the game runs in, if any.
 */
public class AppConfig {
    /** System property the emulator sets to its version, e.g. "3.8.29"; empty outside it. */
    private static final String EMULATOR_VERSION_PROP = "ro.build.version.emulator";
    private static final LinkedHashMap<String, String> commonHeaders = new LinkedHashMap<>();

    public static synchronized LinkedHashMap<String, String> getCommonHeaders() {
        return new LinkedHashMap<>(commonHeaders);
    }

    /**
     * A null value removes the header.
     */
    public static synchronized void putCommonHeader(String name, String value) {
        if (value == null) {
            commonHeaders.remove(name);
        } else {
            commonHeaders.put(name, value);
        }
    }

    public static String getEmulatorVersion() {
        String version = SystemProp.get(EMULATOR_VERSION_PROP, "");
        return version == null ? "" : version.trim();
    }

    /**
     * True when the emulator's version is above minVersion, or equal to it when orEqual is set.
     * Versions compare part by part as numbers ("3.10.0" is above "3.8.29"); outside an emulator
     * it is false.
     */
    public static boolean checkEmulatorVersion(String minVersion, boolean orEqual) {
        String current = getEmulatorVersion();
        if (current.isEmpty()) {
            return false;
        }
        String[] a = current.split("\\.");
        String[] b = minVersion.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parsePart(a[i]) : 0;
            int y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return orEqual;
    }

    private static int parsePart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
}
