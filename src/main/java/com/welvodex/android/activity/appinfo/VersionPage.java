/*
 * Shows the installed app version beside a version fetched from a remote page, plus a button that
 * opens the store page. setDisplay stores the activity, records a screen view, and swaps in the
 * phone or tablet layout. It then looks up the views before setVersion writes to them, so that
 * order must hold. The remote version is read in the background by MarketAppVersion and written
 * into its view when the task completes.
 */
package com.welvodex.android.activity.appinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.manager.AppInfoManager;
import com.welvodex.android.manager.SysInfoManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionPage{

	private Tracker mTracker;
	private Activity mActivity;
	private TextView mCurrentVerionBtn;
	private TextView mAppstoreVersionBtn;
	/**
	 * Opened by the update button through an ACTION_VIEW intent.
	 */
	public static final String MARKET_URL = "market://details?id=com.welvodex.android"; 
	private TextView mVersionUpdateBtn; 
    /**
     * Down shows the hover background and move restores it; up logs the press and opens the store
     * page. Returning true consumes every event.
     */
    private View.OnTouchListener updateTouchListener = new View.OnTouchListener() {

    	@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.black_btn_hover);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(R.drawable.black_btn);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("VersionPage").setAction("OnClick").setLabel("Press Update button")
					.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				v.setBackgroundResource(R.drawable.black_btn);
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
	        	marketLaunch.setData(Uri.parse(MARKET_URL));
	    	    mActivity.startActivity(marketLaunch);
			}
			return true;
		}
    };
    
	/**
	 * Must run before any touch handling, since the listener and the task both use mActivity.
	 */
	public void setDisplay(Activity _activity) {
    	mActivity = _activity;
		try {
			mTracker = ((MainApp) mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);				
			mTracker.setScreenName("VersionPage"); 
		    mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		((BaseSlideMenuActivity)mActivity).setSlideRole((SysInfoManager.isTablet()) ? R.layout.version_page_t : R.layout.version_page_m);
		((BaseSlideMenuActivity)mActivity).menuClose();

		// The layout is set above, so the views can be found here; setVersion writes to them and
		// must follow.
		loadResource();
		setVersion();
	}

	private void loadResource() {
		mCurrentVerionBtn = (TextView) mActivity.findViewById(R.id.version_current_btn);
		mAppstoreVersionBtn = (TextView) mActivity.findViewById(R.id.version_appstore_btn);
		mVersionUpdateBtn = (TextView) mActivity.findViewById(R.id.version_update_btn);
		
		mVersionUpdateBtn.setOnTouchListener(updateTouchListener);
	}

	private void setVersion() {	
		// The installed version appears at once; the remote one fills in when the task finishes.
		String version = AppInfoManager.getVersionName();
		
		mCurrentVerionBtn.setText(version);

		new MarketAppVersion().execute(); 
	}

    class MarketAppVersion extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Returns "Error" for a null connection or a non-200 reply, null on an exception, and
			// otherwise the line that follows "version:".
			StringBuffer marketVersion = new StringBuffer();
			String s = null;
	        try{
	        	URL marketAppVersion_url = new URL(mActivity.getString(R.string.marketversion));
	 		    HttpURLConnection conn = (HttpURLConnection)marketAppVersion_url.openConnection();
	            
	            if(conn == null) { //Error
	            	return "Error";
	            }
	 	        // Uses a 5000 ms connect timeout, shorter than the 7000 ms of the splash check.
	 	        conn.setConnectTimeout(5000);
	 	        conn.connect();
	 	        
	            int resCode =  conn.getResponseCode();
	            if(HttpURLConnection.HTTP_OK != resCode) //Error
	            	return "Error";
	            
	            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
	            BufferedReader br = new BufferedReader(isr);
	            Boolean bVersion = false;
	            String line;
	            // Stops at the first line equal to "version:" and keeps the next one; for example,
	            // "version:" then "3.0" gives "3.0". End of stream without the marker throws in
	            // equals and returns null.
	            do
	            {
	               line = br.readLine();
	               if(bVersion)
	               {
	                  marketVersion.append(line);
	                  break;
	               }
	               else
	               {
	                  if(line.equals("version:"))
	                  {
	                     bVersion = true;
	                  }
	               }
	            }while(line != null);
	            br.close();
	            conn.disconnect();
	        }catch(Exception e){
	        	return s;
	        }
	        s = marketVersion.toString();
	        return s;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String _marketappverion) {
			// Runs on the UI thread and shows the returned string as is, including "Error".
			mAppstoreVersionBtn.setText(_marketappverion);
		}
		
	}
}
