package com.obbedex.services.login.optimize.view;

import com.obbedex.services.external.hex.UserAccount;

/**
 * What a row of the shared-account list reports: the account picked, or its delete button.
 */
public interface AccountListCallbacks {
    interface OnAccountSelectListener {
        void onAccountSelect(UserAccount account);
    }

    interface OnAccountDeleteListener {
        void onAccountDelete(UserAccount account);
    }
}
