/*
 * An abstract handler that mirrors the Service lifecycle, with each callback receiving the Service
 * it acts for. Subclasses must supply onCreate, onStartCommand and onDestroy. The constructor
 * records the hash code of the Service passed in.
 */
package com.obbedex.services.external.hex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * service delegate
 */
public abstract class ServiceDelegate {

  private final int baseServiceHashCode;

  public ServiceDelegate(Service service) {
    this.baseServiceHashCode = service.hashCode();
  }

  public int getBaseServiceHashCode() {
    return baseServiceHashCode;
  }

  public abstract void onCreate(Service service);

    public abstract int onStartCommand(Intent intent, int flags, int startId, Service service);

    public abstract void onDestroy(Service service);

    /**
     * Returns no binder unless a subclass overrides this.
     */
    public IBinder onBind(Intent intent, Service service) {
        return null;
    }

    public boolean onUnbind(Intent intent, Service service) {
        // By default, unbinding is handed back to the Service's own onUnbind.
        return service.onUnbind(intent);
    }
}
