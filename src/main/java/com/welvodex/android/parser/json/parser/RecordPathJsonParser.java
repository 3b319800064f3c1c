/*
 * Fetches the receiver's recording location in the background and returns it as a string; failures
 * in either parse path yield an empty string. It tries the JSON endpoint first. When the reply is
 * empty or starts with <html>, it falls back to the web endpoint and parses the XML with
 * RecordPathXmlParser.
 */
package com.welvodex.android.parser.json.parser;

import android.app.Activity;
import android.os.AsyncTask;

import com.welvodex.android.R;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.RecordPathXmlParser;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RecordPathJsonParser extends AsyncTask<Object, Void, String> {

	private Activity mActivity;
	private String mPath;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(Object... _params) {
		// Takes the Activity from the first execute argument; it is used to resolve the endpoint
		// strings.
		mActivity = (Activity) _params[0];

		String response = JsonParser.getJsonObject("http://"+ HostFactory.host.addr+":"+HostFactory.host.http_Port+mActivity.getString(R.string.getlocation));

		// An empty or HTML-looking reply switches the request to the XML endpoint.
		if (response.startsWith("<html>") || response.equals("")) {

			try {
				InputStream location_inputstream = XmlParser
						.getSaxParserResponse("http://"+ HostFactory.host.addr+":"+HostFactory.host.http_Port+mActivity.getString(R.string.getlocation_web));

				// SAX
				SAXParserFactory mLocationSaxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser mLocationSaxParser = mLocationSaxParserFactory
						.newSAXParser();
				XMLReader mLocationParser = mLocationSaxParser.getXMLReader();
				RecordPathXmlParser mRecordPathXmlParser = new RecordPathXmlParser();

				mLocationParser.setContentHandler(mRecordPathXmlParser);
				mLocationParser.parse(new InputSource(location_inputstream));


				// The path is whatever RecordPathXmlParser collected. Any exception while fetching
				// or parsing leaves an empty string instead.
				mPath = mRecordPathXmlParser.getLocation();

			} catch (Exception e) {
				e.printStackTrace();
				mPath = "";
			}

		} else {

			try {
				JSONObject jsonObject = new JSONObject(response);
				String memberArray[] = { "locations" };
				// Only one key is read. If more keys were listed, each pass would overwrite mPath
				// and only the last would be kept.
				for (int i = 0; i < memberArray.length; i++) {
					// Strips brackets, backslashes and quotes from the JSON array text, so
					// ["/hdd/movie/"] becomes /hdd/movie/. Several locations stay comma-separated.
					mPath = jsonObject.getString(memberArray[i])
							.replace("[", "").replace("]", "").replace("\\", "")
							.replace("\"", "");
				}

			} catch (Exception e) {
				mPath = "";
				e.printStackTrace();
			}

		}

		return mPath;
	}
}
