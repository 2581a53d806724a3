/*
 * Supplies the base activity proxy with a shared multi-launch implementation built for the given
 * activity, or null when building it throws.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.util.Log;

import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;
import com.obbedex.shared.services.activity.MultiLaunchActivityApiImpl;

public class MultiLaunchActivityApiProxy extends BaseActivityApiProxy {

	private final String TAG = "MultiLaunchActivityApi_";

	public MultiLaunchActivityApiProxy(Activity activity, ActivityDelegate delegate) {
		super(activity, delegate);
	}

	/**
	 * Returns null instead of rethrowing when construction fails, including on Errors such as
	 * NoClassDefFoundError, so callers must accept a null result.
	 */
	@Override
	public BaseActivityApiImpl createBaseActivityApiImpl(Activity activity) {
		try {
			MultiLaunchActivityApiImpl multiLaunchActivityApi = new MultiLaunchActivityApiImpl(activity);
			Log.w(TAG, "SharedMultiLaunchActivityApi: get shared MultiLaunchActivityApiImpl == " + multiLaunchActivityApi);
			return multiLaunchActivityApi;
		} catch (Throwable e) {
			Log.w(TAG, "SharedMultiLaunchActivityApi: get shared MultiLaunchActivityApiImpl == null");
		}
		return null;
	}
}
