/*
 * Places downloads in the app-specific external Downloads folder. prepareDownloadDirectory must
 * run before files are written there, since getFileUri only builds a path and creates nothing.
 * getFileName lets the platform guess a name from the header, the URL and the MIME type.
 */
package com.wellaren.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/** The app's download folder. */
public final class StorageManager {
	private final Context context;

	public StorageManager(Context context) {
		this.context = context;
	}

	private File getDownloadDirectory() {
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	public void prepareDownloadDirectory() {
		getDownloadDirectory().mkdirs();
	}

	public String getFileName(String contentDisposition, String url, String mimeType) {
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	public Uri getFileUri(String fileName) {
		return Uri.fromFile(new File(getDownloadDirectory(), fileName));
	}
}
