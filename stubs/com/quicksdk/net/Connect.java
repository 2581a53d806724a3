/* Stand-in for the QuickSDK host framework, which loads the channel adapter; only what the adapter calls or implements. */
package com.quicksdk.net;

import android.app.Activity;
import android.text.TextUtils;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

/**
 * QuickSDK's own check of a channel login: a user with a uid and a token is handed on to the notifier,
 * with the real-name state and age that a test's own call to answerRealName sets (none otherwise).
 */
public class Connect {
    private static final Connect instance = new Connect();
    private String realName;
    private String age;

    public void answerRealName(String realName, String age) {
        this.realName = realName;
        this.age = age;
    }

    public static Connect getInstance() {
        return instance;
    }

    public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
        if (notifier == null) {
            return;
        }
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUID()) || TextUtils.isEmpty(userInfo.getToken())) {
            notifier.onFailed("uid or token is empty", "");
        } else {
            if (realName != null) {
                userInfo.setRealName(realName);
                userInfo.setAge(age);
            }
            notifier.onSuccess(userInfo);
        }
    }
}
