/*
 * Dispatches link strings to screens and browsers. routeUrl parses the string, and routeByScheme
 * sends http and https links to openUrlWithMode and the custom scheme to routeByType. routeByType
 * picks a handler by host: a "webview" page, the store app, or the feedback help. A "from" tag
 * comes from the link's query or, failing that, the caller's map. routeUrl and routeByScheme catch
 * exceptions and only print them, so a bad link does nothing rather than throwing.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obbedex.services.core.lifecycle.LaunchLifecycleView;
import com.obbedex.services.data.bean.LoginInfo;

import java.util.HashMap;
import java.util.List;

public class SchemeRouter {
    /**
     * Leaves the URI unchanged when either argument is null or its "from" already equals the given
     * value; a different existing value is not replaced, so "?from=a" with "b" becomes
     * "?from=a&from=b".
     */
    public static Uri appendFromParam(Uri uri, String from) {
        if (uri != null && from != null) {
            try {
                String fromValue = uri.getQueryParameter("from");
                if (fromValue != null && fromValue.equals(from)) {
                    return uri;
                }
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("from", from);
                return builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    public static void openUserAgreement(Context context) {
        if (context == null) {
            return;
        }
        try {
            String url = MumuApi.getInstance().getUserAgreementUrl();
            SdkLog.logDebugAll(url);
            H5Launcher.launchUrl(context, url);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Acts only when HostBridge reports an emulator and does nothing otherwise; NEW_TASK is needed
     * because the context may not be an Activity.
     */
    public static void openStore(Context context, Uri uri, String from) {
        try {
            if (HostBridge.isInEmulator()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.obbedex.store");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(appendFromParam(uri, from));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the link's "url" query parameter only when the first path segment is "webview".
     */
    public static void routeWebview(Context context, Uri uri, String type, String from) {
        if (uri == null || type == null || !type.equals("webview")) {
            return;
        }
        String url = uri.getQueryParameter("url");
        openWebPage(context, url);
    }

    public static void routeByType(Context context, Uri uri, String host, HashMap<String, String> map) {
        if (uri == null || host == null) {
            return;
        }
        List<String> segments = uri.getPathSegments();
        // Only the first path segment is used; a link with no path passes null, which the webview
        // and feedback handlers treat as no match.
        String path = (segments == null || segments.isEmpty()) ? null : segments.get(0);
        String from = uri.getQueryParameter("from");
        if (map != null && from == null) {
            from = map.get("from");
        }
        // Hosts other than these three are ignored.
        switch (host) {
            case "sdk":
                routeWebview(context, uri, path, from);
                break;
            case "store":
                openStore(context, uri, from);
                break;
            case "emulator":
                routeFeedback(context, path, from);
                break;
        }
    }

    public static void routeByScheme(Context context, Uri uri, HashMap<String, String> map) {
        try {
            if (uri == null) {
                return;
            }
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null) {
                return;
            }
            switch (scheme) {
                case "http":
                case "https":
                    // A query value selects how openUrlWithMode opens the full link.
                    String mode = uri.getQueryParameter("mumuweb");
                    openUrlWithMode(context, uri.toString(), mode);
                    break;
                case "mumu":
                    routeByType(context, uri, host, map);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers uid, encrypted platform token and VIP level for the feedback command, defaulting to
     * uid 0, no token and level -1 when nobody is logged in or no cached user exists. Only the
     * branch where checkEmulatorVersion passes uses these values; the other branches open a fixed
     * help page. The url argument receives the "from" tag when called through routeFeedback.
     */
    public static void openSdkHelp(Context context, String url) {
        if (context == null) {
            return;
        }
        try {
            int uid;
            int vipLevel;
            LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
            String desToken = null;
            if (loginInfo != null) {
                uid = loginInfo.getUid();
                try {
                    String token = loginInfo.getPlatformToken();
                    // When the login holds no token, the shared account stored for the same uid is
                    // tried.
                    if (token == null) {
                        UserAccount account = ShareLoginManager.instance.queryByUserId(uid);
                        if (account != null) {
                            token = account.getPlatformToken();
                        }
                    }
                    if (token != null) {
                        DesCipher cipher = new DesCipher();
                        desToken = cipher.encryptWithDefaultKey(token);
                    }
                } catch (Exception e) {
                    SdkLog.logException(e);
                }
                CachedUserInfo user = SdkManager.getInstance()
                        .findCachedUser(uid);
                if (user != null) {
                    VipInfo vip = user.getVipInfo();
                    vipLevel = vip != null ? vip.getLevel() : -1;
                } else {
                    vipLevel = -1;
                }
            } else {
                uid = 0;
                vipLevel = -1;
            }
            // An empty emulator version selects the browser by build: host browser on a known x86
            // build, inner browser otherwise.
            if (AppConfig.getEmulatorVersion().isEmpty()) {
                if (DeviceArchChecker.isKnownX86Build()) {
                    HostBridge.openHostBrowser(new String[]{"https://adl.netease.com/d/g/mmwb/c/sdkhelp"});
                } else {
                    HostBridge.openInnerBrowser(context, "https://adl.netease.com/d/g/mmwb/c/sdkhelp");
                }
            } else {
                if (AppConfig.checkEmulatorVersion("3.8.29", true)) {
                    String from = HostBridge.appendEnvironmentTag(url, true);
                    HostBridge.sendFeedbackCommand(context, from, uid, desToken, vipLevel);
                } else {
                    HostBridge.openHostBrowser(new String[]{"https://adl.netease.com/d/g/mmwb/c/sdkhelp"});
                }
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * A null mode or "2" lets the environment decide (host browser when an emulator version is set
     * or on a known x86 build, inner browser otherwise); any other value uses the inner browser.
     */
    public static void openUrlWithMode(Context context, String url, String mode) {
        if (context == null || url == null) {
            return;
        }
        try {
            if (mode != null && !"2".equals(mode)) {
                HostBridge.openInnerBrowser(context, url);
            } else {
                if (AppConfig.getEmulatorVersion().isEmpty()) {
                    if (DeviceArchChecker.isKnownX86Build()) {
                        HostBridge.openHostBrowser(new String[]{url});
                    } else {
                        HostBridge.openInnerBrowser(context, url);
                    }
                } else {
                    HostBridge.openHostBrowser(new String[]{url});
                }
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void routeUrl(Context context, String url, HashMap<String, String> map) {
        if (url == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                routeByScheme(context, uri, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ConfigUtil chooses between H5Launcher and LaunchLifecycleView; failures are only printed.
     */
    public static void openWebPage(Context context, String url) {
        try {
            if (ConfigUtil.useH5Launcher()) {
                H5Launcher.launchUrl(context, url);
            } else {
                LaunchLifecycleView.launch(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the first path segment as host; only "feedback" opens help, passing the link's
     * from value as openSdkHelp's url.
     */
    public static void routeFeedback(Context context, String host, String from) {
        if (host == null || !host.equals("feedback")) {
            return;
        }

        openSdkHelp(context, from);
    }
}
