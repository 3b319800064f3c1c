/*
 * Fetches the services of one bouquet in the background and passes them to an optional callback as
 * three parallel lists: names, references and display numbers. onPreExecute shows a loading dialog
 * and creates the lists, doInBackground fills them, and onPostExecute closes the dialog and
 * reports. JSON is tried first. If the request throws, or the reply is empty or an HTML page, the
 * XML endpoint is parsed with ChannelXmlParser instead. A null result means that parsing failed.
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
import com.welvodex.android.parser.xml.parser.ChannelXmlParser;
import com.welvodex.android.util.DialogUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChannelJsonParser extends
		AsyncTask<Object, Integer, ArrayList<ArrayList<String>>> {
	/**
	 * The lists are filled in parallel, one entry per service, so index i refers to the same
	 * service in all three.
	 */
	private ArrayList<String> mServiceReferArrayList;
	private ArrayList<String> mServiceNameArrayList;
	private ArrayList<String> mServiceNumberArrayList;
	private ArrayList<ArrayList<String>> mChannelArrayList;
	private Activity mActivity;
	private OnChannelInfoCallBack mChannelInfoCallBack;
	private Dialog mProgressDialog;
	/**
	 * Counts the "::" references seen so far, so that those rows are left out of the running
	 * channel numbers.
	 */
	private int mSectionNumber = 0;

	public ChannelJsonParser(Activity _activity) {
		super();
		this.mActivity = _activity;
	}

	public interface OnChannelInfoCallBack {
		public void OnGetChannelInfo(ArrayList<ArrayList<String>> channelArrayList);
	}

	public void setOnChannelInfoCallBack(OnChannelInfoCallBack _callback) {
		this.mChannelInfoCallBack = _callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A failure to create or show the dialog is ignored so that the fetch still runs.
		try {
			if (mProgressDialog == null) {
				mProgressDialog = DialogUtil.createLoadingDialog(mActivity,
						mActivity.getString(R.string.loading));
			}
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		} catch (Exception e) { 
		}
		mServiceReferArrayList = new ArrayList<String>();
		mServiceNameArrayList = new ArrayList<String>();
		mServiceNumberArrayList = new ArrayList<String>();
		mChannelArrayList = new ArrayList<ArrayList<String>>();
	}

	/**
	 * @param _object
	 * first is bouquets url
	 */
	@Override
	protected ArrayList<ArrayList<String>> doInBackground(Object... _object) {
		String result = ""; 
		try {
			// The reference goes into the sRef query parameter and is URL-encoded with the
			// platform default charset.
			String url = "http://" + HostFactory.host.addr + ":"
					+ HostFactory.host.http_Port + mActivity.getString(R.string.getservices)
					+ "?sRef=" + URLEncoder.encode(_object[0].toString());// 使得中文地址可用 
			result = JsonParser.getJsonObject(url);
		} catch (Exception e) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
			});
		}
		// result is still empty when the JSON request threw, so a failed request, an empty reply
		// and an HTML reply all fall back to XML.
		if (result.startsWith("<html>") || result.equals("")) {
			// 尝试XML解析
			try {
				String url = "http://" + HostFactory.host.addr + ":"
						+ HostFactory.host.http_Port + mActivity.getString(R.string.getservices_web)
						+ "?sRef=" + URLEncoder.encode(_object[0].toString());// 使得中文地址可用 

				InputStream inputStream = XmlParser.getSaxParserResponse(url);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				ChannelXmlParser channelXmlParser = new ChannelXmlParser();
				xmlReader.setContentHandler(channelXmlParser);
				xmlReader.parse(new InputSource(inputStream));
				// The stream is closed only after a successful parse; if parsing throws, the catch
				// returns null.
				inputStream.close();
				mChannelArrayList = channelXmlParser.getChannelArrayList();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} 
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// 获取services的JSONArray
				JSONArray jsonArray = jsonObject.getJSONArray("services");  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonArrayInfo = jsonArray.getJSONObject(i);
					mServiceReferArrayList.add(jsonArrayInfo
							.getString("servicereference"));
					mServiceNameArrayList.add(jsonArrayInfo
							.getString("servicename"));
					// For references A, "m::n", B the numbers become "1", "1", "2": the "::" row
					// adds to mSectionNumber before its own number is computed.
					if (jsonArrayInfo.getString("servicereference").contains(
							"::")) {
						mSectionNumber++;
					}
					mServiceNumberArrayList.add("" + (i - mSectionNumber + 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Unlike the channel-detail task, the name list comes first here, then references,
				// then numbers.
				mChannelArrayList.add(mServiceNameArrayList);
				mChannelArrayList.add(mServiceReferArrayList);
				mChannelArrayList.add(mServiceNumberArrayList);
			}
		}
		return mChannelArrayList;
	}

	@Override
	protected void onPostExecute(
			ArrayList<ArrayList<String>> _channelArrayList) {
		super.onPostExecute(_channelArrayList);
		try {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) { 
		}
		// Without a registered callback the result is dropped once the dialog is closed.
		if (mChannelInfoCallBack != null) {
			mChannelInfoCallBack.OnGetChannelInfo(_channelArrayList);
		}
	}
}
