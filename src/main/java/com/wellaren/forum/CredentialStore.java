/*
 * Keeps a user name and password per forum module in a private preferences file, under keys such
 * as "3.userName" for module 3. Missing entries read as null. Writes use apply(), so they take
 * effect in memory at once and reach disk in the background.
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/** The forum credentials of each module, kept in SharedPreferences; null clears them. */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumModule module) {
		return preferences.getString(module.moduleId + ".userName", null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString(module.moduleId + ".password", null);
	}

	public void setUserName(ForumModule module, String userName) {
		preferences.edit().putString(module.moduleId + ".userName", userName).apply();
	}

	public void setPassword(ForumModule module, String password) {
		preferences.edit().putString(module.moduleId + ".password", password).apply();
	}
}
