/*
 * Passes a failed user registration on to the callback, together with the original UserInfo
 * unchanged.
 */
package hub;

import com.netease.yofun.network.request.Fail;

class RegUserFail implements Fail {
    final RegUserRequest request;

    RegUserFail(RegUserRequest request) {
        this.request = request;
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        UserRegistry.RegisterCallback callback = request.callback;
        if (callback != null) {
            callback.onResult(errorCode, errorMessage, request.info);
        }
    }
}
