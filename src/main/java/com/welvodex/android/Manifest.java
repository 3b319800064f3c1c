package com.welvodex.android;

/**
 * Consists exclusively of static names of permissions.
 * 
 */
public final class Manifest {
	/**
	 * Holds permission name strings as constants, so callers reference them without repeating the
	 * literal.
	 */
	public static final class permission {
		/****
		 * Allows an application to request installation of
		 * packages.
		 */
		public static final String INSTALL_PACKAGES = "android.permission.INSTALL_PACKAGES";
	}
}
