/*
 * Hands a caller's sensor tracker to the shared SDK, so calls the shared SDK makes on its
 * interceptor are forwarded to the local tracker. The constructor tries once to get the shared
 * singleton. setSensorTrackInterceptor does nothing unless both MuMuSharedClient switches are on
 * and that singleton exists. The wrapper passes each call through unchanged, except that the
 * dynamic super properties callback is bridged by wrapping it in a local provider.
 */
package com.obbedex.services.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.obbedex.services.external.hex.SensorTrackApi;
import com.obbedex.services.external.hex.TrackerBase;
import com.obbedex.shared.services.sensor.SensorDynamicCallback;
import com.obbedex.shared.services.sensor.SensorTrackApiImpl;
import com.obbedex.shared.services.sensor.SensorTrackInterface;

import org.json.JSONObject;

public class SensorTrackApiProxy implements MuMuSharedProxy {

	private final static String TAG = "SensorTrackApiProxy";

	/**
	 * Null when getInstance() threw. Because the field is final, a null keeps this proxy disabled
	 * for good.
	 */
	private final SensorTrackApiImpl mShareSensorTrackApi;

	public SensorTrackApiProxy() {
		SensorTrackApiImpl shareSensorTrackApi = null;
		try {
			shareSensorTrackApi = SensorTrackApiImpl.getInstance();
			Log.w(TAG, "SensorTrackApiProxy: get shared SensorTrackApiImpl == " + shareSensorTrackApi);
		} catch (Throwable e) {
			Log.w(TAG, "SensorTrackApiProxy: get shared SensorTrackApiImpl == null");
		}
		mShareSensorTrackApi = shareSensorTrackApi;
	}

	@Override
	public boolean enableSharedLibrary() {
		return MuMuSharedClient.isEnableSharedLibrary() && mShareSensorTrackApi != null;
	}

	/**
	 * The wrapper is installed only if sharing is enabled at the time of this call. Turning the
	 * switches on later does not install it, so this must be called again. Failures are printed
	 * and swallowed.
	 */
	public void setSensorTrackInterceptor(final SensorTrackApi sensorTrackInterceptor) {
		if (enableSharedLibrary()) {
			try {
				// sensorTrackInterceptor must be non-null, because the wrapper dereferences it on
				// every forwarded call.
				mShareSensorTrackApi.setSensorTrackInterceptor(new SensorTrackInterface() {
					@Override
					public void login(String loginId) {
						sensorTrackInterceptor.login(loginId);
					}

					@Override
					public void registerDynamicSuperProperties(final SensorDynamicCallback sensorDynamicCallback) {
						// Nothing is cached: each time the local tracker asks the provider for
						// properties, the shared callback is called again, so the values stay
						// current.
						sensorTrackInterceptor.registerDynamicSuperProperties(new TrackerBase.SuperPropertiesProvider() {
							@Override
							public JSONObject getDynamicSuperProperties() {
								return sensorDynamicCallback.getDynamicSuperProperties();
							}
						});
					}

					@Override
					public void registerSuperProperties(JSONObject superProperties) {
						sensorTrackInterceptor.registerSuperProperties(superProperties);
					}

					@Override
					public void showUpWebView(Context context, WebView webView, boolean enableVerify) {
						sensorTrackInterceptor.showUpWebView(context, webView, enableVerify);
					}

					@Override
					public void startWithConfigOptions(Context context, String saServerUrl) {
						sensorTrackInterceptor.startWithConfigOptions(context, saServerUrl);
					}

					@Override
					public void track(String event) {
						sensorTrackInterceptor.track(event);
					}

					@Override
					public void track(String event, JSONObject properties) {
						sensorTrackInterceptor.track(event, properties);
					}

					@Override
					public void trackFragmentAppViewScreen(Context context) {
						sensorTrackInterceptor.trackFragmentAppViewScreen(context);
					}

					@Override
					public void trackTimerEnd(String event) {
						sensorTrackInterceptor.trackTimerEnd(event);
					}

					@Override
					public void trackTimerEnd(String event, JSONObject properties) {
						sensorTrackInterceptor.trackTimerEnd(event, properties);
					}

					@Override
					public void trackTimerStart(String event) {
						sensorTrackInterceptor.trackTimerStart(event);
					}
				});

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
