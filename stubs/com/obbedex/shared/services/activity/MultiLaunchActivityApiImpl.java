/*
 * Stand-in for the separate shared-SDK app (com.obbedex.shared.sdk), which is not enabled here:
 * its controller for the login/pay activity (see BaseActivityApiImpl).
 */
package com.obbedex.shared.services.activity;

import android.app.Activity;

public class MultiLaunchActivityApiImpl extends BaseActivityApiImpl {

    public MultiLaunchActivityApiImpl(Activity activity) {
        super(activity);
    }
}
