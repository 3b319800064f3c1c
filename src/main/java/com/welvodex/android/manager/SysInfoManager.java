/*
 * Reports device facts for the rest of the app: CPU architecture and feature flags parsed from
 * /proc/cpuinfo, the API level, the screen size class, camera presence, and Build strings.
 * initialize must run before hasCamera or getAndroidID, and before Screen is first touched,
 * because those read the stored Context. isTablet reaches Screen only when API.LEVEL is at least
 * HONEYCOMB. CPU's static block runs once, on first use of CPU, and fills the Processor, Features
 * and Hardware strings. ARCH is derived from the Processor string, and the Features flags from the
 * feature list when Features is first loaded.
 */
package com.welvodex.android.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.welvodex.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * [Description]
 * Use this class to get information of system
 *
 */

public class SysInfoManager {

	private static final String TAG = "SysInfoManager";
	/**
	 * Both stay null until initialize runs; every method that depends on them is affected by that
	 * order.
	 */
	private static Context mContext = null;
	private static PackageManager mPackageManager = null;

	public static void initialize(Context context) {
		mContext = context;
		mPackageManager = mContext.getPackageManager();
	}

	/**
	 * Only ARMv7 counts as modern. ARMv5, ARMv6 and ARMunknown (-1, an empty or unrecognised
	 * Processor line) all return false.
	 */
	public static boolean isModernArch() {
		/**
		 * If this system is running on ARM architecture older than ARMv7, return false
		 */
		boolean is_modern_arch = false;
		if(CPU.ARCH == CPU.ARMv7) {
			/* CPU supports ARMv7 architecture */
			Logger.v(TAG, "This system is built on ARMv7 architecture.");
			is_modern_arch = true;
		}
		else {
			/* CPU supports ARMv6 or older or  is in unknown state */
			Logger.v(TAG, "This system is built on architecture older than ARMv7.");
			is_modern_arch = false;
		}
		return is_modern_arch;
	}

	/**
	 * An API level below 11 gives false without reading Screen. Otherwise SIZE of LARGE (3) or
	 * XLARGE (4) gives true, and SMALL, NORMAL or UNDEFINED give false.
	 */
	public static boolean isTablet() {
		boolean isTablet = false;
		try {
			if(API.LEVEL < API.HONEYCOMB) {
				isTablet = false;
			}
			else if(Screen.SIZE < Screen.LARGE) {
				isTablet = false;
			}
			else {
				isTablet = true;
			}
		}
		catch(Exception e) {
			// Any Exception thrown during the check makes the device count as a tablet.
			isTablet = true;
		}
		return isTablet;
	}

	public static boolean hasCamera() {
		boolean _hasCamera = false;
		// With no PackageManager, because initialize was never called, the answer is false rather
		// than an exception.
		if(mPackageManager == null) {
			Logger.e(TAG, "Oops, couldn't find PackageManager!");
			_hasCamera = false;
		}
		else {
			_hasCamera = mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
			Logger.v(TAG, "hasCamera: " + _hasCamera);
		}
		return _hasCamera;
	}

	public static String getManufacturerString() {
		String manufacturer_string = Build.MANUFACTURER;
		// Each Build string getter substitutes the literal "unknown" for a null field, so callers
		// never receive null from these four methods.
		if(manufacturer_string == null) {
			Logger.w(TAG, "invalid manufacturer string");
			manufacturer_string = "unknown";
		}
		Logger.v(TAG, "Manufacturer: " + manufacturer_string);
		return manufacturer_string;
	}

	public static String getBrandString() {
		String brand_string = Build.BRAND;
		if(brand_string == null) {
			Logger.w(TAG, "invalid brand string");
			brand_string = "unknown";
		}
		Logger.v(TAG, "Brand: " + brand_string);
		return brand_string;
	}

	public static String getModelString() {
		String model_string = Build.MODEL;
		if(model_string == null) {
			Logger.w(TAG, "invalid model string");
			model_string = "unknown";
		}
		Logger.v(TAG, "Model: " + model_string);
		return model_string;
	}

	public static String getBoardString() {
		String board_string = Build.BOARD;
		if(board_string == null) {
			Logger.w(TAG, "invalid board string");
			board_string = "unknown";
		}
		// Unlike the other getters, the log line carries only the value, with no label.
		Logger.v(TAG, board_string);
		return board_string;
	}

	public static String getAndroidID() {
		// This reads the content resolver through mContext, so initialize must have run first.
		String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	}

	public static String getSerialNumber() {
		String serial_number = Build.SERIAL;
		return serial_number;
	}

	public static class CPU {

		/**
		 * These codes are compared only for equality. ARCH holds exactly one of them, fixed once
		 * in the static block below.
		 */
		public static final int ARMunknown = -1;
		public static final int ARMv5 = 0;
		public static final int ARMv6 = 1;
		public static final int ARMv7 = 2;
		public static final int ARCH;
		private static String cpuinfo_Processor = null;
		/**
		 * The Features token list, lowercased. It stays null when cpuinfo has no Features key or
		 * could not be read, and every feature flag then becomes false.
		 */
		private static String[] cpuinfo_Features = null;
		private static String cpuinfo_Hardware = null;

		static {
			/**
			 * Get CPU information and return its architecture
			 * Below init operation get called only once
			 */
			getCPUInfo();
			// ARCH depends on cpuinfo_Processor, so getCPUInfo has to finish before getCPUArch
			// runs.
			ARCH = getCPUArch(cpuinfo_Processor);
		}

		public static int getAvailableProcessors() {
			int num_processors = Runtime.getRuntime().availableProcessors();
			return num_processors;
		}


		/**
		 * The output is read in 1024-byte chunks and parsed once it is complete; the first line of
		 * each key is taken.
		 */
		private static void getCPUInfo() {
			String cpuinfo_string = null;
			try {
				// The cpuinfo text comes from running cat as a child process and reading its
				// standard output, not from opening the file directly.
				String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
				ProcessBuilder cmd = new ProcessBuilder(args);
				Process process = cmd.start();

				InputStream in = process.getInputStream();
				byte[] buffer = new byte[1024];
				StringBuilder output = new StringBuilder();
				int read;
				while((read = in.read(buffer)) != -1) {
					output.append(new String(buffer, 0, read));
				}

				// The whole output is read first, so no line is cut at a chunk boundary.
				if(output.length() > 0) {
					cpuinfo_string = output.toString();
					Logger.v(TAG, "cpuinfo_string is like below");
					Logger.v(TAG, "********************************************************");
					Logger.d(TAG, cpuinfo_string);
					Logger.v(TAG, "********************************************************");

					// The search is case-sensitive and takes the first occurrence of the key
					// anywhere in the text.
					if(cpuinfo_string.contains("Processor")) {
						int start_idx = 0;
						int end_idx = 0;
						String processsor_string = null;
						try {
							start_idx = cpuinfo_string.indexOf("Processor");
							processsor_string = new String(cpuinfo_string.substring(start_idx));
							start_idx = processsor_string.indexOf(":");
							end_idx = processsor_string.indexOf("\n");
						}
						catch(NullPointerException e) {
							e.printStackTrace();
							Logger.e(TAG, "Oops...");
						}
						// Adding 2 skips the colon and the one space after it. For "Processor\t:
						// ARMv7 Processor rev 2 (v7l)\n", the value runs from after ": " up to the
						// newline, giving "ARMv7 Processor rev 2 (v7l)".
						start_idx = start_idx + 2;
						cpuinfo_Processor = new String(processsor_string.substring(start_idx, end_idx));
						Logger.v(TAG, "Processor = " + cpuinfo_Processor);
					}
					if(cpuinfo_string.contains("Features")) {
						int start_idx = 0;
						int end_idx = 0;
						String features_string = null;
						try {
							start_idx = cpuinfo_string.indexOf("Features");
							features_string = new String(cpuinfo_string.substring(start_idx));
							start_idx = features_string.indexOf(":");
							end_idx = features_string.indexOf("\n");
						}
						catch(NullPointerException e) {
							e.printStackTrace();
							Logger.e(TAG, "Oops...");
						}
						start_idx = start_idx + 2;
						String tmpString = new String(features_string.substring(start_idx, end_idx));
						// The value is split on single spaces after lowercasing, so "swp half
						// thumb vfp" becomes four tokens that getFeature compares one by one.
						cpuinfo_Features = tmpString.toLowerCase(Locale.ENGLISH).split(" ");
						Logger.v(TAG, "Features = ");
						for(int i = 0; i < cpuinfo_Features.length; i++) {
							Logger.v(TAG, "\t" + cpuinfo_Features[i]);
						}
					}
					if(cpuinfo_string.contains("Hardware")) {
						int start_idx = 0;
						int end_idx = 0;
						String hardware_string = null;
						try {
							start_idx = cpuinfo_string.indexOf("Hardware");
							hardware_string = new String(cpuinfo_string.substring(start_idx));
							start_idx = hardware_string.indexOf(":");
							end_idx = hardware_string.indexOf("\n");
						}
						catch(NullPointerException e) {
							e.printStackTrace();
							Logger.e(TAG, "Oops...");
						}
						start_idx = start_idx + 2;
						// Only the Hardware value is trimmed, which strips trailing spaces or a
						// carriage return before the newline.
						cpuinfo_Hardware = new String(hardware_string.substring(start_idx, end_idx).trim());
						Logger.v(TAG, "Hardware = " + cpuinfo_Hardware);
					}
				}
				in.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Families are checked in a fixed order, v5, then v6, then v7, and the first match wins.
		 * For "ARMv7 Processor rev 2 (v7l)", the lowercased text contains "armv7" and no earlier
		 * pattern, so the result is ARMv7. A Processor such as "ARM1136" matches "arm11" and gives
		 * ARMv6.
		 */
		private static int getCPUArch(String processor) {
			int arch = ARMunknown;
			if(processor == null || processor.length() == 0) {
				Logger.e(TAG, "Oops, processor string is empty.");
				Logger.v(TAG, "Architecture : ARMunknown");
				arch = ARMunknown;	// unknown
			}
			else {
				processor = processor.toLowerCase(Locale.ENGLISH);
				if(processor.contains("armv5")
						|| processor.contains("arm926") || processor.contains("arm946")
						|| processor.contains("arm966") || processor.contains("arm968")
						|| processor.contains("arm996") || processor.contains("arm1020")
						|| processor.contains("arm1022") || processor.contains("arm1026")) {
					/* CPU supports ARMv5 architecture */
					Logger.v(TAG, "Architecture : ARMv5");
					arch = ARMv5;
				}
				else if(processor.contains("armv6")
						|| processor.contains("arm11")) {
					/* CPU supports ARMv6 architecture */
					Logger.v(TAG, "Architecture : ARMv6");
					arch = ARMv6;
				}
				else if(processor.contains("armv7")) {
					/* CPU supports ARMv7 architecture */
					Logger.v(TAG, "Architecture : ARMv7");
					arch = ARMv7;
				}
				else {
					/* CPU archtecture is not in table */
					Logger.v(TAG, "Architecture : ARMunknown");
					arch = ARMunknown;
				}
			}
			return arch;
		}

		public static class Features {
			private static final String swp = "swp";
			private static final String half = "half";
			private static final String thumb = "thumb";
			private static final String fastmult = "fastmult";
			private static final String vfp = "vfp";
			private static final String edsp = "edsp";
			private static final String java = "java";
			private static final String thumbee = "thumbee";
			private static final String neon = "neon";
			private static final String vfpv3 = "vfpv3";
			private static final String vfpv3d16 = "vfpv3d16";

			/**
			 * Each flag is computed once, when Features is first loaded. Reading cpuinfo_Features
			 * at that point also forces CPU's static block to run first.
			 */
			public static final boolean SWP = getFeature(swp);
			public static final boolean HALF = getFeature(half);
			public static final boolean THUMB = getFeature(thumb);
			public static final boolean FASTMULT = getFeature(fastmult);
			public static final boolean VFP = getFeature(vfp);
			public static final boolean EDSP = getFeature(edsp);
			public static final boolean JAVA = getFeature(java);
			public static final boolean THUMBEE = getFeature(thumbee);
			public static final boolean NEON = getFeature(neon);
			public static final boolean VFPV3 = getFeature(vfpv3);
			public static final boolean VFPV3D16 = getFeature(vfpv3d16);

			private static boolean getFeature(String feature) {
				boolean search_result = false;
				if(cpuinfo_Features == null || cpuinfo_Features.length == 0) {
					Logger.e(TAG, "Oops, cpuinfo_feature is empty.");
					Logger.e(TAG, "returning false");
					search_result = false;
				}
				else {
					search_result = false;
					feature = feature.toLowerCase(Locale.ENGLISH);
					// The match is exact per token, ignoring case, so "vfp" is found only as its
					// own token and not inside "vfpv3". The loop stops at the first hit.
					for(int i=0; i < cpuinfo_Features.length && !search_result; i++) {
						if(feature.equalsIgnoreCase(cpuinfo_Features[i])) {
							Logger.d(TAG, "Found " + feature + " in " + "cpuinfo_Features[" + i + "]");
							search_result = true;
						}
					}
					if(!search_result)
						Logger.e(TAG, feature + " is not supported in this cpu.");
				}
				return search_result;
			}
		}	// class Features
	}	// class CPU

	public static class API {
		/**
		 * LEVEL is read once from the running platform. The constants below are the API numbers
		 * that getLevelString and isTablet compare against.
		 */
		public static final int LEVEL = android.os.Build.VERSION.SDK_INT;
		public static final int BASE = 1;
		public static final int BASE_1_1 = 2;
		public static final int CUPCAKE = 3;
		public static final int DONUT = 4;
		public static final int ECLAIR = 5;
		public static final int ECLAIR_0_1 = 6;
		public static final int ECLAIR_MR1 = 7;
		public static final int FROYO = 8;
		public static final int GINGERBREAD = 9;
		public static final int GINGERBREAD_MR1 = 10;
		public static final int HONEYCOMB = 11;
		public static final int HONEYCOMB_MR1 = 12;
		public static final int HONEYCOMB_MR2 = 13;
		public static final int ICE_CREAM_SANDWICH = 14;
		public static final int ICE_CREAM_SANDWICH_MR1 = 15;
		public static final int JELLY_BEAN = 16;
		public static final int JELLY_BEAN_MR1 = 17;

		public static String getLevelString() {
			String level_string = "unknown";
			// Levels 1 to 17 map to their release version strings, for example 10 gives "2.3.3".
			// Any other level, such as 18, keeps "unknown".
			switch(LEVEL) {
			case API.BASE :
				level_string = "1.0";
				break;
			case API.BASE_1_1 :
				level_string = "1.1";
				break;
			case API.CUPCAKE :
				level_string = "1.5";
				break;
			case API.DONUT :
				level_string = "1.6";
				break;
			case API.ECLAIR :
				level_string = "2.0";
				break;
			case API.ECLAIR_0_1 :
				level_string = "2.0.1";
				break;
			case API.ECLAIR_MR1 :
				level_string = "2.1";
				break;
			case API.FROYO :
				level_string = "2.2";
				break;
			case API.GINGERBREAD :
				level_string = "2.3";
				break;
			case API.GINGERBREAD_MR1 :
				level_string = "2.3.3";
				break;
			case API.HONEYCOMB :
				level_string = "3.0";
				break;
			case API.HONEYCOMB_MR1 :
				level_string = "3.1";
				break;
			case API.HONEYCOMB_MR2 :
				level_string = "3.2";
				break;
			case API.ICE_CREAM_SANDWICH :
				level_string = "4.0";
				break;
			case API.ICE_CREAM_SANDWICH_MR1 :
				level_string = "4.0.3";
				break;
			case API.JELLY_BEAN :
				level_string = "4.1";
				break;
			case API.JELLY_BEAN_MR1 :
				level_string = "4.2";
				break;
			}
			return level_string;
		}
	}

	public static class Screen {
		public static final int UNDEFINED = 0;
		public static final int SMALL = 1;
		public static final int NORMAL = 2;
		public static final int LARGE = 3;
		public static final int XLARGE = 4;
		/**
		 * Masking screenLayout leaves only the size bits, a value from 0 to 4 that lines up with
		 * the constants above. It is read once, at class load, and needs mContext to be set by
		 * then.
		 */
		public static final int SIZE = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
