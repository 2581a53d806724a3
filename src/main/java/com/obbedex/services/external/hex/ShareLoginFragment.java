/*
 * Shows the stored accounts and lets the user log in with one of them by its platform token,
 * delete one, or go on to another login page. onCreateView builds the view once and reuses it, and
 * loadAccounts reads the store on the worker handler and fills the adapter on the main handler.
 * Picking an account makes it pendingAccount, puts up a status line and waits for
 * LoginService.ensureReady before startLogin fetches login info. Success goes through finishLogin
 * and completeLogin; failure goes through onLoginFailed, whose dialog dismissal drops the pending
 * account and opens the next page.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.ShareLoginManager.AccountStore;
import com.obbedex.services.login.optimize.view.AccountListAdapter;
import com.obbedex.services.login.optimize.view.AccountListCallbacks;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.TitleBarView2;

import java.util.ArrayList;

/**
 * 分享登录页面
 */
public class ShareLoginFragment extends BaseLoginFragment implements FragmentBackHandler {
    /**
     * Kept across onCreateView calls, so the same view tree is detached from its old parent and
     * returned again instead of being reinflated.
     */
    private View rootView = null;
    private MuMuListView listView = null;
    private MuMuVerticalScrollBar scrollBar = null;
    private MuMuSdkLoginOptionTv optionView = null;
    private TextView statusText = null;
    /**
     * The account whose login is in progress. selectAccount sets it, finishLogin and
     * clearPendingAccount clear it, and the failure path and refreshEmptyState read it.
     */
    private UserAccount pendingAccount = null;

    /**
     * Returns null unless both inflater and container are given. Otherwise it inflates the
     * share-login layout, finds the child views by resource name and sizes them, then wires the
     * listeners; any view not found stays null and its setup is skipped.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        if (inflater != null && container != null) {
            View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_share_login"), container, false);
            TitleBarView2 titleBar = (TitleBarView2)view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
            this.listView = (MuMuListView)view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_share_login_list"));
            this.scrollBar = (MuMuVerticalScrollBar)view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_share_login_scrollbar"));
            this.optionView = (MuMuSdkLoginOptionTv)view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_login_option"));
            this.statusText = (TextView)view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_sign_ing"));
            // Must come after the lookups above, because applyLayoutParams reads these fields and
            // skips any that are still null.
            this.applyLayoutParams();
            if (titleBar != null) {
                // The title-bar back button does what onBackPressed does: cancel the login.
                titleBar.setBackListener(new ViewUtils.ClickAction() {
                    @Override
                    public void onClick() {
                        try {
                            HandlerHost host = ShareLoginFragment.this.getHandlerHost();
                            if (host != null) {
                                host.cancelLogin(ShareLoginFragment.this.mAc);
                                ShareLoginFragment.this.reportClick("关闭按钮");
                            }
                        } catch (Exception e) {
                            SdkLog.logException(e);
                        }

                    }
                });
                // The back listener is set either way; only the icon depends on ConfigUtil.
                if (ConfigUtil.isBackIconEnabled()) {
                    titleBar.showBackIcon();
                }

                titleBar.setTitleAndLogo(ResourceUtil.getResourceId("string", "mumu_sdk_share_login_title"), ResourceUtil.getResourceId("drawable", "mumu_sdk_logo2"), -1, -1);
            }

            if (this.listView != null) {
                // Taps on an account go to selectAccount and delete taps go to
                // confirmDeleteAccount; the adapter is also given the scroll bar.
                this.listView.setAdapter(new AccountListAdapter(this.scrollBar, new AccountListCallbacks.OnAccountSelectListener() {
                    @Override
                    public void onAccountSelect(UserAccount account) {
                        ShareLoginFragment.this.selectAccount(account);
                    }
                }, new AccountListCallbacks.OnAccountDeleteListener() {
                    @Override
                    public void onAccountDelete(UserAccount account) {
                        ShareLoginFragment.this.confirmDeleteAccount(account);
                    }
                }));
            }

            if (this.optionView != null) {
                this.optionView.configure(true, new MuMuSdkLoginOptionTv.OtherLoginListener() {
                    @Override
                    public void onClick() {
                        // With useAccount false, showNextPage ignores any account and opens a
                        // LoginFragment that carries only the page type.
                        ShareLoginFragment.this.showNextPage(null, false);
                        ShareLoginFragment.this.reportClick("登录其他账号");
                    }
                });
            }

            return view;
        } else {
            return null;
        }
    }

    /**
     * Builds the LoginInfo and posts one worker task that saves it and then marks it as the prior
     * login, in that order. Game authorization and the tracking user id are set at once on the
     * calling thread, without waiting for that task. With no worker handler the save is skipped,
     * but the LoginInfo is still returned. finishLogin calls this, and so does handleVerify when
     * verification cannot be cancelled.
     */
    private LoginInfo completeLogin(Activity activity, LoginResponse userInfo, String token) {
        LoginInfo loginInfo = buildLoginInfo(userInfo, token);
        Handler workerHandler = this.getWorkerHandler();
        if (workerHandler != null) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkManager.getInstance().saveLogin(loginInfo);
                    SdkManager.getInstance().switchPriorLogin(loginInfo);
                }
            });
        }

        GameAuthManager.getInstance().authorize(activity, userInfo.gameUid, userInfo.matrixToken);
        TrackHelper.setUserId(userInfo.userObfId);
        return loginInfo;
    }

    /**
     * Copies the response into a new LoginInfo and sets the prior-login, login and password flags
     * to true. The response's own platform token wins and the passed token is only the fallback:
     * an empty platformToken with token "abc" stores "abc". The mobile is always set to an empty
     * string.
     */
    private static LoginInfo buildLoginInfo(LoginResponse userInfo, String token) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setGameToken(userInfo.gameToken);
        loginInfo.setGameUid(userInfo.gameUid);
        loginInfo.setToken(userInfo.userToken);
        String platformToken = userInfo.platformToken;
        if (platformToken != null && !platformToken.isEmpty()) {
            loginInfo.setPlatformToken(platformToken);
        } else {
            loginInfo.setPlatformToken(token);
        }

        loginInfo.setUsername(userInfo.nickName);
        loginInfo.setUid(userInfo.uid);
        loginInfo.setUserObfId(userInfo.userObfId);
        loginInfo.setMobile("");
        loginInfo.setRegister(userInfo.register);
        loginInfo.setBindMobile(userInfo.bindMobile);
        loginInfo.setSetPsw(userInfo.setPsw);
        loginInfo.setBindWechat(userInfo.isBindWechat);
        loginInfo.setPriorLogin(true);
        loginInfo.setLogin(true);
        loginInfo.setLastSignInWithPassword(true);
        loginInfo.matrixToken = userInfo.matrixToken;
        return loginInfo;
    }

    /**
     * Runs after a successful fetch. It stores the web URLs from the response, completes the login
     * with the account's platform token as fallback, tracks the success and hands the LoginInfo
     * converted with 101 to the activity API. It then marks the login as shared and clears
     * pendingAccount. An exception logs and skips the remaining steps, so pendingAccount then
     * stays set.
     */
    private void finishLogin(LoginResponse userInfo, UserAccount account) {
        try {
            SdkPrefs.saveWebUrls(userInfo);
            LoginInfo loginInfo = this.completeLogin(this.getActivity(), userInfo, account.getPlatformToken());
            EventTracker.trackWithUid(userInfo.gameUid, "login_success_pa_token");
            ActivityApi api = this.getBaseActivityApi();
            if (api != null) {
                api.onLoginSuccess(loginInfo.convert(101), this.mAc);
            }

            SdkPrefs.markLoginShared();
            // Once this is null, a later clearPendingAccount removes nothing and opens a blank
            // LoginFragment.
            this.pendingAccount = null;
        } catch (Exception e) {
            SdkLog.logException(e);
        }

    }

    /**
     * Prefers mAc and falls back to getActivity(). Does nothing when there is no activity or the
     * account is null. The account's platform token is the token sent to fetchLoginInfo.
     */
    private void startLogin(final UserAccount account) {
        Activity current = this.mAc;
        final Activity activity = current == null ? this.getActivity() : current;

        if (activity != null && account != null) {
            final String token = account.getPlatformToken();
            MumuApi.getInstance().fetchLoginInfo(token, new ResponseCallback<LoginResponse>(activity) {
                @Override
                public void onSuccess(LoginResponse info) {
                    // A null response counts as a failure with code -1 and no message, so
                    // onLoginFailed falls back to the default failure tip.
                    if (info == null) {
                        ShareLoginFragment.this.onLoginFailed(-1, null, false);
                    } else {
                        ShareLoginFragment.this.finishLogin(info, account);
                    }
                }

                @Override
                protected String handleVerify(LoginResponse info) {
                    String verifyUrl = "";
                    if (info == null) {
                        return "";
                    } else {
                        String ticketUrl = MumuApi.getInstance().buildTicketUrl(info.getUrl(), info.ticket);
                        if (ticketUrl != null) {
                            verifyUrl = ticketUrl;
                        }

                        // When verification cannot be cancelled and a user token is already
                        // present, the login is completed before verification starts. This branch
                        // runs completeLogin only, not finishLogin.
                        if (!info.cancelable && !TextUtils.isEmpty(info.userToken)) {
                            ShareLoginFragment.this.completeLogin(activity, info, token);
                        }

                        return VerifyUtil.verify(activity, verifyUrl, info.cancelable);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // Errors reach onLoginFailed with toast false, the same as the null-response
                    // case.
                    ShareLoginFragment.this.onLoginFailed(code, message, false);
                }
            });
        }

    }

    /**
     * The page type is always put in the bundle. A usable mobile number (present, with no '*')
     * opens LoginFragment prefilled with it. Otherwise the account's getUserId() value goes
     * in as EXTRA_SHARED_PAGE_USER_ID for UserIdLoginFragment.
     */
    private void showNextPage(UserAccount account, boolean useAccount) {
        Bundle bundle = new Bundle();
        bundle.putInt(BaseLoginFragment.EXTRA_PAGE_TYPE, this.getPageType());
        Fragment fragment;
        if (useAccount && account != null) {
            String mobile = account.getMobile();
            int userId = account.getUserId();
            // Any '*' in the mobile, as in "12****34", rules out prefilling, and the account goes
            // by user id instead.
            if (mobile != null && !mobile.isEmpty() && !mobile.contains("*")) {
                bundle.putString(BaseFragment.EXTRA_SHARED_PAGE_MOBILE, mobile);
                fragment = new LoginFragment();
            } else {
                bundle.putInt(BaseFragment.EXTRA_SHARED_PAGE_USER_ID, userId);
                fragment = new UserIdLoginFragment();
            }
        } else {
            fragment = new LoginFragment();
        }

        fragment.setArguments(bundle);
        ActivityApi api = this.getBaseActivityApi();
        if (api != null) {
            // Nothing is pushed when there is no activity API.
            api.pushFragment(fragment, this.mAc);
        }

    }

    /**
     * Removes the account from the adapter and syncs the host mode with the new count. Unless
     * keepStored is true, it also removes it from the store on the worker thread. Both the delete
     * confirmation and the failure path call this.
     */
    private void updateAccountList(final UserAccount account, boolean openNextWhenEmpty, final boolean keepStored) {
        if (this.listView != null && account != null) {
            Adapter adapter = this.listView.getAdapter();
            if (adapter instanceof AccountListAdapter) {
                AccountListAdapter accountAdapter = (AccountListAdapter)adapter;
                // This changes only the list; the store is handled below.
                accountAdapter.removeAccount(account);
                HandlerHost host = this.getHandlerHost();
                if (host != null) {
                    // setMode receives the count left after the removal.
                    host.setMode(adapter.getCount());
                }
            }

            if (!keepStored) {
                Handler workerHandler = this.getWorkerHandler();
                if (workerHandler != null) {
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AccountStore.INSTANCE.remove(account);
                            } catch (Exception e) {
                                SdkLog.logException(e);
                            }

                        }
                    });
                }
            }

            // Runs after the removal, so a list that is now empty shows the empty tip, and opens
            // the next page when openNextWhenEmpty is set.
            this.refreshEmptyState(openNextWhenEmpty);
        }
    }

    /**
     * Called when the failure dialog is dismissed. It takes the failed account out of the list
     * with openNextWhenEmpty false, then opens the page for that account with useAccount true, so
     * its mobile or user id prefills the next login. With no pending account only a blank
     * LoginFragment opens. Any exception is logged, and pendingAccount is then left as it was.
     */
    private void clearPendingAccount(boolean keepStored) {
        try {
            if (this.pendingAccount != null) {
                this.updateAccountList(this.pendingAccount, false, keepStored);
            }

            this.showNextPage(this.pendingAccount, true);
            this.pendingAccount = null;
        } catch (Exception e) {
            SdkLog.logException(e);
        }

    }

    /**
     * Does nothing without an activity context. Otherwise it records the account as pending,
     * replaces the list with a status line naming it, and starts the login once
     * LoginService.ensureReady succeeds; a readiness failure goes to onLoginFailed. The click is
     * reported only when an activity is found.
     */
    private void selectAccount(final UserAccount account) {
        Context context = this.getActivityContext();
        if (context != null) {
            this.pendingAccount = account;
            String displayName = account.getMaskedMobile();
            if (TextUtils.isEmpty(displayName)) {
                // If there is no masked mobile, a positive user id labels the status. For
                // example, 1234 gives "ID:1234" followed by the in-progress string. Otherwise only
                // that string is shown.
                if (account.getUserId() > 0) {
                    displayName = "ID:" + account.getUserId();
                } else {
                    displayName = "";
                }
            }

            this.showStatus(displayName + context.getString(ResourceUtil.getResourceId("string", "mumu_sdk_share_login_ing")));
            Activity activity = this.mAc;
            if (activity == null) {
                activity = this.getActivity();
            }

            if (activity != null) {
                LoginService.ensureReady(activity, new LoginService.ReadyCallback() {
                    @Override
                    public void onFail(int code, String message) {
                        ShareLoginFragment.this.onLoginFailed(code, message, false);
                    }

                    @Override
                    public void onReady(String result) {
                        ShareLoginFragment.this.startLogin(account);
                    }
                });
                this.reportClick("已有账号点击任意账号进行登录");
            }

        }
    }

    /**
     * Shows the empty-list tip when the adapter has no accounts and a context exists; otherwise it
     * clears the status so the list shows again. For example, a count of 0 with openNextWhenEmpty
     * true shows the tip and also pushes a plain LoginFragment, since useAccount is false.
     */
    private void refreshEmptyState(boolean openNextWhenEmpty) {
        if (this.listView != null) {
            Adapter adapter = this.listView.getAdapter();
            if (adapter instanceof AccountListAdapter) {
                int count = adapter.getCount();
                Context context = this.getActivityContext();
                String status;
                if (count <= 0 && context != null) {
                    status = context.getString(ResourceUtil.getResourceId("string", "mumu_sdk_share_login_empty"));
                } else {
                    status = null;
                }

                this.showStatus(status);
                if (openNextWhenEmpty && count <= 0) {
                    this.showNextPage(this.pendingAccount, false);
                }
            }
        }

    }

    /**
     * Asks for confirmation first. On confirm the account leaves both the list and the store, and
     * the next page opens if the list becomes empty; cancel does nothing. The click is reported as
     * soon as the dialog is shown, whether or not the user confirms.
     */
    private void confirmDeleteAccount(final UserAccount account) {
        if (account != null) {
            Context context = this.getActivityContext();
            LoginTipDialog.showTipDialog(context, 344, "确定要删除账号信息 ?", new LoginTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    try {
                        ShareLoginFragment.this.updateAccountList(account, true, false);
                    } catch (Exception e) {
                        SdkLog.logException(e);
                    }

                }
            }, new LoginTipDialog.CancelListener() {
                @Override
                public void onCancel() {
                }
            }, null, null, null, -1, -1);
            this.reportClick("删除账号按钮");
        }
    }

    /**
     * A non-empty status shows the text and makes the list INVISIBLE, so it keeps its layout
     * space. Null or empty sets the text to GONE and makes the list VISIBLE.
     */
    private void showStatus(String status) {
        boolean empty = TextUtils.isEmpty(status);
        ViewUtils.setVisibilityIfChanged(this.statusText, !empty ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilityIfChanged(this.listView, !empty ? View.INVISIBLE : View.VISIBLE);
        if (this.statusText != null) {
            this.statusText.setText(status);
        }

    }

    /**
     * Sizes the list, scroll bar, option view and status text in scaled pixels from fixed values.
     * The scroll bar uses the list's height of 200 so the two line up, and setSize gets its width
     * of 8 and thumbHeight of 118. Margins are set only when the layout params support them.
     */
    private void applyLayoutParams() {
        int scrollBarWidth = UiScaleUtil.scaledPixels(8);
        int dividerHeight = UiScaleUtil.scaledPixels(16);
        int listRightPadding = UiScaleUtil.scaledPixels(20);
        int optionTopMargin = UiScaleUtil.scaledPixels(23);
        int listTopMargin = UiScaleUtil.scaledPixels(44);
        int thumbHeight = UiScaleUtil.scaledPixels(118);
        int listWidth = UiScaleUtil.scaledPixels(360);
        int listHeight = UiScaleUtil.scaledPixels(200);
        ViewGroup.LayoutParams layoutParams;
        if (this.listView != null) {
            layoutParams = this.listView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                layoutParams.width = listWidth;
                layoutParams.height = listHeight;
                ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = listTopMargin;
                this.listView.setLayoutParams(layoutParams);
            }

            this.listView.setPadding(0, 0, listRightPadding, 0);
            this.listView.setDividerHeight(dividerHeight);
        }

        if (this.scrollBar != null) {
            layoutParams = this.scrollBar.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = scrollBarWidth;
                layoutParams.height = listHeight;
                this.scrollBar.setLayoutParams(layoutParams);
            }

            this.scrollBar.setSize(scrollBarWidth, thumbHeight);
        }

        if (this.optionView != null) {
            layoutParams = this.optionView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = optionTopMargin;
                this.optionView.setLayoutParams(layoutParams);
            }
        }

        if (this.statusText != null) {
            UiScaleUtil.setScaledTextSize(this.statusText, 16);
        }

    }

    /**
     * Reads all stored accounts on the worker handler, then posts back to the main handler to fill
     * the adapter, pass the count to the host mode, attach the scroll bar and refresh the empty
     * state with openNextWhenEmpty true. An empty store therefore leads straight to the next page.
     * Without a worker or main handler nothing is loaded, and exceptions on either thread are
     * logged.
     */
    private void loadAccounts() {
        Handler workerHandler = this.getWorkerHandler();
        if (workerHandler != null) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final ArrayList accounts = AccountStore.INSTANCE.loadAll();
                        Handler mainHandler = ShareLoginFragment.this.getMainHandler();
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The list is null when createView returned null or did
                                        // not find it.
                                        if (ShareLoginFragment.this.listView == null) {
                                            return;
                                        }

                                        Adapter adapter = ShareLoginFragment.this.listView.getAdapter();
                                        if (adapter instanceof AccountListAdapter) {
                                            AccountListAdapter accountAdapter = (AccountListAdapter)adapter;
                                            accountAdapter.setAccounts(accounts);
                                            HandlerHost host = ShareLoginFragment.this.getHandlerHost();
                                            if (host != null) {
                                                host.setMode(adapter.getCount());
                                            }
                                        }

                                        if (ShareLoginFragment.this.scrollBar != null) {
                                            // Attached only after the adapter has its accounts.
                                            ShareLoginFragment.this.scrollBar.attachTo(ShareLoginFragment.this.listView);
                                        }

                                        ShareLoginFragment.this.refreshEmptyState(true);
                                    } catch (Exception e) {
                                        SdkLog.logException(e);
                                    }

                                }
                            });
                        }
                    } catch (Exception e) {
                        SdkLog.logException(e);
                    }

                }
            });
        }

    }

    @Override
    public void onLoginFailed(int code, final String message, boolean toast) {
        super.onLoginFailed(code, message, toast);
        this.showStatus(null);
        Context context = this.getActivityContext();
        String tip = message;
        if (TextUtils.isEmpty(message)) {
            tip = message;
            if (context != null) {
                tip = context.getString(ResourceUtil.getResourceId("string", "mumu_sdk_share_login_fail_tips"));
            }
        }

        LoginTipDialog.showTipDialog(context, 344, tip, new LoginTipDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }
        }, null, new LoginTipDialog.DismissListener() {
            @Override
            public void onDismiss(boolean confirmed) {
                // A message containing "未成年" sets keepStored, so the pending account leaves
                // the list but stays in the store.
                boolean minor = message != null && message.contains("未成年");
                ShareLoginFragment.this.clearPendingAccount(minor);
            }
        }, null, null, -1, -1);
        TrackHelper.reportLoginPageExposure(LoginPageNames.PAGE_SHARE_FAIL, BaseLoginFragment.getPageName(LoginPageNames.PAGE_SHARE_FAIL));
    }

    @Override
    public int getPageType() {
        return LoginPageNames.PAGE_SHARE;
    }

    @Override
    public boolean onBackPressed() {
        HandlerHost host = this.getHandlerHost();
        if (host != null) {
            host.cancelLogin(this.mAc);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView != null) {
            ViewParent parent = this.rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentGroup = (ViewGroup)parent;
                parentGroup.endViewTransition(this.rootView);
                parentGroup.removeView(this.rootView);
            }
        } else {
            try {
                this.rootView = this.createView(inflater, container);
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }

        this.loadAccounts();
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupViews runs only after the base class has handled the new view.
        super.onViewCreated(view, savedInstanceState);
        this.setupViews();
    }
}
