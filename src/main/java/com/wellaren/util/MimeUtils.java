/*
 * Looks up a MIME type from the URL's extension, lower-cased first, so "a/B.PDF" and "a/b.pdf"
 * resolve alike. A URL without an extension gives null.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeUtils {
	private MimeUtils() {
	}

	/** The MIME type for the URL's file extension, null when it is unknown. */
	public static String getMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.ROOT);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}
}
