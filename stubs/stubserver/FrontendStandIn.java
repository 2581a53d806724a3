/*
 * Stand-in: the emulator frontend's local channel (POST {HostBridge.baseUrl}/player/channel), the part of the
 * loopback server that plays the emulator window. An "open_url" message from the launcher opens its body in the
 * host's browser, which here means the URL joins openedUrls; any other message is refused with 400. While
 * `available` is false the frontend answers 503, as a frontend that can't open a browser now.
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class FrontendStandIn {
    public volatile boolean available = true;
    private final List<String> openedUrls = new ArrayList<>();

    /** Serves /player/channel on the server. */
    public FrontendStandIn(LoopbackServer server) {
        server.handle("/player/channel", this::answer);
    }

    /** The URLs the host browser opened, oldest first. */
    public synchronized List<String> openedUrls() {
        return new ArrayList<>(openedUrls);
    }

    private synchronized LoopbackServer.Reply answer(LoopbackServer.Call call) throws Exception {
        if (!"POST".equals(call.method)) {
            return new LoopbackServer.Reply(405, "{\"msg\":\"method not allowed\"}");
        }
        if (!available) {
            return new LoopbackServer.Reply(503, "{\"msg\":\"frontend busy\"}");
        }
        JSONObject message = new JSONObject(call.body);
        if (!"nemu-android-launcher".equals(message.optString("sender"))
                || !"open_url".equals(message.optString("type"))
                || message.optString("body").isEmpty()) {
            return new LoopbackServer.Reply(400, "{\"msg\":\"unknown message\"}");
        }
        openedUrls.add(message.getString("body"));
        return LoopbackServer.Reply.ok(new JSONObject().put("result", "ok").put("opened", openedUrls.size()).toString());
    }
}
