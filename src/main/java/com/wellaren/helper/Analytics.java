/*
 * Keeps no state, so one shared instance serves every screen; names go to the info log under the
 * "Analytics" tag.
 */
package com.wellaren.helper;

import android.util.Log;

/** Stand-in for an analytics service: no service is attached, it logs each screen's name. */
public final class Analytics {
	public void trackScreen(String name) {
		Log.i("Analytics", "Screen: " + name);
	}
}
