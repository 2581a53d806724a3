package hub;

/**
 * The hub server's base address, read by every hub request.
 */
public final class HubServer {
    public static volatile String baseUrl = "https://hub.example";
}
