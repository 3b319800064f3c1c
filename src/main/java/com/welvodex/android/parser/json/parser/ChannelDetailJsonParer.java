/*
 * Loads the program guide for one bouquet or service reference in the background and hands it back
 * to a registered callback as six parallel lists of strings. onPreExecute shows a loading dialog
 * and creates empty lists, doInBackground fills them, and onPostExecute closes the dialog and
 * calls the callback. The task first requests JSON from the host in HostFactory. If that request
 * throws, returns nothing, or returns an HTML page, it asks the XML endpoint instead and takes the
 * lists from ChannelDetailXmlParer. When the second argument is "all", sortJsonArray orders the
 * events by channel name before the lists are built.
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
import com.welvodex.android.parser.xml.parser.ChannelDetailXmlParer;
import com.welvodex.android.util.DialogUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChannelDetailJsonParer extends
		AsyncTask<Object, ArrayList<ArrayList<String>>, ArrayList<ArrayList<String>>> {
	/**
	 * These per-event lists are filled in parallel, one entry per JSON event, so index i names the
	 * same event in each list.
	 */
	private ArrayList<String> mServiceStartTimeArrayList;
	private ArrayList<String> mServiceDurationArrayList;
	private ArrayList<String> mEventTitleArrayList;
	private ArrayList<String> mServiceReferArrayList;
	private ArrayList<String> mServiceChannelNameArrayList;
	private ArrayList<String> mServiceNumberArrayList;
	/**
	 * The value returned to the callback: on the JSON path it holds start times, durations,
	 * titles, service references, channel names and numbers, in that order.
	 */
	private ArrayList<ArrayList<String>> mBouquetsDetailArrayList;
	private Activity mActivity;
	private OnChannelDetailInfoCallBack mChannelDetailInfoCallBack;
	private Dialog mProgressDialog;
	/**
	 * Counts the events whose service reference contains "::" so far; numbering subtracts it so
	 * those rows do not move the count forward.
	 */
	private int mSectionNumber = 0;
	private static String lhsName = "";
    private static String rhsName = "";

	public ChannelDetailJsonParer(Activity _activity) {
		this.mActivity = _activity;
	}

	/**
	 * The argument is the list of lists, or null when the XML fallback fails or the JSON reply
	 * cannot be read.
	 */
	public interface OnChannelDetailInfoCallBack {
		public void OnGetChannelDetailInfo(
				ArrayList<ArrayList<String>> bouquetsDetailArrayList);
	}

	public void setOnChannelDetailInfoCallBack(OnChannelDetailInfoCallBack _callback) {
		this.mChannelDetailInfoCallBack = _callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is made only once per task and may be cancelled by the user; any error while
		// creating or showing it is swallowed, so loading goes on without it.
		try {
			if (mProgressDialog == null) {
				mProgressDialog = DialogUtil.createLoadingDialog(mActivity,
						mActivity.getString(R.string.loading));
			}
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		} catch (Exception e) {
		}
		// AsyncTask runs this on the UI thread before doInBackground, so the lists exist before
		// the background thread adds to them.
		mServiceStartTimeArrayList = new ArrayList<String>();
		mServiceDurationArrayList = new ArrayList<String>();
		mEventTitleArrayList = new ArrayList<String>();
		mServiceReferArrayList = new ArrayList<String>();
		mServiceChannelNameArrayList = new ArrayList<String>();
		mServiceNumberArrayList = new ArrayList<String>();
		mBouquetsDetailArrayList = new ArrayList<ArrayList<String>>();
	}

	/**
	 * @param _object
	 * first is channel url
	 * second is channel all or now 
	 */
	@Override
	protected ArrayList<ArrayList<String>> doInBackground(Object... _object) {
		// result stays empty if the JSON request throws, which sends the work to the XML branch
		// below.
		String result = ""; 
		// 尝试JSON解析，失败则转为XML解析
		try {
			// The one-argument URLEncoder.encode uses the platform default charset, so non-ASCII
			// references can be placed in the URL.
			String url = "http://" + HostFactory.host.addr + ":"
					+ HostFactory.host.http_Port + mActivity.getString(R.string.epgnow)
					+ URLEncoder.encode(_object[0].toString());// 使得中文地址可用
			result = JsonParser.getJsonObject(url);
		} catch (Exception e) {
			// The Toast is shown on the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
			});
		}
		// An empty reply or a reply that begins with "<html>" is taken to mean the JSON interface
		// is not available, and the same reference is requested from the XML endpoint.
		if (result.startsWith("<html>") || result.equals("")) {
			// 尝试XML解析
			try {
				String url = "http://" + HostFactory.host.addr + ":"
						+ HostFactory.host.http_Port + mActivity.getString(R.string.epgnow_web)
						+ URLEncoder.encode(_object[0].toString());// 使得中文地址可用
				InputStream inputStream = XmlParser.getSaxParserResponse(url);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				ChannelDetailXmlParer channelDetailXmlParer = new ChannelDetailXmlParer();
				xmlReader.setContentHandler(channelDetailXmlParer);
				xmlReader.parse(new InputSource(inputStream));
				// On this path the result list is whatever ChannelDetailXmlParer builds, and any
				// error returns null.
				mBouquetsDetailArrayList = channelDetailXmlParer
						.getBouquetsDetailArrayList();
			} catch (Exception e) {
				return null;
			} 
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// 获取events的JSONArray
				JSONArray jsonArray = jsonObject.getJSONArray("events");
				// Sorting happens before the loop, so the numbers given below follow the sorted
				// order.
				if(_object[1].toString().equals("all")){
					jsonArray = sortJsonArray(jsonArray);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonArrayInfo = jsonArray.getJSONObject(i);
					// With org.json a JSON null reads back as the text "null", and it is stored as
					// "0" here, so the list always holds numeric text.
					mServiceStartTimeArrayList
							.add(jsonArrayInfo.getString("begin_timestamp")
									.equals("null") ? "0" : jsonArrayInfo
									.getString("begin_timestamp"));
					mServiceDurationArrayList.add(jsonArrayInfo
							.getString("duration_sec").equals("null") ? "0"
							: jsonArrayInfo.getString("duration_sec"));
					mEventTitleArrayList.add(jsonArrayInfo.getString("title"));
					mServiceReferArrayList
							.add(jsonArrayInfo.getString("sref"));
					mServiceChannelNameArrayList.add(jsonArrayInfo
							.getString("sname"));

					// For references A, "x::y", B the numbers are 0-0+1="1", 1-1+1="1", 2-1+1="2",
					// so the "::" row repeats the previous number and B gets 2.
					if (jsonArrayInfo.getString("sref").contains("::")) {
						mSectionNumber++;
					}
					mServiceNumberArrayList.add("" + (i - mSectionNumber + 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The finally block adds the six lists even when the loop stops early, and callers
				// read them by position 0 to 5.
				mBouquetsDetailArrayList.add(mServiceStartTimeArrayList);
				mBouquetsDetailArrayList.add(mServiceDurationArrayList);
				mBouquetsDetailArrayList.add(mEventTitleArrayList);
				mBouquetsDetailArrayList.add(mServiceReferArrayList);
				mBouquetsDetailArrayList.add(mServiceChannelNameArrayList);
				mBouquetsDetailArrayList.add(mServiceNumberArrayList);
			}
		}
		return mBouquetsDetailArrayList;
	}

	@Override
	protected void onPostExecute(
			ArrayList<ArrayList<String>> _bouquetsDetailArrayList) {
		super.onPostExecute(_bouquetsDetailArrayList);
		try {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		// The callback is called without a null check, so setOnChannelDetailInfoCallBack has to be
		// called before the task is executed.
		mChannelDetailInfoCallBack
				.OnGetChannelDetailInfo(_bouquetsDetailArrayList);
	}


	/**
	 * 排序JSONArray
	 * @param array
	 */
	public static JSONArray sortJsonArray(JSONArray array) { 
		// The elements are copied into a list, sorted with the stable Collections.sort so equal
		// names keep the server's order, and wrapped in a new JSONArray. If reading an element
		// throws, the sort is skipped and only the elements copied so far are returned.
		List<JSONObject> jsons = new ArrayList<JSONObject>(); 

		try {
			for (int i = 0; i < array.length(); i++) {
				jsons.add(array.getJSONObject(i));
			}

			Collections.sort(jsons, new Comparator<JSONObject>() {    

				@Override 
				public int compare(JSONObject lhs, JSONObject rhs) {
					try { 
						lhsName = lhs.getString("sname");
						rhsName = rhs.getString("sname"); 
					} catch (Exception e) { 
						e.printStackTrace();
					}

					// The names are compared without regard to case. If reading "sname" fails, the
					// values from the previous comparison are used, because lhsName and rhsName are
					// static and shared by every sort.
					return lhsName.toUpperCase().compareTo(rhsName.toUpperCase());        
				}    
			});

		} catch (Exception e) { 
			e.printStackTrace();
		}

		return new JSONArray(jsons); 
	}
}
