/*
 * Keeps a server session alive by sending heartbeat requests on an AlarmManager schedule.
 * bindActivity must come first, since it supplies both the context and the AlarmManager; start
 * then records the user and a fresh session id and schedules the first broadcast. sendHeartBeat
 * sends the request and, on success, schedules the next alarm from the server's ttl; on error,
 * while the user is still logged in, it retries after the default interval. destroy stops the
 * chain by clearing the running flag and cancelling the pending alarm.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.ResponseCallback;

public class HeartBeatManager {

    private static final class SingletonHolder {
        private static final HeartBeatManager instance = new HeartBeatManager();
    }

    public static final HeartBeatManager getInstance() {
        return SingletonHolder.instance;
    }

    public String gameUserId;
    public String gameUserToken;
    public String sessionId;
    public Activity activity;
    // 默认发送心跳包间隔(2分钟)
    private static final long HEART_BEAT_INTERVAL = 1000L * 60 * 2;

    /**
     * The action set on the broadcast Intent that each scheduled alarm delivers.
     */
    private static final String CONN_ACTION = "android.mumu.conn.HEART_BEAT_UPLOAD";

    private AlarmManager alarmManager;
    private PendingIntent heartBeatIntent;

    private int retryCount = 3;

    /**
     * Checked both before sending and inside the callbacks, so a destroy that happens while a
     * request is in flight still keeps the response from scheduling another alarm.
     */
    private boolean running = true;

    public HeartBeatManager() {
    }

    /**
     * 生成会话id ("mumu-" + 当前时间戳), length 未使用
     */
    public static String generateSessionId(int length) {
        StringBuilder builder = new StringBuilder("mumu-");
        builder.append(System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * Must run before start; without it activity and alarmManager stay null, and scheduleHeartBeat
     * and sendHeartBeat do nothing.
     */
    public void bindActivity(Activity myactivity) {
        activity = myactivity;
        alarmManager = (AlarmManager) myactivity.getSystemService(Context.ALARM_SERVICE);
    }

    private void scheduleHeartBeat(long times) {
        if (activity != null) {
            Intent alarmIntent = new Intent();
            alarmIntent.setComponent(new ComponentName(activity, "com.obbedex.services.heart.HeartBeatReceiver"));
            alarmIntent.setAction(CONN_ACTION);
            int flag;
            // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is
            // added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Request code 0 and FLAG_UPDATE_CURRENT reuse a single PendingIntent, so each new
            // schedule replaces the pending alarm instead of adding a second one.
            heartBeatIntent = PendingIntent.getBroadcast(activity, 0, alarmIntent, flag);

            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + times, heartBeatIntent);
            }
        }
    }

    public void start(String gameUserId, String gameUserToken) {
        this.gameUserId = gameUserId;
        this.gameUserToken = gameUserToken;
        // Each start yields a new id of the form "mumu-" plus the current milliseconds.
        this.sessionId = generateSessionId(10);
        running = true;
        SdkLog.logDebug("HeartBeatMgr start: gameUserId = " + gameUserId + "  sessionId = " + sessionId);
        scheduleHeartBeat(HEART_BEAT_INTERVAL);
    }

    public void destroy(boolean clearActivity) {
        SdkLog.logDebug("HeartBeatMgr destory: ");
        if (clearActivity) {
            this.activity = null;
        }
        running = false;
        gameUserId = null;
        gameUserToken = null;
        sessionId = null;
        // Only the most recently scheduled intent is cancelled, which is enough because every
        // schedule reuses the same PendingIntent.
        if (alarmManager != null && heartBeatIntent != null) {
            alarmManager.cancel(heartBeatIntent);
        }
    }

    /**
     * 发送心跳请求, 成功后按服务端返回的 ttl 重新定时, 失败时按默认间隔重试
     */
    public void sendHeartBeat() {
        SdkLog.logDebug("HeartBeatMgr process: ");

        if (alarmManager == null || !running || MuMuApiImpl.getInstance().isExited()) {
            return;
        }
        MumuApi.getInstance().heartbeat(gameUserId, gameUserToken, sessionId, new ResponseCallback<QrDataResponse>(activity) {
            @Override
            public void onSuccess(QrDataResponse data) {
                if (data == null || data.data == null || alarmManager == null || !running || MuMuApiImpl.getInstance().isExited()) {
                    return;
                }
                int ttl = data.data.ttl;
                SdkLog.logDebug("HeartBeatMgr onSuccess: ttl = " + ttl);
                // ttl is in seconds: a ttl of 120 schedules the next heartbeat 120000 ms from now.
                scheduleHeartBeat(ttl * 1000);
                TrackHelper.reportHeartbeat(ttl * 1000);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                SdkLog.logDebug("HeartBeatMgr onError: ");
                // A failure while logged out, stopped or exited schedules nothing, which ends the
                // heartbeat chain.
                if (SdkManager.getInstance().isLoggedIn() && running && !MuMuApiImpl.getInstance().isExited()) {
                    scheduleHeartBeat(HEART_BEAT_INTERVAL);
                }
            }
        });
    }
}
