package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.core.lifecycle.LaunchLifecycleView;
import com.obbedex.services.external.hex.ConfigUtil;
import com.obbedex.services.external.hex.H5Launcher;
import com.obbedex.services.external.hex.PopupConfig;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.TrackHelper;

/**
 * The floating ball: a round button with a red dot, between a tip bubble on each side. Tucking
 * (gravity START or END) slides the button half out of its window.
 */
public class BallView extends LinearLayout {
    private static final long TIPS_DURATION = 3000;

    private View container;
    private ImageView ballIcon;
    private View redDot;
    private MuMuBallTipsViewLeft tipsLeft;
    private MuMuBallTipsViewRight tipsRight;
    private boolean guideEnabled = true;
    private String bubbleText;
    private final Runnable hideTipsTask = new Runnable() {
        @Override
        public void run() {
            hideTips();
        }
    };

    public BallView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_ball_view"), this, true);
        container = findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_ball_view_container"));
        ballIcon = findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_ball_view_icon"));
        redDot = findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_ball_view_red_dot"));
        tipsLeft = findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_ball_tips_view_left"));
        tipsRight = findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_ball_tips_view_right"));
    }

    /**
     * Shows the first bubble of the popup config that has a text beside the ball.
     */
    public void bindConfig(PopupConfig config) {
        bubbleText = null;
        if (config != null && config.items != null) {
            for (PopupConfig.BubbleInfo info : config.items) {
                if (info != null && !TextUtils.isEmpty(info.tips)) {
                    bubbleText = info.tips;
                    break;
                }
            }
        }
        if (bubbleText != null) {
            showTips(!isShown(tipsLeft));
        }
    }

    public boolean isExpanded() {
        return isShown(tipsLeft) || isShown(tipsRight);
    }

    /**
     * Opens the tips on the side facing the screen: true to the right of the ball, false to the left.
     */
    public void setExpanded(boolean toRight) {
        showTips(toRight);
    }

    public int getViewWidth() {
        int width = container.getWidth();
        if (width <= 0) {
            width = getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_float_bt_size"));
        }
        return width;
    }

    /**
     * true: the ball sits at the left, so the tips open to its right; false: to its left.
     */
    public void showTips(boolean ballOnLeft) {
        TextView shown = ballOnLeft ? tipsRight : tipsLeft;
        TextView other = ballOnLeft ? tipsLeft : tipsRight;
        other.setVisibility(GONE);
        shown.setText(tipsText());
        shown.setVisibility(VISIBLE);
        removeCallbacks(hideTipsTask);
        postDelayed(hideTipsTask, TIPS_DURATION);
    }

    public void setLocked(boolean locked) {
        ballIcon.setImageResource(ResourceUtil.getResourceId("drawable",
                locked ? "mumu_sdk_ball_icon_locked" : "mumu_sdk_ball_icon"));
    }

    /**
     * true: the tips tell how to lock the ball; false: how to unlock it.
     */
    public void setGuideEnabled(boolean enabled) {
        guideEnabled = enabled;
        bubbleText = null;
        tipsLeft.setText(tipsText());
        tipsRight.setText(tipsText());
    }

    public void setMenuState(boolean showRedDot) {
        redDot.setVisibility(showRedDot ? VISIBLE : GONE);
    }

    /**
     * Opens the user centre, through the H5 activity or the view stack as the client config says
     * (the rule SchemeRouter.openWebPage follows).
     */
    public void openMenu() {
        TrackHelper.reportFloatingBallClick();
        hideTips();
        try {
            if (ConfigUtil.useH5Launcher() && getContext() instanceof Activity) {
                H5Launcher.startActionActivity((Activity) getContext(), "user_center");
            } else {
                LaunchLifecycleView.launchUserCenter("user_center");
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * START or END tucks the ball half into that edge; anything else shows it whole.
     */
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        if (container == null) {
            return;
        }
        int half = getViewWidth() / 2;
        if (gravity == Gravity.START) {
            container.setTranslationX(-half);
        } else if (gravity == Gravity.END) {
            container.setTranslationX(half);
        } else {
            container.setTranslationX(0);
        }
    }

    private void hideTips() {
        removeCallbacks(hideTipsTask);
        tipsLeft.setVisibility(GONE);
        tipsRight.setVisibility(GONE);
    }

    private String tipsText() {
        if (bubbleText != null) {
            return bubbleText;
        }
        return getContext().getString(ResourceUtil.getResourceId("string",
                guideEnabled ? "mumu_sdk_ball_view_tips_lock" : "mumu_sdk_ball_view_tips_unlock"));
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == VISIBLE;
    }
}
