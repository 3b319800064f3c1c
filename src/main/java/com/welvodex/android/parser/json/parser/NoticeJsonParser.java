/*
 * Downloads a JSON notice list from the fixed URL in the notice string resource and returns two
 * parallel lists: serials and URLs. The Activity passed as the first argument is used only to read
 * that resource. The body is read as UTF-8 with seven-second connect and read timeouts. An empty
 * body or any parse error gives null. No dialog or callback is involved.
 */
package com.welvodex.android.parser.json.parser;

import android.app.Activity;
import android.os.AsyncTask;

import com.welvodex.android.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告信息Json解析器
 *
 */
public class NoticeJsonParser extends
		AsyncTask<Object, Integer, ArrayList<ArrayList<String>>> {
	private ArrayList<String> mNoticeSerialArrayList;
	private ArrayList<String> mNoticeUrlArrayList;
	private ArrayList<ArrayList<String>> mNoticeInfoArrayList;
	private Activity mActivity;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mNoticeSerialArrayList = new ArrayList<String>();
		mNoticeUrlArrayList = new ArrayList<String>();
		mNoticeInfoArrayList = new ArrayList<ArrayList<String>>();
	}

	@Override
	protected ArrayList<ArrayList<String>> doInBackground(Object... _object) {
		try { 
			mActivity = (Activity) _object[0];
			HttpURLConnection urlConnection = null;
			String result = "";
			try {
				// Unlike the other tasks, the address comes wholly from a resource and not from
				// HostFactory.
				URL url = new URL(mActivity.getString(R.string.notice));
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(7 * 1000);
				urlConnection.setReadTimeout(7 * 1000);
				urlConnection.connect();
				InputStream is = urlConnection.getInputStream();
				BufferedReader bufreader = new BufferedReader(
						new InputStreamReader(is, "utf-8"));
				String line = null;
				// Lines are joined without their line breaks, which still works for JSON because
				// line breaks are only whitespace there.
				while ((line = bufreader.readLine()) != null) {
					result += line;
				}
			} catch (Exception e) { 
				e.printStackTrace();
				result = ""; 
			}
  
			// A failed download leaves result empty and ends the task with null before any JSON is
			// parsed.
			if(result.equals(""))return null;
			
			JSONObject jsonObject = new JSONObject(result);
			// 获取notice的JSONArray
			JSONArray jsonArray = jsonObject.getJSONArray("notice");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonArrayInfo = jsonArray.getJSONObject(i);
				mNoticeSerialArrayList.add(jsonArrayInfo.getString("serial"));
				mNoticeUrlArrayList.add(jsonArrayInfo.getString("url"));
			}
		} catch (Exception e) { 
			e.printStackTrace();
			return null;
		} finally {
			// Serials come first, then URLs, index-aligned per notice; the finally block adds them
			// even on the null path.
			mNoticeInfoArrayList.add(mNoticeSerialArrayList);
			mNoticeInfoArrayList.add(mNoticeUrlArrayList);
		}
		return mNoticeInfoArrayList; 
	}
}
