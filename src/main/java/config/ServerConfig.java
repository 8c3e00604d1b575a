package config;

import java.net.URI;

/**
 * The chat service's socket addresses: the defaults the workers start from, and the one selected
 * last, whose host is the SNI server name.
 */
public final class ServerConfig {
    public static String loginUrl = "wss://service-c.example/ws";
    public static String registerUrl = "wss://service-c.example/ws";
    private static String selectedUrl = loginUrl;

    private ServerConfig() {
    }

    public static void selectUrl(String url) {
        selectedUrl = url;
    }

    public static String[] getServerNames() {
        try {
            String host = new URI(selectedUrl).getHost();
            return host == null ? new String[0] : new String[]{host};
        } catch (Exception e) {
            return new String[0];
        }
    }
}
