/*
 * Runs on a background thread to fetch a status report from the host held in HostFactory, and
 * hands it to a callback as an ExtendedHashMap with fixed key names. The loading dialog is shown
 * in onPreExecute and dismissed in onPostExecute, around the work in doInBackground. A JSON reply
 * is copied field by field into renamed keys. A reply that starts with "<html>" or is empty is
 * handed instead to BoxinfoXmlParser on a separate URL. The JSON groups are read in separate try
 * blocks, so a missing group leaves the keys already stored in place.
 */
package com.welvodex.android.parser.json.parser;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welvodex.android.R;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.ExtendedHashMap;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.parser.BoxinfoXmlParser;
import com.welvodex.android.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoxInfoJsonParser extends AsyncTask<Object, Boolean, ExtendedHashMap> {

	private Activity mActivity = null;
	private Dialog mProgressDialog = null;

	private ExtendedHashMap mBoxInfoHashMap = null;
	private OnBoxInfoCallBack mBoxInfoCallBack = null;

	// Json
	private JSONObject mJsonObject = null;
	private JSONArray mJsonArray = null;
	private JSONObject mJsonArrayInfo = null;

	public interface OnBoxInfoCallBack {
		public void OnGetBoxInfo(ExtendedHashMap _boxInfoHashMap);
	}

	public void setOnBoxInfoCallBack(OnBoxInfoCallBack _callback) {
		mBoxInfoCallBack = _callback;
	}

	public BoxInfoJsonParser(Activity _activity) {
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

		// A fresh map for each run. The JSON path fills this map, and the XML path replaces it
		// with the parser's map.
		mBoxInfoHashMap = new ExtendedHashMap();

	}

	@Override
	protected ExtendedHashMap doInBackground(Object... params) {
		String aResponse = "";

		try {
			/* Requests to Host */
			aResponse = JsonParser.getJsonObject("http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.boxinfo));
		} catch (Exception e) {
			// After a failed request the toast is shown, and aResponse stays "", so the XML
			// fallback below is attempted next.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
			});
		}
		if (aResponse.startsWith("<html>") || (aResponse.equals(""))) {
		
			/* xml parser */
			try {
				BoxinfoXmlParser boxinfoXmlParser = new BoxinfoXmlParser();
				String _parser_url = "http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.boxinfo_web);
				mBoxInfoHashMap = boxinfoXmlParser.xmlParser(_parser_url);
			} catch (Exception e) {
				// Null is returned only when the XML path fails. JSON failures still return a map
				// that may be partly filled.
				return null;
			}
			
		} else {
			try {
				// If the reply is not valid JSON, mJsonObject stays null, each later group throws
				// and is skipped, and an empty map is returned.
				mJsonObject = new JSONObject(aResponse);
				// Keys are renamed on the way in; for example, JSON "mem2" is stored as
				// "free_memory" and "mem1" as "total_memory". A missing key throws, which skips
				// the remaining puts in this block but keeps those already made.
				mBoxInfoHashMap.putString("brand", mJsonObject.getString("brand"));
				mBoxInfoHashMap.putString("box_uptime", mJsonObject.getString("uptime"));
				mBoxInfoHashMap.putString("free_memory", mJsonObject.getString("mem2"));
				mBoxInfoHashMap.putString("box_model", mJsonObject.getString("model"));
				mBoxInfoHashMap.putString("total_memory", mJsonObject.getString("mem1"));
				mBoxInfoHashMap.putString("gui_version", mJsonObject.getString("enigmaver"));
				mBoxInfoHashMap.putString("kernel_version", mJsonObject.getString("kernelver"));
				mBoxInfoHashMap.putString("firmware_version", mJsonObject.getString("imagever"));
				mBoxInfoHashMap.putString("image_distro", mJsonObject.getString("imagedistro"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Read tuner info array from mJsonObject
				mJsonArray = mJsonObject.getJSONArray("tuners");
				for (int i = 0; i < mJsonArray.length(); i++) {
					mJsonArrayInfo = mJsonArray.getJSONObject(i);
					// The first tuner's type goes to "tunerA", and each later tuner overwrites
					// "tunerB". With three tuners, "tunerB" holds the third one's type, and with
					// none, neither key is set.
					if (i == 0) {
						mBoxInfoHashMap.putString("tunerA", mJsonArrayInfo.getString("type"));
					} else {
						mBoxInfoHashMap.putString("tunerB", mJsonArrayInfo.getString("type"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Read hdd info array from mJsonObject
				mJsonArray = mJsonObject.getJSONArray("hdd");
				// Only the first disk entry is read. An empty array throws, and these three keys
				// are then left unset.
				mJsonArrayInfo = mJsonArray.getJSONObject(0);
				mBoxInfoHashMap.putString("free", mJsonArrayInfo.getString("free"));
				mBoxInfoHashMap.putString("capacity", mJsonArrayInfo.getString("capacity"));
				mBoxInfoHashMap.putString("hard_model", mJsonArrayInfo.getString("model"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Read network info array from mJsonObject
				mJsonArray = mJsonObject.getJSONArray("ifaces");
				// Only the first network interface is copied. Any further entries in "ifaces" are
				// ignored.
				mJsonArrayInfo = mJsonArray.getJSONObject(0);
				mBoxInfoHashMap.putString("dhcp", mJsonArrayInfo.getString("dhcp"));
				mBoxInfoHashMap.putString("mac", mJsonArrayInfo.getString("mac"));
				mBoxInfoHashMap.putString("mask", mJsonArrayInfo.getString("mask"));
				mBoxInfoHashMap.putString("name", mJsonArrayInfo.getString("name"));
				mBoxInfoHashMap.putString("gw", mJsonArrayInfo.getString("gw"));
				mBoxInfoHashMap.putString("ip", mJsonArrayInfo.getString("ip"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mBoxInfoHashMap;
	}

	@Override
	protected void onPostExecute(ExtendedHashMap _boxInfoHashMap) {
		super.onPostExecute(_boxInfoHashMap);
		try {
			// Any exception here is ignored, including one from a dialog that was never created,
			// so the callback still receives the result.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		if (mBoxInfoCallBack != null) {
			mBoxInfoCallBack.OnGetBoxInfo(_boxInfoHashMap);
		}
	}
}
