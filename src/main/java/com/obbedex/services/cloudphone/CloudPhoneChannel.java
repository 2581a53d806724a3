/*
 * Keeps one process-wide binding to an external AIDL service and relays byte frames in both
 * directions. init binds with an explicit intent, and once onServiceConnected delivers the binder,
 * the class registers its own receive stub with the service. Each frame the service pushes then
 * goes to the service listener and then to the raw callback, on the binder thread that delivered
 * it. send goes through the binder only after the connection callback has stored it, and destroy
 * unbinds and drops the binder, context and raw callback. The fields are volatile because binder
 * threads, connection callbacks and callers all read and write them.
 */
package com.obbedex.services.cloudphone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.cloud.service.CloudGamingService;
import com.baidu.cloud.service.RecvDataListener;
import com.obbedex.services.external.hex.SdkLog;

import java.util.Arrays;

public class CloudPhoneChannel {

  private static final String TAG = "CloudPhoneChannel";
  private static final String INTENT_ACTION = "baidu.cloud.gaming";
  private static final String SERVICE_PACKAGE = "com.baidu.cloud.service";
  private static final String SERVICE_CLASS = "com.baidu.cloud.service.CloudGaming";
  /** 调试日志中单帧内容最多打印前多少字节；超出则追加省略说明 */
  private static final int LOG_BYTES_MAX = 256;

  /**
   * Null until onServiceConnected, and null again after a disconnect or destroy; send and
   * registerListener check it before each use.
   */
  private volatile CloudGamingService mChannel;
  /**
   * Set to true as soon as bindService accepts the request, before any connection exists, which is
   * why isBound also checks mChannel.
   */
  private volatile boolean mBound;
  /**
   * A non-null value means init got as far as calling bindService, and destroy uses that to decide
   * whether to unbind.
   */
  private volatile Context mContext;

  private volatile CloudPhoneServiceListener mCloudPhoneServiceListener;
  private volatile CloudPhoneRawRespCallback mCloudPhoneRawRespCallback;

  /** 绑定回调，监听绑定结果和消息回调 */
  public interface CloudPhoneServiceListener {
    /** 绑定结果回调，success=true 表示绑定成功，message 为结果描述 */
    void onBindResult(boolean success, String message);

    /** 消息接收回调，data 为收到的消息内容 */
    void onMessageReceived(byte[] data);
  }

  /** 原始响应字节回调，在 AIDL 推送线程上触发 */
  public interface CloudPhoneRawRespCallback {
    void onRespBytesReceived(byte[] respBytes);
  }

  /** 使用静态内部类持有单例，支持懒加载 */
  private static class InstanceHolder {
    /**
     * Class initialization of the holder creates the instance once, on the first getInstance call,
     * with no explicit locking.
     */
    private static final CloudPhoneChannel INSTANCE = new CloudPhoneChannel();
  }

  private CloudPhoneChannel() {}

  public static CloudPhoneChannel getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private final ServiceConnection mConnection =
      new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          // Binder calls through this interface cross the process boundary and can throw
          // RemoteException.
          mChannel = CloudGamingService.Stub.asInterface(service);
          SdkLog.logDebug(TAG, TAG + " bind success");
          // Must run after mChannel is assigned, because registerListener returns early while it
          // is null; it repeats on each reconnect, so a restarted service gets the receive stub
          // again.
          registerListener();
          // 绑定结果回调给调用方
          CloudPhoneServiceListener cb = mCloudPhoneServiceListener;
          if (cb != null) {
            cb.onBindResult(true, "bind success, service=" + name.getClassName());
          }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          SdkLog.logDebug(TAG, TAG + " service disconnected");
          // Clearing mBound lets a later init bind again; mContext is kept so destroy still
          // unbinds.
          mChannel = null;
          mBound = false;
        }
      };

  private final RecvDataListener.Stub mAidlListener =
      new RecvDataListener.Stub() {
        @Override
        public IBinder asBinder() {
          return this;
        }

        @Override
        public void onCloudAppRecvData(byte[] data) {
          if (data == null) {
            SdkLog.logDebug(TAG, "onCloudAppRecvData: null data");
            return;
          }
          SdkLog.logDebugAll(
              TAG,
              "onCloudAppRecvData: " + data.length + " bytes, content=" + bytesPreview(data));
          // Both consumers receive the same array instance, the service listener first; an
          // exception from it leaves this method before the raw callback runs.
          CloudPhoneServiceListener listener = mCloudPhoneServiceListener;
          if (listener != null) {
            listener.onMessageReceived(data);
          }
          CloudPhoneRawRespCallback rawCb = mCloudPhoneRawRespCallback;
          if (rawCb != null) {
            rawCb.onRespBytesReceived(data);
          }
        }
      };

  /** 将字节数组转换为无符号字节值列表用于日志预览，超过 LOG_BYTES_MAX 字节则追加省略说明 */
  private static String bytesPreview(byte[] data) {
    if (data == null) {
      return "null";
    }
    // Copies at most LOG_BYTES_MAX bytes; for a 300-byte frame the preview lists 256 values and
    // then ", ... (44 more)".
    byte[] preview = Arrays.copyOf(data, Math.min(data.length, LOG_BYTES_MAX));
    StringBuilder sb = new StringBuilder();
    sb.append('[');
    for (int i = 0; i < preview.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      // Masking prints each byte as an unsigned value, so byte -1 appears as 255.
      sb.append(preview[i] & 0xFF);
    }
    if (data.length > LOG_BYTES_MAX) {
      sb.append(", ... (").append(data.length - LOG_BYTES_MAX).append(" more)");
    }
    sb.append(']');
    return sb.toString();
  }

  /** 向服务注册 AIDL 接收数据回调监听器 */
  private void registerListener() {
    if (mChannel == null) {
      return;
    }
    try {
      mChannel.setOnCloudAppRecvDataListener(mAidlListener);
      SdkLog.logDebug(TAG, "setOnCloudAppRecvDataListener success");
    } catch (RemoteException e) {
      // A failed registration is only logged; onServiceConnected still reports bind success
      // afterwards.
      Log.e(TAG, "setOnCloudAppRecvDataListener RemoteException: " + e.getMessage(), e);
    }
  }

  /** 解除 AIDL 服务绑定，清空引用和原始回调 */
  public void destroy() {
    SdkLog.logDebug(TAG, "destroy");
    // Unbind whenever init ran: the framework keeps the binding after the service process dies,
    // which clears mBound.
    if (mContext != null) {
      try {
        // unbindService throws IllegalArgumentException when this connection is not registered
        // with the context.
        mContext.unbindService(mConnection);
      } catch (IllegalArgumentException e) {
        // 服务从未绑定或已被释放，忽略即可
        Log.e(TAG, "unbindService failed: " + e.getMessage(), e);
      }
    }
    // State is reset whether or not the unbind succeeded.
    mBound = false;
    mChannel = null;
    mContext = null;
    mCloudPhoneRawRespCallback = null;
  }

  /** 初始化并绑定云真机 AIDL 服务，已绑定时重复调用自动忽略 */
  public void init(Context context) {
    if (context == null) {
      Log.e(TAG, "init failed: context is null");
      return;
    }
    // A bind that was requested but has not yet connected also counts as bound here.
    if (mBound) {
      SdkLog.logDebug(TAG, "init skipped: already bound");
      return;
    }
    mContext = context.getApplicationContext();

    // 构建显式 Intent
    Intent intent = new Intent(INTENT_ACTION);
    intent.setPackage(SERVICE_PACKAGE);
    // Setting the component makes the intent explicit, which bindService requires on current
    // Android releases.
    intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);

    try {
      // BIND_AUTO_CREATE lets the system start the service if it is not running.
      boolean bindResult = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
      if (bindResult) {
        mBound = true;
        // bindService 是异步的，需等待 onServiceConnected 回调
        SdkLog.logDebug(TAG, "bindService request sent, waiting for onServiceConnected...");
      } else {
        SdkLog.logDebug(TAG, TAG + " bind failed, not cloud phone environment");
        CloudPhoneServiceListener cb = mCloudPhoneServiceListener;
        if (cb != null) {
          cb.onBindResult(false, "bindService returned false, not cloud phone environment");
        }
      }
    } catch (SecurityException e) {
      // On an exception no onBindResult is delivered, and mBound stays false.
      Log.e(TAG, "bindService SecurityException: " + e.getMessage(), e);
    } catch (Throwable e) {
      Log.e(TAG, "bindService unexpected error: " + e.getMessage(), e);
    }
  }

  /** 判断 AIDL 服务是否已绑定成功 */
  public boolean isBound() {
    return mBound && mChannel != null;
  }

  /** 移除云真机服务监听器 */
  public void removeCloudPhoneServiceListener() {
    mCloudPhoneServiceListener = null;
  }

  /**
   * 向云真机服务发送序列化数据
   *
   * @param msg 待发送的数据，发送前请确保序列化为字节数组
   */
  public void send(byte[] msg) {
    // Frames sent before the connection is established are dropped, with only a debug log entry.
    if (mChannel == null) {
      SdkLog.logDebug(TAG, "channel not ready, skip send");
      return;
    }
    if (msg == null) {
      return;
    }
    try {
      // The service's return value is used only for logging; this method returns nothing to the
      // caller.
      int bytes = mChannel.sendData(msg);
      String content = bytesPreview(msg);
      // 返回值 >0 视为发送成功
      if (bytes > 0) {
        SdkLog.logDebug(TAG, "send success, bytes=" + bytes + ", content=" + content);
      } else {
        SdkLog.logDebug(TAG, "send returned 0 (failed), content=" + content);
      }
    } catch (RemoteException e) {
      Log.e(TAG, "send RemoteException: " + e.getMessage(), e);
    }
  }

  public void setCloudPhoneRawRespCallback(CloudPhoneRawRespCallback respCallback) {
    // Only one raw callback is held; CloudPhoneManager installs itself here in init and removes
    // itself in destroy.
    mCloudPhoneRawRespCallback = respCallback;
  }

  /**
   * 设置云真机服务监听器，用于接收绑定结果和消息回调。
   *
   * @param listener 绑定回调监听器
   */
  public void setCloudPhoneServiceListener(CloudPhoneServiceListener listener) {
    mCloudPhoneServiceListener = listener;
  }
}
