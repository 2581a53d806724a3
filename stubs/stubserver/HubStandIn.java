/*
 * Stand-in: the hub server (a game platform's sign-in server, https://hub.example/api/v1/...), the hub's part of the
 * loopback server. device_init issues a device id and key and remembers them; game/config answers the game's config
 * from this object's state, which a test may change; reg_user gives each channel user one hub uid. Errors come as
 * {code,msg} with a non-2xx status.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class HubStandIn {
    public String appId = "hub-app-1";
    public String appKey = "hub-key-1";
    public final List<String> pkgSign = new ArrayList<>();
    public boolean forbidLogin;
    public boolean forbidPayment;
    public final Map<String, String> clientFeature = new HashMap<>();
    /** Channel users the platform refuses (answered 4003). */
    public final Set<String> bannedUsers = new HashSet<>();

    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> users = new HashMap<>();

    /** Serves /api/v1/ on the server. */
    public HubStandIn(LoopbackServer server) {
        server.handle("/api/v1/", this::answer);
    }

    /** The server forgets every device, as after a reset of its records. */
    public synchronized void forgetDevices() {
        devices.clear();
    }

    private synchronized LoopbackServer.Reply answer(LoopbackServer.Call call) throws Exception {
        switch (call.method + " " + call.path) {
            case "POST /api/v1/device_init": {
                String id = "dev-" + (devices.size() + 1);
                String key = UUID.randomUUID().toString();
                devices.put(id, key);
                return LoopbackServer.Reply.ok(new JSONObject().put("device_id", id).put("device_key", key).toString());
            }
            case "GET /api/v1/game/config": {
                if (!devices.containsKey(call.header("X-Param-device-id"))) {
                    return error(400, 1008, "unknown device");
                }
                JSONObject config = new JSONObject()
                        .put("app_id", appId == null ? "" : appId)
                        .put("app_key", appKey == null ? "" : appKey)
                        .put("pkg_sign", new JSONArray(pkgSign))
                        .put("forbidden", new JSONObject().put("login", forbidLogin).put("payment", forbidPayment))
                        .put("client_feature", new JSONObject(clientFeature));
                return LoopbackServer.Reply.ok(config.toString());
            }
            case "POST /api/v1/reg_user": {
                JSONObject body = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
                String channelUid = body.optString("channel_uid");
                if (channelUid.isEmpty() || body.optString("channel_token").isEmpty()) {
                    return error(400, 4001, "channel_uid and channel_token are required");
                }
                if (bannedUsers.contains(channelUid)) {
                    return error(403, 4003, "user is banned");
                }
                String uid = users.get(channelUid);
                if (uid == null) {
                    uid = "hub-" + (users.size() + 1000);
                    users.put(channelUid, uid);
                }
                return LoopbackServer.Reply.ok(new JSONObject().put("uid", uid).toString());
            }
            default:
                return error(404, 4040, "no such api");
        }
    }

    private static LoopbackServer.Reply error(int status, int code, String msg) throws Exception {
        return new LoopbackServer.Reply(status, new JSONObject().put("code", code).put("msg", msg).toString());
    }
}
