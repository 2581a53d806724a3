/*
 * Shows a scrollable HTML warning; its text and a logout flag come from the fragment arguments
 * that newInstance sets. Both buttons close the hosting activity. When the flag is set, they first
 * mark the saved login as logged out. On the activity thread, they then open the H5 launch screen,
 * hide the floating ball, report logout code 202 to the handler and stop the heartbeat.
 */
package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.view.FloatingBallManager;

public class WarningFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * Inflated once and reused across onCreateView calls.
     */
    private View contentView;

    /**
     * The arguments bundle is the only carrier of the content and the flag. initViews reads both
     * back, and unboxing need_logout would throw if that argument were missing.
     */
    public static Fragment newInstance(String content, boolean needLogout) {
        Fragment fragment = new WarningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("warning_content", content);
        bundle.putBoolean("need_logout", needLogout);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        TextView contentText = (TextView) this.contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_warning_content"));
        View closeBtn = this.contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_close_btn"));
        View warningBtn = this.contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_warning_btn"));
        final String content = (String) getArguments().get("warning_content");
        final boolean needLogout = (Boolean) getArguments().get("need_logout");
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setText(Html.fromHtml(content));
        // Both buttons do the same thing: an optional logout, then finishing the activity right
        // away. The logout's UI steps are posted through runOnActivity, so they may run after
        // finish has been requested.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogout) {
                    logoutAndExit();
                }
                getBaseActivityApi().finish(mAc);
            }
        });
        warningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogout) {
                    logoutAndExit();
                }
                getBaseActivityApi().finish(mAc);
            }
        });
    }

    /**
     * The saved login is updated first, so the logged-out state is stored even when no activity
     * API is available for the UI steps.
     */
    private void logoutAndExit() {
        //退出登录
        LoginInfo login = SdkManager.getInstance().getActiveLogin();
        if (login != null) {
            login.setLogin(false);
            TrackHelper.reportGameLogout();
            SdkManager.getInstance().saveLogin(login);
        }
        SdkLog.logInfo("[app <-- sdk] gameInfo");
        ActivityApi session = this.getBaseActivityApi();
        if (session != null) {
            session.runOnActivity(new Runnable() {
                @Override
                public void run() {
                    ActivityLauncher.launch("com.obbedex.services.activity.H5LaunchActivity");
                    FloatingBallManager.getInstance().hideBall();
                    MuMuApiImpl.getInstance().getHandler().onLogout(202);
                    HeartBeatManager.getInstance().destroy(false);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to its previous container; it is detached first
        // because a view can have only one parent.
        if (this.contentView == null) {
            this.contentView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_child_defend_warning_layout"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) this.contentView.getParent();
            if (parent != null) {
                parent.endViewTransition(this.contentView);
                parent.removeView(this.contentView);
            }
        }
        initViews();
        return this.contentView;
    }
}
