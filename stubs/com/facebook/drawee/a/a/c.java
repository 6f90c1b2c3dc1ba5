// Stand-in for the image library's controller builder, written from its callers.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.c.b_2;
import com.facebook.drawee.view.SimpleDraweeView;

public final class c extends b_2 {
	private Uri request;
	private SimpleDraweeView.Controller oldController;

	/** The image request. */
	public c a(Uri request) {
		this.request = request;
		return this;
	}

	/** The controller shown so far; it is kept when it shows the same image. */
	public c a(SimpleDraweeView.Controller oldController) {
		this.oldController = oldController;
		return this;
	}

	public SimpleDraweeView.Controller c() {
		if (oldController != null && oldController.uri.equals(request)) {
			return oldController;
		}
		return new SimpleDraweeView.Controller(request, d);
	}
}
