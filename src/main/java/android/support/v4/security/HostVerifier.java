/*
 * Checks each TLS session against the host fixed at construction, using the platform's default
 * verifier, whatever hostname the connection passes in.
 */
package android.support.v4.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts a session only for the host that HttpPoster expects.
 */
public class HostVerifier implements HostnameVerifier {
    private final String host;

    public HostVerifier(HttpPoster poster, String host) {
        this.host = host;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
