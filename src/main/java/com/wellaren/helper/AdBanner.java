/*
 * Fills a container with a single centred "Ad" text in black on a fixed colour, replacing whatever
 * the container held. Its height is 50 density-independent pixels converted to pixels, so 100 px
 * at density 2.0.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for an ad network's banner: no ad network is attached, it shows a plain placeholder. */
public final class AdBanner {
	private final Activity activity;

	public AdBanner(Activity activity) {
		this.activity = activity;
	}

	public void load(ViewGroup container) {
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(255, 213, 79));
		container.removeAllViews();
		container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * activity.getResources().getDisplayMetrics().density));
	}
}
