/*
 * Matches JSON request and response messages that travel over the CloudPhoneChannel singleton.
 * init records the package name, creates a main-looper Handler and installs itself as the
 * channel's raw callback. From then on, each incoming frame is posted to the main thread and
 * parsed. It is then routed to the pending request with the same traceId, or else to the
 * long-lived handler registered for its uri, or else only logged. sendMessageWithCallback stores a
 * pending entry with a timeout task before sending. The response, the timeout task,
 * cancelPendingMsg and destroy each remove that entry before acting, so a response and a timeout
 * do not both reach one callback.
 */
package com.obbedex.services.cloudphone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.services.cloudphone.protocol.CloudPhoneMsg;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespCallback;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespHandler;
import com.obbedex.services.external.hex.SdkLog;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 云真机统一消息管理器
 *
 * <p>发送方式： sendMessageWithCallback / sendMessageWithoutCallback / registerRespHandler +
 * sendMessageWithoutCallback
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class CloudPhoneManager {

  private static final String TAG = "CloudPhoneManager";

  /** pending 上限：超过时拒绝新的带回调请求 */
  private static final int PENDING_CAP = 1000;

  /** 带回调请求的超时时长（毫秒），{@value} 内未收到匹配响应则走 onTimeout() 回调 */
  private static final long REQUEST_TIMEOUT_MS = 30_000L;

  /** parse 失败日志预览的最大字节数（UTF-8 解码取前 {@value} 字节），超出部分追加"... (N more bytes)"提示 */
  private static final int PARSE_FAIL_PREVIEW_BYTES = 256;

  // Keyed by traceId; an entry leaves the map through a matched response, its timeout,
  // cancelPendingMsg, a send failure or destroy.
  private final Map<String, CloudPhonePendingMsg> pendingMsgMap = new ConcurrentHashMap<>();
  // Keyed by uri, one handler per uri; a later registration for the same uri replaces the earlier
  // one.
  private final Map<String, CloudPhoneRespHandler> respHandlerMap = new ConcurrentHashMap<>();

  private volatile Context appContext;
  private volatile String packageName;
  // Null until init. Incoming frames are dropped while it is null, and sendMessageWithCallback
  // then fails with "not initialized".
  private volatile Handler mainHandler;

  /** 将字节数组按 UTF-8 解码为可读字符串用于日志预览，超过 {@link #PARSE_FAIL_PREVIEW_BYTES} 字节则追加省略说明。 */
  private static String bytesPreview(byte[] data) {
    if (data == null) {
      return "null";
    }
    int n = Math.min(data.length, PARSE_FAIL_PREVIEW_BYTES);
    // Cutting at byte 256 can split a multi-byte character; the String constructor turns such a
    // partial sequence into a replacement character rather than throwing.
    String text = new String(data, 0, n, StandardCharsets.UTF_8);
    if (data.length > PARSE_FAIL_PREVIEW_BYTES) {
      text += "... (" + (data.length - PARSE_FAIL_PREVIEW_BYTES) + " more bytes)";
    }
    return text;
  }

  /** 触发 onTimeout；非主线程调用时 post 到主线程 */
  private void dispatchTimeout(CloudPhoneRespCallback callback) {
    if (callback == null) {
      return;
    }
    Handler h = mainHandler;
    // Posting happens only off the main thread; a caller already on the main thread receives
    // onTimeout synchronously, inside its own call.
    if (h != null && Looper.myLooper() != Looper.getMainLooper()) {
      h.post(() -> handleCloudPhoneRespCallback(callback, null, true, null));
    } else {
      // 调用方已在主线程，或 h == null：直接调用
      handleCloudPhoneRespCallback(callback, null, true, null);
    }
  }

  /**
   * 触发 onError；非主线程调用时 post 到主线程。
   *
   * <p>mainHandler 为 null（init 前）时直接在调用线程同步回调，保证回调一定发生。
   */
  private void dispatchError(CloudPhoneRespCallback callback, String errorMsg) {
    if (callback == null) {
      return;
    }
    Handler h = mainHandler;
    if (h != null && Looper.myLooper() != Looper.getMainLooper()) {
      h.post(() -> handleCloudPhoneRespCallback(callback, null, false, errorMsg));
    } else {
      // 调用方已在主线程，或 h == null：直接调用
      handleCloudPhoneRespCallback(callback, null, false, errorMsg);
    }
  }

  // Keeps the exact Runnable that was posted, because removeCallbacks matches runnables by
  // identity and a new lambda would not cancel it.
  private static class CloudPhonePendingMsg {
    final CloudPhoneRespCallback callback;
    final Runnable timeoutTask;

    CloudPhonePendingMsg(CloudPhoneRespCallback callback, Runnable timeoutTask) {
      this.callback = callback;
      this.timeoutTask = timeoutTask;
    }
  }

  /** 使用静态内部类持有单例，支持懒加载 */
  private static class InstanceHolder {
    private static final CloudPhoneManager INSTANCE = new CloudPhoneManager();
  }

  private CloudPhoneManager() {}

  public static CloudPhoneManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private void handleCloudPhoneRawResp(byte[] respBytes) {
    // A null result marks a frame that could not be parsed; only a preview of it is logged.
    CloudPhoneMsg msg = CloudPhoneMsg.parse(respBytes);
    if (msg == null) {
      Log.e(TAG, "parse fail: " + bytesPreview(respBytes));
      return;
    }
    SdkLog.logDebug(TAG, "recv cloudPhoneMsg = " + msg);

    // 1. 按 traceId 命中 pending 请求
    String traceId = msg.traceId;
    if (!TextUtils.isEmpty(traceId)) {
      // Using remove rather than get claims the entry, so a timeout task that runs later finds
      // nothing and stays silent.
      CloudPhonePendingMsg pending = pendingMsgMap.remove(traceId);
      if (pending != null) {
        if (mainHandler != null) {
          mainHandler.removeCallbacks(pending.timeoutTask);
        }
        handleCloudPhoneRespCallback(pending.callback, msg, false, null);
        return;
      }
    }

    // 2. fallback: 按 uri 走长期 handler
    String uri = msg.uri;
    CloudPhoneRespHandler handler =
        TextUtils.isEmpty(uri) ? null : respHandlerMap.get(uri);
    if (handler != null) {
      invokeRespHandler(handler, msg);
      return;
    }

    // 3. 都没有
    SdkLog.logDebug(TAG, "no pending callback / no handler for uri: " + uri);
  }

  // The timeout flag takes precedence over error, and msg is delivered only when both are unset;
  // the timeout paths pass a null msg.
  private void handleCloudPhoneRespCallback(
      CloudPhoneRespCallback cb, CloudPhoneMsg msg, boolean timeout, String error) {
    if (cb == null) {
      return;
    }
    try {
      if (timeout) {
        cb.onTimeout();
      } else if (error != null) {
        cb.onError(error);
      } else {
        cb.onRespMsgReceived(msg);
      }
    } catch (Throwable t) {
      Log.e(TAG, "callback threw: " + t.getMessage(), t);
    }
  }

  private void invokeRespHandler(CloudPhoneRespHandler handler, CloudPhoneMsg msg) {
    try {
      handler.onRespMsgReceived(msg);
    } catch (Throwable t) {
      Log.e(TAG, "respHandler threw: " + t.getMessage(), t);
    }
  }

  private void onCloudPhoneRawRespReceived(byte[] respBytes) {
    if (mainHandler == null) {
      return;
    }
    // Moves work off the AIDL binder thread, so parsing, routing and all response callbacks run on
    // the main thread.
    mainHandler.post(() -> handleCloudPhoneRawResp(respBytes));
  }

  /** 取消一个待响应请求，清除回调和超时任务。 */
  public void cancelPendingMsg(String traceId) {
    if (TextUtils.isEmpty(traceId)) {
      return;
    }
    // Cancelling removes the entry silently; the callback is not told, not even with onTimeout.
    CloudPhonePendingMsg pending = pendingMsgMap.remove(traceId);
    if (pending != null) {
      if (mainHandler != null) {
        mainHandler.removeCallbacks(pending.timeoutTask);
      }
      SdkLog.logDebug(TAG, "cancelPendingMsg traceId=" + traceId);
    }
  }

  /** 销毁：对所有 pending 消息触发超时回调，清空长期 handler，注销原始回调。 */
  public void destroy() {
    Handler h = mainHandler;
    if (h != null) {
      // This removes only runnables posted through this handler, including responses not yet
      // processed. Other users of the main looper are unaffected. It runs before the timeouts
      // below are posted, so they still reach their callers.
      h.removeCallbacksAndMessages(null);
    }
    for (Map.Entry<String, CloudPhonePendingMsg> entry : pendingMsgMap.entrySet()) {
      // Removing claims the entry, so a response handled meanwhile and this timeout never both
      // reach the callback.
      CloudPhonePendingMsg pending = pendingMsgMap.remove(entry.getKey());
      if (pending == null) {
        continue;
      }
      if (h != null) {
        h.removeCallbacks(pending.timeoutTask);
      }
      // When destroy runs on the main thread the timeout is delivered synchronously; otherwise it
      // is posted after the queue was emptied above, so it is not lost.
      dispatchTimeout(pending.callback);
    }
    // Entries that were added while the loop ran are dropped here without any callback.
    pendingMsgMap.clear();
    respHandlerMap.clear();
    CloudPhoneChannel.getInstance().setCloudPhoneRawRespCallback(null);
    SdkLog.logDebug(TAG, "CloudPhoneManager destroyed");
  }

  /** 初始化，必须先于其他方法调用。 */
  public void init(Context context) {
    if (context == null) {
      Log.e(TAG, "init failed: context is null");
      return;
    }
    appContext = context.getApplicationContext();
    // Taken from the caller's context and stamped on every outgoing message; it stays null if init
    // was never called.
    packageName = context.getPackageName();
    mainHandler = new Handler(Looper.getMainLooper());
    // 注册底层 channel 的原始回调，后续统一调 mainHandler.post 回到主线程
    CloudPhoneChannel.getInstance().setCloudPhoneRawRespCallback(this::onCloudPhoneRawRespReceived);
    SdkLog.logDebug(TAG, "CloudPhoneManager init success");
  }

  /** 注册长期路由 handler（按 uri 路由，覆盖同 uri 的既有注册）。 */
  public void registerRespHandler(String uri, CloudPhoneRespHandler handler) {
    if (TextUtils.isEmpty(uri) || handler == null) {
      return;
    }
    respHandlerMap.put(uri, handler);
    SdkLog.logDebug(TAG, "registerRespHandler uri=" + uri);
  }

  /** 发送消息并注册回调，返回 traceId；失败时回调 onError 并返回 null。 */
  public String sendMessageWithCallback(
      String uri,
      String method,
      String action,
      JSONObject data,
      CloudPhoneRespCallback callback) {
    // 1. 内存保护：pending 超上限时拒绝新的带回调请求
    if (pendingMsgMap.size() >= PENDING_CAP) {
      SdkLog.logDebug(TAG, "pending overflow, reject request uri=" + uri);
      dispatchError(callback, "pending overflow");
      return null;
    }

    // 2. 构造 CloudPhoneMsg
    String traceId = UUID.randomUUID().toString();
    CloudPhoneMsg msg = new CloudPhoneMsg();
    msg.uri = uri;
    msg.method = method;
    msg.action = action;
    msg.packageName = packageName;
    msg.traceId = traceId;
    msg.code = 0;
    msg.message = "";
    msg.data = data;

    // 3. 序列化
    byte[] bytes;
    try {
      bytes = msg.toJsonBytes();
    } catch (Throwable t) {
      Log.e(TAG, "sendMessageWithCallback serialize fail: " + t.getMessage(), t);
      dispatchError(callback, "serialize fail");
      return null;
    }

    // 4. 注册超时任务 + callback
    Handler h = mainHandler;
    // Checked only after serialization, so a request made before init fails with "not initialized"
    // instead of a serialize error.
    if (h == null) {
      dispatchError(callback, "not initialized");
      return null;
    }
    // Runs on the main thread after REQUEST_TIMEOUT_MS. If a response or cancellation already
    // removed the entry, remove returns null and nothing is reported.
    Runnable timeoutTask = () -> {
      CloudPhonePendingMsg pending = pendingMsgMap.remove(traceId);
      if (pending != null) {
        SdkLog.logDebug(TAG, "request timeout traceId=" + traceId);
        handleCloudPhoneRespCallback(pending.callback, null, true, null);
      }
    };
    // The entry is registered before the send, so a response that arrives at once still finds it.
    pendingMsgMap.put(traceId, new CloudPhonePendingMsg(callback, timeoutTask));
    h.postDelayed(timeoutTask, REQUEST_TIMEOUT_MS);

    // 5. 发送
    try {
      // CloudPhoneChannel.send logs and returns on a missing channel or RemoteException without
      // throwing, so such requests stay pending until their timeout; only unchecked exceptions
      // reach the catch.
      CloudPhoneChannel.getInstance().send(bytes);
      SdkLog.logDebug(TAG, "send msg = " + msg);
    } catch (Throwable t) {
      Log.e(TAG, "sendMessageWithCallback send fail: " + t.getMessage(), t);
      // 取消已注册的超时和 pending
      CloudPhonePendingMsg pending = pendingMsgMap.remove(traceId);
      if (pending != null) {
        h.removeCallbacks(pending.timeoutTask);
      }
      dispatchError(callback, "send fail");
      return null;
    }

    // The returned traceId can be passed to cancelPendingMsg.
    return traceId;
  }

  /** 发送消息但不注册回调。 */
  public void sendMessageWithoutCallback(
      String uri, String method, String action, String traceId, int code, String message, JSONObject data) {
    // traceId, code and message go out exactly as given; no pending entry is created, so any reply
    // can reach a caller only through a uri handler.
    CloudPhoneMsg msg = new CloudPhoneMsg();
    msg.uri = uri;
    msg.method = method;
    msg.action = action;
    msg.packageName = packageName;
    msg.traceId = traceId;
    msg.code = code;
    msg.message = message;
    msg.data = data;

    byte[] bytes;
    try {
      bytes = msg.toJsonBytes();
    } catch (Throwable t) {
      Log.e(TAG, "sendMessageWithoutCallback serialize fail: " + t.getMessage(), t);
      return;
    }
    CloudPhoneChannel.getInstance().send(bytes);
    SdkLog.logDebug(TAG, "send msg = " + msg);
  }

  /** 发送消息但不注册回调（traceId 自动生成，code=0、message=空）。 */
  public void sendMessageWithoutCallback(
      String uri, String method, String action, JSONObject data) {
    // Each call gets its own new UUID, with code 0 and an empty message.
    sendMessageWithoutCallback(uri, method, action, UUID.randomUUID().toString(), 0, "", data);
  }

  /** 注销长期路由 handler。 */
  public void unregisterRespHandler(String uri) {
    if (TextUtils.isEmpty(uri)) {
      return;
    }
    // Removing a uri that is not registered has no effect apart from the log line.
    respHandlerMap.remove(uri);
    SdkLog.logDebug(TAG, "unregisterRespHandler uri=" + uri);
  }
}
