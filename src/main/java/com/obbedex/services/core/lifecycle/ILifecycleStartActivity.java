/*
 * Lets a screen start an activity for a result through whatever hosts it.
 */
package com.obbedex.services.core.lifecycle;

import android.content.Intent;

public interface ILifecycleStartActivity {
    void startActivityFromFragment(Intent it, int requestCode);
}
