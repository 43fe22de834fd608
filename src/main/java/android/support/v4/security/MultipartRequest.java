/*
 * Builds a multipart/form-data body in memory as fields and files are added. send then posts it,
 * opening a fresh connection for each try until one gets HTTP 200. Add every part before calling
 * send. The closing boundary is written only to the wire, so the buffered body stays the same for
 * each try.
 */
package android.support.v4.security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Uploads form fields and files as multipart/form-data, trying the given number of times.
 */
public class MultipartRequest {
    /**
     * Computed once when the class loads, so every request in the process uses the same boundary.
     */
    private static final String BOUNDARY = "----" + Long.toHexString(System.nanoTime());

    private final URL url;
    private final int tries;
    /**
     * Stays 0 unless setTimeout is called; HttpURLConnection treats 0 as no timeout.
     */
    private int timeout = 0;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private HttpURLConnection connection = null;

    public MultipartRequest(URL url, int tries) {
        this.url = url;
        this.tries = tries;
    }

    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    public void addField(String name, String value) throws IOException {
        writePart(name, null, value.getBytes("UTF-8"));
    }

    public void addFile(String name, File file) throws IOException {
        writePart(name, file.getName(), Files.readAllBytes(file.toPath()));
    }

    private void writePart(String name, String fileName, byte[] content) throws IOException {
        // A file part adds a filename and an octet-stream content type; a plain field has neither.
        // Each part ends with CRLF before the next boundary.
        String header = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
                + "\r\n\r\n";
        body.write(header.getBytes("UTF-8"));
        body.write(content);
        body.write("\r\n".getBytes("UTF-8"));
    }

    /** Sends the form; throws the last failure once every try failed. */
    public void send() throws IOException {
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
        // If tries is zero or less, the loop never runs and this exception, carrying only the URL,
        // is thrown.
        IOException failure = new IOException(url.toString());
        for (int i = 0; i < tries; i++) {
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                OutputStream out = connection.getOutputStream();
                // writeTo copies the buffer without clearing it, so the next try sends the same
                // bytes.
                body.writeTo(out);
                out.write(end);
                out.close();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return;
                }
                // A non-200 reply becomes the failure to throw if no later try succeeds.
                failure = new IOException(url + ": " + connection.getResponseCode());
            } catch (IOException e) {
                failure = e;
            }
            // Only failed tries reach this point; on success the method returns with the
            // connection still open, for the caller to disconnect.
            disconnect();
        }
        throw failure;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
