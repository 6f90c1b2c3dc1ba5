/*
 * Parses the bundled JSON once, in the constructor, into a ThemeConfig and an ordered list of
 * modules that the rest of the app looks up by id. The data is required: an unreadable resource,
 * or a missing "theme", "modules" or theme field, ends with IllegalStateException.
 */
package com.wellaren.data;

import android.content.Context;

import com.alwadifa.maroc.app2.R;
import com.wellaren.core.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The app's module data, read from res/raw/app_data.json. */
public final class DataManager {
	public final ThemeConfig theme = new ThemeConfig();
	public final List<Module> modules = new ArrayList<Module>();

	public DataManager(Context context) {
		try (InputStream in = context.getResources().openRawResource(R.raw.app_data)) {
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// stream as one string.
			JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			JSONObject themeData = data.getJSONObject("theme");
			theme.PrimaryBgColor = themeData.getString("PrimaryBgColor");
			theme.ActionBarBgColor = themeData.getString("ActionBarBgColor");
			JSONArray moduleData = data.getJSONArray("modules");
			for (int i = 0; i < moduleData.length(); i++) {
				modules.add(new Module(moduleData.getJSONObject(i)));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("The app's module data can't be read", e);
		}
	}

	/**
	 * Linear search in file order: the first module with the id wins, and null means no match.
	 */
	public Module getModule(long id) {
		for (Module module : modules) {
			if (module.getId() == id) {
				return module;
			}
		}
		return null;
	}

	public Web getWeb(long id) {
		// The id must exist, since getModule's result is used directly. An absent "type" or "data"
		// comes back as an empty string.
		JSONObject settings = getModule(id).getSettings();
		return new Web(settings.optString("type"), settings.optString("data"));
	}
}
