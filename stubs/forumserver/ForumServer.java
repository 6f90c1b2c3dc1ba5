// Stand-in for the forum's server, which can't be had: a small HTTP server with JSON answers.
// Run: java stubs/forumserver/ForumServer.java [port] [data file]; its config and users come from
// forum.properties beside it. GET /config; POST /signin (username, password) opens a session;
// GET /user and POST /signout take the session in X-Session-Id and X-Session-Key.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	public static final int DEFAULT_PORT = 8765;
	private final Properties data = new Properties();
	/** Session id to {session key, user name}. */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
	private final HttpServer server;

	public ForumServer(int port, Path dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			data.load(reader);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		Map<String, String> answer = new LinkedHashMap<>();
		int code = 200;
		String[] session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Session-Id")));
		if (session != null && !session[0].equals(exchange.getRequestHeaders().getFirst("X-Session-Key"))) {
			session = null;
		}
		if (route.equals("GET /config")) {
			for (String name : data.stringPropertyNames()) {
				if (name.startsWith("config.")) {
					answer.put(name.substring("config.".length()), data.getProperty(name));
				}
			}
		} else if (route.equals("POST /signin")) {
			Map<String, String> form = readForm(exchange.getRequestBody());
			String user = form.get("username");
			String password = data.getProperty("user." + user + ".password");
			if (password != null && password.equals(form.get("password"))) {
				String sessionId = UUID.randomUUID().toString();
				String sessionKey = UUID.randomUUID().toString();
				sessions.put(sessionId, new String[] { sessionKey, user });
				answer.put("sessionId", sessionId);
				answer.put("sessionKey", sessionKey);
			} else {
				code = 401;
				answer.put("error", "Wrong user name or password");
			}
		} else if (route.equals("GET /user") && session != null) {
			answer.put("userId", data.getProperty("user." + session[1] + ".id"));
			answer.put("userName", session[1]);
			answer.put("avatarUrl", data.getProperty("user." + session[1] + ".avatarUrl", ""));
		} else if (route.equals("POST /signout") && session != null) {
			sessions.remove(exchange.getRequestHeaders().getFirst("X-Session-Id"));
			answer.put("signedOut", "true");
		} else if (route.equals("GET /user") || route.equals("POST /signout")) {
			code = 401;
			answer.put("error", "Unknown session");
		} else {
			code = 404;
			answer.put("error", "Not found: " + route);
		}
		byte[] body = toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String toJson(Map<String, String> values) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> entry : values.entrySet()) {
			json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
		}
		return json.append('}').toString();
	}

	private static String quote(String value) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char ch : value.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				quoted.append('\\').append(ch);
			} else if (ch < 0x20) {
				quoted.append(String.format("\\u%04x", (int) ch));
			} else {
				quoted.append(ch);
			}
		}
		return quoted.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/forumserver/forum.properties");
		ForumServer server = new ForumServer(port, dataFile);
		System.out.println("Forum stand-in on http://localhost:" + server.getPort() + " with " + dataFile);
	}
}
