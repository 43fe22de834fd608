package android.support.v4.security;

import java.io.Serializable;

/**
 * One update server: the URL below which its update folders stand.
 */
public class ConnectionConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String url;

    public ConnectionConfig(String url) {
        this.url = url;
    }
}
