/*
 * Base fragment that hands navigation, closing, payment and login-cancel requests to the
 * ActivityApi record of its host activity. The host is captured in onAttach, and
 * getBaseActivityApi looks its record up in ActivityRecordManager on every call. Before attachment
 * or without a record, the forwarding methods do nothing and the getters return null or a default.
 * initEditText adds a clear button and a password show/hide toggle to input fields.
 * startActivityFromFragment starts activities for a result without a transition animation.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obbedex.services.core.lifecycle.ILifecycleStartActivity;
import com.obbedex.services.external.hex.ActivityApi;
import com.obbedex.services.external.hex.ActivityRecordManager;
import com.obbedex.services.external.hex.PayData;
import com.obbedex.services.external.hex.PayResult;

public class BaseFragment extends Fragment implements ILifecycleStartActivity {
    public static String FROM_TAG = "form_tag";
    /**
     * Set in onAttach only for an Activity context and not cleared in this class.
     */
    public Activity mAc;
    public static String EXTRA_FROM = "from";
    public static String EXTRA_SHARED_PAGE_USER_ID = "extra_shared_page_user_id";
    public static String EXTRA_SHARED_PAGE_MOBILE = "extra_shared_page_mobile";

    public void back() {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.goBack(mAc);
        }
    }

    /**
     * Pops the host's fragment back stack at once through its FragmentManager, bypassing
     * ActivityApi. With an empty stack nothing happens, and exceptions from the pop are printed
     * and ignored.
     */
    public void backImmediate() {
        Activity activity = mAc;
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getFragmentManager();
        if (manager == null) {
            return;
        }
        try {
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear(String tag) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.clearStack(tag, mAc);
        }
    }

    public void close() {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.close(mAc);
        }
    }

    public void closePay(PayResult payResult) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.closePay(payResult, mAc);
        }
    }

    /**
     * Returns false when no record exists; otherwise it returns whatever checkPayStatusOnClose
     * reports for the host.
     */
    public boolean closeWithCheckPayStatus() {
        boolean isFinish = false;
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            isFinish = baseActivityApi.checkPayStatusOnClose(mAc);
        }
        return isFinish;
    }

    /**
     * Same effect as back: both call goBack on the host's record.
     */
    public void dismiss() {
        ActivityApi activityApi = getBaseActivityApi();
        if (activityApi != null) {
            activityApi.goBack(mAc);
        }
    }

    public void entry(Fragment fragment) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.entry(fragment, mAc);
        }
    }

    public void entry(Fragment fragment, boolean isReplace) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.entry(fragment, isReplace, mAc);
        }
    }

    public void entry(Fragment fragment, boolean isReplace, String tag) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.entry(fragment, isReplace, tag, mAc);
        }
    }

    public void entryWhenBack(Fragment fragment) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.entryWhenBack(fragment, mAc);
        }
    }

    /**
     * Prefers the activity captured in onAttach and falls back to getActivity, which can be null
     * when the fragment is not attached.
     */
    public Activity getActivityContext() {
        if (mAc != null) {
            return mAc;
        }
        return getActivity();
    }

    public PayData getPayData() {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            return baseActivityApi.getPayData();
        }
        return null;
    }

    public PayData.PayParam getPayParam() {
        PayData payData = getPayData();
        if (payData != null) {
            return payData.getPayParam();
        }
        return null;
    }

    /**
     * Like getPayParam but reads getMixPayParam; null when there is no record or no pay data.
     */
    public PayData.PayParam getMixPayParam() {
        PayData payData = getPayData();
        if (payData != null) {
            return payData.getMixPayParam();
        }
        return null;
    }

    /**
     * Falls back to Const.PayType.NEW_CONSUME when no record is found.
     */
    public int getPayType() {
        int ret = Const.PayType.NEW_CONSUME;
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            ret = baseActivityApi.getPayType();
        }
        return ret;
    }

    public View getRootView() {
        View view = null;
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            view = baseActivityApi.getRootView();
        }
        return view;
    }

    public void show(Fragment fragment) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.show(fragment, mAc);
        }
    }

    public void retLoginCancel(String description) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.retLoginCancel(description, mAc);
        }
    }

    public void resizeFragmentContainer(int width, int height) {
        ActivityApi activityApi = getBaseActivityApi();
        if (activityApi != null) {
            activityApi.resizeContainer(width, height, mAc);
        }
    }

    public void pop(String tag) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.popTo(tag, mAc);
        }
    }

    /**
     * Looked up on each call rather than cached, so it reflects the record registered for the host
     * at that moment; null before onAttach.
     */
    public ActivityApi getBaseActivityApi() {
        ActivityApi api = null;
        if (mAc != null) {
            api = ActivityRecordManager.getInstance().findRecord(mAc);
        }
        return api;
    }

    /**
     * Passes no style view, so the field gets a clear button but no password toggle.
     */
    protected void initEditText(EditText editText , View op) {
        initEditText(editText, op, null);
    }

    /**
     * op acts as a clear button and style as a show/hide toggle. op is shown when the field gains
     * focus with text in it, and hidden on blur or when the field is empty. While typing, op
     * follows only the text: typing "a" shows it, and deleting back to empty hides it.
     */
    protected void initEditText(final EditText editText , final View op, final View style) {
        if (editText == null || op == null) {
            return ;
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!(v instanceof EditText)) {
                    return;
                }
                String txt = ((EditText) v).getText().toString();
                if (hasFocus &&  !TextUtils.isEmpty(txt)) {
                    op.setVisibility(View.VISIBLE);
                } else {
                    op.setVisibility(View.INVISIBLE);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Focus is not checked here, so a programmatic text change on an unfocused field
                // can show op.
                if (s.length() != 0) {
                    op.setVisibility(View.VISIBLE);
                } else {
                    op.setVisibility(View.INVISIBLE);
                }
            }
        });

        op.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with length 0, which hides op.
                editText.setText("");
            }
        });

        if (style != null) {
            style.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state tracks visibility. An unselected toggle becomes selected
                    // and shows the text with TEXT plus VISIBLE_PASSWORD; pressing again deselects
                    // it and masks the text with TEXT plus PASSWORD.
                    int inputType = EditorInfo.TYPE_CLASS_TEXT;
                    if (style.isSelected()) {
                        style.setSelected(false);
                        inputType |= EditorInfo.TYPE_TEXT_VARIATION_PASSWORD ;
                    } else {
                        style.setSelected(true);
                        inputType |= EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    }
                    editText.setInputType(inputType);
                    // Puts the cursor back at the end of the text after the input type change.
                    String text = editText.getText().toString();
                    if(!TextUtils.isEmpty(text)){
                        editText.setSelection(text.length());
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A non-Activity context leaves mAc unchanged.
        if (context instanceof Activity) {
            mAc = (Activity) context;
        }
    }

    @Override
    public void startActivityFromFragment(Intent intent, int requestCode) {
        // Starting for a result from the fragment routes the result back to this fragment; the
        // zero transition arguments turn the activity animation off.
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(0, 0);
    }
}
