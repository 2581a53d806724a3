/*
 * Runs one HTTP call over HttpURLConnection and reports its outcome on the main thread. The
 * content map becomes query parameters for GET and a JSON body for POST, and the body can be
 * signed into a header. A 2xx or 3xx reply is parsed into the response class taken from the
 * subclass's generic type argument, and any other status becomes a numeric error code. send()
 * queues run() on a background executor, and cancel() sets a flag that run() checks before
 * connecting and again after reading the reply. Subclasses fill mContent, mSign and the callbacks
 * before sending.
 */
package com.netease.yofun.network.request;

import hub.DeviceInit;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import core.MainExecutor;

import util.JsonParser;
import util.SignUtil;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request<T extends Response> {
    private static final String TAG = "HttpRequest";

    /**
     * Both limits are in milliseconds, so a connect or a single read that stalls past 5 s throws
     * and is reported as 9003.
     */
    private static final int DEFAULT_READ_TIMEOUT = 5000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;

    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * Volatile because cancel() is normally called from another thread than the background one
     * running run().
     */
    private volatile boolean mStop = false;
    /**
     * Taken at construction, not at send, so every logged duration includes time spent waiting in
     * the executor queue.
     */
    private final long mCreateTimeMs = System.currentTimeMillis();
    protected Success<T> mSuccess;
    protected Fail mFail;
    protected boolean mSign = false;

    /**
     * A copy of the shared common headers, so the signature header added later stays on this
     * request only.
     */
    protected final Map<String, String> mHeader = new HashMap<>(MainExecutor.getInstance().getCommonHeaders());
    private final String mUrl;
    /**
     * Null means no query string and no body; the accepted value types are Number, CharSequence,
     * Map, List, JSONObject and JSONArray.
     */
    protected Map<String, Object> mContent = null;
    private final String mMethod;

    private Class<T> mResponseClass;

    @SuppressWarnings("unchecked")
    public Request(String url, String method) {
        mUrl = url;
        mMethod = method;

        // Only a subclass that binds T concretely, such as one extending
        // Request<ClientFeatureResponse>, yields a parameterized superclass; a plain new
        // Request<...>() falls back to Response.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            mResponseClass = (Class<T>)((ParameterizedType) type).getActualTypeArguments()[0];
        } else {
            mResponseClass = (Class<T>) Response.class;
        }
    }

    /**
     * Without a fail callback the message is toasted using the format "%s[错误#%s]"; with message ""
     * and code 9002 the toast reads "[错误#9002]".
     */
    private void fail(int code, String message) {
        Lgs.v(TAG, mUrl, "fail", code, message);
        MainExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mFail) {
                    mFail.onFail(code, message);
                } else {
                    Application app = Api.getInstance().getApplication();
                    Toast.makeText(app, String.format(Locale.getDefault(), "%s[错误#%s]", message, code), Toast.LENGTH_SHORT).show();
                }
                Lgs.e(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl, code, message);
            }
        });
    }

    /**
     * A null success callback drops the parsed response, but the end time is still logged.
     */
    private void success(final T response) {
        MainExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mSuccess) mSuccess.onSuccess(response);
                Lgs.v(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl);
            }
        });
    }

    /**
     * Setting the flag does not abort a connection already in progress; run() reports 9002 once it
     * reaches the next check.
     */
    public void cancel() {
        mStop = true;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public void run() {
        // A request cancelled before it starts never opens a connection.
        if (mStop) {
            fail(9002, "");
            return;
        }

        BufferedReader reader = null;
        HttpURLConnection conn = null;

        try {
            String url = mUrl;
            if (GET.equals(mMethod) && null != mContent && !mContent.isEmpty()) {
                Uri.Builder builder = Uri.parse(mUrl).buildUpon();
                for (String key : mContent.keySet()) {
                    builder.appendQueryParameter(key, String.valueOf(mContent.get(key)));
                }
                url = builder.build().toString();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestMethod(mMethod);
            conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);

            // request content
            String requestContent = "";
            // generate request content
            JSONObject object = new JSONObject();
            // The JSON body is built for every method; for GET it is only signed and logged, never
            // sent.
            if (null != mContent) {
                Set<String> keys = mContent.keySet();
                for (String key : keys) {
                    Object value = mContent.get(key);
                    // A null or unsupported value throws here, which the general catch turns into
                    // fail(9003, "illegal request content").
                    if (value instanceof Number || value instanceof CharSequence) {
                        object.put(key, value);
                    } else if (value instanceof Map) {
                        JSONObject jo = new JSONObject((Map) value);
                        object.put(key, jo);
                    } else if (value instanceof List) {
                        JSONArray ja = new JSONArray((List) value);
                        object.put(key, ja);
                    } else if (value instanceof JSONObject || value instanceof JSONArray) {
                        object.put(key, value);
                    } else {
                        throw new IllegalArgumentException("illegal request content");
                    }
                }
                // With mContent null the body stays "", and that empty string is what gets signed.
                requestContent = object.toString();
            }

            // set header
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");

            // The signature must be computed after the body is final and before mHeader is copied
            // onto the connection.
            if (mSign) {
                mHeader.put("X-Param-sign", SignUtil.sign(MainExecutor.getInstance().getSignKey(), requestContent));
            }

            // These are applied after Content-Type and Accept, so a common header with either name
            // replaces the default above.
            for (String key : mHeader.keySet()) {
                conn.setRequestProperty(key, mHeader.get(key));
            }

            //Send request
            if (POST.equals(mMethod) && !TextUtils.isEmpty(requestContent)) {
                // Output must be enabled before getOutputStream; a POST with an empty body sends
                // no body at all.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(requestContent.getBytes("UTF-8"));
                os.flush();
                os.close();
            }

            Lgs.v(TAG, "__req->" + mUrl, mHeader, requestContent);

            //Get response
            int responseCode = conn.getResponseCode();

            // Statuses 200 through 399 take the normal read path below; anything else is read from
            // the error stream.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                StringBuilder responseContent = new StringBuilder();
                String l;
                while ((l = reader.readLine()) != null) {
                    responseContent.append(l);
                }
                Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," + mUrl,
                        responseCode, responseContent);
                // The error body must be JSON; if it is not, a JSONException is thrown and the
                // request fails with 9003 and an empty message.
                JSONObject result = new JSONObject(responseContent.toString());
                // A missing code defaults to 400, which reaches the default branch and gives 9003.
                int code = result.optInt("code", HttpURLConnection.HTTP_BAD_REQUEST);
                String msg = result.optString("msg", conn.getResponseMessage());
                int errorCode = 9000;
                // Mapping: 1008 clears the device init cache and reports 9000; 5001 and 5006
                // report 9000; 4002 to 4004 report 9006; anything else reports 9003. For example,
                // {"code":4003,"msg":"x"} leads to fail(9006, "x").
                switch (code) {
                    case 1008:
                        DeviceInit.clearInitCache();
                        break;
                    case 5001:
                    case 5006:
                        break;
                    case 4002:
                    case 4003:
                    case 4004:
                        errorCode = 9006;
                        break;
                    default:
                        errorCode = 9003;
                        break;
                }
                fail(errorCode, msg);
                return;
            }

            StringBuilder responseContent = new StringBuilder();
            String l;
            while ((l = reader.readLine()) != null) {
                responseContent.append(l);
            }
            Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," + mUrl, responseCode, responseContent.toString());

            // The second cancel check discards a reply that was already read.
            if (!mStop) {
                // A null parse result, such as from an unparseable body, is reported as 9000.
                T response = JsonParser.fromJson(responseContent.toString(), mResponseClass);
                if (null != response) {
                    success(response);
                } else {
                    Lgs.e(TAG, mUrl, "INVALID RESPONSE");
                    fail(9000, "");
                }
            } else {
                fail(9002, "");
            }
        } catch (JSONException je) {
            Lgs.e(TAG, je);
            fail(9003, "");
        } catch (Exception ex) {
            Lgs.e(TAG, ex);
            fail(9003, ex.getMessage());
        } finally {
            // A failure while closing is ignored so that disconnect still runs.
            try {
                if (null != reader) reader.close();
            } catch (IOException e) {
                //do nothing here
            }
            if (null != conn) conn.disconnect();
        }
    }

    /**
     * Returns at once; the callbacks fire later on the main thread.
     */
    public Request send() {
        MainExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Request.this.run();
            }
        });
        return this;
    }

    /**
     * Always returns null.
     */
    public T test() {
        return null;
    }

}
