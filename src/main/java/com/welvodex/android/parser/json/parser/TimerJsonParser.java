/*
 * Loads the receiver's timer list off the UI thread and delivers it to a registered callback as
 * thirteen parallel string lists, one per timer field. A loading dialog is shown in onPreExecute
 * and dismissed in onPostExecute before the callback runs. The JSON endpoint is tried first. An
 * empty or <html> reply switches to the web endpoint and TimerXmlParser, whose list is passed on
 * unchanged, and a failed parse hands null to the callback.
 */
package com.welvodex.android.parser.json.parser;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.welvodex.android.R;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.TimerXmlParser;
import com.welvodex.android.util.DialogUtil;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TimerJsonParser extends AsyncTask<Void, Void, ArrayList<ArrayList<String>>> {

	private Dialog mProgressDialog;
	/**
	 * Receives the result. onPostExecute calls it without a null check, so setOnTimerInfoCallBack
	 * must be called before execute.
	 */
	private OnTimerInfoCallBack mTimerInfoCallBack;
	private Activity mActivity;
	/**
	 * Column lists filled in step during the JSON parse; entry i of each list describes the same
	 * timer.
	 */
	private ArrayList<String> timerNameArrayList,channelNameArrayList,servieStartTimeArrayList, serviceEndTimeArrayList,
			serviceRepeatArrayList, serviceDiscriptionArrayList, serviceRefArrayList,
			timerStatusArrayList,timerLocationArrayList,timerTagArrayList,timerActionArrayList,timerAfterEventArrayList,
			timerEitArrayList;

	/**
	 * Outer list handed to the callback. Its index order is fixed by the order of the adds in the
	 * finally block.
	 */
	private ArrayList<ArrayList<String>> mTimerInfoArrayList;

	public void setOnTimerInfoCallBack(OnTimerInfoCallBack _callback) {
		mTimerInfoCallBack = _callback;
	}

	public interface OnTimerInfoCallBack {
		public void OnGetTimerInfo(
				ArrayList<ArrayList<String>> _timerInfoArrayList);
	}

	/**
	 * The Activity is needed for the dialog and the endpoint strings, so it is taken at
	 * construction rather than as an execute argument.
	 */
	public TimerJsonParser(Activity _activity) {
		mActivity = _activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();


		// Failures in creating or showing the dialog are swallowed so the request still runs. The
		// dialog is built at most once per instance.
		try {
			if (mProgressDialog == null) {
				mProgressDialog = DialogUtil.createLoadingDialog(mActivity,
						mActivity.getString(R.string.loading));
			}

			mProgressDialog.show();

		} catch (Exception e) {

		}

		// ArrayLists
		channelNameArrayList = new ArrayList<String>();
		// Created here rather than in the constructor, so each run starts with empty columns
		// before doInBackground appends to them.
		timerNameArrayList = new ArrayList<String>();
		servieStartTimeArrayList = new ArrayList<String>();
		serviceEndTimeArrayList = new ArrayList<String>();
		serviceRepeatArrayList = new ArrayList<String>();
		serviceDiscriptionArrayList = new ArrayList<String>();
		serviceRefArrayList = new ArrayList<String>();

		timerStatusArrayList = new ArrayList<String>();
		timerLocationArrayList = new ArrayList<String>();
		timerTagArrayList = new ArrayList<String>();
		timerActionArrayList = new ArrayList<String>();
		timerAfterEventArrayList = new ArrayList<String>();
		timerEitArrayList = new ArrayList<String>();

		mTimerInfoArrayList = new ArrayList<ArrayList<String>>();

	}

	@Override
	protected ArrayList<ArrayList<String>> doInBackground(Void... params) {

		String response = JsonParser.getJsonObject("http://"
				+ HostFactory.host.addr + ":" + HostFactory.host.http_Port
				+ mActivity.getString(R.string.timerlist));

		// An empty or <html> reply is treated as the JSON interface giving no usable data.
		if (response.startsWith("<html>") || response.equals("")) {

			try {
				InputStream timer_inputstream = XmlParser
						.getSaxParserResponse("http://" + HostFactory.host.addr
								+ ":" + HostFactory.host.http_Port + mActivity.getString(R.string.timerlist_web));

				// SAX
				SAXParserFactory mTimerSaxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser mTimerSaxParser = mTimerSaxParserFactory
						.newSAXParser();
				XMLReader mTimerParser = mTimerSaxParser.getXMLReader();
				TimerXmlParser mTimerXmlParser = new TimerXmlParser();

				mTimerParser.setContentHandler(mTimerXmlParser);
				mTimerParser.parse(new InputSource(timer_inputstream));
				timer_inputstream.close();

				// Replaces the column list wholesale with the handler's own list, so the column
				// order comes from TimerXmlParser.
				mTimerInfoArrayList = mTimerXmlParser.getTimerInfoArrayList();

			} catch (Exception e) {
				return null;
			}

		} else {

			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("timers");

				// Every field is read with getString, so each value arrives as text, including
				// begin, end and disabled. A timer missing any of the thirteen keys aborts the
				// whole list with null.
				for (int jsonCount = 0; jsonCount < jsonArray.length(); jsonCount++) {
					JSONObject jsonArrayInfo = jsonArray
							.getJSONObject(jsonCount);
					channelNameArrayList.add(jsonArrayInfo.getString("servicename"));
					timerNameArrayList.add(jsonArrayInfo.getString("name"));
					servieStartTimeArrayList.add(jsonArrayInfo.getString("begin"));
					serviceEndTimeArrayList.add(jsonArrayInfo.getString("end"));
					serviceRepeatArrayList.add(jsonArrayInfo.getString("repeated"));
					serviceDiscriptionArrayList.add(jsonArrayInfo
							.getString("description"));
					serviceRefArrayList.add(jsonArrayInfo.getString("serviceref"));
					timerStatusArrayList.add(jsonArrayInfo.getString("disabled"));
					timerLocationArrayList.add(jsonArrayInfo.getString("dirname"));
					timerTagArrayList.add(jsonArrayInfo.getString("tags"));
					timerActionArrayList.add(jsonArrayInfo.getString("justplay"));
					timerAfterEventArrayList.add(jsonArrayInfo.getString("afterevent"));
					timerEitArrayList.add(jsonArrayInfo.getString("eit"));

				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Column order that consumers index by: 0 channel name, 1 timer name, 2 begin, 3
				// end, 4 repeated, 5 description, 6 service ref, 7 disabled, 8 dirname, 9 tags, 10
				// justplay, 11 afterevent, 12 eit. This also runs after an exception, but the
				// catch's null is what is returned.
				mTimerInfoArrayList.add(channelNameArrayList);
				mTimerInfoArrayList.add(timerNameArrayList);
				mTimerInfoArrayList.add(servieStartTimeArrayList);
				mTimerInfoArrayList.add(serviceEndTimeArrayList);
				mTimerInfoArrayList.add(serviceRepeatArrayList);
				mTimerInfoArrayList.add(serviceDiscriptionArrayList);
				mTimerInfoArrayList.add(serviceRefArrayList);
				mTimerInfoArrayList.add(timerStatusArrayList);
				mTimerInfoArrayList.add(timerLocationArrayList);
				mTimerInfoArrayList.add(timerTagArrayList);
				mTimerInfoArrayList.add(timerActionArrayList);
				mTimerInfoArrayList.add(timerAfterEventArrayList);
				mTimerInfoArrayList.add(timerEitArrayList);
			}

		}

		return mTimerInfoArrayList;
	}

	@Override
	protected void onPostExecute(ArrayList<ArrayList<String>> _timerInfoArrayList) {
		super.onPostExecute(_timerInfoArrayList);

		// Errors while dismissing the dialog are ignored so the callback is still reached.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

		} catch (Exception e) {

		}



		// Runs on the UI thread and receives null when either parse failed, so the callback must
		// handle null.
		mTimerInfoCallBack.OnGetTimerInfo(_timerInfoArrayList);

	}

}
