/*
 * Turns the configuration's locale into a BCP 47 language tag; a locale with only a language gives
 * just that part, such as "fr".
 */
package com.wellaren.helper;

import android.content.Context;

public final class LocaleUtils {
	private LocaleUtils() {
	}

	/** The Accept-Language value for the device's locale, such as "en-US". */
	public static String getAcceptLanguage(Context context) {
		return context.getResources().getConfiguration().locale.toLanguageTag();
	}
}
