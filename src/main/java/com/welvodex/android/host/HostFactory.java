/*
 * Static layer between Host objects and the hosts table, plus a cached current host in the public
 * field host. Reads build a Host from every row. addHost and updateHost write all fields and then
 * make the given object current, while deleteHost clears it. Update and delete match rows by
 * address, not by id. getHost returns the cached host or else the last row read, and setHost
 * copies that result into the cache. Every method opens the database through
 * HostDataBase.mHostDataBase, so that helper must exist first.
 */
package com.welvodex.android.host;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;

import java.util.ArrayList;

public abstract class HostFactory {
	public static final String TAG = "HostFactory";
	public static final String SETTING_HOST_ID = "setting_host_id";
	/**
	 * Cached current host; null means none is chosen, which makes getHost fall back to the table.
	 */
	public static Host host = null;
	/**
	 * One handle reassigned by every call; addHost, deleteHost and updateHost close it when they
	 * finish.
	 */
	private static SQLiteDatabase db;
	
	
	public static ArrayList<Host> getHosts(Context context) {
		ArrayList<Host> hosts;
		String selectQuery = "SELECT  * FROM " + HostDataBase.HOSTS_TABLE_NAME;

		db = HostDataBase.mHostDataBase.getWritableDatabase();
		Cursor cur = db.rawQuery(selectQuery, null);

		hosts = new ArrayList<Host>();

		try {
			// An empty table skips the loop and returns an empty list, never null.
			if (cur.moveToFirst()) {
				// Column indexes are looked up once before the loop, because they are the same for
				// every row.
				int idCol = cur.getColumnIndex(HostDataBase.Hosts._ID),
					labelCol = cur.getColumnIndex(HostDataBase.Hosts.LABEL),
					addrCol = cur.getColumnIndex(HostDataBase.Hosts.ADDR),
					http_portCol = cur.getColumnIndex(HostDataBase.Hosts.HTTP_PORT),
					zapSwitchCol = cur.getColumnIndex(HostDataBase.Hosts.ZAP_SWITCH),
					usernameCol = cur.getColumnIndex(HostDataBase.Hosts.USER_NAME),
					passwordCol = cur.getColumnIndex(HostDataBase.Hosts.PASSWORD),
					transcordingPortCol = cur.getColumnIndex(HostDataBase.Hosts.TRANSCORDING_PORT),
					timeoutCol = cur.getColumnIndex(HostDataBase.Hosts.TIMEOUT),
					defaultplayerCol = cur.getColumnIndex(HostDataBase.Hosts.DEFAULTPLAYER);

				do {
					Host host = new Host();
						
					host.id = cur.getInt(idCol);
					host.label = cur.getString(labelCol);
					host.addr = cur.getString(addrCol);
					host.http_Port = cur.getString(http_portCol);
					host.zapSwitch = cur.getInt(zapSwitchCol);
					host.userName = cur.getString(usernameCol);
					host.passWord = cur.getString(passwordCol);
					host.transcording_port = cur.getString(transcordingPortCol);
					// The stored value replaces the DEFAULT_TIMEOUT that the Host constructor set.
					host.timeout = cur.getInt(timeoutCol);
					host.defaultplayer = cur.getInt(defaultplayerCol);

					hosts.add(host);
				} while (cur.moveToNext());
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a column throws.
			cur.close();
		}
		return hosts;
	}

	public static void addHost(Host _host) {
		db = HostDataBase.mHostDataBase.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(HostDataBase.Hosts.LABEL, _host.label);
		values.put(HostDataBase.Hosts.ADDR, _host.addr);
		values.put(HostDataBase.Hosts.HTTP_PORT, _host.http_Port);
		values.put(HostDataBase.Hosts.ZAP_SWITCH, _host.zapSwitch);
		values.put(HostDataBase.Hosts.USER_NAME, _host.userName);
		values.put(HostDataBase.Hosts.PASSWORD, _host.passWord);
		values.put(HostDataBase.Hosts.TRANSCORDING_PORT, _host.transcording_port);
		values.put(HostDataBase.Hosts.TIMEOUT, _host.timeout);
		values.put(HostDataBase.Hosts.DEFAULTPLAYER, _host.defaultplayer);

		// The row's id comes from the INTEGER PRIMARY KEY; _host.id is not written and keeps
		// whatever value it had.
		db.insert(HostDataBase.HOSTS_TABLE_NAME, null, values);
		db.close();
		// The added object itself, not a copy, becomes the current host.
		host = _host;
	}
	

	public static void deleteHost(Context context, Host host) {

		db = HostDataBase.mHostDataBase.getWritableDatabase();

		// Every row whose address equals host.addr is removed, so hosts that share an address are
		// deleted together.
		db.delete(HostDataBase.HOSTS_TABLE_NAME,
				HostDataBase.Hosts.ADDR + " = ?",
				new String[] { String.valueOf(host.addr) });
		// The cache is cleared even when the deleted host was not the current one, so the next
		// getHost falls back to the last stored row.
		HostFactory.host = null;
		db.close();
	}
	

	public static Host getHost(Context context) {
		Host host;
		if (HostFactory.host == null) {
			final ArrayList<Host> hosts = getHosts(context);
			// Falls back to the last row read: three rows give hosts.get(2), and an empty table
			// gives null. The result is not cached here.
			host = (hosts.size() == 0) ? null : hosts.get(hosts.size() - 1);
		} else {
			host = HostFactory.host;
		}
		return host;
		
	}
	
	public static void setHost(Context context) {
		try{
		Host mHost = getHost(context);
		// With no current host, the stored one is loaded into a new one; with none stored, host
		// stays null and the catch shows a retry toast. Timeout is not copied.
		if (host == null && mHost != null) {
			host = new Host();
		}
		host.label = mHost.label;
		host.addr = mHost.addr;
		host.http_Port = mHost.http_Port;
		host.zapSwitch = mHost.zapSwitch;
		host.userName = mHost.userName;
		host.passWord = mHost.passWord;
		host.transcording_port = mHost.transcording_port;
		host.defaultplayer = mHost.defaultplayer;
		} catch(Exception e)
		{
			// Any exception while copying ends here with a short retry toast, which needs
			// HomeActivity.mActivity to be set.
			Toast.makeText(HomeActivity.mActivity, HomeActivity.mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
		}
		
	}

	public static void updateHost(Host _host) {
		db = HostDataBase.mHostDataBase.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(HostDataBase.Hosts.LABEL, _host.label);
		values.put(HostDataBase.Hosts.ADDR, _host.addr);
		values.put(HostDataBase.Hosts.HTTP_PORT, _host.http_Port);
		values.put(HostDataBase.Hosts.ZAP_SWITCH, _host.zapSwitch);
		values.put(HostDataBase.Hosts.USER_NAME, _host.userName);
		values.put(HostDataBase.Hosts.PASSWORD, _host.passWord);
		values.put(HostDataBase.Hosts.TRANSCORDING_PORT, _host.transcording_port);
		values.put(HostDataBase.Hosts.TIMEOUT, _host.timeout);
		values.put(HostDataBase.Hosts.DEFAULTPLAYER, _host.defaultplayer);

		// The WHERE clause matches the address of the cached current host, not _host's address, so
		// HostFactory.host must be non-null here; changing the address rewrites the row the
		// current host came from.
		db.update(HostDataBase.HOSTS_TABLE_NAME, values,
				HostDataBase.Hosts.ADDR + " = ?",
				new String[] { String.valueOf(HostFactory.host.addr) });
		db.close();

		// After the write _host becomes the cache, so the next update matches on its address.
		HostFactory.host = _host;
	}

}
