package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.TitleBarView;

/**
 * The account form page shared by the password screens: a title bar, a tip line, two input rows
 * (mumu_sdk_edittext_layout_1/2), a warning line, the confirm button and two option links. Its
 * subclasses call it under two sets of names (initTitle/setTip/setInputIndex and
 * initHeader/setHintText/setHeaderMode); each pair is one operation.
 */
public abstract class AccountBaseFragment extends BaseFragment {
    /** Header mode 0 shows the back button, any other mode hides it. */
    private int headerMode = 0;
    private View rootView;
    private TitleBarView titleBar;
    private TextView tipView;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_account_base"), container, false);
        titleBar = (TitleBarView) rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        tipView = (TextView) rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_account_tip"));
        return rootView;
    }

    public void setHeaderMode(int mode) {
        headerMode = mode;
    }

    public void setInputIndex(int index) {
        setHeaderMode(index);
    }

    /**
     * Title from the "center_title_id" argument when there is one.
     */
    public void initHeader() {
        Bundle args = getArguments();
        int titleResId = args != null ? args.getInt("center_title_id", -1) : -1;
        if (titleResId > 0) {
            title = getString(titleResId);
            titleBar.setTitle(title);
        }
    }

    public void initTitle(View view, int titleResId, View.OnClickListener backListener) {
        title = getString(titleResId);
        titleBar.setTitle(title);
        setBackClickListener(view, backListener);
    }

    public void setBackClickListener(View view, View.OnClickListener backListener) {
        if (headerMode == 0) {
            titleBar.setBackButton(backListener, title);
        }
    }

    public void initCloseButton(View view, View.OnClickListener closeListener) {
        titleBar.setCloseButton(closeListener);
    }

    /**
     * The close button ends the whole SDK page.
     */
    public void initDefaultCloseButton(View view) {
        initCloseButton(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Shows both input rows and hides a warning left from earlier.
     */
    public void initContent() {
        setVisible("mumu_sdk_edittext_layout_1", View.VISIBLE);
        setVisible("mumu_sdk_edittext_layout_2", View.VISIBLE);
        setVisible("mumu_sdk_warn_view", View.GONE);
    }

    public void setTip(int tipResId) {
        tipView.setText(tipResId);
        tipView.setVisibility(View.VISIBLE);
    }

    public void setHintText(int hintResId) {
        setTip(hintResId);
    }

    public void hideSmsLogin() {
        setVisible("mumu_sdk_sign_option", View.GONE);
    }

    public void hideRetrieveOptions() {
        setVisible("mumu_sdk_retrieve_option", View.GONE);
    }

    private void setVisible(String idName, int visibility) {
        View view = rootView.findViewById(ResourceUtil.getResourceId("id", idName));
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
