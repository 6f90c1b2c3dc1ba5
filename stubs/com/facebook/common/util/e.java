// Stand-in for the image library's URI helper, written from its callers.
package com.facebook.common.util;

import android.net.Uri;

public final class e {
	private e() {
	}

	/** The URI of a drawable resource, "res:///id". */
	public static Uri a(int resId) {
		return Uri.parse("res:///" + resId);
	}
}
