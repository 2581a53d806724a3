/*
 * Writes SDK messages to logcat under the tag MUMUSDK, behind two independent switches.
 * debugEnabled gates the single-string methods and their tag overloads. verboseEnabled gates
 * logException and every varargs method ending in All. Those varargs methods call formatMessage
 * only after their switch check passes, so no text is built while logging is off.
 */
package com.obbedex.services.external.hex;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkLog {
    /**
     * Gates logException and the varargs methods; starts false.
     */
    private static boolean verboseEnabled = false;
    private static boolean debugEnabled = false;

    public static void logDebug(String message) {
        if (!debugEnabled) {
            return;
        }
        Log.d("MUMUSDK", message);
    }

    public static void logException(Throwable throwable) {
        if (!verboseEnabled) {
            return;
        }
        // A null throwable is logged as the fixed text Exception:null instead of a stack trace.
        String text = throwable == null ? "Exception:null" : Log.getStackTraceString(throwable);
        Log.e("MUMUSDK", text);
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void logDebugAll(Object ... parts) {
        if (!verboseEnabled) {
            return;
        }
        Log.d("MUMUSDK", SdkLog.formatMessage(parts));
    }

    public static void logError(String message) {
        if (!debugEnabled) {
            return;
        }
        Log.e("MUMUSDK", message);
    }

    public static void logErrorAll(Object ... parts) {
        if (!verboseEnabled) {
            return;
        }
        Log.e("MUMUSDK", SdkLog.formatMessage(parts));
    }

    /**
     * Each part is followed by " >> ". Maps print as size:key=value pairs joined by &, and lists
     * and sets as size:items joined by |; the trailing separator is removed only when something
     * was added. For example, the parts "id" and a list of 1 and 2 give "id >> 2:1|2 >> ", and an
     * empty map gives "0: >> ".
     */
    public static String formatMessage(Object ... parts) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object part : parts) {
            if (part instanceof String) {
                stringBuilder.append(part);
            } else if (part instanceof Map) {
                Map map = (Map) part;
                stringBuilder.append(map.size()).append(":");
                for (Object key : map.keySet()) {
                    stringBuilder.append(key).append("=").append(map.get(key)).append("&");
                }
                if (!map.isEmpty()) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
            } else if (part instanceof List) {
                List list = (List) part;
                stringBuilder.append(list.size()).append(":");
                for (Object element : list) {
                    stringBuilder.append(element).append("|");
                }
                if (!list.isEmpty()) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
            } else if (part instanceof Set) {
                Set set = (Set) part;
                stringBuilder.append(set.size()).append(":");
                for (Object element : set) {
                    stringBuilder.append(element).append("|");
                }
                if (!set.isEmpty()) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
            } else if (part instanceof Throwable) {
                // A Throwable part contributes its full stack trace text.
                stringBuilder.append(Log.getStackTraceString((Throwable) part));
            } else {
                // Anything else, null included, goes through StringBuilder.append(Object), so a
                // null part prints as null.
                stringBuilder.append(part);
            }
            stringBuilder.append(" >> ");
        }
        return stringBuilder.toString();
    }

    public static void logInfo(String message) {
        if (!debugEnabled) {
            return;
        }
        Log.i("MUMUSDK", message);
    }

    public static void logWarn(String message) {
        if (!debugEnabled) {
            return;
        }
        Log.w("MUMUSDK", message);
    }

    public static void logInfoAll(Object ... parts) {
        if (!verboseEnabled) {
            return;
        }
        Log.i("MUMUSDK", SdkLog.formatMessage(parts));
    }

    public static void logVerboseAll(Object ... parts) {
        if (!verboseEnabled) {
            return;
        }
        Log.v("MUMUSDK", SdkLog.formatMessage(parts));
    }

    public static void logWarnAll(Object ... parts) {
        if (!verboseEnabled) {
            return;
        }
        Log.w("MUMUSDK", SdkLog.formatMessage(parts));
    }

    public static void logDebug(String tag, String message) {
        // The tag is prefixed as "tag: message" and the result goes through the one-argument
        // method, so debugEnabled still applies.
        logDebug(tag + ": " + message);
    }

    public static void logError(String tag, String message) {
        logError(tag + ": " + message);
    }

    public static void logWarn(String tag, String message) {
        logWarn(tag + ": " + message);
    }
}
