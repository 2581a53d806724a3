package hub;

/**
 * The hub server's base address, read by every hub request. Tests and the example point it at a
 * stand-in.
 */
public final class HubServer {
    public static volatile String baseUrl = "https://hub.example";
}
