/*
 * Reads user settings from the app's default preferences file, where a preference screen's values
 * land; isWifiOnly reads the "wifi_only" boolean there.
 */
package com.wellaren.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class ConnectionSettings {
	private final SharedPreferences preferences;

	public ConnectionSettings(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Downloads only over Wi-Fi; off unless set. */
	public boolean isWifiOnly() {
		return preferences.getBoolean("wifi_only", false);
	}
}
