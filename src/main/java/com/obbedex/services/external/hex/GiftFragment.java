/*
 * Lists the user's gift cards page by page in the user-center list screen: the base list calls
 * requestPage for each page, and the server's answer or error message goes back through the page
 * callback. Each row shows the card's name as its title and, as its detail, the balance turned
 * from minor units into a two-decimal amount together with the last valid day.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.util.ResponseCallback;

/**
 * 我的礼品卡: the user's gift cards with balance and validity.
 */
public class GiftFragment extends UcListFragment<GiftCard> {

    public static GiftFragment newInstance() {
        return new GiftFragment();
    }

    @Override
    protected int getTitleRes() {
        return ResourceUtil.getResourceId("string", "mumu_sdk_user_center_gift_title");
    }

    @Override
    protected void requestPage(int page, final PageCallback<GiftCard> callback) {
        // PAGE_SIZE comes from the base list; the callback is tied to the current activity.
        MumuApi.getInstance().requestUserGiftCards(page, PAGE_SIZE, new ResponseCallback<GiftCardList>(getActivity()) {
            @Override
            public void onSuccess(GiftCardList result) {
                callback.onPage(result.getGiftCards());
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailed(msg);
            }
        });
    }

    @Override
    protected String getRowTitle(GiftCard item) {
        return item.getCardName();
    }

    /**
     * Balance in yuan from the minor units, and the last valid day.
     */
    @Override
    protected String getRowDetail(GiftCard item) {
        // A balance of 1234 gives 1234 / 100.0 = 12.34, shown as "12.34". Dividing by 100.0
        // instead of 100 keeps the cents, and the fixed locale keeps the decimal mark a point.
        return getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_gift_detail"),
                String.format(java.util.Locale.CHINA, "%.2f", item.getCardBalanceValue() / 100.0), item.getValidEndTimeFormat());
    }
}
