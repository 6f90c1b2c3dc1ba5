/*
 * Tests the web screen that MainActivity opens for module 1, a link, or module 2, inline HTML, by
 * driving the WebViewClient, WebChromeClient, download listener and script interface the screen
 * registers on its WebView through Robolectric shadows. open() builds a new activity each time and
 * stores the controller, activity and WebView in fields, so client(), route() and the menu checks
 * always act on the latest screen. route() first reports a finished page and then asks the client
 * whether it takes over a tapped link; nextStarted() takes the next launched intent off the queue,
 * so each route is followed by the check of its launch.
 */
package com.wellaren.web;

import static com.wellaren.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alwadifa.maroc.app2.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The web screen, opened by MainActivity with the shipped Link (1) and Html (2) modules. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
	/**
	 * Ids of modules the app ships: LINK loads LINK_URL, and HTML loads inline HTML containing
	 * "<h1>Welcome</h1>" and, unlike LINK, has ads.
	 */
	private static final long LINK = 1;
	private static final long HTML = 2;
	private static final String LINK_URL = "https://example.com/";
	private ApplicationContext app;
	/**
	 * Kept so tests can drive pause, resume and recreate on the same activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;

	@Before
	public void setUp() {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	private void open(long moduleId) {
		// setup() runs through resume; each call replaces activity and webView, so a test that
		// opens twice checks only the newest screen.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ModuleId", moduleId)).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.web);
	}

	private WebViewClient client() {
		return shadowOf(webView).getWebViewClient();
	}

	/** A tap on a link of a loaded page. */
	private boolean route(String url) {
		// Reporting a finished page first makes the link count as a tap, because a link met while
		// a page is still loading is loaded in the view instead, as the last test of
		// webLinksGoWhereTheyBelong shows.
		client().onPageFinished(webView, "http://wellaren_base");
		// true means the client dealt with the URL itself and the WebView does not load it.
		return client().shouldOverrideUrlLoading(webView, url);
	}

	private Intent nextStarted() {
		// Takes the intent off the queue, so each call checks the next launch in order.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Checks visibility and the icon's source resource together, since the icon follows the theme
	 * even for hidden items.
	 */
	private static void assertShows(Menu menu, int itemId, boolean visible, int iconId) {
		assertEquals(visible, menu.findItem(itemId).isVisible());
		assertEquals(iconId, shadowOf(menu.findItem(itemId).getIcon()).getCreatedFromResId());
	}

	@Test
	public void linkLoadsItsUrlWithAcceptLanguageAndHtmlLoadsWithTheBaseUrl() {
		open(LINK);
		assertEquals(LINK_URL, shadowOf(webView).getLastLoadedUrl());
		// The link is loaded with an extra Accept-Language header, here "en-US".
		assertEquals("en-US", shadowOf(webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
		assertEquals("Wellaren", activity.getSupportActionBar().getTitle());
		// The action bar starts with the app title and then shows the page title once the chrome
		// client receives it.
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Example Domain");
		assertEquals("Example Domain", activity.getSupportActionBar().getTitle());

		open(HTML);
		assertEquals("http://wellaren_base", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Welcome</h1>"));
	}

	@Test
	public void menuFollowsHistoryAndLoading() throws Exception {
		open(LINK);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// A new page has no history and isn't loading, so backward and cancel are hidden and
		// refresh is shown, all with light-theme icons.
		assertShows(menu, R.id.menu_backward, false, R.drawable.holo_light_navigation_back);
		assertShows(menu, R.id.menu_cancel, false, R.drawable.holo_light_navigation_cancel);
		assertShows(menu, R.id.menu_refresh, true, R.drawable.ic_refresh_black_24dp);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// For a link module, refresh reloads the current page.
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// Two history entries make going back possible, and onPageStarted marks a load in
		// progress; idling lets the menu rebuild, so both backward and cancel show.
		shadowOf(webView).pushEntryToHistory(LINK_URL);
		shadowOf(webView).pushEntryToHistory("https://example.com/next");
		client().onPageStarted(webView, "https://example.com/next", null);
		shadowOf(Looper.getMainLooper()).idle();
		menu = shadowOf(activity).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_backward).isVisible());
		assertTrue(menu.findItem(R.id.menu_cancel).isVisible());

		client().onPageFinished(webView, "https://example.com/next");
		shadowOf(activity).clickMenuItem(R.id.menu_backward);
		shadowOf(Looper.getMainLooper()).idle();
		// Back is passed to the WebView; afterwards the second entry lies ahead, so forward shows,
		// and clicking it calls goForward once.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		menu = shadowOf(activity).getOptionsMenu();
		assertShows(menu, R.id.menu_forward, true, R.drawable.holo_light_navigation_forward);
		shadowOf(activity).clickMenuItem(R.id.menu_forward);
		assertEquals(1, shadowOf(webView).getGoForwardInvocations());
	}

	@Test
	public void htmlHidesRefreshAndTheDarkThemeTakesDarkIcons() {
		// Set before open() so the menu is built with the dark icons.
		app.themeManager.theme.PrimaryBgColor = "DARK";
		open(HTML);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The HTML module hides refresh; its icon is still the white variant of the dark theme.
		assertShows(menu, R.id.menu_refresh, false, R.drawable.ic_refresh_white_24dp);
		assertShows(menu, R.id.menu_backward, false, R.drawable.holo_dark_navigation_back);
		// Refresh on the HTML module loads the module's HTML again rather than the current URL:
		// after about:blank the last data load is the welcome page.
		webView.loadUrl("about:blank");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Welcome</h1>"));
	}

	@Test
	public void appSchemeLinksGoWhereTheyBelong() {
		open(HTML);
		// market: links go to another app, and true keeps them out of the view.
		assertTrue(route("market://details?id=com.example"));
		assertEquals(Uri.parse("market://details?id=com.example"), nextStarted().getData());
		// wellaren.youtube:ID becomes a vnd.youtube:ID intent with the id also as VIDEO_ID; for
		// example "abc123" gives vnd.youtube:abc123.
		route("wellaren.youtube:abc123");
		Intent youtube = nextStarted();
		assertEquals(Uri.parse("vnd.youtube:abc123"), youtube.getData());
		assertEquals("abc123", youtube.getStringExtra("VIDEO_ID"));
		// The text after "wellaren.video:" is passed as the URL extra to ExoMediaPlayerActivity.
		route("wellaren.video:http://media.example.com/clip.mp4");
		Intent video = nextStarted();
		assertEquals(ExoMediaPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://media.example.com/clip.mp4", video.getStringExtra("URL"));
		// Audio goes to MediaPlayerActivity, and its URL is set on the app's audioPlayer rather
		// than sent in the intent.
		route("wellaren.audio:http://media.example.com/song.mp3");
		assertEquals(MediaPlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("http://media.example.com/song.mp3", app.audioPlayer.url);
		route("wtai://wp/mc;5550100");
		assertEquals(Uri.parse("tel:5550100"), nextStarted().getData());
		route("tel:5550101");
		// tel: opens the dialer and mailto: a send-to intent.
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
		route("mailto:someone@example.com");
		assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
		// about:blank is not taken over; false lets the view load it.
		assertFalse(route("about:blank"));
		route("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
		// For this intent: URI, a market search for its package com.example.scanner is opened.
		assertEquals(Uri.parse("market://search?q=pname:com.example.scanner"), nextStarted().getData());
	}

	@Test
	public void webLinksGoWhereTheyBelong() {
		open(HTML);
		// Links under the HTML module's own base open in the app's WebBrowserActivity.
		route("http://wellaren_base/about.html");
		assertEquals(WebBrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
		route("http://media.example.com/photo.jpg");
		Intent media = nextStarted();
		// A media file such as a .jpg goes to WebActionActivity with its URL.
		assertEquals(WebActionActivity.class.getName(), media.getComponent().getClassName());
		assertEquals("http://media.example.com/photo.jpg", media.getStringExtra("URL"));
		route("https://example.com/page.html");
		// A page on another host is launched with its URL as the URL extra; the target class is
		// not checked here.
		assertEquals("https://example.com/page.html", nextStarted().getStringExtra("URL"));
		route("https://example.com/latest.rss");
		// A feed link such as .rss is launched with the URL as the intent data.
		assertEquals(Uri.parse("https://example.com/latest.rss"), nextStarted().getData());
		route("https://twitter.com/intent/tweet?url=x");
		// Twitter links are handed to a plain ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

		// A second tap after a link was handed on is handed on too.
		assertTrue(client().shouldOverrideUrlLoading(webView, "https://example.com/second.html"));
		// No onPageFinished was reported between the two taps, so handing a link on leaves the
		// client out of its loading state.
		assertEquals("https://example.com/second.html", nextStarted().getStringExtra("URL"));

		// A link met while a page is loading is a redirect: it stays in the view.
		client().onPageStarted(webView, "https://example.com/old", null);
		client().shouldOverrideUrlLoading(webView, "https://example.com/moved");
		// The redirect is loaded with loadUrl, so it becomes the last loaded URL.
		assertEquals("https://example.com/moved", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void downloadsAskForStorageThenQueueTheFile() {
		open(HTML);
		DownloadListener listener = shadowOf(webView).getDownloadListener();
		// Without the storage permission, the first download only asks for it with request code
		// 123 and queues nothing.
		listener.onDownloadStart("http://example.com/files/report.pdf", "agent", null, "application/pdf", 100);
		ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
		assertEquals(123, ask.requestCode);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(0, downloads.getRequestCount());

		// Once granted, the same download is queued: the title is the URL's last segment,
		// report.pdf, the destination comes from storageManager, both Wi-Fi and mobile are
		// allowed, and a toast names the file.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		listener.onDownloadStart("http://example.com/files/report.pdf", "agent", null, "application/pdf", 100);
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals("report.pdf", request.getTitle());
		assertEquals(app.storageManager.getFileUri("report.pdf"), request.getDestination());
		assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, request.getAllowedNetworkTypes());
		assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());

		// With wifi_only set, a new request allows Wi-Fi alone; a tapped .zip link is also queued
		// as a download, as request 1.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifi_only", true).apply();
		route("http://example.com/files/setup.zip");
		request = shadowOf(downloads.getRequest(1));
		assertEquals("setup.zip", request.getTitle());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
	}

	@Test
	public void scriptBridgeShowsToastsAndTellsTheTheme() {
		open(HTML);
		// The interface is registered under the name "WellaRen", the name page scripts call it by.
		WebFragment.JsBridge bridge = (WebFragment.JsBridge) shadowOf(webView).getJavascriptInterface("WellaRen");
		bridge.showToast("Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		// The default theme is reported to scripts as "LIGHT".
		assertEquals("LIGHT", bridge.getDisplayTheme());
	}

	@Test
	public void fileChooserHandsTheChosenFileBack() {
		open(HTML);
		final Uri[][] chosen = new Uri[1][];
		// The callback stores the chosen URIs; null file chooser params are passed.
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value, null);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		File file = new File(app.getCacheDir(), "photo.jpg");
		// The result delivered to the activity reaches the callback as a one-element array holding
		// the returned data URI.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(Uri.fromFile(file), chosen[0][0]);
	}

	@Test
	public void loadErrorShowsNotFoundPageAndRefreshLoadsTheModuleAgain() {
		open(LINK);
		// A host lookup error shows its description as a toast and loads a "Page not found" page
		// through loadDataWithBaseURL.
		client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", LINK_URL);
		assertEquals("Host not found", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));
		webView.loadUrl("about:blank");
		// After an error, refresh loads the module URL again instead of reloading the error page,
		// so there are no reload calls.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(LINK_URL, shadowOf(webView).getLastLoadedUrl());
		assertEquals(0, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void modulesWithAdsShowTheBannerAndAreTracked() {
		open(HTML);
		// The HTML module has ads, so one banner view is added to the toolbar, and one "Screen:
		// Web" entry is logged under Analytics.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
		assertEquals("Screen: Web", ShadowLog.getLogsForTag("Analytics").get(0).msg);
		open(LINK);
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
		// The log still holds one Analytics entry from the first open, so opening LINK logged none
		// and showed no banner.
		assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
	}

	@Test
	public void pauseResumeRestoreAndCommentPages() {
		open(LINK);
		// Pause and resume of the activity are passed on to the WebView.
		controller.pause();
		assertTrue(shadowOf(webView).wasOnPauseCalled());
		controller.resume();
		assertTrue(shadowOf(webView).wasOnResumeCalled());
		shadowOf(webView).pushEntryToHistory("https://example.com/next");
		// After recreate the new WebView holds the restored history; webView must be reassigned
		// because client() reads from it.
		controller.recreate();
		webView = controller.get().findViewById(R.id.web);
		assertEquals("https://example.com/next", webView.copyBackForwardList().getCurrentItem().getUrl());

		webView.loadUrl("about:blank");
		// A finished Disqus logout page makes the screen load the module URL again and clear the
		// history.
		client().onPageFinished(webView, "http://disqus.com/logout/");
		assertEquals(LINK_URL, shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
		webView.loadUrl("about:blank");
		// A finished Disqus login-success page also loads the module URL again.
		client().onPageFinished(webView, "http://disqus.com/next/login-success/");
		assertEquals(LINK_URL, shadowOf(webView).getLastLoadedUrl());
	}
}
