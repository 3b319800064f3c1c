/*
 * Loads the receiver's satellite list in the background as two parallel lists, with names at index
 * 0 and service references at index 1. The JSON endpoint is asked first. An empty or <html> reply
 * sends the request to the web endpoint, whose XML is parsed by BouquetXmlParser and returned as
 * it is. onPreExecute creates the lists the JSON path appends to, and a failure in either path
 * returns null.
 */
package com.welvodex.android.parser.json.parser;

import android.app.Activity;
import android.os.AsyncTask;

import com.welvodex.android.R;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.BouquetXmlParser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SatelliteJsonParser extends
		AsyncTask<Object, Integer, ArrayList<ArrayList<String>>> {

	private Activity mActivity;
	private ArrayList<ArrayList<String>> mSatelliteArrayList;
	private ArrayList<String> mSatelliteNameArrayList, mSatelliteReferArrayList;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mSatelliteReferArrayList = new ArrayList<String>();
		mSatelliteNameArrayList = new ArrayList<String>();
		mSatelliteArrayList = new ArrayList<ArrayList<String>>();

	}

	@Override
	protected ArrayList<ArrayList<String>> doInBackground(Object... params) {

		// The first execute argument must be an Activity, which is used only to read the endpoint
		// strings.
		mActivity = (Activity) params[0];

		String response = JsonParser.getJsonObject("http://"
				+ HostFactory.host.addr + ":" + HostFactory.host.http_Port
				+ mActivity.getString(R.string.getsatellites));

		if (response.startsWith("<html>") || response.equals("")) {

			try {
				InputStream satellite_inputstream = XmlParser
						.getSaxParserResponse("http://"
								+ HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ mActivity.getString(R.string.getsatellites_web));

				// SAX
				SAXParserFactory mSatelliteSaxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser mSatelliteSaxParser = mSatelliteSaxParserFactory
						.newSAXParser();
				XMLReader mSatelliteParser = mSatelliteSaxParser.getXMLReader();
				BouquetXmlParser mBouquetXmlParser = new BouquetXmlParser();

				mSatelliteParser.setContentHandler(mBouquetXmlParser);
				mSatelliteParser.parse(new InputSource(satellite_inputstream));
				satellite_inputstream.close();

				// The result is the list built by BouquetXmlParser, so its shape follows that
				// handler rather than the name and reference pair built below.
				mSatelliteArrayList = mBouquetXmlParser.getBouquetArrayList();

			} catch (Exception e) {
				return null;
			}

		} else {

			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("satellites");

				// Name and service are appended together for each entry, so both lists keep the
				// same length. A satellite missing either key ends the parse with null.
				for (int jsonCount = 0; jsonCount < jsonArray.length(); jsonCount++) {
					JSONObject jsonArrayInfo = jsonArray
							.getJSONObject(jsonCount);
					mSatelliteNameArrayList.add(jsonArrayInfo.getString("name"));
					mSatelliteReferArrayList.add(jsonArrayInfo
							.getString("service"));

				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs whether or not the loop threw. After a throw, the caught return still gives
				// null.
				mSatelliteArrayList.add(mSatelliteNameArrayList);
				mSatelliteArrayList.add(mSatelliteReferArrayList);
			}
		}

		return mSatelliteArrayList;

	}

}
