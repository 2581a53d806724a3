package com.obbedex.services.activity;

import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.services.external.hex.DelegateActivity;
import com.obbedex.services.external.hex.H5Launcher;

/**
 * Hosts the SDK's web pages; H5Launcher picks the page from the launch intent.
 */
public class H5LaunchActivity extends DelegateActivity {

    @Override
    public ActivityDelegate createDelegate() {
        return new H5Launcher(this);
    }
}
