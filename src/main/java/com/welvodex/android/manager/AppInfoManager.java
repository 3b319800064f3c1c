/*
 * Static, lazily cached lookups of this app's name, package name, version and install times
 * through the package manager. initialize must run first, because every lookup goes through the
 * stored Context. getPackageInfo fills one shared PackageInfo cache that both version getters
 * read. Package-manager lookups that fail are logged and give null, 0 or an empty string instead
 * of throwing.
 */
package com.welvodex.android.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvodex.android.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppInfoManager {
	private static final String TAG="AppInfoManager";
	private static PackageInfo mPackageInfo = null;
	private static String mAppName = null;
	private static String mPackageName = null;
	private static Context mContext = null;
	
	public static void initialize(Context context) {
		mContext = context;
	}
	
	public static String getAppName() {
		
		// The label is looked up only once; if the lookup fails, mAppName stays null and the next
		// call tries again.
		if(mAppName == null) {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo	ai = null;
				try {
					ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					Logger.e(TAG, "failed to get ApplicationInfo");
				}
				if(ai == null)
					Logger.e(TAG, "ApplicationInfo is missing...");
				else {
					mAppName = (String) pm.getApplicationLabel(ai);
					Logger.v(TAG, "appName: " + mAppName);
				}
		}
		
		return mAppName;
	}
	
	public static String getPackageName() {
		if(mPackageName == null) {
			mPackageName = mContext.getPackageName();
			Logger.v(TAG, "packageName: " + mPackageName);
		}
		
		return mPackageName;
	}
	
	public static int getVersionCode() {
		getPackageInfo();
		int vc = 0;
		// When no PackageInfo could be read, the method returns 0.
		if(mPackageInfo == null)
			Logger.e(TAG, "OOPS, version code is 0!!!!");
		else {
			Logger.v(TAG, "Version Code = " + mPackageInfo.versionCode);
			vc = mPackageInfo.versionCode;
		}
		return vc;
	}
	
	public static String getVersionName() {
		getPackageInfo();
		String vn = null;
		if(mPackageInfo == null)
			Logger.e(TAG, "OOPS, version name is null!!!!");
		else {
			Logger.v(TAG, "Version Name = " + mPackageInfo.versionName);
			vn = mPackageInfo.versionName;
		}
		return vn;
	}
	
	/**
	 * PackageInfo is loaded only while the cache is empty, so after one success later calls do no
	 * work; a failure leaves it null and the next caller retries.
	 */
	private static void getPackageInfo() {
		if(mContext == null)
			Logger.e(TAG, "Oops, mContext not found...");
		else {
			if(mPackageInfo == null) {
				
				String packageName = getPackageName();
				try {
					mPackageInfo = mContext.getPackageManager().getPackageInfo(packageName,PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					Logger.e(TAG, "Oops, package (" + packageName + ") not found!!!");
				}
			}
		}
	}
	
	public static String getOrgInstallDate() {
		long installed = 0;
		String _orgInstallDate = "";
		try {
			// The lookup uses a fixed package name, not getPackageName(), so the result is an
			// empty string if that package is not found.
			installed = mContext.getPackageManager().getPackageInfo("com.welvodex.android", 0).firstInstallTime;
			_orgInstallDate = getDate(installed);
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _orgInstallDate;
	} 
	
	public static String getProfInstallDate() {
		long lastupdated = 0;
		String _profInstallDate = "";
		try {
			// lastUpdateTime equals firstInstallTime until the app is first updated.
			lastupdated = mContext.getPackageManager().getPackageInfo("com.welvodex.android", 0).lastUpdateTime;
			_profInstallDate = getDate(lastupdated);
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _profInstallDate;
	} 
	
	private static String getDate(long _date) {
		String strDate;
		// Formats in the device's default time zone, so 0 millis gives 1970-01-01 00:00:00 only
		// when that zone is UTC.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(_date);
		strDate = formatter.format(calendar.getTime());
		return strDate;
	}
}
