package com.welvodex.android.util;

import com.squareup.otto.Bus;

/**
 * The one Otto bus of the app; HomeActivity posts permission results on it.
 */
public class EventBus {
	/**
	 * Otto's default bus accepts posts and registrations only on the main thread.
	 */
	private static final Bus mBus = new Bus();

	public static Bus getInstance() {
		return mBus;
	}
}
