/*
 * Stand-in for the cloud-phone host service's AIDL interface (app com.baidu.cloud.service), which is not
 * installed here. Only what CloudPhoneChannel calls; the binder works in-process (no marshalling).
 */
package com.baidu.cloud.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface CloudGamingService extends IInterface {

    void setOnCloudAppRecvDataListener(RecvDataListener listener) throws RemoteException;

    /** Returns the number of bytes taken, 0 when nothing was sent. */
    int sendData(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements CloudGamingService {
        private static final String DESCRIPTOR = "com.baidu.cloud.service.CloudGamingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CloudGamingService asInterface(IBinder binder) {
            return binder == null ? null : (CloudGamingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
