/*
 * Stand-in for the separate shared-SDK app (com.obbedex.shared.sdk), which is not enabled here:
 * its controller for the work service (see BaseServiceApiImpl).
 */
package com.obbedex.shared.services.activity;

import android.app.Service;

public class WorkServiceApiImpl extends BaseServiceApiImpl {

    public WorkServiceApiImpl(Service service) {
        super(service);
    }
}
