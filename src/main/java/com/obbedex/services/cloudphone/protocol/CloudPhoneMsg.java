/*
 * Models one message of the cloud-phone JSON protocol, with uri and method at the top level and
 * action, package name, trace id, code, message and data nested under params. parse decodes UTF-8
 * bytes into an instance, and toJsonBytes writes the same layout back. Parsed fields therefore
 * round-trip, except that missing strings come back as empty strings.
 */
package com.obbedex.services.cloudphone.protocol;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云手机互操作网关使用的协议 JSON 消息。
 */
public class CloudPhoneMsg {

    /**
     * Key names shared by parse and toJsonBytes, so reading and writing use the same layout.
     */
    static final String KEY_URI = "uri";
    static final String KEY_METHOD = "method";
    static final String KEY_PARAMS = "params";
    static final String KEY_ACTION = "action";
    static final String KEY_PACKAGE_NAME = "package_name";
    static final String KEY_TRACE_ID = "trace_id";
    static final String KEY_CODE = "code";
    static final String KEY_MESSAGE = "message";
    static final String KEY_DATA = "data";
    static final Charset UTF_8 = StandardCharsets.UTF_8;

    public String uri;
    public String method;
    public String action;
    public String packageName;
    public String traceId;
    /**
     * Defaults to 0 when params or its code key is missing.
     */
    public int code;
    public String message;
    public JSONObject data;

    /**
     * Returns null for null or empty bytes and for text that is not a JSON object, since any error
     * is swallowed. Without a params object only uri and method are set, and the rest keep null or
     * 0.
     */
    public static CloudPhoneMsg parse(byte[] payload) {
        if (payload == null || payload.length == 0) {
            return null;
        }
        try {
            String json = new String(payload, UTF_8);
            JSONObject object = new JSONObject(json);
            CloudPhoneMsg msg = new CloudPhoneMsg();
            msg.uri = object.optString(KEY_URI);
            msg.method = object.optString(KEY_METHOD);
            JSONObject params = object.optJSONObject(KEY_PARAMS);
            if (params != null) {
                msg.action = params.optString(KEY_ACTION);
                msg.packageName = params.optString(KEY_PACKAGE_NAME);
                msg.traceId = params.optString(KEY_TRACE_ID);
                msg.code = params.optInt(KEY_CODE, 0);
                msg.message = params.optString(KEY_MESSAGE);
                msg.data = params.optJSONObject(KEY_DATA);
            }
            return msg;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Null strings are written as empty strings so each key is always present; only data is
     * omitted when null. The result is UTF-8 bytes in the layout that parse reads.
     */
    public byte[] toJsonBytes() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_URI, uri == null ? "" : uri);
        object.put(KEY_METHOD, method == null ? "" : method);

        JSONObject params = new JSONObject();
        params.put(KEY_ACTION, action == null ? "" : action);
        params.put(KEY_PACKAGE_NAME, packageName == null ? "" : packageName);
        params.put(KEY_TRACE_ID, traceId == null ? "" : traceId);
        params.put(KEY_CODE, code);
        params.put(KEY_MESSAGE, message == null ? "" : message);
        if (data != null) {
            params.put(KEY_DATA, data);
        }
        object.put(KEY_PARAMS, params);

        return object.toString().getBytes(UTF_8);
    }

    @Override
    public String toString() {
        return "CloudPhoneMsg{" +
                "uri=" + uri +
                ", method=" + method +
                ", action=" + action +
                ", packageName=" + packageName +
                ", traceId=" + traceId +
                ", code=" + code +
                ", message=" + message +
                ", data=" + (data == null ? "null" : data.toString()) +
                '}';
    }
}
