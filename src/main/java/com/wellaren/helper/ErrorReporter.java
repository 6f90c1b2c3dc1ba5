/*
 * Sends each reported error with its stack trace to the error log under the "ErrorReporter" tag,
 * turning a missing message into the text "null".
 */
package com.wellaren.helper;

import android.util.Log;

/** Logs the app's errors; no crash-report service is attached. */
public final class ErrorReporter {
	private ErrorReporter() {
	}

	public static void report(Throwable error) {
		Log.e("ErrorReporter", String.valueOf(error.getMessage()), error);
	}
}
