/*
 * Supplies the base service proxy with a shared work-service implementation built for the given
 * service, or null when construction throws.
 */
package com.obbedex.services.bridge;

import android.app.Service;
import android.util.Log;

import com.obbedex.services.external.hex.ServiceDelegate;
import com.obbedex.shared.services.activity.BaseServiceApiImpl;
import com.obbedex.shared.services.activity.WorkServiceApiImpl;

public class WorkServiceApiProxy extends BaseServiceApiProxy {

	private final static String TAG = "WorkServiceApiProxy";

	public WorkServiceApiProxy(Service service, ServiceDelegate delegate) {
		super(service, delegate);
	}

	/**
	 * Catches Throwable, so a failing shared constructor, including one that raises an Error,
	 * yields null instead of propagating, and callers must accept null.
	 */
	@Override
	public BaseServiceApiImpl createBaseServiceApiImpl(Service service) {
		try {
			WorkServiceApiImpl workServiceApi = new WorkServiceApiImpl(service);
			Log.w(TAG, "SharedWorkServiceApi: get shared WorkServiceApiImpl == " + workServiceApi);
			return workServiceApi;
		} catch (Throwable e) {
			Log.w(TAG, "SharedWorkServiceApi: get shared WorkServiceApiImpl == null");
		}
		return null;
	}
}
