/*
 * Static view helpers for the SDK screens: mapping named keys to large or small dimension
 * resources, finding the Activity behind a Context, building rounded gradient backgrounds,
 * throttling clicks, forwarding text changes, hiding the keyboard, styling an input layout, and
 * reading screen size and fullscreen state. Resource ids are looked up by type and name through
 * ResourceUtil. applyInputLayoutStyle combines those lookups with the small-size variants from
 * resolveDimension. All click wiring goes through setThrottledClickListener, which keeps its own
 * per-listener time state, and setClickListener adapts a plain ClickAction to it. Several helpers
 * catch exceptions and log them through SdkLog or return a fallback value.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;

public class ViewUtils {

    // 点击回调
    public interface ClickAction {
        void onClick();
    }

    public interface TextChangeAction {
        void onTextChanged();
    }

    /**
     * 带点击频率限制的 点击回调
     */
    public interface ThrottledClickAction {

        /**
         * Runs only when the click passes both 400 ms checks in setThrottledClickListener.
         */
        void onThrottledClick();

        /**
         * 上次点击的时间（elapsedRealtime，单位 毫秒），为 0 时不参与限制
         */
        long getLastClickTime();
    }

    /**
     * These keys are public and not final, so resolveDimension compares against whatever values
     * they hold at call time.
     */
    public static String backTextKey = "mumu_sdk_title_back_text";
    public static String backTextToIconKey = "mumu_sdk_title_back_text_to_icon";
    public static String subtitleTextSizeKey = "mumu_sdk_subtitle_text_size";
    public static String subtitleMarginBottomKey = "mumu_sdk_subtitle_margin_bottom";
    public static String inputEditTextHeightKey = "mumu_sdk_input_edittext_height";
    public static String inputEditTextSizeKey = "mumu_sdk_input_edittext_text_size";
    public static String inputEditTextMarginKey = "mumu_sdk_input_edittext_text_margin";
    public static String inputRightButtonWidthKey = "mumu_sdk_input_edittext_right_button_width";
    public static String inputSpacingKey = "mumu_sdk_input_edittext_spacing";
    public static String inputSmsButtonWidthKey = "mumu_sdk_input_sms_btn_width";
    public static String inputButtonMarginKey = "mumu_sdk_input_button_margin";
    public static String bindStatusPaddingVerticalKey = "mumu_sdk_input_bind_status_padding_vertical";
    public static String bindStatusPaddingHorizontalKey = "mumu_sdk_input_bind_status_padding_horizontal";

    /**
     * 按 key 取大尺寸或小尺寸的 dimen 值（像素），未知的 key 返回 -1
     *
     * @param isLarge 取 _large 还是 _small 的尺寸
     */
    public static int resolveDimension(Context context, String key, boolean isLarge) {
        // -1 marks an unmatched key. key itself must not be null, because key.equals throws on
        // null.
        int dimenId = -1;
        // Both branches map the same thirteen keys, and only the _large or _small suffix differs.
        // For example, subtitleTextSizeKey maps to mumu_sdk_subtitle_text_large or
        // mumu_sdk_subtitle_text_small.
        if (isLarge) {
            if (key.equals(backTextKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_title_back_text_large");
            } else if (key.equals(backTextToIconKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_title_back_text_to_icon_large");
            } else if (key.equals(subtitleTextSizeKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_subtitle_text_large");
            } else if (key.equals(subtitleMarginBottomKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_subtitle_margin_bottom_large");
            } else if (key.equals(inputEditTextHeightKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_height_large");
            } else if (key.equals(inputEditTextSizeKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_text_size_large");
            } else if (key.equals(inputEditTextMarginKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_text_margin_large");
            } else if (key.equals(inputRightButtonWidthKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_right_button_width_large");
            } else if (key.equals(inputSpacingKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_spacing_large");
            } else if (key.equals(inputSmsButtonWidthKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_sms_btn_width_large");
            } else if (key.equals(inputButtonMarginKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_button_margin_large");
            } else if (key.equals(bindStatusPaddingVerticalKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_bind_status_padding_vertical_large");
            } else if (key.equals(bindStatusPaddingHorizontalKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_bind_status_padding_horizontal_large");
            }
        } else {
            if (key.equals(backTextKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_title_back_text_small");
            } else if (key.equals(backTextToIconKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_title_back_text_to_icon_small");
            } else if (key.equals(subtitleTextSizeKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_subtitle_text_small");
            } else if (key.equals(subtitleMarginBottomKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_subtitle_margin_bottom_small");
            } else if (key.equals(inputEditTextHeightKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_height_small");
            } else if (key.equals(inputEditTextSizeKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_text_size_small");
            } else if (key.equals(inputEditTextMarginKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_text_margin_small");
            } else if (key.equals(inputRightButtonWidthKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_right_button_width_small");
            } else if (key.equals(inputSpacingKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_edittext_spacing_small");
            } else if (key.equals(inputSmsButtonWidthKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_sms_btn_width_small");
            } else if (key.equals(inputButtonMarginKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_button_margin_small");
            } else if (key.equals(bindStatusPaddingVerticalKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_bind_status_padding_vertical_small");
            } else if (key.equals(bindStatusPaddingHorizontalKey)) {
                dimenId = ResourceUtil.getResourceId("dimen", "mumu_sdk_input_bind_status_padding_horizontal_small");
            }
        }
        if (dimenId == -1) {
            return -1;
        } else {
            // getDimension gives pixels as a float, and the cast truncates it, so 17.5 becomes 17.
            return (int) context.getResources().getDimension(dimenId);
        }
    }

    /**
     * 获取Activity对象
     */
    public static Activity getActivity(Context context) {
        // Walks the ContextWrapper chain recursively. An Activity is returned as is, any other
        // wrapper is unwrapped through getBaseContext and checked again, and a non-wrapper context
        // or a null base ends in null.
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                Context baseContext = ((ContextWrapper)context).getBaseContext();
                if(baseContext!= null){
                    return ViewUtils.getActivity(baseContext);
                }
            }
        }
        return null;
    }

    /**
     * 创建带圆角和渐变的GradientDrawable
     */
    public static GradientDrawable createGradientDrawable(Resources resources, int startColor,
                                                          int endColor, float radius) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // -1 in either color means no gradient, and startColor alone is used as a solid fill.
            if ((startColor != -1) && (endColor != -1)) {
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                // startColor and endColor are color resource ids resolved through
                // resources.getColor, not ARGB values.
                drawable.setColors(new int[]{resources.getColor(startColor),
                        resources.getColor(endColor)});
            } else {
                drawable.setColor(resources.getColor(startColor));
            }
            // Eight values give the x and y radius of each of the four corners, so every corner
            // gets the same rounding.
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius,
                    radius, radius, radius, radius});
            return drawable;
        } catch (Exception e) {
            // Any failure, such as a color id that does not resolve, yields a blank drawable with
            // no shape, color or radius instead of throwing.
            return new GradientDrawable();
        }
    }

    public static ViewGroup.LayoutParams setViewSize(View view, int width, int height) {
        if (view == null) {
            return null;
        }
        // A view without layout params is left untouched and null is returned, the same result as
        // for a null view.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
        return params;
    }

    public static void setVisibilityIfChanged(View view, int visibility) {
        // Skips the call when the visibility already matches. A null view is ignored.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 防止重复点击
     */
    public static void setThrottledClickListener(View view, ThrottledClickAction action) {
        // view must not be null. Each call creates a new listener with its own lastClickTime, so
        // separate views do not share throttling unless the action's getLastClickTime supplies a
        // common time.
        view.setOnClickListener(new View.OnClickListener() {

            // 0 means no click has been accepted yet through this listener.
            private long lastClickTime = 0;

            @Override
            public void onClick(View view) {
                long currentClickTime = SystemClock.elapsedRealtime();
                // Times are elapsedRealtime milliseconds. If the action reports 1000, a click at
                // 1300 is dropped (300 < 400) and one at 1400 goes through.
                long previousClickTime = action.getLastClickTime();
                // A nonzero value from getLastClickTime is compared as a timestamp: clicks less
                // than 400 ms after it are dropped.
                if(previousClickTime!=0){
                    if(currentClickTime - previousClickTime <400){
                        return;
                    }
                }
                // Dropped clicks do not update lastClickTime, so the window counts from the last
                // accepted click. With an accepted click at 5000, a click at 5399 is dropped and
                // one at 5400 runs.
                if(lastClickTime!=0){
                    if(currentClickTime - lastClickTime <400){
                        return;
                    }
                }
                lastClickTime = currentClickTime;
                action.onThrottledClick();
            }
        });
    }

    public static void setClickListener(View view, ClickAction action) {
        // Returning 0 from getLastClickTime turns off the shared-time check, so only the
        // listener's own 400 ms window applies. A null action still uses up clicks but does
        // nothing.
        setThrottledClickListener(view, new ThrottledClickAction() {
                    @Override
                    public void onThrottledClick() {
                        if (action != null) {
                            action.onClick();
                        }
                    }

                    @Override
                    public long getLastClickTime() {
                        return 0;
                    }
                }
        );
    }

    public static void addTextChangeListener(EditText view, TextChangeAction action) {
        // Only onTextChanged is forwarded, once per change, including changes made by setText.
        // action must not be null, or the first change throws.
        view.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                action.onTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static void hideKeyboard(TextView view) {
        try {
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    // The keyboard is hidden for the view's window token with flags 0. A null
                    // manager or any other error is caught and logged.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * 设置MuMuEditTextLayout的样式
     */
    public static void applyInputLayoutStyle(MuMuEditTextLayout relativeLayout, Context context,
                                             boolean needRightButton) {
        // MuMuEditTextLayout的高度
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // The layout must already have layout params, because a null here throws and is not
        // caught. The height always uses the small dimension variant.
        layoutParams.height =
                resolveDimension(context, inputEditTextHeightKey, false);
        relativeLayout.setLayoutParams(layoutParams);

        // Child views are found by resource name through ResourceUtil, and each child is optional.
        EditText editText = (EditText) relativeLayout.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_edittext"));
        if (editText != null) {
            layoutParams = editText.getLayoutParams();
            layoutParams.height =
                    resolveDimension(context, inputEditTextHeightKey, false);
            editText.setLayoutParams(layoutParams);

            // 设置edittext的文字大小
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resolveDimension(context, inputEditTextSizeKey, false));

            // The hint is always the captcha hint string, set by resource id.
            editText.setHint(ResourceUtil.getResourceId("string", "mumu_sdk_login_captcha_hint"));

            // The right padding uses the captcha padding when needRightButton is true and
            // mumu_sdk_dp_50 otherwise. The other three paddings are kept as they are.
            int padding = (int) context.getResources().getDimension(
                    ResourceUtil
                            .getResourceId("dimen",
                                    needRightButton ? "mumu_sdk_input_padding_right_with_captcha"
                                            : "mumu_sdk_dp_50"));
            editText.setPadding(editText.getPaddingLeft(),
                    editText.getPaddingTop(), padding, editText.getPaddingBottom());

        }
        // The cast assumes the view with this id is a MuMuCaptchaButton; any other type throws
        // ClassCastException.
        MuMuCaptchaButton button = (MuMuCaptchaButton) relativeLayout.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_sms_btn"));
        if (button != null) {
            layoutParams = button.getLayoutParams();
            layoutParams.width =
                    resolveDimension(context, inputSmsButtonWidthKey, false);
            button.setLayoutParams(layoutParams);

            // 设置按钮的文字大小
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resolveDimension(context, inputEditTextSizeKey, false));
        }
    }

    /**
     * 判断是否是全屏
     */
    public static boolean isFullscreen(Activity activity) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        int fullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // FLAG_FULLSCREEN is a single positive bit, so > 0 here is the same as a nonzero test. The
        // activity must have a window.
        if ((params.flags & fullScreenFlag) > 0) {

            return true;

        } else {

            return false;

        }

    }

    /**
     * Returns 0 for a null context, null resources or any exception, which is logged.
     */
    public static int getScreenHeight(Context context) {
        if(context == null) {
            return 0;
        }
        try {
            Resources resources = context.getResources();
            if(resources == null) {
                return 0;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Resource display metrics are used first. When their height is not positive, the
            // WindowManager's default display is measured instead. Without a WindowManager, the
            // non-positive resource value is returned.
            if(dm.heightPixels>0){
                return dm.heightPixels;
            }else{
                WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                DisplayMetrics displayMetrics = new DisplayMetrics();
                if(windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    return displayMetrics.heightPixels;
                }
                return dm.heightPixels;
            }
        } catch (Exception e) {
           SdkLog.logException(e);
            return 0;
        }
    }

    /**
     * 失焦并且隐藏虚拟键盘
     */
    public static void clearFocusAndHideKeyboard(TextView mInputView) {
        try {
            if(mInputView!=null){
                // Focus is cleared before the keyboard is hidden. Errors from either step are
                // logged, not thrown.
                mInputView.clearFocus();
                ViewUtils.hideKeyboard(mInputView);
            }
        }catch (Exception e){
            SdkLog.logException(e);
        }
    }

    /**
     * Works like getScreenHeight but with widthPixels: resource metrics first, then the default
     * display when the width is not positive, and 0 on null input or failure.
     */
    public static int getScreenWidth(Context context) {
        if(context == null) {
            return 0;
        }
        try {
            Resources resources = context.getResources();
            if(resources == null) {
                return 0;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if(dm.widthPixels >0){
                return dm.widthPixels;
            }else{
                WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                DisplayMetrics displayMetrics = new DisplayMetrics();
                if(windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                   return  displayMetrics.widthPixels;
                }
                return dm.widthPixels;
            }
        } catch (Exception e) {
            SdkLog.logException(e);
            return 0;
        }
    }
}
