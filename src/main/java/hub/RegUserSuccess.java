/*
 * Handles a successful registration: it stores the hub uid in the shared ApiInfo and overwrites
 * the channel uid in the UserInfo, then reports success to the callback.
 */
package hub;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Success;

class RegUserSuccess implements Success<UserResponse> {
    final RegUserRequest request;

    RegUserSuccess(RegUserRequest request) {
        this.request = request;
    }

    @Override
    public void onSuccess(UserResponse data) {
        String hubUid = data.getUid();

        Api.getInstance().getInfo().setHubUid(hubUid);
        // After this line the caller's UserInfo carries the hub uid, not the channel uid.
        request.info.setUid(hubUid);

        UserRegistry.RegisterCallback callback = request.callback;
        if (callback != null) {
            callback.onResult(0, "", request.info);
        }
    }
}
