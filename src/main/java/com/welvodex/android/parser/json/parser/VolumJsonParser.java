/*
 * Reads the receiver's mute state and volume in the background into an ExtendedHashMap with the
 * keys muted and volume, then hands it to an optional callback on the UI thread. A cancelable
 * loading dialog is shown for the duration of the request. The JSON status endpoint is tried
 * first. An empty or <html> reply switches to the web endpoint, parsed by VolumeXmlParser. A
 * failed parse stores the defaults muted "false" and volume "50".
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
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.VolumeXmlParser;
import com.welvodex.android.util.DialogUtil;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VolumJsonParser extends
		AsyncTask<Object, Integer, ExtendedHashMap> {

	private Activity mActivity;
	/**
	 * Created in onPreExecute so the JSON path and the fallback defaults have a map to write into.
	 */
	private ExtendedHashMap mVolumeInfoHashMap;
	private Dialog mProgressDialog;
	private OnVolumeCallBack mOnVolumeCallBack;

	public void setOnVolumeCallBack(OnVolumeCallBack _callback) {
		mOnVolumeCallBack = _callback;
	}

	public interface OnVolumeCallBack {
		public void OnGetVolume(ExtendedHashMap _volumeInfoHashMap);
	}

	/**
	 * The Activity provides the dialog context, the endpoint strings and the UI thread used for
	 * the error Toast.
	 */
	public VolumJsonParser(Activity _activity) {
		mActivity = _activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try {
			if (mProgressDialog == null) {
				mProgressDialog = DialogUtil.createLoadingDialog(mActivity,
						mActivity.getString(R.string.loading));
			}
			// Cancelable, so the user can close the dialog with the back key while the request
			// runs.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();

		} catch (Exception e) {

		}

		mVolumeInfoHashMap = new ExtendedHashMap();
	}

	@Override
	protected ExtendedHashMap doInBackground(Object... params) {

		String response = "";

		try{
		    response = JsonParser.getJsonObject("http://"
				+ HostFactory.host.addr + ":" + HostFactory.host.http_Port
				+ mActivity.getString(R.string.statusinfo));
		}catch (Exception e){
			// The Toast is shown on the UI thread. On failure, response stays empty, which forces
			// the XML fallback.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
			});
		}

		// An empty or <html> reply means the JSON interface gave no usable data.
		if (response.startsWith("<html>") || response.equals("")) {

			try {
				InputStream volume_inputstream = XmlParser.getSaxParserResponse("http://"
						+ HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.statusinfo_web));

				SAXParserFactory mVolumeSaxParserFactory = SAXParserFactory.newInstance();
				SAXParser mVolumeSaxParser = mVolumeSaxParserFactory.newSAXParser();
				XMLReader mVolumeParser = mVolumeSaxParser.getXMLReader();
				VolumeXmlParser mVolumeXmlParser = new VolumeXmlParser();

				mVolumeParser.setContentHandler(mVolumeXmlParser);
				mVolumeParser.parse(new InputSource(volume_inputstream));

				mVolumeInfoHashMap = mVolumeXmlParser.getVolume();

			} catch (Exception e) {

				// If the XML path throws after getVolume() has replaced the map, these values go
				// into the handler's map.
				mVolumeInfoHashMap.putString("muted","false");
				mVolumeInfoHashMap.putString("volume","50");
			}



		} else {

			try {
				JSONObject jsonObject = new JSONObject(response);


				// Values are stored as strings. If the reply has muted but lacks volume, muted is
				// already stored and is then overwritten with the default "false" below.
				mVolumeInfoHashMap.putString("muted",jsonObject.getString("muted"));
				mVolumeInfoHashMap.putString("volume",jsonObject.getString("volume"));


			} catch (Exception e) {

				mVolumeInfoHashMap.putString("muted","false");
				mVolumeInfoHashMap.putString("volume","50");

			}
		}

		return mVolumeInfoHashMap;
	}

	@Override
	protected void onPostExecute(ExtendedHashMap mVolumeInfoHashMap) {
		super.onPostExecute(mVolumeInfoHashMap);

		try {
			// If onPreExecute failed to create the dialog, this call throws, the exception is
			// swallowed, and the callback still runs.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

		} catch (Exception e) {

		}

		// A missing callback is tolerated here, and the map is then simply not delivered.
		if (mOnVolumeCallBack != null) {
			mOnVolumeCallBack.OnGetVolume(mVolumeInfoHashMap);
		}

	}

}
