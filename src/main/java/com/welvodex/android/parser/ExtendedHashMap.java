/*
 * HashMap of strings with named accessors; getString with a default covers absent keys.
 */
package com.welvodex.android.parser;

import java.util.HashMap;

public class ExtendedHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public void putString(String key, String value) {
		put(key, value);
	}

	public String getString(String key) {
		return get(key);
	}

	/**
	 * A key mapped to null also yields defValue, since get cannot tell it from an absent key.
	 */
	public String getString(String key, String defValue) {
		String value = get(key);
		return value == null ? defValue : value;
	}
}
