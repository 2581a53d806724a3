package com.obbedex.services.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbedex.services.external.hex.HeartBeatManager;

/**
 * Receives the heartbeat alarm HeartBeatManager schedules and sends the next heartbeat.
 */
public class HeartBeatReceiver extends BroadcastReceiver {
    public static final String ACTION = "android.mumu.conn.HEART_BEAT_UPLOAD";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            HeartBeatManager.getInstance().sendHeartBeat();
        }
    }
}
