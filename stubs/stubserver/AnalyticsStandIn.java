/*
 * Stand-in: the fcount analytics server (POST {EventRepo.baseUrl}/events, https://fcount.example by default), the
 * analytics part of the loopback server. A batch is JSON: the device's install id and first init time, and its events,
 * each with an event id, app key, name and params. A whole batch is kept, each event with its batch's install id and
 * init time for a test to read, and answered with the count kept; a batch that lacks a field is refused with 400.
 * While `accepting` is false every batch is refused with 503, as a server that is down.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsStandIn {
    public volatile boolean accepting = true;
    private final List<JSONObject> events = new ArrayList<>();

    /** Serves /events on the server. */
    public AnalyticsStandIn(LoopbackServer server) {
        server.handle("/events", this::answer);
    }

    /** The events kept so far, oldest first, each with install_id and init_time. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private synchronized LoopbackServer.Reply answer(LoopbackServer.Call call) throws Exception {
        if (!"POST".equals(call.method)) {
            return new LoopbackServer.Reply(405, "{\"msg\":\"method not allowed\"}");
        }
        if (!accepting) {
            return new LoopbackServer.Reply(503, "{\"msg\":\"analytics server down\"}");
        }
        JSONObject batch = new JSONObject(call.body);
        JSONArray sent = batch.optJSONArray("events");
        if (batch.optString("install_id").isEmpty() || batch.optLong("init_time") <= 0 || sent == null) {
            return new LoopbackServer.Reply(400, "{\"msg\":\"install_id, init_time and events are required\"}");
        }
        List<JSONObject> kept = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject event = sent.getJSONObject(i);
            if (event.optString("event_id").isEmpty() || event.optString("app_key").isEmpty()
                    || event.optString("name").isEmpty() || event.optJSONObject("params") == null) {
                return new LoopbackServer.Reply(400, "{\"msg\":\"event_id, app_key, name and params are required\"}");
            }
            kept.add(event.put("install_id", batch.getString("install_id")).put("init_time", batch.getLong("init_time")));
        }
        events.addAll(kept);
        return LoopbackServer.Reply.ok(new JSONObject().put("accepted", kept.size()).toString());
    }
}
