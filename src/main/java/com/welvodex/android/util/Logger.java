package com.welvodex.android.util;

import android.util.Log;

/**
 * Passes the app's log lines on to android.util.Log.
 */
public class Logger {

	/**
	 * Each level goes straight to Log; nothing is filtered or reformatted here.
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
