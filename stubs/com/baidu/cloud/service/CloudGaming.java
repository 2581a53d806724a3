/*
 * Stand-in for the cloud-phone host's service (com.baidu.cloud.service.CloudGaming), for runs here: it answers each
 * request message with a response carrying the request's uri and trace id. A pay request is answered with a pushed
 * "/cloud_phone/pay/result" that reports the pay result set by a test's own call, cancelled (3) otherwise; an order
 * query answers with the same result. Messages are the JSON of CloudPhoneMsg.
 */
package com.baidu.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CloudGaming extends Service {

    private static volatile int payCode = 3;
    private static volatile boolean answering = true;
    private static final List<JSONObject> received = new ArrayList<>();

    /** A test's own call: the result the host reports for a payment (0 failed, 1 paid, 2 paying, 3 cancelled). */
    public static void setPayCode(int code) {
        payCode = code;
    }

    /** A test's own call: false makes the host take requests without answering. */
    public static void setAnswering(boolean on) {
        answering = on;
    }

    public static List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private RecvDataListener listener;

    private final CloudGamingService.Stub binder = new CloudGamingService.Stub() {
        @Override
        public void setOnCloudAppRecvDataListener(RecvDataListener l) {
            listener = l;
        }

        @Override
        public int sendData(byte[] data) throws RemoteException {
            try {
                JSONObject msg = new JSONObject(new String(data, StandardCharsets.UTF_8));
                synchronized (received) {
                    received.add(msg);
                }
                if (answering && listener != null) {
                    answer(msg);
                }
                return data.length;
            } catch (org.json.JSONException e) {
                return 0;
            }
        }
    };

    private void answer(JSONObject request) throws org.json.JSONException, RemoteException {
        String uri = request.optString("uri");
        JSONObject params = request.optJSONObject("params");
        String traceId = params == null ? "" : params.optString("trace_id");
        JSONObject data = new JSONObject();
        if (uri.startsWith("/cloud_phone/pay")) {
            data.put("pay_code", payCode);
        }
        String replyUri = "/cloud_phone/pay".equals(uri) ? "/cloud_phone/pay/result" : uri;
        JSONObject replyParams = new JSONObject()
                .put("action", params == null ? "" : params.optString("action"))
                .put("trace_id", "/cloud_phone/pay".equals(uri) ? "" : traceId)
                .put("code", 0)
                .put("message", "ok")
                .put("data", data);
        JSONObject reply = new JSONObject().put("uri", replyUri).put("method", "POST").put("params", replyParams);
        listener.onCloudAppRecvData(reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
