/*
 * Looks up app resources by type and name through a context and package name held in static
 * fields. init must run before lookups; until then, or after clear, lookups fail and return 0 or
 * "".
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {
    private static ResourceUtil instance;
    private static Context appContext;
    private static String packageName;

    /**
     * A null context still creates the instance, leaving the statics empty until a later init
     * supplies one.
     */
    private ResourceUtil(Context context) {
        if (context == null) {
            return;
        }
        setupContext(context);
    }

    /**
     * Returns 0 both when getIdentifier finds nothing and when the lookup throws, for example with
     * no context yet.
     */
    public static final int getResourceId(String type, String name) {
        int id = 0;
        try {
            Resources resources = appContext.getResources();
            return resources.getIdentifier(name, type, packageName);
        } catch (Exception e) {
            SdkLog.logException(e);
            return id;
        }
    }

    /**
     * The text of the named resource, or "" when it can't be found.
     */
    public static String getString(String type, String name) {
        try {
            return appContext.getResources().getString(getResourceId(type, name));
        } catch (Exception e) {
            SdkLog.logException(e);
            return "";
        }
    }

    public static void clear() {
        synchronized (ResourceUtil.class) {
            instance = null;
            appContext = null;
            packageName = null;
        }
    }

    public static void init(Context context) {
        synchronized (ResourceUtil.class) {
            if (instance == null) {
                instance = new ResourceUtil(context);
            } else {
                instance.setupContext(context);
            }
        }
    }

    private void setupContext(Context context) {
        // Once both values are set, later contexts are ignored until clear resets them.
        if (context == null || (appContext != null && packageName != null)) {
            return;
        }
        // The application context is stored so a passed Activity is not kept alive by the static
        // field.
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
    }
}
