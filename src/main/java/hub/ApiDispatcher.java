/*
 * Routes each call of the hub API to an implementation class found by name at runtime, and fans
 * that implementation's callbacks out to every registered listener. applicationAttach must run
 * first: it stores the application, creates the delegate, replays the buffered client features,
 * registers this object as the delegate's listener and copies the delegate's info. Init, splash,
 * login, pay and event upload first wait on a ConfigLoader check and only then reach the delegate.
 * Listener calls go through a locked snapshot of the action set, so listeners may register or
 * unregister while a callback is running.
 */
package hub;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import core.MainExecutor;
import common.BuildInfo;

public final class ApiDispatcher implements HubApi, HubAction {
    /**
     * Stays null until applicationAttach loads and instantiates the implementation class, so most
     * calls quietly do nothing before then.
     */
    private HubApi delegate = null;
    /**
     * Starts as an empty ApiInfo and is replaced by the delegate's own info in applyApiInfo.
     */
    private ApiInfo info = new ApiInfo();
    /**
     * Guarded by this object's monitor. Being a set, it ignores a listener registered twice and
     * gives no fixed delivery order.
     */
    private final HashSet<HubAction> actions = new HashSet<>();
    /**
     * Holds features set before a delegate exists, so applicationAttach can replay them onto the
     * delegate.
     */
    private final HashMap<String, String> clientFeatures = new HashMap<>();

    private boolean pluginLoaded = false;

    private Application application = null;

    /**
     * The activity that started the current login. It is cleared when the login ends, at once or
     * after a short delay.
     */
    private Activity loginActivity = null;

    /**
     * Succeeds only if the implementation class resolves by name through Class.forName. In that
     * case it returns this class's own loader, otherwise null. The application argument is not
     * used. Once pluginLoaded is set, it is never reset.
     */
    private ClassLoader loadPluginClassLoader(Application application) {
        try {
            String key = "com.netease.yofun.wrapper.PackInApiImpl";
            Class.forName(key);
            pluginLoaded = true;
        } catch (Exception e) {
            Lgs.e("PackInApiImpl is Not PackIn ");
        }

        return pluginLoaded ? ApiDispatcher.class.getClassLoader() : null;
    }

    /**
     * Copies the set under the lock so callers can iterate it without holding the lock, and
     * without failing if a listener changes the set mid-dispatch.
     */
    private ArrayList<HubAction> snapshotActions() {
        synchronized (this) {
            return new ArrayList<>(actions);
        }
    }

    /**
     * Checks isFinishing both now and when the one-second delay ends, because the user may close
     * the activity during the wait. Since init can land here again, retries repeat every 1000 ms
     * until the config succeeds or the activity finishes.
     */
    private void retryInit(final Activity activity) {
        if (activity.isFinishing()) {
            Lgs.e("fail to init, user cancel");
            return;
        }

        MainExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    Lgs.e("fail to init, user cancel");
                    return;
                }

                init(activity);
            }
        }, 1000);
    }

    /**
     * Replaces the stored info with the delegate's object and stamps this build's device and app
     * ids onto it. It then adds the channel fields as MainExecutor headers, so later requests
     * carry them.
     */
    private void applyApiInfo(ApiInfo info) {
        this.info = info;
        this.info.setHubDeviceId(BuildInfo.getDeviceId());
        this.info.setHubAppId(BuildInfo.getAppId());

        MainExecutor.getInstance().addHeader("X-Param-channel-cv", info.getChannelVersion());
        MainExecutor.getInstance().addHeader("X-Param-channel", info.getChannel());
    }

    /**
     * Same finishing-guarded one-second retry loop as retryInit, but it re-enters splashCreate.
     */
    private void retrySplash(final Activity activity) {
        if (activity.isFinishing()) {
            Lgs.e("fail to init, user cancel");
            return;
        }

        MainExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    Lgs.e("fail to init, user cancel");
                    return;
                }

                splashCreate(activity);
            }
        }, 1000);
    }

    @Override
    public void applicationAttach(final Application application) {
        // Stored before the early return, so getApplication works even when attach is called
        // again.
        this.application = application;
        if (delegate != null) {
            /* already load */
            return;
        }

        // A null loader means the implementation class is absent, and the dispatcher then stays
        // without a delegate.
        ClassLoader loader = loadPluginClassLoader(application);
        if (loader == null) {
            Lgs.e("cant find class loader");
            return;
        }

        try {
            String key = "com.netease.yofun.wrapper.PackInApiImpl";
            Class<?> cls = loader.loadClass(key);

            Object obj = cls.newInstance();
            if (obj instanceof HubApi) {
                delegate = (HubApi) obj;
            }
        } catch (Exception e) {
            Lgs.e("applicationAttach fail with reason:", e);
            return;
        }

        if (delegate == null) {
            Lgs.e("applicationAttach fail, can't find class", "com.netease.yofun.wrapper.PackInApiImpl");
            return;
        }

        // Features are replayed before the delegate's own applicationAttach, so it starts with
        // them. A failure here is only printed and does not stop the attach.
        try {
            Iterator<Map.Entry<String, String>> it = clientFeatures.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                delegate.setClientFeature(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        delegate.applicationAttach(application);
        // Registering this object sends the delegate's callbacks to the fan-out methods below.
        // Info is read only after attach and register.
        delegate.register(this);

        applyApiInfo(delegate.getInfo());

        Lgs.v("done applicationAttach");
    }

    @Override
    public void applicationCreate(Application application) {
        if (delegate != null) {
            delegate.applicationCreate(application);
        }
    }

    @Override
    public Map<String, String> clientFeature() {
        // Without a delegate this returns the live buffer map itself, not a copy.
        if (delegate != null) {
            return delegate.clientFeature();
        }

        return clientFeatures;
    }

    @Override
    public Application getApplication() {
        // Null here means applicationAttach was never called.
        if (application == null) {
            throw new IllegalArgumentException("init error, please call " +
                    "Api.getInstance().applicationAttach at application attachBaseContext");
        }
        return application;
    }

    @Override
    public ApiInfo getInfo() {
        return info;
    }

    @Override
    public void init(final Activity activity) {
        // fetchConfig skips the saved config, so each init makes a network round trip.
        ConfigLoader.fetchConfig(new ConfigLoader.ConfigCallback() {
            @Override
            public void onConfig(int code, String msg, ConfigLoader.ConfigState state) {
                /* a plugin build skips the config checks */
                if (delegate == null || !delegate.isPlugin()) {
                    // A failed request and missing app credentials each show a toast and retry.
                    // When these checks pass but there is no delegate, init just ends.
                    if (code != 0) {
                        Toast.makeText(activity, "初始化失败！请检查网络!", Toast.LENGTH_SHORT).show();
                        retryInit(activity);
                        return;
                    }

                    if (!state.hasAppCredentials()) {
                        Toast.makeText(activity, "初始化失败！请检查参数配置!", Toast.LENGTH_SHORT).show();
                        retryInit(activity);
                        return;
                    }

                    if (delegate == null) {
                        return;
                    }
                }

                // A plugin delegate reaches this line even when the config request failed.
                delegate.init(activity);
            }
        });
    }

    @Override
    public boolean isPlugin() {
        return delegate != null && delegate.isPlugin();
    }

    @Override
    public void login(final Activity activity) {
        // Remembered so onLogin can clear it once registration finishes.
        loginActivity = activity;

        // Only a plugin delegate has its package signature checked. A non-zero result, such as a
        // blocked login, goes straight to onLogin with an empty UserInfo, so listeners still hear
        // of the failure.
        boolean isPlugin = delegate != null && delegate.isPlugin();
        ConfigLoader.verifySignature(isPlugin, new UserRegistry.SimpleCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    if (delegate != null) {
                        delegate.login(activity);
                    }
                } else {
                    onLogin(code, msg, new UserInfo());
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        if (delegate != null) {
            delegate.logout(activity);
        }
    }

    @Override
    public void onInit(int code, String msg) {
        // Delivered on the calling thread, as are onIsShowingSdkUi, onQuit and onSplash. The
        // failure path of onLogin, onLogout and onPay post to MainExecutor instead.
        ArrayList<HubAction> list = snapshotActions();
        for (HubAction action : list) {
            if (action != null) {
                action.onInit(code, msg);
            }
        }
    }

    @Override
    public void onIsShowingSdkUi(boolean showing) {
        ArrayList<HubAction> list = snapshotActions();
        for (HubAction action : list) {
            if (action != null) {
                action.onIsShowingSdkUi(showing);
            }
        }
    }

    @Override
    public void onLogin(int code, String msg, final UserInfo userInfo) {
        // A failed channel login is passed on unchanged. The snapshot is taken before posting, so
        // a listener registered after this call does not get it.
        if (code != 0) {
            loginActivity = null;

            final int finalCode = code;
            final String finalMsg = msg;
            final ArrayList<HubAction> list = snapshotActions();
            MainExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (HubAction action : list) {
                        if (action != null) {
                            action.onLogin(finalCode, finalMsg, userInfo);
                        }
                    }
                }
            });
        } else {
            // A successful channel login forces a fresh config and then registers the user with
            // the hub. Listeners get the registration result, not the channel result. On success
            // the UserInfo uid has been replaced by the hub uid.
            ConfigLoader.refreshConfig(new ConfigLoader.ConfigCallback() {
                @Override
                public void onConfig(int code, String msg, ConfigLoader.ConfigState state) {
                    UserRegistry.registerUser(userInfo, new UserRegistry.RegisterCallback() {
                        @Override
                        public void onResult(int code, String msg, UserInfo userInfo) {
                            ArrayList<HubAction> list = snapshotActions();
                            for (HubAction action : list) {
                                if (action != null) {
                                    action.onLogin(code, msg, userInfo);
                                }
                            }

                            // On a registration failure, loginActivity is kept for 400 ms before
                            // being cleared, using a Handler on that activity's main looper.
                            if (code == 0) {
                                loginActivity = null;
                            } else if (loginActivity != null) {
                                Handler handler = new Handler(loginActivity.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginActivity = null;
                                    }
                                }, 400);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onLogout(int code) {
        final int finalCode = code;
        final ArrayList<HubAction> list = snapshotActions();
        MainExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (HubAction action : list) {
                    if (action != null) {
                        action.onLogout(finalCode);
                    }
                }
            }
        });
    }

    @Override
    public void onPay(int code, String msg, final PayInfo payInfo) {
        final int finalCode = code;
        final String finalMsg = msg;
        final ArrayList<HubAction> list = snapshotActions();
        MainExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (HubAction action : list) {
                    if (action != null) {
                        action.onPay(finalCode, finalMsg, payInfo);
                    }
                }
            }
        });
    }

    @Override
    public void onQuit(boolean quit) {
        ArrayList<HubAction> list = snapshotActions();
        for (HubAction action : list) {
            if (action != null) {
                action.onQuit(quit);
            }
        }
    }

    @Override
    public void onSplash() {
        ArrayList<HubAction> list = snapshotActions();
        for (HubAction action : list) {
            if (action != null) {
                action.onSplash();
            }
        }
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        // verifyConfig may answer from the saved config. A non-zero code, including 9006 when
        // payment is blocked, reaches listeners as a pay failure with an empty PayInfo.
        ConfigLoader.verifyConfig(new UserRegistry.SimpleCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code != 0) {
                    onPay(code, msg, new PayInfo());
                } else if (delegate != null) {
                    delegate.pay(activity, payInfo);
                }
            }
        });
    }

    @Override
    public void quit(Activity activity) {
        if (delegate != null) {
            delegate.quit(activity);
        }
    }

    @Override
    public void register(HubAction action) {
        synchronized (this) {
            actions.add(action);
        }
    }

    @Override
    public void setClientFeature(String key, String value) {
        // Stored locally even when a delegate exists, so a later applicationAttach would replay
        // it.
        clientFeatures.put(key, value);
        if (delegate != null) {
            delegate.setClientFeature(key, value);
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
        Lgs.setDebug(debug);

        if (delegate != null) {
            delegate.setDebugMode(debug);
        }
    }

    @Override
    public void splashCreate(final Activity activity) {
        // Same config gate as init: non-plugin builds need a successful fetch and both app
        // credentials, and any other result retries through retrySplash.
        ConfigLoader.fetchConfig(new ConfigLoader.ConfigCallback() {
            @Override
            public void onConfig(int code, String msg, ConfigLoader.ConfigState state) {
                if (delegate == null || !delegate.isPlugin()) {
                    if (code != 0) {
                        Toast.makeText(activity, "初始化失败！请检查网络!", Toast.LENGTH_SHORT).show();
                        retrySplash(activity);
                        return;
                    }

                    if (!state.hasAppCredentials()) {
                        Toast.makeText(activity, "初始化失败！请检查参数配置!", Toast.LENGTH_SHORT).show();
                        retrySplash(activity);
                        return;
                    }

                    if (delegate == null) {
                        return;
                    }
                }

                delegate.splashCreate(activity);
            }
        });
    }

    @Override
    public void unregister(HubAction action) {
        synchronized (this) {
            actions.remove(action);
        }
    }

    @Override
    public void uploadGameEventInfo(final Activity activity, final GameEventInfo gameEventInfo) {
        // When the config check fails, the event is dropped and nobody is told.
        ConfigLoader.ensureConfig(new UserRegistry.SimpleCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0 && delegate != null) {
                    delegate.uploadGameEventInfo(activity, gameEventInfo);
                }
            }
        });
    }
}
