/*
 * Routes tracking calls by SensorMode. toFCount and toSensors each exclude one single-tracker
 * mode, so V3_BOTH and any other value, null included, reach both trackers. Calls without a mode
 * go to one fixed tracker per method: the reporting switch, channel, OAID, logout and user
 * properties go to FCountTrackImpl, while login, timers and the web view hook go to
 * SensorTrackFacade. Every FCountTrackImpl call goes through fcount(), which initialises it lazily
 * with the stored Application or, failing that, MuMuApiImpl's.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.obbedex.services.core.MuMuApiImpl;

import org.json.JSONObject;

/**
 * Hands each event to the trackers its report type names: V2_FCOUNT_ONLY to FCountTrackImpl,
 * V1_SENSOR_ONLY to the retired sensors facade (which only logs), V3_BOTH to both. It creates and
 * initialises FCountTrackImpl itself, with the Application, on first use.
 */
public class AnalyticsClient extends TrackerBase {

    /**
     * The JVM creates the holder's instance on the first getInstance call, once, under its class
     * initialisation locking.
     */
    private static final class SingletonHolder {
        private static final AnalyticsClient instance = new AnalyticsClient();
    }

    public static AnalyticsClient getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Volatile, so an Application stored on one thread is seen by fcount() on another. It is null
     * until setActivity or init supplies one.
     */
    private volatile Application application;

    private AnalyticsClient() {
    }

    /**
     * For example, V2_FCOUNT_ONLY and V3_BOTH give true, and only V1_SENSOR_ONLY gives false.
     */
    private static boolean toFCount(SensorMode mode) {
        return mode != SensorMode.V1_SENSOR_ONLY;
    }

    private static boolean toSensors(SensorMode mode) {
        return mode != SensorMode.V2_FCOUNT_ONLY;
    }

    /** FCountTrackImpl, initialised once with the Application the SDK runs in. */
    private FCountTrackImpl fcount() {
        FCountTrackImpl impl = FCountTrackImpl.getInstance();
        // When no Application is known yet, init is skipped and the uninitialised instance is
        // returned. The next call tries again.
        if (!impl.isInitialized()) {
            // The stored Application is preferred over MuMuApiImpl's.
            Application app = application != null ? application : MuMuApiImpl.getApplication();
            if (app != null) {
                impl.init(app);
            }
        }
        return impl;
    }

    public void setActivity(Activity activity) {
        // A null activity keeps the Application already stored.
        if (activity != null) {
            application = activity.getApplication();
        }
    }

    public void setEnabled(boolean enabled) {
        // Goes to FCountTrackImpl only, through setReportingEnabled.
        setReportingEnabled(enabled);
    }

    public void trackEvent(String eventName, JSONObject data, SensorMode mode) {
        track(eventName, data, mode);
    }

    /** The object is reported as it is, as the "SdkInfo" event. */
    public void reportJson(JSONObject data, SensorMode mode) {
        track("SdkInfo", data, mode);
    }

    /**
     * Each null field is skipped. Channel and OAID go to FCountTrackImpl only, and both kinds of
     * super properties go to the trackers that mode selects.
     */
    public void applySessionConfig(TrackerBase.SessionConfig config, SensorMode mode) {
        if (config.channel != null) {
            setChannel(config.channel);
        }
        if (config.oaid != null) {
            setOaid(config.oaid);
        }
        if (config.superProperties != null) {
            registerStaticSuperProperties(config.superProperties, mode);
        }
        if (config.superPropertiesProvider != null) {
            registerDynamicSuperProperties(config.superPropertiesProvider, mode);
        }
    }

    @Override
    public void init(Context context) {
        if (context != null) {
            // The cast expects the application context to be an Application. fcount() then
            // initialises with it unless FCountTrackImpl is already initialised.
            application = (Application) context.getApplicationContext();
        }
        fcount();
    }

    @Override
    public void destroy() {
        // Only FCountTrackImpl is torn down. It is fetched directly, so an uninitialised instance
        // is not initialised just to be destroyed.
        FCountTrackImpl.getInstance().destroy();
    }

    @Override
    public void setReportingEnabled(boolean enabled) {
        fcount().setReportingEnabled(enabled);
    }

    @Override
    public void setChannel(String channel) {
        fcount().setChannel(channel);
    }

    @Override
    public void setOaid(String oaid) {
        fcount().setOaid(oaid);
    }

    @Override
    public void login(String id) {
        // Unlike setUserId, this sets the id on SensorTrackFacade only, whatever mode other calls
        // use.
        SensorTrackFacade.getInstance().login(id);
    }

    @Override
    public void setUserId(String id, SensorMode mode) {
        if (toFCount(mode)) {
            fcount().setUserId(id);
        }
        if (toSensors(mode)) {
            SensorTrackFacade.getInstance().login(id);
        }
    }

    @Override
    public void logout() {
        // Only FCountTrackImpl logs out; SensorTrackFacade gets no call.
        fcount().logout();
    }

    @Override
    public void showUpWebView(Context context, WebView webView, boolean isSupportJellyBean) {
        SensorTrackFacade.getInstance().showUpWebView(context, webView, isSupportJellyBean);
    }

    @Override
    public void registerSuperProperties(JSONObject properties) {
        // Passing V3_BOTH sends these properties to both trackers.
        registerStaticSuperProperties(properties, SensorMode.V3_BOTH);
    }

    @Override
    public void registerStaticSuperProperties(JSONObject properties, SensorMode mode) {
        if (toFCount(mode)) {
            fcount().registerSuperProperties(properties);
        }
        if (toSensors(mode)) {
            SensorTrackFacade.getInstance().registerSuperProperties(properties);
        }
    }

    @Override
    public void setSuperPropertiesProvider(SuperPropertiesProvider provider) {
        // Passing V3_BOTH hands the provider to both trackers.
        registerDynamicSuperProperties(provider, SensorMode.V3_BOTH);
    }

    @Override
    public void registerDynamicSuperProperties(SuperPropertiesProvider provider, SensorMode mode) {
        if (toFCount(mode)) {
            fcount().setSuperPropertiesProvider(provider);
        }
        if (toSensors(mode)) {
            SensorTrackFacade.getInstance().registerDynamicSuperProperties(provider);
        }
    }

    @Override
    public void setUserProperty(JSONObject properties) {
        // User property calls go to FCountTrackImpl only and take no mode.
        fcount().setUserProperty(properties);
    }

    @Override
    public void setUserPropertyOnce(JSONObject properties) {
        fcount().setUserPropertyOnce(properties);
    }

    @Override
    public void increaseUserProperty(JSONObject properties) {
        fcount().increaseUserProperty(properties);
    }

    @Override
    public void appendUserProperty(JSONObject properties) {
        fcount().appendUserProperty(properties);
    }

    @Override
    public void track(String event, JSONObject properties, SensorMode mode) {
        if (toFCount(mode)) {
            // The mode is passed on to FCountTrackImpl too. For example, V2_FCOUNT_ONLY reaches
            // fcount() only, and V1_SENSOR_ONLY reaches SensorTrackFacade only.
            fcount().track(event, properties, mode);
        }
        if (toSensors(mode)) {
            SensorTrackFacade.getInstance().track(event, properties);
        }
    }

    @Override
    public void trackTimerStart(String event) {
        // Timers run on SensorTrackFacade only, whatever mode later track calls for the event use.
        SensorTrackFacade.getInstance().trackTimerStart(event);
    }

    @Override
    public void trackTimerEnd(String event) {
        SensorTrackFacade.getInstance().trackTimerEnd(event);
    }

    @Override
    public void trackTimerEnd(String event, JSONObject properties) {
        SensorTrackFacade.getInstance().trackTimerEnd(event, properties);
    }

    @Override
    public void trackFragmentAppViewScreen(Context context) {
        SensorTrackFacade.getInstance().trackFragmentAppViewScreen(context);
    }
}
