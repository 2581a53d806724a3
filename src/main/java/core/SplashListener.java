package core;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * A HubAction with empty bodies, so a splash screen overrides only the events it handles.
 */
public abstract class SplashListener implements HubAction {
    @Override
    public void onLogin(int code, String msg, UserInfo userInfo) {
    }

    @Override
    public void onLogout(int code) {
    }

    @Override
    public void onInit(int code, String msg) {
    }

    @Override
    public void onPay(int code, String msg, PayInfo payInfo) {
    }

    @Override
    public void onSplash() {
    }

    @Override
    public void onQuit(boolean isQuit) {
    }

    @Override
    public void onIsShowingSdkUi(boolean isShowing) {
    }
}
