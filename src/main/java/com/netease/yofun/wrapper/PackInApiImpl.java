/*
 * Implements HubApi on top of the packed-in SDK. Every SDK call goes through one MuMuApiProxy, and
 * the SDK's callbacks become HubAction calls that use the hub's codes: a cancel becomes 9002 and
 * an init failure becomes -1. Results reach every registered HubAction through dispatch on the
 * main thread. applicationAttach has to run first, because it stores the application and sets the
 * global callback. init then reads the app id and key from shared preferences, and
 * uploadGameEventInfo keeps the role whose server id and role id the next pay sends.
 */
package com.netease.yofun.wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.HubFeature;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.obbedex.services.bridge.MuMuApiProxy;
import com.obbedex.services.bridge.MuMuSharedClient;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.hex.ConfigUtil;
import com.obbedex.services.external.hex.SdkManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The packed-in delegate ApiDispatcher loads by name: it drives the main SDK through MuMuApiProxy
 * and hands the SDK's results back to the registered HubActions on the main thread.
 */
public class PackInApiImpl implements HubApi {
  /**
   * Reported as the channel name in getInfo.
   */
  private static final String CHANNEL = "mumu";
  /** The login screen closed without a login (ActivityApi.LOGIN_CANCEL) and the pay page cancelled (PayResult code 1). */
  private static final int SDK_CANCEL = 1;
  /**
   * The hub's cancel code, given to onLogin and onPay in place of the SDK's 1.
   */
  private static final int CODE_CANCEL = 9002;
  /**
   * Code passed to onInit when the SDK reports that init failed.
   */
  private static final int CODE_FAIL = -1;

  /**
   * Registered listeners. Because this is a set, registering the same listener twice still
   * delivers each result once. It is guarded by this object's lock in register, unregister and
   * dispatch.
   */
  private final HashSet<HubAction> actions = new HashSet<>();
  /**
   * Used to post callbacks to the main thread when dispatch is called from another thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * The single proxy around the SDK singleton; every SDK call in this class goes through it.
   */
  private final MuMuApiProxy proxy = new MuMuApiProxy(MuMuApiImpl.getInstance());
  /**
   * Set by applicationAttach; getApplication returns null before that call.
   */
  private Application application = null;
  /**
   * init passes this flag to the SDK, so setDebugMode must be called before init for the flag to
   * take effect there.
   */
  private boolean debug = false;
  /**
   * Role from the last uploadGameEventInfo; while it is null, pay sends empty server and role ids.
   */
  private GameEventInfo lastRole = null;

  /**
   * Relays the SDK's global events (SDK UI shown or hidden, logout) to every listener; it is set
   * at attach and again after a successful init.
   */
  private final MuMuGlobalEventCallback globalCallback = new MuMuGlobalEventCallback() {
    @Override
    public void isShowingSdkUI(final boolean showing) {
      dispatch(new Dispatch() {
        @Override
        public void to(HubAction action) {
          action.onIsShowingSdkUi(showing);
        }
      });
    }

    @Override
    public void onLogout(final int code) {
      dispatch(new Dispatch() {
        @Override
        public void to(HubAction action) {
          action.onLogout(code);
        }
      });
    }
  };

  /**
   * One callback to apply to a listener; dispatch calls it once for each registered HubAction.
   */
  private interface Dispatch {
    void to(HubAction action);
  }

  /**
   * Runs at once on the main thread (the dispatcher relays some results synchronously into UI
   * work), else posts there.
   */
  private void dispatch(final Dispatch dispatch) {
    Runnable run = new Runnable() {
      @Override
      public void run() {
        ArrayList<HubAction> list;
        // Copies the set under the lock and calls the listeners outside it, so a listener can
        // register or unregister from inside a callback without a ConcurrentModificationException.
        synchronized (PackInApiImpl.this) {
          list = new ArrayList<>(actions);
        }
        for (HubAction action : list) {
          // Skips a null entry, since register does not refuse null and HashSet accepts it.
          if (action != null) {
            dispatch.to(action);
          }
        }
      }
    };
    if (Looper.myLooper() == Looper.getMainLooper()) {
      run.run();
    } else {
      // A result from a worker thread is posted here and reaches the listeners after the current
      // main-thread message.
      mainHandler.post(run);
    }
  }

  @Override
  public void applicationAttach(Application app) {
    // Stores the application for getApplication, hands it to the SDK implementation and registers
    // the global callback, so logout and UI events reach listeners from the start.
    application = app;
    MuMuApiImpl.setApplication(app);
    proxy.setMuMuGlobalEventCallback(globalCallback);
  }

  @Override
  public void applicationCreate(Application app) {
    // Only logs; SDK setup happens in applicationAttach and init.
    Lgs.v("applicationCreate");
  }

  @Override
  public Map<String, String> clientFeature() {
    return proxy.clientFeature();
  }

  @Override
  public Application getApplication() {
    return application;
  }

  @Override
  public ApiInfo getInfo() {
    // The channel config is an empty map, and the version is the SDK's own.
    ApiInfo info = new ApiInfo();
    info.setChannel(CHANNEL);
    info.setChannelVersion(SdkManager.getVersion());
    info.setChannelConfig(new HashMap<String, String>());
    return info;
  }

  /**
   * The app id and key are the ones ConfigLoader saved from the hub config.
   */
  @Override
  public void init(Activity activity) {
    SharedPreferences preferences = activity.getApplication()
        .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
    // Both values are empty strings when nothing has been saved under these keys, and they go to
    // the SDK as they are.
    String appId = preferences.getString("netease_yofun_s_app_id", "");
    String appKey = preferences.getString("netease_yofun_s_app_key", "");
    proxy.init(activity, appId, appKey, debug, new MuMuInitCallback() {
      @Override
      public void onSuccess() {
        // Set again now that the shared switch is settled, so the shared side hears it too.
        proxy.setMuMuGlobalEventCallback(globalCallback);
        dispatch(new Dispatch() {
          @Override
          public void to(HubAction action) {
            action.onInit(0, "");
          }
        });
      }

      @Override
      public void onFailed() {
        dispatch(new Dispatch() {
          @Override
          public void to(HubAction action) {
            action.onInit(CODE_FAIL, "初始化失败");
          }
        });
      }

      @Override
      public void onPrivacyResult(boolean isAgree) {
        // A refused privacy statement ends the game.
        if (!isAgree) {
          dispatch(new Dispatch() {
            @Override
            public void to(HubAction action) {
              action.onQuit(true);
            }
          });
        }
      }
    });
  }

  @Override
  public boolean isPlugin() {
    return false;
  }

  @Override
  public void login(Activity activity) {
    // Whatever thread onEvent runs on, dispatch delivers the login result to listeners on the main
    // thread.
    proxy.login(activity, new MuMuLoginCallback() {
      @Override
      public void onEvent(MuMuLoginInfo info) {
        final int code = info.getCode();
        // A null message becomes an empty string, and on success a null uid or token does too; the
        // nickname is passed as it is and may be null.
        final String msg = info.getMsg() == null ? "" : info.getMsg();
        final UserInfo userInfo = new UserInfo();
        // Only a successful login fills the user. On failure, listeners get an empty UserInfo with
        // null fields rather than null.
        if (code == 0) {
          userInfo.setUid(info.getUid() == null ? "" : info.getUid());
          userInfo.setNickName(info.getNickName());
          userInfo.setToken(info.getGameUserToken() == null ? "" : info.getGameUserToken());
        }
        dispatch(new Dispatch() {
          @Override
          public void to(HubAction action) {
            if (code == 0) {
              action.onLogin(0, "", userInfo);
            } else {
              // SDK code 1 means the login screen closed without a login, so it becomes 9002. Any
              // other code passes through with the SDK's message, so 5 stays 5.
              action.onLogin(code == SDK_CANCEL ? CODE_CANCEL : code, msg, userInfo);
            }
          }
        });
      }
    });
  }

  @Override
  public void logout(Activity activity) {
    // Nothing is dispatched here; listeners hear onLogout only when the SDK calls the global
    // callback.
    proxy.logout(activity);
  }

  @Override
  public void pay(Activity activity, final PayInfo payInfo) {
    // Prices come in fen; the SDK's goods page takes yuan.
    String price = BigDecimal.valueOf(payInfo.getOrderPrice(), 2).toPlainString();
    String serverId = lastRole == null ? "" : lastRole.getServerId();
    String roleId = lastRole == null ? "" : lastRole.getRoleId();
    // Only orderPrice sets the amount (600 fen gives "6.00"); goods count, goods price, actual
    // price and currency are not passed to the SDK.
    proxy.pay(activity, payInfo.getGameOrderId(), payInfo.getGoodsId(), payInfo.getGoodsName(), price,
        payInfo.getNotifyUrl(), payInfo.getReserved(), serverId, roleId, new MuMuPayCallback() {
          @Override
          public void onFinished(final int code) {
            dispatch(new Dispatch() {
              @Override
              public void to(HubAction action) {
                // Every outcome hands back the caller's own PayInfo: 0 is success, SDK 1 becomes
                // 9002 with a cancel message, and any other code passes through with a failure
                // message.
                if (code == 0) {
                  action.onPay(0, "", payInfo);
                } else if (code == SDK_CANCEL) {
                  action.onPay(CODE_CANCEL, "支付取消", payInfo);
                } else {
                  action.onPay(code, "支付失败", payInfo);
                }
              }
            });
          }
        });
  }

  @Override
  public void quit(Activity activity) {
    proxy.quit(activity, new MuMuQuitCallback() {
      @Override
      public void onConfirm() {
        // proxy.exit runs before the dispatch, so listeners get onQuit(true) after the SDK has
        // been told to exit.
        proxy.exit();
        dispatch(new Dispatch() {
          @Override
          public void to(HubAction action) {
            action.onQuit(true);
          }
        });
      }

      @Override
      public void onCancel() {
        // Cancelling only reports onQuit(false); nothing is sent to the SDK.
        dispatch(new Dispatch() {
          @Override
          public void to(HubAction action) {
            action.onQuit(false);
          }
        });
      }
    });
  }

  @Override
  public void register(HubAction action) {
    // Uses the same lock as dispatch's copy, so a listener added during a dispatch gets the next
    // result, not the current one.
    synchronized (this) {
      actions.add(action);
    }
  }

  @Override
  public void setClientFeature(String name, String value) {
    // The shared-library feature switches the SDK's shared library on for OP_ON, and any other
    // value switches it off.
    if (HubFeature.ENABLE_SHARED_LIBRARY.equals(name)) {
      MuMuSharedClient.setEnableSharedLibraryOuter(HubFeature.OP_ON.equals(value));
    } else if (HubFeature.DISABLE_WEBVIEW_PRELOAD_V2.equals(name)) {
      // An OP_ON value for this feature turns WebView preload off; any other value allows it.
      proxy.setAllowWebViewPreload(!HubFeature.OP_ON.equals(value));
    }
    // Every feature, known or not, is also stored with ConfigUtil after any switch above.
    ConfigUtil.setClientFeature(name, value);
  }

  @Override
  public void setDebugMode(boolean isDebug) {
    debug = isDebug;
    proxy.setDebugMode(isDebug);
  }

  /**
   * The SDK has no splash of its own to wait for, so the splash ends once it has been told.
   */
  @Override
  public void splashCreate(Activity activity) {
    proxy.splash(activity);
    dispatch(new Dispatch() {
      @Override
      public void to(HubAction action) {
        action.onSplash();
      }
    });
  }

  @Override
  public void unregister(HubAction action) {
    synchronized (this) {
      // Removing a listener that was never registered does nothing.
      actions.remove(action);
    }
  }

  /**
   * The role is kept for the server and role id of the next order.
   */
  @Override
  public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
    // Every event replaces the stored role whatever its type, so pay always uses the latest one.
    lastRole = info;
    proxy.uploadGameEvent(activity, toMuMuType(info.getEventType()), info.getRoleId(), info.getRoleName(),
        info.getRoleLevel(), info.getServerId(), info.getServerName(), info.getRoleType(), info.getPartyName(),
        info.getPowerNum(), info.getGameVipLevel(), info.getGameMoney());
  }

  private static MuMuGameEventType toMuMuType(GameEventType type) {
    // A null type is reported as ROLE_REPORT. Otherwise the names must match, because valueOf
    // throws IllegalArgumentException for a name MuMuGameEventType lacks.
    return type == null ? MuMuGameEventType.ROLE_REPORT : MuMuGameEventType.valueOf(type.name());
  }
}
