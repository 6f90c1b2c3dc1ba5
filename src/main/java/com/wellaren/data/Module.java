/*
 * Wraps one module's JSON object and reads from it on each call. An absent "id" reads as 0, and an
 * absent "guid" or "kind" as an empty string.
 */
package com.wellaren.data;

import org.json.JSONObject;

/** One module of the app's data: its id, guid, kind ("web" or "forum") and its own settings. */
public final class Module {
	private final JSONObject settings;

	Module(JSONObject settings) {
		this.settings = settings;
	}

	public long getId() {
		return settings.optLong("id");
	}

	public String getGuid() {
		return settings.optString("guid");
	}

	public String getKind() {
		return settings.optString("kind");
	}

	public JSONObject getSettings() {
		return settings;
	}
}
