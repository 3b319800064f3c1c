/*
 * Runs on a background thread to fetch the TV and then the radio service lists from the host held
 * in HostFactory, and hands the combined result to a callback on the UI thread. onPreExecute shows
 * a loading dialog and creates fresh lists. doInBackground calls BouquetParer twice and appends
 * one summary entry after each list. onPostExecute dismisses the dialog and delivers the result.
 * BouquetParer reads JSON when it can, and falls back to an XML request when the reply starts with
 * "<html>" or is empty.
 */
package com.welvodex.android.parser.json.parser;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welvodex.android.R;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.BouquetXmlParser;
import com.welvodex.android.util.DialogUtil;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The result is a list of two parallel lists: index 0 holds service names and index 1 holds
 * service references, one pair per channel. It is null when parsing fails.
 */
public class BouquetJsonParser extends AsyncTask<Object, Integer, ArrayList<ArrayList<String>>> {

	private Activity mActivity = null;
	private Dialog mProgressDialog = null;

	private ArrayList<String> mServiceNameArrayList = null;
	private ArrayList<String> mServiceReferArrayList = null;
	/**
	 * BouquetParer sets this to null on any parse failure. The add in doInBackground then throws,
	 * the catch shows a toast, and null is returned.
	 */
	private ArrayList<ArrayList<String>> mBouquetsArrayList = null;
	private OnBouquetCallBack mBouquetCallBack = null;

	public interface OnBouquetCallBack {
		public void OnGetBouquet(ArrayList<ArrayList<String>> _bouquetsArrayList);
	}

	public void setOnBouquetCallBack(OnBouquetCallBack _callback) {
		mBouquetCallBack = _callback;
	}

	public BouquetJsonParser(Activity _activity) {
		mActivity = _activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (mProgressDialog == null) {
				mProgressDialog = DialogUtil.createLoadingDialog(mActivity, mActivity.getString(R.string.loading));
			}
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		} catch (Exception e) {
		}
		// The lists are created here rather than in the constructor, so each run starts empty
		// before doInBackground appends to them.
		mServiceReferArrayList = new ArrayList<String>();
		mServiceNameArrayList = new ArrayList<String>();
		mBouquetsArrayList = new ArrayList<ArrayList<String>>();
	}

	@Override
	protected ArrayList<ArrayList<String>> doInBackground(Object... params) {

		try {
			/* Parsing TV all channel TV GetBouquet */
			BouquetParer(mActivity.getString(R.string.getservices_tv));
			// Each summary entry is appended after the channels of its list, so it sits last in
			// the TV block, just before the radio channels. Names and references stay
			// index-aligned because every name add is paired with one reference add.
			mServiceNameArrayList.add("All Channel (TV)");
			// A literal reference that is paired with the "All Channel (TV)" name added above.
			mServiceReferArrayList.add("1:7:1:0:0:0:0:0:0:0:(type == 1) || (type == 17) || (type == 22) || (type == 25) || (type == 31) || (type == 134) || (type == 195)");
			
			/* Parsing TV all channel Radio GetBouquet */
			BouquetParer(mActivity.getString(R.string.getservices_radio));
			mServiceNameArrayList.add("All Channel (Radio)");
			mServiceReferArrayList.add("1:7:2:0:0:0:0:0:0:0:(type == 2) || (type == 10)");
			
			/* Insert TV and Radio channel in Array */
			mBouquetsArrayList.add(mServiceNameArrayList);
			mBouquetsArrayList.add(mServiceReferArrayList);
		} catch (Exception e) {
			// This runs on the background thread, so the Toast is shown on the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
			});
		}

		return mBouquetsArrayList;
	}

	/**
	 * JSON and XML results are appended to the shared name and reference lists.
	 */
	private void BouquetParer(String sRef) {
		String aResponse = "";
		JSONObject aJsonObject = null;
		JSONArray servicesArray = null;
		JSONObject serviceInfo = null;

		try {
			/* Requests to Host */
			aResponse = JsonParser.getJsonObject("http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + sRef);
		} catch (Exception e) {
			/* Reset host and retry */
			HostFactory.setHost(mActivity);
			aResponse = JsonParser.getJsonObject("http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + sRef);
		}
		if (aResponse.startsWith("<html>") || (aResponse.equals(""))) {
			/* xml parser */
			try {
				// The XML URL is built by cutting as many leading characters from sRef as the
				// getservices string has, then appending the rest after getservices_web.
				String _parser_url = "http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.getservices_web) + sRef.substring(mActivity.getString(R.string.getservices).length());
				InputStream _response = XmlParser.getSaxParserResponse(_parser_url);
				SAXParserFactory _parserFactory = SAXParserFactory.newInstance();
				SAXParser parser = _parserFactory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				try {
					// External entity resolution is switched off. A parser that lacks these
					// features throws SAXException, which is ignored, and parsing continues.
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// Parser does not support these features
				}
				BouquetXmlParser bouquetXmlParser = new BouquetXmlParser();
				xmlReader.setContentHandler(bouquetXmlParser);
				xmlReader.parse(new InputSource(_response));
				// The handler's result is read in the same two-list layout, with names at index 0
				// and references at index 1.
				mServiceNameArrayList.addAll(bouquetXmlParser.getBouquetArrayList().get(0));
				mServiceReferArrayList.addAll(bouquetXmlParser.getBouquetArrayList().get(1));
			} catch (Exception e) {
				mBouquetsArrayList = null;
			}

		} else {
			try {
				aJsonObject = new JSONObject(aResponse);
				servicesArray = aJsonObject.getJSONArray("services");
				// Each element of "services" adds one name and one reference. A missing key
				// throws, which ends the loop and nulls the result.
				for (int i = 0; i < servicesArray.length(); i++) {
					serviceInfo = servicesArray.getJSONObject(i);
					mServiceNameArrayList.add(serviceInfo.getString("servicename"));
					mServiceReferArrayList.add(serviceInfo.getString("servicereference"));
				}
			} catch (Exception e) {
				mBouquetsArrayList = null;
			}
		}
	}

	@Override
	protected void onPostExecute(ArrayList<ArrayList<String>> _bouquetsArrayList) {
		super.onPostExecute(_bouquetsArrayList);
		try {
			// Any exception here is ignored, including one from a dialog that was never created,
			// so the callback still runs.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		// On failure the callback receives null. Without a callback, the result is dropped.
		if (mBouquetCallBack != null) {
			mBouquetCallBack.OnGetBouquet(_bouquetsArrayList);
		}
	}
}
