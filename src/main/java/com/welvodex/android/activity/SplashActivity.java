/*
 * Shows a landscape splash screen that, on each resume, checks the network and compares the
 * installed version name with one read from a remote page, then waits out a fixed intro delay
 * before opening the home screen. bootstrap() acts as a small state machine: the network check
 * leads to the version check. The version check's async result then either continues to
 * registering, offers an update dialog, or stops without action on "Error". Registering starts a
 * notice request and the loading thread. That thread later blocks on the request and may open a
 * notice screen after home. isPossible and isExit are shared between UI callbacks and the loading
 * thread.
 */
package com.welvodex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.notification.NotificationActivity;
import com.welvodex.android.host.SharedPreference;
import com.welvodex.android.manager.AppInfoManager;
import com.welvodex.android.manager.NetworkManager;
import com.welvodex.android.parser.json.parser.NoticeJsonParser;
import com.welvodex.android.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SplashActivity extends Activity { 
	public static final String MARKET_URL = "market://details?id=com.welvodex.android"; 
	/**
	 * bootstrap() handles only these three states; any other value falls to default and does
	 * nothing.
	 */
	private final int BOOTSTRAP_VERSION_CHECK = 2;
	private final int BOOTSTRAP_ISNETWORK = 3;
	private final int STATE_APP_REGISTING = 4;		//need Network
	 
    /**
     * The thread adds 100 ms per sleep until this reaches endtime, so 2000 / 100 gives 20 sleeps,
     * about two seconds.
     */
    private int loadingtime = 0; 
    private final int endtime = 2000;	//스플래시 인트로 대기 시간은 2초
    /**
     * Set true once the network check passes or the rooting dialog is skipped; STATE_APP_REGISTING
     * proceeds only while this is true and otherwise restarts the network check.
     */
    private boolean isPossible = false;
    /**
     * Written by onBackPressed on the UI thread and read by the loading thread; when true the
     * thread still finishes the activity but opens neither home nor notice.
     */
    private boolean isExit = false;
    private String TAG = "IntroActivity";
	Thread loadingThread = new Thread() {
		@Override
		public void run() {
			try {
				// An interrupt during sleep, such as the one from onDestroy, lands in the catch
				// and then still runs the finally block.
				while (loadingtime < endtime) {
					sleep(100);
					loadingtime += 100;
				}
			} catch (Exception e) {
				Logger.e(TAG, "Loading page Error!");
			} finally {
				if(!isExit){
					Intent in = new Intent(SplashActivity.this, HomeActivity.class);
					startActivity(in);
					try{
		                // The stored code defaults to "-1", so on a first run or after a version
		                // change the notice preferences are cleared and the current code is
		                // stored.
		                if(!mNoticeInfoPref.getValue("VersionCode", "-1").equals(""+AppInfoManager.getVersionCode())){
		                    mNoticeInfoPref.clear();
		                    mNoticeInfoPref.put("VersionCode", ""+AppInfoManager.getVersionCode());
		                }
						// The notice request started at registering is awaited here, off the UI
						// thread; a failed request throws and skips the notice.
						mNoticeInfoArrayList = mNoticeJsonParser.get();
						// A notice is shown only if the list exists, its first inner list is
						// non-empty, and the preference keyed by that list's last element is true,
						// defaulting to true when absent. For example, a first list of ["a", "b",
						// "n7"] checks key "n7".
						if(mNoticeInfoArrayList != null && mNoticeInfoArrayList.get(0).size() > 0 && 
								mNoticeInfoPref.getValue(mNoticeInfoArrayList.get(0).get(mNoticeInfoArrayList.get(0).size()-1), true)) {
							try{
								// The notice screen is started 250 ms after the home intent.
								Thread.sleep(250);
							}catch(Exception e){
								e.printStackTrace();
							}
							in = new Intent(SplashActivity.this, NotificationActivity.class);
							in.putExtra("noticeInfo", mNoticeInfoArrayList);
							startActivity(in);
						}
					}catch (Exception e){}
				}
				// finish() is reached on every path, including after a back press or an interrupt.
				finish();
			}
		}
	};
	AlertDialog.Builder rootingDialog = null;
	AlertDialog.Builder updateDialog = null;
	AlertDialog.Builder networkDialog = null;

	private ArrayList<ArrayList<String>> mNoticeInfoArrayList;
	private NoticeJsonParser mNoticeJsonParser;
	private SharedPreference mNoticeInfoPref;
    /**
     * Called from the UI thread and re-entered recursively; Java intrinsic locks are reentrant, so
     * the nested calls do not block.
     */
    private synchronized void bootstrap(int state)
    {
   		switch (state)
    	{
    	case BOOTSTRAP_VERSION_CHECK: 
    		new CheckAppVersion().execute();
    		break;
    	case BOOTSTRAP_ISNETWORK:
			// Offline shows the network dialog instead; the next onResume, for example on return
			// from Wi-Fi settings, repeats this check.
			if(NetworkManager.isNetworkConnecting()){
				isPossible = true;
				bootstrap(BOOTSTRAP_VERSION_CHECK);
			}else{
				isPossible = false;
				networkPopMessage();
			}
			break;
    	case STATE_APP_REGISTING:
			if (isPossible) {
				mNoticeInfoArrayList = new ArrayList<ArrayList<String>>();
				
				try {
					//공지사항 확인 
					mNoticeJsonParser = new NoticeJsonParser();
					// The loading thread waits for the notice parser; on any failure no notice is
					// shown later.
					mNoticeJsonParser.execute(this);
				} catch (Exception e) {
					mNoticeInfoArrayList = null;
					e.printStackTrace();
				}
				
				// Keeps a repeated registering, such as from a second resume, from starting the
				// thread again while it is still running.
				if(!loadingThread.isAlive()){
					loadingThread.start();
				}
				
			} else {
				// Without a passed check, registering goes back through the network check, which
				// on success continues to the version check.
				bootstrap(BOOTSTRAP_ISNETWORK);
			}
			break;
    	default: 
    		break;
    	}
    }
    
    /**
     * Treats a successful exec of "su" as rooted; any exception, for example when no such binary
     * exists, yields false.
     */
    private synchronized boolean isRooting() {
    	boolean isRootingFlag = false;
    	try{
    		Runtime.getRuntime().exec("su");
    		isRootingFlag = true;	//NO Exception means that device is rooted. 
    	}catch(Exception e){
    		isRootingFlag = false;
    	}
    	return isRootingFlag;
    }
	 
    /**
     * The dialog is built and shown only while the builder is null; a call that finds one already
     * set only clears it, so calls alternate between showing and resetting.
     */
    public void rootingMessagePopup(String title, String msg){ 
		if(rootingDialog == null){ 
			rootingDialog = new AlertDialog.Builder(this); 
			rootingDialog.setTitle(title); 
			rootingDialog.setMessage(msg); 
			rootingDialog.setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() { 
				@Override public void onClick(DialogInterface dialog, int which) {  
					isPossible = true;
			    	// Skipping continues straight to the version check with isPossible set,
			    	// bypassing the network state.
			    	bootstrap(BOOTSTRAP_VERSION_CHECK);
					dialog.dismiss();
				} 
			}).setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {  
	    		@Override  public void onClick(DialogInterface dialog, int which)  {
	    			SplashActivity.this.finish(); 
	    			dialog.dismiss(); 
	    		} 
	    	});
			rootingDialog.setCancelable(false); 
			
			rootingDialog.show();
		}else{ 
			rootingDialog = null; 
		} 
	}
	
	/**
	 * Uses the same show-or-reset toggle as the rooting popup. Skip continues to registering;
	 * update opens the store page and finishes the splash.
	 */
	public void UpdateMessagePopup(String title, String msg){ 
		if(updateDialog == null){ 
			updateDialog = new AlertDialog.Builder(this); 
			updateDialog.setTitle(title); 
			updateDialog.setMessage(msg); 
			updateDialog.setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface dialog, int which) {  
			    	bootstrap(STATE_APP_REGISTING); 
					dialog.dismiss(); 
				} 
			}).setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() { 
				
	    		@Override 
	    		public void onClick(DialogInterface dialog, int which)  { 
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		        	marketLaunch.setData(Uri.parse(MARKET_URL)); 
		    	    startActivity(marketLaunch); 
					dialog.dismiss(); 
	    			SplashActivity.this.finish();
	    		} 
	    	}); 
			updateDialog.setCancelable(false); 
			
			updateDialog.show();
		}else{ 
			updateDialog = null; 
		} 
	}
	
    /**
     * Called from every onResume while offline; alternate calls reset the builder and show no
     * dialog, unless the user went to the settings from it.
     */
    private void networkPopMessage() {
    	if(networkDialog == null) {
    		networkDialog = new AlertDialog.Builder(this);
    		networkDialog.setMessage(this.getString(R.string.network_check_dialog_msg))
    	    		.setCancelable(false)
    	    		.setTitle(this.getString(R.string.network_check_dialog_title))
    	    		.setNegativeButton(this.getString(R.string.setting), new DialogInterface.OnClickListener() {
    	    			public void onClick(DialogInterface dialog, int which) {
    	    				// The check on return from the settings shows the dialog again.
    	    				networkDialog = null;
    	    				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    	    				dialog.dismiss();
    	    				}
    	    			})
    	    			.setPositiveButton(this.getString(R.string.exit),
    	    					new DialogInterface.OnClickListener() {
    	    				public void onClick(DialogInterface dialog, int which) {
    	    					SplashActivity.this.finish();
    	    					dialog.dismiss();
    	    				}
    	    			});
    	    	networkDialog.create().show();
    	} else {
    		networkDialog = null;
    	}
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Fixed to landscape before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.splash);

		//공지사항 SharedPreference 선언
		mNoticeInfoPref = new SharedPreference(this);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Every resume restarts the whole chain from the network check.
    	bootstrap(BOOTSTRAP_ISNETWORK);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
 
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	
    	if (loadingThread != null) {
    		// The interrupt ends the delay early. The thread's finally block still starts home
    		// unless back was pressed.
    		loadingThread.interrupt();
    		loadingThread = null;
    		isPossible = false;
    		System.gc();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// Back does not close the splash directly; the loading thread sees the flag and finishes
    	// without opening home once the delay ends.
    	isExit = true;
    }
    
    class CheckAppVersion extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			StringBuffer marketVersion = new StringBuffer();
			// "Error" is returned for a null connection, a non-200 reply or any exception, and
			// onPostExecute then does nothing.
			String s = "Error";
	        try{
	        	URL marketAppVersion_url = new URL(getString(R.string.marketversion));
	 		    HttpURLConnection conn = (HttpURLConnection)marketAppVersion_url.openConnection();
	            
	            if(conn == null) { //Error
	            	return s;
	            }
	 	        conn.setConnectTimeout(7000);
	 	        conn.connect();
	 	        
	            int resCode =  conn.getResponseCode();
	            if(HttpURLConnection.HTTP_OK != resCode) //Error
	            	return s;
	            
	            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
	            BufferedReader br = new BufferedReader(isr);
	            Boolean bVersion = false;
	            String line;
	            // Reads lines until one equals exactly "version:" and returns the line after it.
	            // For example, "name:", "version:", "2.1.0" yields "2.1.0". If the marker never
	            // appears, the null line from end of stream throws in equals and the catch returns
	            // "Error".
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
    	
    	@Override
    	protected void onPostExecute(String version) {
    		super.onPostExecute(version);    		
    		
            try {
	       		 // An equal version proceeds to registering, "Error" does nothing, and any other
	       		 // string, including an empty one, shows the update dialog; exceptions here are
	       		 // swallowed.
	       		 if( AppInfoManager.getVersionName().equals(version)){
		        	bootstrap(STATE_APP_REGISTING);
		         }else if( "Error".equals(version) ){
		         }else{
		        	 UpdateMessagePopup(getString(R.string.update_dialog_title), getString(R.string.update_dialog_msg));
		         }
            }catch(Exception e){} 
            
    	}
    	
    }
}
