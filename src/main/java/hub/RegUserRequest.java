/*
 * A POST that registers a channel user with the hub. The given map is the request body, and the
 * UserInfo and callback are kept for the success and failure handlers.
 */
package hub;

import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Post;

import java.util.HashMap;

class RegUserRequest extends Post<UserResponse> {
    final HashMap map;
    final UserInfo info;
    final UserRegistry.RegisterCallback callback;

    RegUserRequest(String url, HashMap map, UserInfo info, UserRegistry.RegisterCallback callback) {
        super(url);

        this.map = map;
        this.info = info;
        this.callback = callback;

        // The success and failure handlers are set in the constructor, so they exist before send
        // is called.
        mContent = map;
        mSuccess = new RegUserSuccess(this);
        mFail = new RegUserFail(this);
    }
}
