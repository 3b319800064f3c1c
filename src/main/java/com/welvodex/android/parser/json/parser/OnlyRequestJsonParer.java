/*
 * Sends a single command request to the host and reports only whether it succeeded. It tries the
 * JSON URL given as params[0] first. If the reply is empty or HTML, it builds an XML endpoint URL
 * from the command type in params[3] plus the query text in params[2], and OnlyRequestXmlParer
 * reads the outcome. Any exception gives false, so the Boolean result is always set.
 */
package com.welvodex.android.parser.json.parser;

import android.os.AsyncTask;

import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.OnlyRequestXmlParer;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 通用请求
 */
public class OnlyRequestJsonParer extends AsyncTask<String, Void, Boolean> {
	/**
	 * Set on every path through doInBackground, including both catch blocks, before it is
	 * returned.
	 */
	private Boolean isSuccess;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * @param params
	 *            first is url; second is result key; third is param; fourth is request type
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// 尝试JSON解析，失败则转为XML解析
			String result = JsonParser.getJsonObject(params[0]);
			// An empty or HTML reply is taken to mean the host has no JSON interface.
			if (result.startsWith("<html>") || result.equals("")) {
				try {
					String url = "";
					// Each command type selects its own XML endpoint string, and params[2] is
					// appended to it unchanged, so it must already contain the query text for that
					// endpoint.
					if (params[3].equals("addTimerauto")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext().getString(R.string.timeraddbyeventid_web)
								+ params[2];
					} else if (params[3].equals("addBouquet")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext()
										.getString(R.string.add_bouquet_web)
								+ params[2];
					} else if (params[3].equals("renameBouquet")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext().getString(R.string.rename_bouquet_web)
								+ params[2];
					} else if (params[3].equals("deleteBouquet")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext().getString(R.string.delete_bouquet_web)
								+ params[2];
					} else if (params[3].equals("deleteChannel")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext()
										.getString(R.string.delete_channel_web)
								+ params[2];
					} else if (params[3].equals("addProvider")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext().getString(R.string.add_provider_web)
								+ params[2];
					} else if (params[3].equals("addChannel")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext().getString(R.string.add_channel_web)
								+ params[2];
					} else if (params[3].equals("deleteMovie")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext().getString(R.string.moviedelete_web)
								+ params[2];
					} else if (params[3].equals("timerClean")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext()
										.getString(R.string.timercleanup_web)
								+ params[2];
					} else if (params[3].equals("deleteTimer")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext()
										.getString(R.string.timerdelete_web)
								+ params[2];
					} else if (params[3].equals("addTimer")) {
						// params[4] is read only for addTimer: "add" creates a timer, and any
						// other value uses the change-timer endpoint.
						if (params[4].equals("add")) {
							url = "http://" + HostFactory.host.addr + ":"
									+ HostFactory.host.http_Port
									+ MainApp.getAppContext()
											.getString(R.string.addtimer_web)
									+ params[2];
						} else {
							url = "http://" + HostFactory.host.addr + ":"
									+ HostFactory.host.http_Port
									+ MainApp.getAppContext().getString(R.string.changetimer_web)
									+ params[2];
						}
					} else if (params[3].equals("message")) {
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ MainApp.getAppContext().getString(R.string.send_msg_web)
								+ params[2];
					} else {
						// Types not matched above go to getRemoteURL, which gives an empty URL for
						// anything other than volume, powerstate or remote.
						url = getRemoteURL(params[3], params[2]);
					}
					InputStream inputStream = XmlParser
							.getSaxParserResponse(url);
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader xmlReader = parser.getXMLReader();
					OnlyRequestXmlParer onlyRequestXmlParer = new OnlyRequestXmlParer();
					xmlReader.setContentHandler(onlyRequestXmlParer);
					xmlReader.parse(new InputSource(inputStream));
					isSuccess = onlyRequestXmlParer.getResult();
				} catch (Exception e1) {
					e1.printStackTrace();
					isSuccess = false;
				}
			} else {
				// params[1] picks the success test: with "result" the field "result" must equal
				// "true", otherwise the field "Result" must contain "[true", such as a reply
				// beginning "[true, ...".
				if (params[1].equals("result")) {
					if (new JSONObject(result).getString("result").equals(
							"true")) {
						isSuccess = true;
					} else {
						isSuccess = false;
					}
				} else {
					if (new JSONObject(result).getString("Result").contains(
							"[true")) {
						isSuccess = true;
					} else {
						isSuccess = false;
					}
				}
			}
		} catch (JSONException e) {
			isSuccess = false;
			e.printStackTrace();
		}catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();	
		}
		return isSuccess;
	}

	/**
	 * Builds the XML URL for the remote-control commands by appending params to the matching
	 * endpoint, and returns "" when key matches none of the three.
	 */
	private String getRemoteURL(String key, String params) {

		String url = "";
		if (key.equals("volume")) {
			url = "http://"
					+ HostFactory.host.addr
					+ ":"
					+ HostFactory.host.http_Port
					+ MainApp.getAppContext()
							.getString(R.string.volume_set_web)
					+ params;
		} else if (key.equals("powerstate")) {
			url = "http://"
					+ HostFactory.host.addr
					+ ":"
					+ HostFactory.host.http_Port
					+ MainApp.getAppContext().getString(R.string.powerstate_web)
					+ params;
		} else if (key.equals("remote")) {
			url = "http://"
					+ HostFactory.host.addr
					+ ":"
					+ HostFactory.host.http_Port
					+ MainApp.getAppContext().getString(R.string.remotecontrol_web)
					+ params;
		} 

		return url;
	}
}
