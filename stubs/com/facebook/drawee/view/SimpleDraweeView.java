// Stand-in for the image library's image view, written from its callers.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Shows its controller's image: a "res" URI's drawable, an http(s) image fetched off the main thread, else setImageURI. */
public class SimpleDraweeView extends ImageView {
	private Controller controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Controller getController() {
		return controller;
	}

	public void setController(final Controller controller) {
		if (controller == this.controller) {
			return;
		}
		this.controller = controller;
		if (!controller.keepOldImage) {
			setImageDrawable(null);
		}
		String scheme = controller.uri.getScheme();
		if ("res".equals(scheme)) {
			setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
		} else if ("http".equals(scheme) || "https".equals(scheme)) {
			// Each http(s) image is read anew on a thread of its own with no cache, unlike the
			// image library's view, which loads through its pipeline with memory and disk caching.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try (InputStream in = new URL(controller.uri.toString()).openStream()) {
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						post(new Runnable() {
							@Override
							public void run() {
								if (SimpleDraweeView.this.controller == controller) {
									setImageBitmap(bitmap);
								}
							}
						});
					} catch (Exception e) {
						Log.w("SimpleDraweeView", "Image not loaded: " + controller.uri, e);
					}
				}
			}).start();
		} else {
			setImageURI(controller.uri);
		}
	}

	/** What the view shows: the image's URI. */
	public static final class Controller {
		public final Uri uri;
		final boolean keepOldImage;

		public Controller(Uri uri, boolean keepOldImage) {
			this.uri = uri;
			this.keepOldImage = keepOldImage;
		}
	}
}
