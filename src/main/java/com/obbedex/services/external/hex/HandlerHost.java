package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Handler;

/**
 * Exposes two handlers, plus mode, visibility and cancelling the login.
 */
public interface HandlerHost {
    Handler getHandler();

    void setMode(int mode);

    void cancelLogin(Activity activity);

    void setVisible(boolean visible);

    int getMode();

    boolean isActive();

    Handler getUiHandler();
}
