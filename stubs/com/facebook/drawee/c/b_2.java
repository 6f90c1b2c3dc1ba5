// Stand-in for the image library's controller builder base, written from its callers.
package com.facebook.drawee.c;

public abstract class b_2 {
	/** Keep the old image shown until the new one is there; when false the view clears at once. */
	public boolean d = true;
}
