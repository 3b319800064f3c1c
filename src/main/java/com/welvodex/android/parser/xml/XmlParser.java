/*
 * Opens an HTTP connection with Basic authentication and hands back the response stream for a SAX
 * parser to read; the one-argument form takes user, password and timeout from HostFactory.host.
 */
package com.welvodex.android.parser.xml;

import android.util.Base64;

import com.welvodex.android.host.HostFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XmlParser {

	public static InputStream getSaxParserResponse(String url) throws IOException {
		return getSaxParserResponse(url, HostFactory.host.userName, HostFactory.host.passWord, HostFactory.host.timeout);
	}

	public static InputStream getSaxParserResponse(String url, String userName, String passWord, int timeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The header carries Base64 of user:password in UTF-8, so user root with password pw sends
		// the encoding of root:pw.
		connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((userName + ":" + passWord).getBytes("UTF-8"), Base64.NO_WRAP));
		// The same timeout, in milliseconds, bounds both connecting and each read.
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.connect();
		// getInputStream throws an IOException for error statuses, so a rejected login reaches the
		// caller as an exception.
		return connection.getInputStream();
	}
}
