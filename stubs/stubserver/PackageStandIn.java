/*
 * Stand-in: the download host of the SDK's upgrade packages (the address the upgrade check hands out), the part
 * of the loopback server under /packages/. A test puts a package's bytes (plain text here) under a name; GET
 * answers them whole (200), or from the asked offset on for "Range: bytes=N-" (206), or 416 past the end.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

public final class PackageStandIn {
    private static final String PREFIX = "/packages/";
    private final String baseUrl;
    private final Map<String, String> packages = new HashMap<>();

    public PackageStandIn(LoopbackServer server) {
        this.baseUrl = server.baseUrl();
        server.handle(PREFIX, this::answer);
    }

    /** Serves the content under the name; returns its address. */
    public synchronized String put(String name, String content) {
        packages.put(name, content);
        return baseUrl + PREFIX + name;
    }

    private synchronized LoopbackServer.Reply answer(LoopbackServer.Call call) {
        String content = packages.get(call.path.substring(PREFIX.length()));
        if (content == null) {
            return new LoopbackServer.Reply(404, "");
        }
        String range = call.header("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return LoopbackServer.Reply.ok(content);
        }
        int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        if (from >= content.length()) {
            return new LoopbackServer.Reply(416, "");
        }
        return new LoopbackServer.Reply(206, content.substring(from));
    }
}
