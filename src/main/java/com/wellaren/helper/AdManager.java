/*
 * Looks up a module's "showAd" flag by guid. Every module is checked, and the last match wins. An
 * unknown guid, or a module without the flag, gives IsShowAd false.
 */
package com.wellaren.helper;

import com.wellaren.data.DataManager;
import com.wellaren.data.Module;

/** The modules' ad settings, from the app's module data. */
public final class AdManager {
	private final DataManager dataManager;

	public AdManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	public AdSettings getAdSettings(String guid) {
		AdSettings settings = new AdSettings();
		for (Module module : dataManager.modules) {
			if (module.getGuid().equals(guid)) {
				settings.IsShowAd = module.getSettings().optBoolean("showAd");
			}
		}
		return settings;
	}

	public static final class AdSettings {
		public boolean IsShowAd;
	}
}
