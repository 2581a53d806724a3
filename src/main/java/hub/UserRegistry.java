/*
 * Holds the callback types shared by the config and registration flows, and sends a channel user's
 * uid and token to the hub for registration.
 */
package hub;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.HashMap;

public final class UserRegistry {
    public interface RegisterCallback {
        void onResult(int code, String msg, UserInfo userInfo);
    }

    public interface SimpleCallback {
        void onResult(int code, String msg);
    }

    static void registerUser(final UserInfo userInfo, RegisterCallback callback) {
        // The channel uid and token are recorded in ApiInfo before the request is sent, so they
        // are stored even if registration fails.
        ApiInfo info = Api.getInstance().getInfo();
        info.setChannelUid(userInfo.getUid());
        info.setChannelToken(userInfo.getToken());

        // Two keys only: the channel uid and token. Either may be null if the UserInfo lacks it.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("channel_uid", userInfo.getUid());
        map.put("channel_token", userInfo.getToken());

        new RegUserRequest(HubServer.baseUrl + "/api/v1/reg_user", map, userInfo, callback).send();
    }
}
