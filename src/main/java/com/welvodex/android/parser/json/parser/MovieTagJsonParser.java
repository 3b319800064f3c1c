/*
 * Fetches the movie tag list from the host in the background and returns it as one comma-separated
 * string, or "" on failure. The first parameter must be an Activity, which is used to read the
 * endpoint paths. An empty reply or one that begins with "<html>" sends the request to the XML
 * endpoint, and MovieTagXmlParser supplies the string there. No callback is used; the string is
 * the task's only result.
 */
package com.welvodex.android.parser.json.parser;

import android.app.Activity;
import android.os.AsyncTask;

import com.welvodex.android.R;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.MovieTagXmlParser;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MovieTagJsonParser extends AsyncTask<Object, Void, String> {
	private Activity mActivity; 
	private String mTags;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		// The Activity is taken from the execute arguments rather than from a constructor, so
		// params[0] must be an Activity or the cast throws.
		mActivity = (Activity) params[0];
		String url = "http://" + HostFactory.host.addr + ":"
				+ HostFactory.host.http_Port + mActivity.getString(R.string.movietags);
		String result = JsonParser.getJsonObject(url); 
		// An empty reply or an HTML reply means the JSON interface did not answer, so the XML
		// endpoint is tried.
		if (result.startsWith("<html>") || result.equals("")) {
			// 尝试XML解析
			try {
				url = "http://" + HostFactory.host.addr + ":"
						+ HostFactory.host.http_Port + mActivity.getString(R.string.movietags_web);
				InputStream inputStream = XmlParser.getSaxParserResponse(url);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				MovieTagXmlParser movieTagXmlParser = new MovieTagXmlParser();
				xmlReader.setContentHandler(movieTagXmlParser);
				xmlReader.parse(new InputSource(inputStream));
				mTags = movieTagXmlParser.getTags();
			} catch (Exception e) {
				mTags = "";
			} 
		} else { 
			try { 
				JSONObject jsonObject = new JSONObject(result); 
				// getString on a JSON array returns its text, for example ["a b","c"], and
				// stripping brackets, backslashes, quotes and spaces turns that into "ab,c", so
				// spaces inside a tag are lost as well.
				mTags = jsonObject.getString("tags").replace("[", "").replace("]", "")
						.replace("\\", "").replace("\"", "").replace(" ", ""); 
			} catch (Exception e) {
				mTags = "";
				e.printStackTrace();
			} 
		}
		return mTags;
	}

}
