/*
 * Holds the theme strings that DataManager reads; ThemeManager maps PrimaryBgColor to a ThemeType.
 */
package com.wellaren.core;

/** The app's theme settings, from its module data. */
public final class ThemeConfig {
	public enum ThemeType {
		LIGHT, DARK
	}

	/** "LIGHT" or "DARK". */
	public String PrimaryBgColor;
	/** "#RRGGBB". */
	public String ActionBarBgColor;
}
