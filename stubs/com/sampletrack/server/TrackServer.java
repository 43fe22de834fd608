package com.sampletrack.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the install-tracking server (lb.sampletrack.example), which can't be had here. It keeps
 * the devices that installed: /install answers code 0 with a data object the first time for a device
 * and 400 after, /retent code 0 for an installed device, /event code 0; anything else an error code.
 * Each request, its query or its form, needs appid, devid, time and sign. It serves HTTPS with the JVM's default
 * key store (javax.net.ssl.keyStore). The hosts file in src/test/resources points the server's name at this machine.
 */
public class TrackServer implements HttpHandler {

	private final HttpsServer server;
	private final Set<String> installed = new HashSet<String>();
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public TrackServer(int port) throws IOException, NoSuchAlgorithmException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", this);
		server.start();
	}

	/** The parameters of each request received, the path under "path". */
	public List<Map<String, String>> getRequests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		params.put("path", path);
		requests.add(params);
		String device = params.get("appid") + "/" + params.get("devid");
		String answer;
		if (params.get("appid") == null || params.get("devid") == null || params.get("time") == null || params.get("sign") == null) {
			answer = "{\"code\":1,\"msg\":\"missing parameter\"}";
		} else if (path.equals("/install")) {
			synchronized (installed) {
				answer = installed.add(device)
						? "{\"code\":0,\"data\":{\"installid\":\"" + installed.size() + "\",\"clickid\":\"" + params.get("clickid") + "\"}}"
						: "{\"code\":400,\"msg\":\"installed already\"}";
			}
		} else if (path.equals("/retent")) {
			synchronized (installed) {
				answer = installed.contains(device) ? "{\"code\":0}" : "{\"code\":2,\"msg\":\"not installed\"}";
			}
		} else if (path.equals("/event") && params.get("eventid") != null) {
			answer = "{\"code\":0}";
		} else {
			answer = "{\"code\":3,\"msg\":\"unknown request\"}";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
