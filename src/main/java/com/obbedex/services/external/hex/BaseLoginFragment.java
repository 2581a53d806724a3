package com.obbedex.services.external.hex;

import android.os.Handler;
import android.view.View;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ResponseCallback;

/**
 * Base of the login screens: the launch controller's handler host with its worker and main
 * handlers, the page type that names the page in tracking, and the shared failure handling.
 */
public abstract class BaseLoginFragment extends BaseFragment {
    public static final String EXTRA_PAGE_TYPE = "extra_page_type";
    private static final long DEFEND_WARNING_MILLIS = 3000;

    public static String getPageName(int pageType) {
        return LoginPageNames.getPageName(pageType);
    }

    public static String getSource(int pageType) {
        return LoginPageNames.getPageName(pageType);
    }

    public abstract int getPageType();

    /**
     * The host of the LaunchActivity this page is shown in, or null outside one.
     */
    public HandlerHost getHandlerHost() {
        if (mAc == null) {
            return null;
        }
        LaunchController controller = ActivityRecordManager.getInstance().findRecordOfType(mAc);
        return controller == null ? null : controller.getCallback();
    }

    public Handler getWorkerHandler() {
        HandlerHost host = getHandlerHost();
        return host == null ? null : host.getHandler();
    }

    public Handler getMainHandler() {
        HandlerHost host = getHandlerHost();
        return host == null ? null : host.getUiHandler();
    }

    public void reportClick(String elementName) {
        TrackHelper.reportLoginElementClickDefault(elementName, getPageName(getPageType()));
    }

    public void onLoginFailed(int code, String message, boolean toast) {
        SdkLog.logError("login failed on " + getPageName(getPageType()) + ": " + code + " " + message);
        if (code == ResponseCallback.API_CHILD_DEFEND_DISABLE && mAc != null) {
            // The server gives a minor's refusal no text: the page shows its own warning.
            DefendWarningToast.show(mAc, mAc.getString(ResourceUtil.getResourceId("string", "mumu_sdk_child_defend_login_disable")), DEFEND_WARNING_MILLIS);
        } else if (toast && message != null && !message.isEmpty()) {
            ToastUtil.showToast(getActivityContext(), message);
        }
    }

    /**
     * Runs once the page's views exist: the page's exposure is reported.
     */
    protected void setupViews() {
        TrackHelper.reportLoginPageExposure(getPageType(), getPageName(getPageType()));
    }

    protected static void setVisible(View view, boolean visible) {
        ViewUtils.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
    }
}
