/*
 * Serializable record of one saved host's connection settings, with one field per column that
 * HostFactory reads from and writes to the hosts table.
 */
package com.welvodex.android.host;

import java.io.Serializable;

public class Host implements Serializable {

	private static final long serialVersionUID = 7886482294339161092L;
	public static final int DEFAULT_TIMEOUT = 50000; 

	public int id;
	public String label;
	public String addr;
	public String http_Port;
	public int zapSwitch;
	public String userName;
	public String passWord;
	public String transcording_port;
	public int timeout = DEFAULT_TIMEOUT;
	public int defaultplayer;

}
