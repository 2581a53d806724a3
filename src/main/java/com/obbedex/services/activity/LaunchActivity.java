package com.obbedex.services.activity;

import com.obbedex.services.bridge.MultiLaunchActivityApiProxy;
import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.services.external.hex.DelegateActivity;
import com.obbedex.services.external.hex.LaunchController;

/**
 * Hosts the SDK's dialog screens (login, pay, user centre, exit, settings, messages, privacy);
 * LaunchController picks the screen from the launch intent.
 */
public class LaunchActivity extends DelegateActivity {

    @Override
    public ActivityDelegate createDelegate() {
        return new MultiLaunchActivityApiProxy(this, new LaunchController(this));
    }
}
