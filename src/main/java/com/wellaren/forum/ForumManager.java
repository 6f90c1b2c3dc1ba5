/*
 * Keeps one ForumModule per module id, built on first use from the module's "url" and
 * "peopleHidden" settings, and sends every request through call(), which adds the session headers
 * once signIn has stored them. getModule remembers the module it returns, and signIn posts to that
 * one, so a caller must fetch the target module just before signing in. loadConfig and loadUser
 * replace the module's config and user in the cached object.
 */
package com.wellaren.forum;

import com.wellaren.data.DataManager;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.model.forum.ForumModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum of each forum module over HTTP with JSON. One session is kept, opened on the
 * forum of the module that was served last.
 */
public final class ForumManager {
	/**
	 * Set by signIn and sent as headers with every later request, to any module, until replaced.
	 */
	public String sessionId;
	public String sessionKey;
	private final DataManager dataManager;
	/**
	 * One shared ForumModule per id, so a config or user loaded once is seen by every caller.
	 */
	private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();
	private ForumModule lastModule;

	public ForumManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/**
	 * Synchronized because worker threads call it too; the id must exist in the app data.
	 */
	public synchronized ForumModule getModule(long id) {
		ForumModule module = modules.get(id);
		if (module == null) {
			JSONObject settings = dataManager.getModule(id).getSettings();
			module = new ForumModule(id, settings.optString("url"), settings.optBoolean("peopleHidden"));
			modules.put(id, module);
		}
		lastModule = module;
		return module;
	}

	public void loadConfig(long id) throws IOException, JSONException {
		ForumModule module = getModule(id);
		JSONObject json = call(module, "GET", "/config", null);
		ForumModule.Config config = new ForumModule.Config();
		// Flags stay raw strings. ForumModule treats only "1" as on, and an absent flag reads as
		// "" and so as off.
		config.signUpEnabled = json.optString("signUpEnabled");
		config.guestPeopleEnabled = json.optString("guestPeopleEnabled");
		config.guestSearchEnabled = json.optString("guestSearchEnabled");
		config.messageEnabled = json.optString("messageEnabled");
		config.conversationEnabled = json.optString("conversationEnabled");
		module.config = config;
	}

	public void signIn(String username, String password) throws IOException, JSONException {
		// Values are URL-encoded, with null sent as an empty value; a reply without "sessionId"
		// throws JSONException before anything is stored.
		JSONObject json = call(lastModule, "POST", "/signin", "username=" + encode(username) + "&password=" + encode(password));
		sessionId = json.getString("sessionId");
		sessionKey = json.getString("sessionKey");
	}

	public boolean hasSession() {
		return sessionId != null;
	}

	public void loadUser(long id) throws IOException, JSONException {
		ForumModule module = getModule(id);
		JSONObject json = call(module, "GET", "/user", null);
		ForumModule.User user = new ForumModule.User();
		// A missing userId or userName throws JSONException and leaves the previous user in place;
		// avatarUrl falls back to "".
		user.userId = json.getString("userId");
		user.userName = json.getString("userName");
		user.avatarUrl = json.optString("avatarUrl");
		module.user = user;
	}

	/** Ends the session on the forum; false when the forum did not agree or can't be reached. */
	public boolean signOut(long id) {
		try {
			// The empty form still sends a POST body. A reply lacking "signedOut" counts as false,
			// and the stored session stays set either way.
			return call(getModule(id), "POST", "/signout", "").optBoolean("signedOut");
		} catch (IOException | JSONException e) {
			ErrorReporter.report(e);
			return false;
		}
	}

	private static String encode(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/** Sends one request with the session, if any; an answer other than 200 throws. */
	private JSONObject call(ForumModule module, String method, String path, String form) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
		try {
			connection.setRequestMethod(method);
			// Each wait is capped at ten seconds, after which a SocketTimeoutException, itself an
			// IOException, is thrown.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (sessionId != null) {
				connection.setRequestProperty("X-Session-Id", sessionId);
				connection.setRequestProperty("X-Session-Key", sessionKey);
			}
			// Only a non-null form, even "", turns on output; the GET calls pass null and send no
			// body.
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			int code = connection.getResponseCode();
			// The error stream can be null, and an empty body would make next() throw, hence both
			// checks.
			InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
			String body = "";
			if (in != null) {
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				body = scanner.hasNext() ? scanner.next() : "";
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("The forum answered " + code + " to " + path + ": " + body);
			}
			return new JSONObject(body);
		} finally {
			connection.disconnect();
		}
	}
}
