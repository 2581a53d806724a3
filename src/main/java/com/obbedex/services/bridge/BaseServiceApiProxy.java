/*
 * Routes the five Service callbacks the same way the activity proxy routes lifecycle calls: to the
 * subclass-built shared implementation if it is non-null, else to the given delegate. The choice
 * is fixed once, in the constructor.
 */
package com.obbedex.services.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obbedex.services.external.hex.ServiceDelegate;
import com.obbedex.shared.services.activity.BaseServiceApiImpl;

/**
 * Sends each service call to the shared SDK's implementation when one could be built, else to the
 * given delegate.
 */
public abstract class BaseServiceApiProxy extends ServiceDelegate {

	private final ServiceDelegate delegate;
	private final BaseServiceApiImpl shared;

	public BaseServiceApiProxy(Service service, ServiceDelegate delegate) {
		super(service);
		this.delegate = delegate;
		// Called from the constructor before the subclass's own fields are initialized. A null
		// result makes the delegate handle every later call.
		this.shared = createBaseServiceApiImpl(service);
	}

	public abstract BaseServiceApiImpl createBaseServiceApiImpl(Service service);

	@Override
	public void onCreate(Service service) {
		if (shared != null) shared.onCreate(service);
		else delegate.onCreate(service);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId, Service service) {
		// The start mode int comes from whichever target handles the call, unchanged.
		return shared != null ? shared.onStartCommand(intent, flags, startId, service) : delegate.onStartCommand(intent, flags, startId, service);
	}

	@Override
	public void onDestroy(Service service) {
		if (shared != null) shared.onDestroy(service);
		else delegate.onDestroy(service);
	}

	@Override
	public IBinder onBind(Intent intent, Service service) {
		// May return whatever the chosen target returns, including null when binding is refused.
		return shared != null ? shared.onBind(intent, service) : delegate.onBind(intent, service);
	}

	@Override
	public boolean onUnbind(Intent intent, Service service) {
		return shared != null ? shared.onUnbind(intent, service) : delegate.onUnbind(intent, service);
	}
}
