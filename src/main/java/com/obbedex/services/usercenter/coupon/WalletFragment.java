package com.obbedex.services.usercenter.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.external.hex.BillFragment;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.WalletInfoResponse;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.TitleBarView;

/**
 * 我的钱包: the coin bills and coupon entries the server turns on, the selected one marked, each
 * with its unread count. An entry opens the bills or the coupon list.
 */
public class WalletFragment extends BaseFragment {
    private TextView coinEntry;
    private TextView couponEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_uc_wallet"), container, false);
        TitleBarView titleBar = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_wallet_title")));
        titleBar.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        coinEntry = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_wallet_coin"));
        couponEntry = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_wallet_coupon"));
        coinEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry(new BillFragment(), true);
            }
        });
        couponEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry(CouponFragmentFactory.create("coupon"), true);
            }
        });
        MumuApi.getInstance().requestWalletInfo(new ResponseCallback<WalletInfoResponse>(getActivity()) {
            @Override
            public void onSuccess(WalletInfoResponse result) {
                if (!isAdded() || result.data == null) {
                    return;
                }
                bind(coinEntry, result.data.coin, "mumu_sdk_user_center_wallet_coin");
                bind(couponEntry, result.data.coupon, "mumu_sdk_user_center_wallet_coupon");
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        return view;
    }

    private void bind(TextView entry, WalletInfoResponse.WalletItem item, String textName) {
        if (item == null || !item.enabled) {
            entry.setVisibility(View.GONE);
            return;
        }
        String text = getString(ResourceUtil.getResourceId("string", textName));
        entry.setText(item.unReadCount > 0 ? text + " (" + item.unReadCount + ")" : text);
        entry.setSelected(item.isSelected);
        entry.setVisibility(View.VISIBLE);
    }
}
