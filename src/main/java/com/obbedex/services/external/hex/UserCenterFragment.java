/*
 * User center screen. It keeps its inflated view across onCreateView calls and fills the title
 * bar, user ID, phone, VIP level and growth from the cached user for the current uid. Every
 * onCreateView then fetches fresh user info, caches it and refreshes the same widgets and the menu
 * grid. The grid lists the user's menu items and dispatches a tap by action type: an in-app web
 * fragment, an external web page, or a named screen. Opening a web page hides the root view, and
 * onActivityResult shows it again.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.usercenter.coupon.CouponFragmentFactory;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.TitleBarView;

public class UserCenterFragment extends BaseFragment {

    /**
     * One static request code shared by the VIP entry and type-3 menu items; onActivityResult does
     * not tell them apart.
     */
    private static int requestCode = 1;

    private View contentView;

    private TitleBarView titleBar;

    private TextView levelText;

    private TextView phoneText;

    private TextView growthText;

    private ProgressBar growthBar;

    private GridAdapter gridAdapter;

    private CachedUserInfo userInfo;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final View rootView = getRootView();
        if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_user_center"), container, false);
            initViews();
        } else {
            // The cached view is reused; detach it from its old parent first
            boolean dirty = contentView.isDirty();
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                // Ending any pending transition lets removeView detach the view fully. Returning a
                // view that still has a parent would make the container's addView throw.
                parent.endViewTransition(contentView);
                parent.removeView(contentView);
            }
            if (!dirty) {
                initViews();
            }
        }
        // Runs for both new and reused views, so the widgets are refreshed from the network each
        // time the fragment's view is created.
        loadUserInfo();
        return contentView;
    }

    private void initViews() {
        SdkLog.logDebug("init", "size: " + getResources().getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_dialog_growth_bar_margin_top")));

        titleBar = (TitleBarView) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.setTitle(getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_title")));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // May be null, for example when no user is cached yet. The grid is then empty and only the
        // phone line is filled.
        userInfo =
                SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());
        final VipInfo vip = userInfo != null ? userInfo.getVipInfo() : null;
        titleBar.refresh();
        titleBar.setUnreadVisible(userInfo != null && userInfo.getUnreadMsgCount() > 0);

        TextView nicknameText = (TextView) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_nickname"));
        nicknameText.setText(String.format(getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_id")), String.valueOf(SdkManager.getInstance().getUid())));

        levelText = (TextView) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_level"));
        phoneText = (TextView) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_phone"));
        growthText = (TextView) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_growth_text"));
        growthBar = (ProgressBar) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_growth_bar"));

        // The phone line is always set; level and growth are filled only when VIP info exists.
        setPhone(SdkManager.getInstance().getMobile(), vip != null ? vip.getExpiredAt() : null);
        if (vip != null) {
            setLevel(vip.getLevel(), vip.getLevelName());
            setGrowth(vip.getCurrentExp(), vip.getPromotionProgress(), vip.getNextLevelDistance());
        }

        TextView actionVip = (TextView) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_vip_entry"));
        actionVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipInfo vip = userInfo != null ? userInfo.getVipInfo() : null;
                // The common query is appended with "&", so the VIP URL must already carry a query
                // string; without VIP info an empty URL is opened.
                String url = vip != null ? vip.getUrl() + "&" + MumuApi.getInstance().buildCommonQuery() : null;
                if (url == null) {
                    url = "";
                }
                EventTracker.trackEvent("vip_clicked");
                Navigator.openWebPage(mAc, url, requestCode);
                // Shown again in onActivityResult
                getRootView().setVisibility(View.GONE);
            }
        });

        GridView gridView = (GridView) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_grid"));

        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event name is the action lowercased, so "SET_PSW" is tracked as
                // "usercenter_set_psw". A missing action skips tracking and, for types other than
                // 2 and 3, finds no match in handleMenuAction.
                MenuItem item = gridAdapter.getItem(position);
                String action = item.getAction();
                if (!TextUtils.isEmpty(action)) {
                    EventTracker.trackEvent("usercenter_" + action.toLowerCase());
                }
                if (item.getActionType() == 2) {
                    entry(WebFragment.newInstance(item.getUrl()), true);
                } else if (item.getActionType() == 3) {
                    Navigator.openWebPage(mAc, item.getUrl(), requestCode);
                } else {
                    handleMenuAction(action);
                }
            }
        });
    }

    /**
     * Maps a fixed set of action names to screens; any other name does nothing.
     */
    private void handleMenuAction(String action) {
        if ("set_psw".equals(action)) {
            entry(SetPasswordFragment.newInstance());
        } else if ("change_psw".equals(action)) {
            entry(ChangePasswordFragment.newInstance());
        } else if ("change_mobile".equals(action)) {
            entry(ChangePhoneFragment.newInstance(), true);
        } else if ("feedback".equals(action)) {
            entry(FeedbackFragment.newInstance(), true);
        } else if ("my_message".equals(action)) {
            entry(MessageFragment.newInstance(), true);
        } else if ("coupon".equals(action)) {
            entry(CouponFragmentFactory.create("coupon"), true);
        } else if ("gift".equals(action)) {
            entry(GiftFragment.newInstance(), true);
        } else if ("wallet".equals(action)) {
            entry(CouponFragmentFactory.create("wallet"), true);
        }
    }

    /**
     * An empty number is replaced by the not-bound placeholder, and an expiry string is appended
     * after a space. For example, a missing number with an expiry yields the placeholder, a space,
     * then the expiry.
     */
    private void setPhone(String mobile, String vipExpiredTime) {
        if (TextUtils.isEmpty(mobile)) {
            mobile = getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_not_bind_mobile_yet"));
        }
        if (vipExpiredTime != null) {
            mobile = mobile + " " + vipExpiredTime;
        }
        phoneText.setText(mobile);
    }

    /**
     * An empty level name hides the label. Otherwise the label is enabled only for levels above
     * zero, so level 0 shows the name disabled.
     */
    private void setLevel(int level, String levelName) {
        if (TextUtils.isEmpty(levelName)) {
            levelText.setVisibility(View.GONE);
        } else {
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(levelName);
            levelText.setEnabled(level > 0);
        }
    }

    /**
     * The bar takes the percent directly; the text formats the current growth and the distance to
     * the next level into the growth string.
     */
    private void setGrowth(int growth, int percent, String nextLevelPoints) {
        growthBar.setProgress(percent);
        growthText.setText(
                getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_growth"), growth, nextLevelPoints));
    }

    private void loadUserInfo() {
        MumuApi.getInstance().requestUserInfo(0,
                new ResponseCallback<UserInfoResponse>(getActivity()) {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        // The reply may come after the fragment is detached, when getString and
                        // the views are no longer usable.
                        if (!isAdded()) {
                            return;
                        }
                        // Replaces the fragment's user and the shared cache before the widgets
                        // refresh, since the grid adapter reads userInfo directly.
                        userInfo = CachedUserInfo.convert(response);
                        SdkManager.getInstance().setCachedUser(userInfo);
                                titleBar.setUnreadVisible(userInfo != null && userInfo.getUnreadMsgCount() > 0);
                                gridAdapter.notifyDataSetChanged();
                                VipInfo vip = userInfo.getVipInfo();
                                setPhone(userInfo.getMobile(), vip != null ? vip.getExpiredAt() : null);
                                setLevel(vip != null ? vip.getLevel() : 0, vip != null ? vip.getLevelName() : null);
                                // Without VIP info, the growth text shows 1 with an empty distance
                                // and the bar is set to 0.
                                setGrowth(vip != null ? vip.getCurrentExp() : 1,
                                        vip != null ? vip.getPromotionProgress() : 0, vip != null ? vip.getNextLevelDistance() : "");
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
    }

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    /**
     * Reads the fragment's userInfo on every call, so notifyDataSetChanged after userInfo is
     * replaced shows the new items.
     */
    private class GridAdapter extends BaseAdapter {

        ImageLoader imageLoader;

        ImageLoader.LoadOptions iconOptions;

        ImageLoader.LoadOptions labelOptions;

        GridAdapter() {
            getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_item_icon_size"));
            int labelWidth = getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_spacing_normal"));
            int labelHeight = getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_coupon_item_height"));
            imageLoader = new ImageLoader(getActivity());
            labelOptions = new ImageLoader.LoadOptions()
                                   .setCache(true)
                                   .setLocal(true)
                                   .setSize(labelHeight, labelWidth);
        }

        @Override
        public int getCount() {
            // Reports 0 items with no user or no item list. getItem dereferences the list and so
            // relies on positions below this count.
            return userInfo != null && userInfo.getItems() != null ? userInfo.getItems().size() : 0;
        }

        @Override
        public MenuItem getItem(int position) {
            return userInfo.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater factory = LayoutInflater.from(parent.getContext());
            // A new row view is inflated on every call; convertView is not reused.
            View view = factory.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_user_center_item"), parent, false);
            MenuItem item = getItem(position);

            TextView titleText = (TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_item_title"));
            titleText.setText(item.getDisplayName());

            ImageView iconImage = (ImageView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_item_icon"));
            imageLoader.display(item.getIcon(), iconImage, iconOptions);

            ImageView labelImage = (ImageView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_item_label"));
            // The label image is shown and loaded only when the item has a label URL.
            if (!TextUtils.isEmpty(item.getLabelUrl())) {
                labelImage.setVisibility(View.VISIBLE);
                imageLoader.display(item.getLabelUrl(), labelImage, labelOptions);
            } else {
                labelImage.setVisibility(View.GONE);
            }

            TextView countText = (TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_item_count"));
            // The count text appears only for positive counts.
            if (item.getCount() > 0) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(Integer.toString(item.getCount()));
            } else {
                countText.setVisibility(View.GONE);
            }

            TextView unreadText = (TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_item_unread"));
            // Unread items get only a marker, without a number.
            unreadText.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);

            return view;
        }
    }
}
