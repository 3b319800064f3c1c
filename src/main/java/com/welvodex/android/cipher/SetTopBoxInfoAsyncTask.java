/*
 * Reports app and box details in the background. doInBackground encrypts seven values with
 * AES256Cipher under mKey and collects them in order in mInfoArrayList. It then sends them as
 * URL-encoded query parameters in one GET request built on the repository string resource. Model,
 * MAC, distribution and firmware come from the ExtendedHashMap given to the constructor, while
 * version and install dates come from AppInfoManager. Nothing is returned and errors are only
 * printed.
 */
package com.welvodex.android.cipher;

import android.app.Activity;
import android.os.AsyncTask;

import com.welvodex.android.R;
import com.welvodex.android.manager.AppInfoManager;
import com.welvodex.android.parser.ExtendedHashMap;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SetTopBoxInfoAsyncTask extends AsyncTask<Void, Void, Void> {

	private Activity mActivity;
	private ExtendedHashMap mBoxInfoHashMap;
	/**
	 * Index order here fixes which query parameter each value becomes.
	 */
	private ArrayList<String> mInfoArrayList = new ArrayList<String>();
	private String mKey = "AES_KEY_PLACEHOLDER";
	
	
	public SetTopBoxInfoAsyncTask(Activity _activity, ExtendedHashMap _boxInfoHashMap) {
		this.mActivity = _activity;
		this.mBoxInfoHashMap = _boxInfoHashMap;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		
		try {
			
			// Dots are stripped before encryption, so version name 2.1.3 is sent as 213.
			mInfoArrayList.add(AES256Cipher.AES_Encode(AppInfoManager.getVersionName().replace(".", ""), mKey));
			mInfoArrayList.add(AES256Cipher.AES_Encode(mBoxInfoHashMap.getString("box_model"), mKey));
			mInfoArrayList.add(AES256Cipher.AES_Encode(AppInfoManager.getProfInstallDate(), mKey));
			mInfoArrayList.add(AES256Cipher.AES_Encode(mBoxInfoHashMap.getString("mac"), mKey));
			mInfoArrayList.add(AES256Cipher.AES_Encode(AppInfoManager.getOrgInstallDate(), mKey));
			// A missing distro or firmware becomes N/A. Both are dot-stripped and joined by a
			// space, so 4.2 and 1.0 give "42 10".
			mInfoArrayList.add(AES256Cipher.AES_Encode(mBoxInfoHashMap.getString("image_distro", "N/A").replace(".", "") +" "
													   +mBoxInfoHashMap.getString("firmware_version", "N/A").replace(".", ""), mKey));
			mInfoArrayList.add(AES256Cipher.AES_Encode(Integer.toString(AppInfoManager.getVersionCode()), mKey));
			
			// The parameter order a, b, c, d, e, f, h must match list indexes 0 to 6. Only the
			// status is read (that sends the request), and any failure is only logged.
			try{
				// The first value is appended straight after the repository string with no
				// parameter name, so that string must end where the first value begins.
				String getURL = mActivity.getString(R.string.repository)+
						URLEncoder.encode(mInfoArrayList.get(0).trim())+"&b="+
						URLEncoder.encode(mInfoArrayList.get(1).trim())+"&c="+
						URLEncoder.encode(mInfoArrayList.get(2).trim())+"&d="+
						URLEncoder.encode(mInfoArrayList.get(3).trim())+"&e="+
						URLEncoder.encode(mInfoArrayList.get(4).trim())+"&f="+
						URLEncoder.encode(mInfoArrayList.get(5).trim())+"&h="+
						URLEncoder.encode(mInfoArrayList.get(6).trim())+"&i=1";
				URL url = new URL(getURL);
                HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
                // Ten-second connect and read limits bound how long the background thread can
                // block.
                urlconn.setConnectTimeout(10 * 1000);
                urlconn.setReadTimeout(10 * 1000);
                urlconn.setRequestMethod("GET");
                urlconn.connect();
                urlconn.getResponseCode();
                urlconn.disconnect();
            } catch(Exception e){
                e.printStackTrace();
            }
			
		} catch (Exception e) {
			// If any encryption fails, the request is skipped entirely, because the URL is built
			// only after all seven values exist.
			e.printStackTrace();
		}
			
		
		return null;
	}

}
