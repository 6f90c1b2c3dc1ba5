/*
 * Picks the text colour by weighted brightness. Pure red scores 0.299 and gets white, while grey
 * 128,128,128 scores about 0.502 and gets black.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ThemeType {
	private ThemeType() {
	}

	/** White (-1) on a dark colour, black on a light one. */
	public static int getContrastColor(int color) {
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance < 0.5 ? Color.WHITE : Color.BLACK;
	}
}
