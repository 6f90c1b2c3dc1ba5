package com.wellaren.activity;

/** Shows the media at the "URL" extra, the way WebBrowserActivity shows a page. */
public class WebActionActivity extends WebBrowserActivity {
}
