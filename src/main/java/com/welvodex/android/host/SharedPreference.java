/*
 * Thin wrapper over a single private SharedPreferences file, with typed getters that fall back to
 * a default and setters that write at once.
 */
package com.welvodex.android.host;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preference file for the notice flags and the version code they belong to.
 */
public class SharedPreference {
	private static final String PREF_NAME = "welvodex_pref";
	private final SharedPreferences mPref;

	public SharedPreference(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	public void put(String key, String value) {
		// commit writes to disk before returning, so the value is stored when put returns; its
		// success flag is dropped.
		mPref.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes every key in this file, not just the notice flags.
	 */
	public void clear() {
		mPref.edit().clear().commit();
	}
}
