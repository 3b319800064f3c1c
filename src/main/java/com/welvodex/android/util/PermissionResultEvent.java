package com.welvodex.android.util;

/**
 * A permission result handed from HomeActivity to the page that asked for it.
 */
public class PermissionResultEvent {
	private final int mRequestCode;
	private final String[] mPermissions;
	private final int[] mGrantResults;

	public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
		mRequestCode = requestCode;
		// The arrays are stored as passed, not copied, so a later change by the sender shows here.
		mPermissions = permissions;
		mGrantResults = grantResults;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public String[] getPermissions() {
		return mPermissions;
	}

	public int[] getGrantResults() {
		return mGrantResults;
	}
}
