/*
 * Immutable pair of a web module's type and data, created through the package-private constructor
 * by DataManager.getWeb.
 */
package com.wellaren.data;

/** A web module's content: its type ("Link" or "Html") and the URL or the HTML. */
public final class Web {
	private final String type;
	private final String data;

	Web(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
