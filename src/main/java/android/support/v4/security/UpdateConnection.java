/*
 * Downloads files from one update server's base URL. It keeps the last HttpURLConnection so that
 * isReady and stop can refer to it. The URL is base + remoteDir + "/" + fileName, with no
 * separator added between base and folder.
 */
package android.support.v4.security;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A connection to one update server, which downloads the update files.
 */
public class UpdateConnection {
    private final String baseUrl;
    private final int timeout;
    private HttpURLConnection connection = null;

    public UpdateConnection(String baseUrl, int timeout) {
        this.baseUrl = baseUrl;
        this.timeout = timeout;
    }

    /** Downloads remoteDir/fileName into localPath and says whether it did. */
    public boolean download(String remoteDir, String fileName, String localPath) {
        try {
            connection = (HttpURLConnection) new URL(baseUrl + remoteDir + "/" + fileName).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // A non-200 reply returns false before the local file is opened, so an earlier file at
            // localPath stays as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Both streams close even on failure; an IOException during the copy returns false and
            // can leave a partly written file at localPath.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(localPath)) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the connection has been made. */
    public boolean isReady() {
        // Becomes true once download has opened a connection, whether or not the download then
        // succeeded.
        return connection != null;
    }

    public void stop() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
