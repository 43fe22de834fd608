package android.support.v4.security;

/**
 * Creates the connection to an update server.
 */
public class ConnectionFactory {
    public static SecurityBridge createConnection(ConnectionConfig config, int timeout) {
        return new SecurityBridge(config.url, timeout);
    }
}
