/*
 * Owns the SQLite file that holds the hosts table. It creates the table with one column per Host
 * field, and on any version change it drops the table and recreates it. The constructor stores
 * itself in a static field that HostFactory reads, so an instance must be built before any
 * HostFactory call.
 */
package com.welvodex.android.host;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class HostDataBase extends SQLiteOpenHelper {
	private static final String TAG = "HostDataBase";
	private static final String DATABASE_NAME = "welvodex_hosts.db";
	private static final int DATABASE_VERSION = 3;
	public static final String HOSTS_TABLE_NAME = "hosts";

	
    /**
     * Set by the most recent constructor call and null until then; every HostFactory method opens
     * the database through it.
     */
    public static HostDataBase mHostDataBase = null;
	
	public HostDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mHostDataBase = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "
				+ HOSTS_TABLE_NAME 
				+ " ("
				+ Hosts._ID + " INTEGER PRIMARY KEY,"
				+ Hosts.LABEL + " TEXT,"
				+ Hosts.ADDR + " TEXT,"
				+ Hosts.HTTP_PORT + " TEXT,"
				+ Hosts.ZAP_SWITCH + " INTEGER,"
				+ Hosts.USER_NAME + " TEXT,"
				+ Hosts.PASSWORD + " TEXT,"
				+ Hosts.TRANSCORDING_PORT + " TEXT,"
				+ Hosts.TIMEOUT + " INTEGER,"
				+ Hosts.DEFAULTPLAYER + " TEXT"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// An upgrade keeps no rows: going from version 2 to 3, for example, drops the table and
		// onCreate recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + HOSTS_TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Column names shared by the schema in onCreate and by HostFactory's queries; _ID comes from
	 * BaseColumns.
	 */
	public static final class Hosts implements BaseColumns {
        private Hosts() {}
        public static final String LABEL = "label";
        public static final String ADDR = "address";
        public static final String HTTP_PORT = "http_port";
        public static final String ZAP_SWITCH = "zapSwitch";
        public static final String USER_NAME = "username";
        public static final String PASSWORD = "password";
        public static final String TRANSCORDING_PORT = "transcording_port";
        public static final String TIMEOUT = "timeout";
        public static final String DEFAULTPLAYER = "defaultplayer";
    }

}
