/*
 * Maps the theme's PrimaryBgColor to a ThemeType; anything but exactly "LIGHT" or "DARK" makes
 * valueOf throw IllegalArgumentException.
 */
package com.wellaren.core;

public final class ThemeManager {
	public ThemeConfig theme;

	public ThemeManager(ThemeConfig theme) {
		this.theme = theme;
	}

	public ThemeConfig.ThemeType getThemeType() {
		return ThemeConfig.ThemeType.valueOf(theme.PrimaryBgColor);
	}
}
