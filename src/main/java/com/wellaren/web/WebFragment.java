/*
 * Shows one content module inside a WebView. A "Link" module loads its URL with an Accept-Language
 * header, and any other type renders its stored HTML against a fixed base URL. AppWebViewClient
 * routes each navigation: custom wellaren.* schemes go to in-app players, app and market links
 * become intents, media opens in WebActionActivity, application files go to DownloadManager, and
 * other http links open in WebBrowserActivity. Page events update the shared loaded/redirected
 * flags and redraw the options menu, so onPrepareOptionsMenu can switch between the cancel and
 * refresh items. File-picker callbacks saved by the chrome client are answered in onActivityResult
 * under request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.core.ThemeConfig.ThemeType;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.AdBanner;
import com.wellaren.helper.LocaleUtils;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtils;
import com.alwadifa.maroc.app2.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.b_2;

/**
 * Support-library fragment. It must be created with a "ModuleId" long argument. Its host activity
 * must be a MainActivity, because onResume casts to it, and the application object must be an
 * ApplicationContext.
 */
public final class WebFragment extends Fragment {
    private ApplicationContext appContext;
    private WebView webView;
    private Web web;
    /**
     * Read from the "ModuleId" argument. Bundle.getLong gives 0 when the key is absent, so both
     * lookups in onCreate then use id 0.
     */
    private Long moduleId;
    private Module module;
    /**
     * Set by onReceivedError after the error page has replaced the content. While it is true,
     * refresh reloads the module's own link or HTML rather than calling reload(), which would only
     * reload the error page.
     */
    private boolean needsReload;
    /**
     * Base URL for inline HTML. Links that resolve against it reach shouldOverrideUrlLoading with
     * this prefix. onPageStarted skips the URL when it matches exactly.
     */
    private String baseUrl = "http://wellaren_base";
    private ProgressBar progressBar;
    /**
     * True while no page load is pending. onPageStarted clears it, and onPageFinished sets it
     * again unless a redirect was seen. It decides whether the menu shows cancel or refresh.
     */
    boolean loaded = true;
    /**
     * Set in shouldOverrideUrlLoading when a new URL arrives before the current page has finished,
     * that is, when a redirect happens mid-load. onPageFinished clears it on the next finish.
     */
    boolean redirected = false;
    /**
     * Last URL handled by the general branch of shouldOverrideUrlLoading. A second event with the
     * same URL is swallowed. onResume clears it, so after returning from an activity that link
     * started, the same link works again.
     */
    private String lastUrl;
    /**
     * Created once and kept, so a second onViewCreated reuses the same banner.
     */
    private AdBanner adView;
    private ViewGroup adContainer;
    /**
     * Upload callback for the pre-Lollipop openFileChooser overloads. onActivityResult answers it
     * and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Upload callback for onShowFileChooser on Lollipop and later. It gets an array of Uris, while
     * the older callback gets a single Uri.
     */
    private ValueCallback<Uri[]> uploadMessageLollipop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the app's application class to be ApplicationContext. Data, storage, ads
        // and theme all come from it.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
        // web and module are looked up by the same id. web supplies the type and the data to load,
        // and module supplies the guid used for the ad settings.
        web = appContext.dataManager.getWeb(moduleId);
        module = appContext.dataManager.getModule(moduleId);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name);

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called, and back, forward, refresh and cancel would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the fragment manager attaches the returned view itself.
        // Layout params declared on the XML root are not applied.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All setup is inside one try. If any step throws, the error is reported and the rest is
        // skipped, which can leave webView set with no content loaded.
        try {
            progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            // The range is 0..100 to match the progress values that onProgressChanged receives.
            progressBar.setMax(100);

            webView = (WebView) view.findViewById(R.id.web);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // DOM storage lets pages use localStorage. The call only exists from API 5.
                webView.getSettings().setDomStorageEnabled(true);
            }
            // Form data and passwords are not stored by the WebView.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            // JavaScript must be on for the JsBridge and for the wellaren.* links that page
            // scripts may trigger.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // Every request from this WebView carries the app-wide user agent held in
            // ApplicationContext.
            webView.getSettings().setUserAgentString(appContext.userAgent);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            // With multiple windows off, target=_blank and window.open navigations stay in this
            // WebView and pass through shouldOverrideUrlLoading.
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setDisplayZoomControls exists only from API 11. Zoom is already disabled, so
                // this just keeps the on-screen controls hidden.
                webView.getSettings().setDisplayZoomControls(false);
            }

            webView.getSettings().setUseWideViewPort(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The chrome client handles the progress bar, page titles and file pickers. The view
            // client decides where each URL goes.
            webView.setWebChromeClient(new AppWebChromeClient((AppCompatActivity) getActivity()));
            webView.setWebViewClient(new AppWebViewClient());
            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);
            // Asks for focus on touch down or up if the view lacks it, so that text fields in the
            // page can take keyboard input. Returning false leaves the touch to the WebView's own
            // handling.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Before API 9 DownloadManager does not exist, so the URL is handed to
                    // whatever app handles ACTION_VIEW.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                    } else {
                        String[] perms = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };

                        // When b_2.a returns true for the storage permission array, the file is
                        // queued. Otherwise b_2.a is called with request code 123 and the same
                        // array, and nothing is downloaded this time.
                        if (b_2.a(
                                getActivity(), perms)) {
                            // Runs before the destination URI is built, so the storage manager's
                            // directory is ready when DownloadManager writes the file.
                            appContext.storageManager.prepareDownloadDirectory();

                            DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            // The file name comes from the URL and the server's MIME type. It is
                            // used as both the destination name and the notification title.
                            String fileName = appContext.storageManager.getFileName(null, url, mimetype);
                            request.setDestinationUri(appContext.storageManager.getFileUri(fileName));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // From API 11 the notification stays after completion. Older
                                // releases only offer the running-notification flag.
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }

                            // A Wi-Fi-only preference limits the download to Wi-Fi. Otherwise
                            // Wi-Fi and mobile data are both allowed.
                            if (appContext.connectionSettings.isWifiOnly()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            }

                            // Roaming is never allowed, whatever the network setting says.
                            request.setAllowedOverRoaming(false);
                            request.setTitle(fileName);
                            request.setDescription(url);
                            request.setMimeType(mimetype);

                            downloadManager.enqueue(request);
                            // The toast uses the application context, so it still shows if the
                            // fragment goes away before it is drawn.
                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                        } else {
                            b_2.a(getActivity(), 123, perms);
                        }
                    }
                }
            });

            // Page scripts can reach JsBridge as window.WellaRen. From API 17 only its
            // @JavascriptInterface methods are callable.
            webView.addJavascriptInterface(new JsBridge(this.getActivity()), "WellaRen");

            // Accept cookies, including third-party cookies on Android 5.0+
            try {
                // createInstance must run before CookieSyncManager.getInstance, which throws if no
                // instance exists. Failures here are reported and do not stop the load below.
                CookieSyncManager.createInstance(this.getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are off by default for a WebView from Lollipop. This
                    // turns them on for this view only.
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }

                CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }

            // After recreation, the WebView's history and current page come back from the Bundle
            // written in onSaveInstanceState, and nothing is reloaded. needsReload keeps its
            // default of false.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                // A "Link" module stores a URL in its data. Any other type stores an HTML
                // document.
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                    // The Accept-Language header is added here, in the refresh action, in
                    // loadContent and in redirect loads. Plain reload() and ordinary link clicks
                    // rely on the WebView's defaults.
                    webView.loadUrl(web.getData(), extraHeaders);
                } else {
                    // The HTML renders as if it came from baseUrl, so relative links in it resolve
                    // against that prefix and are later caught in shouldOverrideUrlLoading.
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                needsReload = false;
            }

            // Ad settings are looked up by the module's guid. The banner and the "Web" screen
            // tracking both happen only when that module shows ads.
            if (appContext.adManager.getAdSettings(module.getGuid()).IsShowAd) {
                // getView() returns the view passed into this method, because onCreateView has
                // already returned it.
                adContainer = (ViewGroup) getView().findViewById(R.id.admob_web_toolbar);
                if (adView == null) {
                    adView = new AdBanner(getActivity());
                }
                adView.load(adContainer);
                appContext.analytics.trackScreen("Web");
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // webView stays null if an exception was thrown before it was found in onViewCreated.
        if (webView != null) {
            // WebView.onPause is public only from API 11. It pauses page timers, plugins and media
            // while the fragment is not visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();

            } else {
                try {
                    // On older releases the same method is looked up by reflection and invoked
                    // with no arguments. Any exception is passed to a_2.a instead of being thrown.
                    Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    com.google.b.a.a.a.a.a_2.a(e);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Cleared before anything else so that a link that started another activity can be
        // followed again after returning.
        lastUrl = null;

        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Reverses the pause from onPause, using the same version split and the same
                // reflection fallback.
                webView.onResume();

            } else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    com.google.b.a.a.a.a.a_2.a(e);
                }
            }
        }

        // The cast needs the host to be MainActivity. The up arrow is turned on each time the
        // fragment becomes visible.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // super.onResume runs last here, after the WebView and action bar have been resumed.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action ends with supportInvalidateOptionsMenu, so onPrepareOptionsMenu reruns and
        // recomputes back, forward, cancel and refresh for the new state.
        switch (item.getItemId()) {
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_refresh:
                // After an error, the original content is loaded again, with the header for a link
                // or the stored HTML otherwise, and the flag is cleared.
                if (needsReload) {
                    if (web.getType().equals("Link")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), extraHeaders);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                    needsReload = false;
                } else {
                    // Without an error, a link reloads whatever page is current. Inline HTML is
                    // rendered from the stored data again, so refresh on an HTML module returns to
                    // its start page.
                    if (web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }
                getActivity().supportInvalidateOptionsMenu();
        }
        // Always hands the item on to the superclass as well, so the host still sees items this
        // fragment does not handle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Back and forward are shown only when the WebView has history in that direction. Both
        // stay hidden while webView is null.
        if (webView != null && webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Show refresh when loading has finished, cancel while loading
        if (loaded && !redirected) {
            // Example: once a page has finished with no redirect, loaded is true and redirected is
            // false, so cancel is hidden and refresh is shown. While a load or redirect is pending
            // it is the other way round.
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);
        MenuItem menuItemCancel = menu.findItem(R.id.menu_cancel);
        MenuItem menuItemForward = menu.findItem(R.id.menu_forward);
        MenuItem menuItemBackward = menu.findItem(R.id.menu_backward);
        // Picks icons that contrast with the action bar of the current theme: white or dark
        // variants for the dark theme, black or light ones otherwise.
        if (appContext.themeManager.getThemeType() == ThemeType.DARK) {
            menuItemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
            menuItemCancel.setIcon(R.drawable.holo_dark_navigation_cancel);
            menuItemForward.setIcon(R.drawable.holo_dark_navigation_forward);
            menuItemBackward.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            menuItemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
            menuItemCancel.setIcon(R.drawable.holo_light_navigation_cancel);
            menuItemForward.setIcon(R.drawable.holo_light_navigation_forward);
            menuItemBackward.setIcon(R.drawable.holo_light_navigation_back);
        }

        // This overrides the refresh visibility set above. HTML modules never show refresh,
        // although cancel still appears while they load.
        if (web.getType().equals("Link")) {
            menuItemRefresh.setVisible(loaded && !redirected);
        } else {
            menuItemRefresh.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the WebView's back/forward list into the fragment's Bundle. onViewCreated reads
        // it back with restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Object exposed to page scripts as WellaRen. Only its annotated methods can be called from
     * JavaScript.
     */
    public final class JsBridge {
        Context context;
        /**
         * The context is the host activity given at setup. It is used only to show toasts.
         */
        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getDisplayTheme() {
            return appContext.themeManager.theme.PrimaryBgColor;
        }
    }

    /**
     * Chrome client for this fragment. It drives the shared progress bar, sets the action bar
     * title, and starts the system file picker for upload fields.
     */
    final class AppWebChromeClient extends WebChromeClient {
        private ProgressBar progressView;
        private AppCompatActivity activity;
        private ApplicationContext appContext;
        private final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        public AppWebChromeClient(AppCompatActivity activity) {
            // The application context is taken from the activity given here and shadows the
            // fragment's field with the same value.
            this.activity = activity;
            this.appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        /**
         * Takes a raw ValueCallback so the two-argument signature matches what those releases
         * call. The accept type is ignored, so every file type can be picked.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        /**
         * Three-argument form. The accept type and capture hint are ignored here as well.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> uploadMsg,
                FileChooserParams fileChooserParams) {

            // On Lollipop and later the WebView calls this instead. Its callback goes in a
            // separate field because it expects an array of Uris.
            uploadMessageLollipop = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);

            // Returning true tells the WebView that the callback will be answered later, and
            // onActivityResult does that.
            return true;

        }

        @Override
        public View getVideoLoadingProgressView() {
            // Created lazily on the application context and reused for every video that loads.
            if (progressView == null) {
                progressView = new ProgressBar(appContext);
            }
            return progressView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: 40 shows the bar at 40 of 100. 100 hides it and resets it to 0, so the next
            // page starts from empty.
            if(newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty titles are skipped, so the action bar keeps the app name set in onCreate or
            // the last page title it showed.
            super.onReceivedTitle(view, title);

            try {
                if (!TextUtils.isEmpty(title)) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

    }

    /**
     * View client that decides, for each URL, whether it loads here, goes to another activity, or
     * is downloaded. It also keeps the loaded and redirected flags up to date.
     */
    final class AppWebViewClient extends WebViewClient {

        /**
         * Loads the module's own content again, in the same way as the first load. The comment and
         * login handlers below use it to return the user to the module after leaving it.
         */
        private void loadContent(WebView view) {
            try {
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), extraHeaders);
                } else {
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new page marks the fragment as loading and redraws the menu so cancel replaces
            // refresh. getActivity() is null once the fragment is detached.
            loaded = false;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

            // The base URL of inline HTML starts a page like any other and is left alone.
            if (url.equals("http://wellaren_base")) {
                // Do nothing

            } else if (url.startsWith("http://comment")) {
                loadContent(view);

            // Disqus OpenID login (Google)
            } else
            if (url.startsWith("http://disqus.com/_ax/google/complete/")) {
                super.onPageStarted(view, url, favicon);

            // Disqus OpenID login (Facebook)
            } else
            if (url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Example: a normal finish sees redirected false, sets loaded true, and redraws the
            // menu. After a redirect, loaded stays false and redirected is only cleared, so the
            // menu waits for the next finish, which then sets loaded true.
            if (!redirected) {
                loaded = true;
            }
            if (!loaded || redirected) {
                redirected = false;
            } else {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            // Disqus logout redirection
            if (url.startsWith("http://disqus.com/logout")) {
                // On logout all cookies are removed, including the login session. The content is
                // then reloaded and history cleared, so back cannot return to the logout pages.
                CookieManager.getInstance().removeAllCookie();
                loadContent(view);
                webView.clearHistory();

            // Disqus login redirection
            } else if (url.startsWith("http://disqus.com/next/login-success/")) {
                // After a login succeeds, the module content is reloaded and history dropped, so
                // back does not lead through the login screens.
                loadContent(view);
                webView.clearHistory();

            // Disqus OpenID login (Twitter)
            } else if (url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                loadContent(view);
                webView.clearHistory();
            }
        }

        /**
         * Example: a failed load shows the error text as a toast, sets needsReload, and shows a
         * local error page built from localized strings. Refresh then reloads the original content
         * rather than this page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            needsReload = true;
            webView.loadDataWithBaseURL(baseUrl, "<html>" +
                    "<head>" +
                    "<meta charset=\"utf-8\"> " +
                    "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> " +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> " +
                    "<title>" + getString(R.string.page_not_found) + "</title> " +
                    "<style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> " +
                    "</head> " +
                    "<body> " +
                    "<center> " +
                    "<div class=\"container\"> " +
                    "<center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> " +
                    "<br /> " +
                    "<p>" + getString(R.string.page_not_found_desc) + "<br></p>" +
                    "</div></center> " +
                    "<br /> " +
                    "</div> " +
                    "</center>" +
                    " " +
                    "</body> " +
                    "</html>", "text/html", "UTF-8", "");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!loaded) {
                redirected = true;
            }
            loaded = !redirected;

            // Loading-placeholder pages are swallowed. Returning true stops the WebView from
            // loading them.
            if (url.endsWith("simple-loading.html")) {
                return true;

            } else
            if (url.endsWith("/latest.rss")) {
                // RSS feeds open in whatever external app handles ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;

                // Disqus redirection
            } else
            if (url.contains("//redirect.disqus.com")) {

                // Facebook and Twitter sharing
            } else
            if (url.startsWith("https://www.facebook.com/sharer.php") ||
                    url.startsWith("https://twitter.com/intent/tweet?url=")) {

                // Disqus home page
            } else
            if (url.equals("http://disqus.com/")) {

                // Disqus account page
            } else
            if (url.equals("http://disqus.com/account/")) {

                // Disqus documentation
            } else
            if (url.startsWith("http://docs.disqus.com/kb")) {

            } else if (url == null) {
                return false;

                // Ignore repeated events for the same URL
            } else if (lastUrl != null && lastUrl.equals(url)) {
                return true;
            } else {
                lastUrl = url;

                try {
                    // Store links are always handed to an external app and never loaded here.
                    if ((url != null) && url.startsWith("market://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                        return true;
                    }

                    // YouTube links

                    try {
                        // The length check needs a non-empty id. Example: "wellaren.youtube:abc"
                        // sends "vnd.youtube:abc" with VIDEO_ID "abc". A bare "wellaren.youtube:"
                        // falls through to the later checks.
                        if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
                            String videoID = url.substring("wellaren.youtube:".length());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
                            intent.putExtra("VIDEO_ID", videoID);
                            startActivity(intent);
                            return true;
                        }

                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }

                    // Video links

                    try {
                        if (url.startsWith("wellaren.video:")) {
                            // String.replace removes every occurrence of the prefix, not just the
                            // leading one. What remains is passed as the "URL" extra to
                            // ExoMediaPlayerActivity.
                            String videoUrl = url.replace("wellaren.video:", "");
                            try {
                                Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                                intent.putExtra("URL", videoUrl);
                                appContext.startActivity(intent);
                                return true;
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                                // If the launch fails the link is still consumed, so the WebView
                                // never tries to load the custom scheme.
                                return true;
                            }
                        }

                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }

                    // Audio links

                    try {
                        if (url.startsWith("wellaren.audio:")) {
                            String audioUrl = url.replace("wellaren.audio:", "");
                            try {
                                // The shared audio player gets the stripped URL as both of its
                                // source arguments and has repeat turned off. MediaPlayerActivity
                                // is then opened as its screen.
                                appContext.audioPlayer.setSource(audioUrl, audioUrl);
                                appContext.audioPlayer.setRepeat(false);
                                Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                                startActivity(intent);

                                return true;
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                                return true;
                            }
                        }

                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }

                    try {
                        if (url.startsWith("http://wellaren_base")) {
                            Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                            intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                            getActivity().startActivity(intent);
                            return true;
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }

                    // wtai://wp/mc links dial a number
                    try {
                        if (url.startsWith("wtai://wp/mc;")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
                            appContext.startActivity(intent);
                            return true;
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                        return false;
                    }

                    // tel scheme
                    try {
                        if (url.startsWith("tel:")) {
                            // ACTION_DIAL opens the dialer with the number filled in and waits for
                            // the user, so it places no call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                        return false;
                    }

                    // about:blank links
                    if (url.startsWith("about:")) {
                        // about: URLs load normally inside the WebView.
                        return false;

                        // mail links
                    } else if (url.startsWith("mailto:")) {
                        // mailto: links open a mail composer through ACTION_SENDTO.
                        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        startActivity(i);
                        return true;

                        // Keep redirects inside this WebView
                    } else if (redirected) {
                        // A redirect that happens mid-load is loaded here with the Accept-Language
                        // header, so it stays in the WebView rather than going to another
                        // activity. Returning true stops the WebView from also loading the plain
                        // request.
                        try {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                            view.loadUrl(url, extraHeaders);
                            return true;
                        } catch (Exception ex) {
                            ErrorReporter.report(ex);
                        }
                    }

                    // Schemes other than http and https are parsed as intent URIs. A parse failure
                    // returns false, which lets the WebView try the URL itself.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException ex) {
                            Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                            return false;
                        }

                        // Search the market when no installed app handles the intent
                        try {
                            if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                                String packagename = intent.getPackage();
                                if (packagename != null) {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"
                                            + packagename));
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    appContext.startActivity(intent);
                                    return true;
                                }
                            }
                        } catch (Exception ex) {
                            ErrorReporter.report(ex);
                            return false;
                        }

                        if (intent != null) {
                            // Adds BROWSABLE and drops any explicit component and selector. The
                            // intent can then only reach activities that accept browsable intents
                            // for its action and data, not a named class.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                        }

                        try {
                            // startActivityIfNeeded with request code -1 returns false when this
                            // activity would be the one to handle the intent. In that case control
                            // drops through to the external-viewer fallback below.
                            if (getActivity().startActivityIfNeeded(intent, -1)) {
                                return true;
                            }
                        } catch (android.content.ActivityNotFoundException ex) {
                            ErrorReporter.report(ex);
                        }
                    } else {
                        // Media opens in WebActionActivity, application files are downloaded
                        String mimeType = MimeUtils.getMimeType(url);
                        if (mimeType != null &&
                                (mimeType.contains("video") ||
                                        mimeType.contains("audio") ||
                                        mimeType.contains("image"))) {

                            // Video, audio and image URLs open in WebActionActivity rather than
                            // loading in the WebView.
                            Intent intent = new Intent(getActivity(), WebActionActivity.class);
                            intent.putExtra("URL", url);
                            getActivity().startActivity(intent);

                        } else
                        if (mimeType != null && mimeType.contains("application") && !mimeType.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            String[] perms = {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            if (b_2.a(
                                    getActivity(), perms)) {

                                appContext.storageManager.prepareDownloadDirectory();

                                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                String fileName = appContext.storageManager.getFileName(null, url, mimeType);
                                request.setDestinationUri(appContext.storageManager.getFileUri(fileName));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                } else {
                                    request.setShowRunningNotification(true);
                                }

                                if (appContext.connectionSettings.isWifiOnly()) {
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                                } else {
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                }

                                request.setAllowedOverRoaming(false);
                                request.setTitle(fileName);
                                request.setDescription(url);
                                request.setMimeType(mimeType);

                                downloadManager.enqueue(request);
                                Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                            } else {
                                b_2.a(getActivity(), 123, perms);
                            }
                        } else {
                            // Other http and https pages, including those with no known MIME type,
                            // open in WebBrowserActivity, so the module's WebView keeps its own
                            // page.
                            Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                            intent.putExtra("URL", url);
                            getActivity().startActivity(intent);
                        }
                        // Every http or https link is consumed here, so ordinary link clicks never
                        // navigate this WebView.
                        return true;
                    }
                } catch (Exception ex) {
                    // Any exception in the branches above is reported. Control then falls to the
                    // external-viewer attempt below, rather than the WebView loading the URL.
                    ErrorReporter.report(ex);
                }

                // Links not handled above open in an external viewer
                try {
                    // Fallback for unhandled links: ACTION_VIEW from the activity. If that throws
                    // too, false lets the WebView load the URL itself.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(i);
                    return true;
                } catch (Exception ex2) {
                    ErrorReporter.report(ex2);
                    return false;
                }
            }

            // Disqus and sharing links open externally
            String externalUrl = url.startsWith("//") ? "http:" + url : url;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
            startActivity(intent);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result=null;
        // Request code 1 is the one every file chooser above uses. Other results are ignored.
        if(requestCode == 1) {
            if(uploadMessage != null){
                // A cancelled picker or a missing intent gives null. The callback still receives
                // null, which ends the WebView's pending upload so that a later chooser can open.
                result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if(result!=null) {
                    String path = FileUtils.getPath(this.getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    uploadMessage.onReceiveValue(uri);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
            }
            if(uploadMessageLollipop!=null){
                result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if(result!=null) {
                    String path = FileUtils.getPath(this.getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    // The Lollipop callback expects an array, so the single picked file is wrapped
                    // in a one-element array.
                    uploadMessageLollipop.onReceiveValue(new Uri[]{uri});
                } else {
                    uploadMessageLollipop.onReceiveValue(null);
                }
            }
            // Both callbacks are cleared after any request-code-1 result, so a later result cannot
            // answer an upload that has already finished.
            uploadMessage = null;
            uploadMessageLollipop = null;
        }
    }

}
