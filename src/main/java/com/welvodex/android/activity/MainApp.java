/*
 * Application subclass that, at process start, builds SettingManager and HostDataBase from the
 * application context and keeps that context in a static field for getAppContext. The analytics
 * tracker is made on first request and then reused.
 */
package com.welvodex.android.activity;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.host.HostDataBase;
import com.welvodex.android.manager.SettingManager;

/**
 * Starts what every page needs: the managers, the host database, the app context and the tracker.
 */
public class MainApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private static Context mAppContext;
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();
		new SettingManager(mAppContext);
		new HostDataBase(mAppContext);
	}

	public static Context getAppContext() {
		return mAppContext;
	}

	/**
	 * Synchronized so concurrent first calls make only one tracker; trackerId is read only on that
	 * first call, and later calls get the same tracker whatever id they pass.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(trackerId.name());
		}
		return mTracker;
	}
}
