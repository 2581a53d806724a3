/*
 * Bridges the SDK to its host environment: it finds the host frontend's local HTTP address, opens
 * URLs, and starts the feedback flow. initBaseUrl fills the shared static baseUrl from system
 * properties, and openHostBrowser later posts to that address, so initBaseUrl has to run first.
 * openFeedbackPage fetches feedback info, and reportFeedback then routes to its URL and records a
 * tracking event tagged by isInEmulator. sendFeedbackCommand instead wraps the feedback parameters
 * into a command broadcast. Most failures are caught and logged or printed rather than thrown.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResponseCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class HostBridge {

    /**
     * Host frontend origin, made of scheme, address and port with no trailing path. It stays null
     * until initBaseUrl runs, and openHostBrowser appends the request path to it.
     */
    public static String baseUrl;

    /**
     * 初始化hostbridge的地址，主要是根据不同容器类型设置host地址
     */
    public static void initBaseUrl() {
        try {
            // When the property reads "1", the port comes from nemud.frontend_socket_port and the
            // host is 127.0.0.1. Otherwise nemud.frontend.port is read and the host is 10.0.2.2. A
            // missing property counts as "0" and takes the second branch.
            if ("1".equals(SystemProp.get("ro.build.version.nebula", "0"))) {
                Process process = Runtime.getRuntime()
                        .exec(new String[]{"/system/bin/getprop", "nemud.frontend_socket_port"});
                // Only the first line of getprop output is used. An unset property yields an empty
                // string or null here, and TextUtils.isEmpty sends both to the fixed default port.
                String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                process.destroy();
                SdkLog.logDebugAll("MumuUtils", "init window: port = " + port);
                baseUrl = "http://127.0.0.1:" + (TextUtils.isEmpty(port) ? "22502" : port);
            } else {
                Process process = Runtime.getRuntime()
                        .exec(new String[]{"/system/bin/getprop", "nemud.frontend.port"});
                String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                process.destroy();
                SdkLog.logDebugAll("MumuUtils", "init emulator: port = " + port);
                baseUrl = "http://10.0.2.2:" + (TextUtils.isEmpty(port) ? "22471" : port);
            }
        } catch (IOException exception) {
            // If getprop cannot be started, the second branch's address and default port are used,
            // so an IOException never leaves baseUrl null.
            baseUrl = "http://10.0.2.2:22471";
        }
    }

    public static boolean isInEmulator() {
        // Any non-empty channel counts as emulator. With no channel, the answer falls back to
        // DeviceArchChecker.isKnownX86Build.
        return ChannelHolder.getChannel().isEmpty() ? DeviceArchChecker.isKnownX86Build() : true;
    }

    /**
     * Appends a suffix marking emulator or mobile. For example, "bug" with true becomes
     * "bug（模拟器内）", and a null feedback becomes "null" plus the suffix through string
     * concatenation.
     */
    public static String appendEnvironmentTag(String feedback, boolean isInEmulator) {
        if (isInEmulator) {
            feedback = feedback + "（模拟器内）";
        } else {
            feedback = feedback + "（移动端）";
        }
        return feedback;
    }

    public static void reportFeedback(Activity activity, LoginInfo activeLogin,
                                      FeedbackRequest feedbackInfo, String feedbackType) {
        if (feedbackInfo == null) {
            return;
        }

        try {
            // Stays -1 when there is no active login, no cached user for its uid, or no VIP info,
            // so the tracking event always carries some level.
            int level = -1;

            if (activeLogin != null) {
                CachedUserInfo userInfo = SdkManager.getInstance().findCachedUser(activeLogin.getUid());

                if (userInfo != null) {
                    VipInfo vipInfo = userInfo.getVipInfo();
                    if (vipInfo != null) {
                        level = vipInfo.getLevel();
                    }
                }
            }
            // Navigation happens before tracking. If routing throws, the tracking event is skipped
            // and the exception is only printed.
            SchemeRouter.routeUrl(activity, feedbackInfo.getUrl(), null);
            TrackHelper.reportFeedbackEntryClick(appendEnvironmentTag(feedbackType, isInEmulator()), level, feedbackInfo.getFeedbackType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openFeedbackPage(final Activity activity, final String feedbackType) {
        // The token is null when no one is logged in. It is still sent with the request and copied
        // into the returned feedback info.
        final LoginInfo activeLogin = SdkManager.getInstance().getActiveLogin();
        final String token = activeLogin != null ? activeLogin.getToken() : null;
        MumuApi.getInstance().requestFeedbackInfo(token, new ResponseCallback<FeedbackRequest>(activity) {
            @Override
            public void onError(int errCode, String msg) {
                // Any request error falls back to the SDK help page for the same feedback type.
                SchemeRouter.openSdkHelp(activity, feedbackType);
            }

            @Override
            public void onSuccess(FeedbackRequest feedbackInfo) {
                // A null result on success does nothing: neither the feedback URL nor the help
                // page is opened.
                if (feedbackInfo != null) {
                    feedbackInfo.setUserToken(token);
                    reportFeedback(activity, activeLogin, feedbackInfo, feedbackType);
                }
            }
        });
    }

    public static void sendFeedbackCommand(Context context, String fbType,
                                           int platformUserId, String mumuToken, int vipLevel) {
        if (context == null) {
            return;
        }

        try {
            // 反馈参数先序列化为字符串，再作为 extra 字段随命令一起发送
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fb_entry", fbType);
            jsonObject.put("platform_user_id", platformUserId);
            jsonObject.put("mumu_token", mumuToken);
            jsonObject.put("vip_level", vipLevel);
            // The four fields are frozen into a string here. The same object is then cleared and
            // reused as the outer command, so extra carries the parameters as a JSON string rather
            // than a nested object, e.g.
            // {"action":"remotecall","command":"feedback","extra":"{\"fb_entry\":...}"}.
            String extra = jsonObject.toString();

            jsonObject.remove("fb_entry");
            jsonObject.remove("platform_user_id");
            jsonObject.remove("mumu_token");
            jsonObject.remove("vip_level");
            jsonObject.put("action", "remotecall");
            jsonObject.put("command", "feedback");
            jsonObject.put("extra", extra);
            sendCommandBroadcast(context, jsonObject);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Sends the command JSON as a string extra on an implicit broadcast through the application
     * context. A null command or a null application context sends nothing.
     */
    private static void sendCommandBroadcast(Context context, JSONObject commandContent) {
        try {
            if (commandContent != null) {
                Context appContext = context.getApplicationContext();
                if (appContext != null) {
                    Intent intent = new Intent();
                    intent.setAction("nemu.intent.action.SEND_COMMAND_TO_WINDOWS");
                    intent.putExtra("command_content", commandContent.toString());
                    appContext.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void openInAppUrl(Context context, String... objs) {
        // Only the first argument is used, as the URL; any further arguments are ignored.
        if (context == null || objs == null || objs.length == 0 || TextUtils.isEmpty(objs[0])) {
            return;
        }
        try {
            SchemeRouter.routeUrl(context, objs[0], null);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void broadcastOpenHostBrowser(String url) {
        final Intent intent = new Intent("com.obbedex.sdk.action.OPEN_HOST_BROWSER");
        intent.putExtra("url", url);
        MuMuApiImpl.getApplication().sendBroadcast(intent);
    }

    public static boolean useVirtualAddress() {
        // Only the exact lowercase string "true" enables the virtual-address path. An unset
        // property reads as "false".
        return SystemProp.get("persist.tab_manager.use_vaddress", "false").equals("true");
    }

    @SuppressWarnings("unused")
    public static void openHostBrowser(final String... objs) {
        if (objs == null || objs.length == 0 || TextUtils.isEmpty(objs[0])) {
            SdkLog.logErrorAll("IllegalArgumentException openHostBrowser" + objs);
            return;
        }

        final String url = objs[0];

        // 使用虚拟地址时直接通过广播打开，否则请求host，失败再回退到广播
        if (useVirtualAddress()) {
            broadcastOpenHostBrowser(url);
        } else {
            // The host request runs on the thread pool, so this method returns before the URL is
            // opened. Any exception thrown while building or sending the request falls back to the
            // broadcast.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        // The body is a JSON message with a sender, type open_url and the URL as
                        // body. It is sent to baseUrl plus /player/channel with a JSON content
                        // type.
                        json.put("sender", "nemu-android-launcher");
                        json.put("type", "open_url");
                        json.put("body", url);
                        //发送请求
                        HashMap<String, String> addHeader = new HashMap<String, String>();
                        addHeader.put("Content-type", "application/json");
                        String api = "/player/channel";
                        HttpClient.request(1, baseUrl + api, addHeader, json.toString().getBytes("UTF-8"), 3000, 3000);
                    } catch (Exception e) {
                        broadcastOpenHostBrowser(url);
                    }
                }
            });
        }
    }

    /**
     * 处理协议
     *
     * @param context context
     * @param url     url schema
     * @return true - 成功处理
     */
    @SuppressWarnings("unused")
    public static boolean handleMuMuScheme(Context context, String url) {

        try {
            if (url == null || url.isEmpty()) {
                return false;
            }

            Uri uri = Uri.parse(url);

            if (uri == null) {
                return false;
            }

            String protocol = uri.getScheme();

            if (protocol == null) {
                return false;
            }

            //处理mumu协议
            if (protocol.equals("mumu")) {
                SchemeRouter.routeByScheme(context, uri, null);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void openInnerBrowser(Context context, String... objs) {
        if (context == null || objs == null || objs.length == 0 || TextUtils.isEmpty(objs[0])) {
            SdkLog.logErrorAll("IllegalArgumentException openInnerBrowser" + context + objs);
            return;
        }

        try {
            Uri uri = Uri.parse(objs[0]);
            // ACTION_VIEW lets the system choose the handler for the URI. Launch failures are
            // printed and swallowed.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
