// Stand-in for a library's exception helper, written from its callers: it prints the stack trace.
package com.google.b.a.a.a.a;

public final class a_2 {
	private a_2() {
	}

	public static void a(Throwable throwable) {
		throwable.printStackTrace();
	}
}
