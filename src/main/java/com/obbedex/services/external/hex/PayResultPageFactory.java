package com.obbedex.services.external.hex;

import android.app.Fragment;

import com.obbedex.services.core.Const;

/**
 * The page shown after SDK coin was bought: the success page when the user has a pay password,
 * otherwise the page that sets one (the coin can only be spent with it).
 */
public class PayResultPageFactory {

    public static Fragment createPage(boolean hasPayPsw) {
        if (hasPayPsw) {
            return PayResultFragment.newInstance(Const.PayChannel.SDK_COIN, PayResult.SUCCESS, null);
        }
        return PageFactory.createSetPswPage();
    }
}
