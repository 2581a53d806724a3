/*
 * Stand-in for the cloud-phone host service's AIDL callback (app com.baidu.cloud.service), which is not
 * installed here. Only what CloudPhoneChannel implements; the binder works in-process.
 */
package com.baidu.cloud.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RecvDataListener extends IInterface {

    void onCloudAppRecvData(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements RecvDataListener {
        private static final String DESCRIPTOR = "com.baidu.cloud.service.RecvDataListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
