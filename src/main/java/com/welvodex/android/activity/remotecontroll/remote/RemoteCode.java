/*
 * Holds string codes named after remote-control buttons: number pad, menu and exit, colour keys,
 * arrows, OK, and receiver power commands. The fields are public static but not final, so any code
 * can reassign them.
 */
package com.welvodex.android.activity.remotecontroll.remote;

public class RemoteCode {
	// Number Pad
	public static String REMOTE_0 = "11";
	public static String REMOTE_1 = "2";
	public static String REMOTE_2 = "3";
	public static String REMOTE_3 = "4";
	public static String REMOTE_4 = "5";
	public static String REMOTE_5 = "6";
	public static String REMOTE_6 = "7";
	public static String REMOTE_7 = "8";
	public static String REMOTE_8 = "9";
	public static String REMOTE_9 = "10";
	
	public static String REMOTE_MENU = "139";
	public static String REMOTE_EXIT = "174";
	
	// Color Button
	public static String REMOTE_RED = "398";
	public static String REMOTE_GREEN = "399";
	public static String REMOTE_YELLOW = "400";
	public static String REMOTE_BLUE = "401";
	
	// Up Down Left Right
	public static String REMOTE_UP = "103";
	public static String REMOTE_LEFT = "105";
	public static String REMOTE_RIGHT = "106";
	public static String REMOTE_DOWN = "108";
	
	public static String REMOTE_OK = "352";
	
	// Receiver Power (Standby)
	public static String REMOTE_STANDBY_TOGGLE = "0";
	public static String REMOTE_DEEP_STANDBY = "1";
	public static String REMOTE_RESTART = "2";
	public static String REMOTE_RESTART_GUI = "3";
}
