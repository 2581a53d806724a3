package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.ActivityCallback;
import com.obbedex.services.external.hex.CouponOrderResponse;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.PayOrderHelper;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.UserCoupons;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.NewTitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon picker of the goods page.
 */
public class CouponPageFactory {
    public static final int REQUEST_CODE = 2;
    public static final String EXTRA_SELECT_COUPON = "select_coupon";

    public static Fragment create(int orderAmount, CouponOrderResponse.CouponInfo selected) {
        CouponSelectFragment fragment = new CouponSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("order_amount", orderAmount);
        bundle.putSerializable(EXTRA_SELECT_COUPON, selected);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Lists the user's unused coupons that fit the order, after a "no coupon" row. A picked coupon
     * is sent to the server, which answers what it takes off the order; that answer goes back to
     * the target page with request code 2 and the extra "select_coupon" (an empty coupon id means
     * no coupon). Back leaves without an answer.
     */
    public static class CouponSelectFragment extends BaseFragment implements FragmentBackHandler {
        private final List<UserCoupons.Coupon> coupons = new ArrayList<>();
        private ArrayAdapter<String> adapter;
        private int orderAmount;
        private boolean loading;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_select_coupon"), container, false);
            orderAmount = getArguments() != null ? getArguments().getInt("order_amount") : 0;
            NewTitleBarView titleBar = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_coupon_title_bar_view"));
            titleBar.showBackButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleBar.showCloseButton(false, null);
            ListView listView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_coupon_list_view"));
            adapter = new ArrayAdapter<>(getActivity(), ResourceUtil.getResourceId("layout", "mumu_sdk_item_coupon"),
                    ResourceUtil.getResourceId("id", "mumu_sdk_coupon_item_name"));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (position == 0) {
                        answer(new CouponOrderResponse.CouponInfo());
                    } else {
                        pick(coupons.get(position - 1));
                    }
                }
            });
            showCoupons();
            MumuApi.getInstance().requestUserCoupons(0, 50, new ResponseCallback<UserCoupons>(getActivity()) {
                @Override
                public void onSuccess(UserCoupons result) {
                    if (!isAdded() || result == null || result.coupons == null || result.coupons.getUnused() == null) {
                        return;
                    }
                    for (UserCoupons.Coupon coupon : result.coupons.getUnused()) {
                        if (coupon.getMinimumCharges() <= orderAmount) {
                            coupons.add(coupon);
                        }
                    }
                    showCoupons();
                }

                @Override
                public void onError(int code, String msg) {
                }
            });
            return view;
        }

        private void showCoupons() {
            adapter.clear();
            adapter.add(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_coupon_not_use")));
            for (UserCoupons.Coupon coupon : coupons) {
                adapter.add(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_coupon_item"), coupon.getTitle(),
                        PayOrderHelper.formatAmount(coupon.getValue())));
            }
        }

        private void pick(UserCoupons.Coupon coupon) {
            if (loading) {
                return;
            }
            loading = true;
            MumuApi.getInstance().requestCoupon(coupon.getId(), orderAmount, getPayType(),
                    new ActivityCallback<CouponOrderResponse>(getActivity()) {
                        @Override
                        public void onDataLoaded(CouponOrderResponse data) {
                            loading = false;
                            if (isAdded() && data.getOrderInfo() != null) {
                                answer(data.getOrderInfo());
                            }
                        }

                        @Override
                        public void showToast(String message) {
                            loading = false;
                            super.showToast(message);
                        }
                    });
        }

        private void answer(CouponOrderResponse.CouponInfo coupon) {
            Fragment target = getTargetFragment();
            if (target != null) {
                Intent data = new Intent();
                data.putExtra(EXTRA_SELECT_COUPON, coupon);
                target.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
            }
            getActivity().getFragmentManager().popBackStack();
        }

        @Override
        public boolean onBackPressed() {
            getActivity().getFragmentManager().popBackStack();
            return true;
        }
    }
}
