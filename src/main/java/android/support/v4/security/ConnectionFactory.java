package android.support.v4.security;

/**
 * Creates the connection to an update server.
 */
public class ConnectionFactory {
    public static UpdateConnection createConnection(ConnectionConfig config, int timeout) {
        return new UpdateConnection(config.url, timeout);
    }
}
