package android.support.v4.security;

import com.callebex.security.Exception.GameGuardException;
import com.callebex.security.GameGuard.SecureObjectFactory;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;

/**
 * HTTPS client wrapper for GameGuard server communication.
 */
public class HttpPoster {
	public HttpsURLConnection connection = null;
	private byte[] body = {};

	/**
	 * Send the URL-encoded parameters to the server over HTTPS.
	 * Returns true if the server answered with 200.
	 */
	public boolean post(String host, int port, String path, List parameters, int timeoutMs) {
		boolean result = false;

		try {
			final SSLContext sslContext = SSLContext.getInstance(GameGuardException.decodeString(""));
			sslContext.init(null, null, null);

			final HostnameVerifier hostnameVerifier = new HostVerifier(this, host);
			final URL url = new URL(SecureObjectFactory.decodeString(""), host, port, path);
			connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod(GameGuardException.decodeString(""));
			connection.setConnectTimeout(timeoutMs);
			connection.setHostnameVerifier(hostnameVerifier);
			connection.setReadTimeout(timeoutMs);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			try (final OutputStream outputStream = connection.getOutputStream();
					final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, SecureObjectFactory.decodeString("")))) {
				writer.write(buildQuery(parameters));
				writer.flush();
			}
			connection.connect();
			result = HttpURLConnection.HTTP_OK == connection.getResponseCode();
		} catch (IOException e) {
			// Silently handles IO errors
		} catch (NoSuchAlgorithmException e) {
		} catch (KeyManagementException e) {
		}

		return result;
	}

	/**
	 * Build URL-encoded query string from parameters.
	 */
	private String buildQuery(List parameters) throws UnsupportedEncodingException {
		final StringBuilder result = new StringBuilder();
		boolean first = true;

		for (final Object param : parameters) {
			final NameValuePair nameValuePair = (NameValuePair) param;
			if (first) {
				first = false;
			} else {
				result.append(GameGuardException.decodeString(""));
			}

			result.append(URLEncoder.encode(nameValuePair.getName(), SecureObjectFactory.decodeString("")));
			result.append(GameGuardException.decodeString(""));
			result.append(URLEncoder.encode(nameValuePair.getValue(), SecureObjectFactory.decodeString("")));
		}

		return result.toString();
	}

	/**
	 * Disconnect the underlying connection.
	 */
	public void disconnect() {
		connection.disconnect();
	}

	/**
	 * Get the response input stream.
	 */
	public InputStream getResponseStream() {
		InputStream inputStream = null;

		try {
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			// Silently handles IO errors
		}

		return inputStream;
	}

	public static byte[] getBody(HttpPoster poster) {
		return poster.body;
	}
}
