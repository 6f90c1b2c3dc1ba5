/*
 * Waits on and reads screens under Robolectric. await alternates running the main looper with
 * short real sleeps until a condition holds or ten seconds pass. texts collects visible text
 * depth-first, in view order.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the launcher share: waiting for the screen, and reading it. */
public final class Screens {
	private Screens() {
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything already queued on the main looper, including results that worker
			// threads posted, before testing the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition met on the last round still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("The screen did not settle");
			}
			Thread.sleep(10);
		}
	}

	/** The non-empty texts of the shown views under view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// An invisible or gone view hides its whole subtree, so none of its children are read.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
