/*
 * Builds the app-wide services once, when the process starts, and exposes them as public fields
 * that screens reach through getApplicationContext(). DataManager must come first, because the
 * theme, forum and ad managers read the module data it parsed. If that data can't be read, the app
 * fails right here.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.wellaren.core.ThemeManager;
import com.wellaren.data.DataManager;
import com.wellaren.forum.CredentialStore;
import com.wellaren.forum.ForumManager;
import com.wellaren.helper.AdManager;
import com.wellaren.helper.Analytics;
import com.wellaren.helper.AudioPlayer;
import com.wellaren.helper.ConnectionSettings;
import com.wellaren.helper.StorageManager;

public class ApplicationContext extends Application {
	public ThemeManager themeManager;
	public DataManager dataManager;
	public String userAgent;
	public ForumManager forumManager;
	public CredentialStore credentialStore;
	public StorageManager storageManager;
	public ConnectionSettings connectionSettings;
	public AdManager adManager;
	public Analytics analytics;
	public AudioPlayer audioPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		dataManager = new DataManager(this);
		themeManager = new ThemeManager(dataManager.theme);
		userAgent = WebSettings.getDefaultUserAgent(this);
		forumManager = new ForumManager(dataManager);
		credentialStore = new CredentialStore(this);
		storageManager = new StorageManager(this);
		connectionSettings = new ConnectionSettings(this);
		adManager = new AdManager(dataManager);
		analytics = new Analytics();
		audioPlayer = new AudioPlayer();
	}
}
