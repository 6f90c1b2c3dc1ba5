// Stand-in for the card-list library's card header, written from its callers.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	/** The title. */
	protected String A;
	private final int layoutId;

	public i(Context context, int layoutId) {
		// The context is dropped here, whereas the library's card header keeps it.
		this.layoutId = layoutId;
	}

	public void a(String title) {
		A = title;
	}

	/** Called with the inflated header view, for a subclass to fill. */
	public void a(View view) {
	}

	public int getLayoutId() {
		return layoutId;
	}
}
