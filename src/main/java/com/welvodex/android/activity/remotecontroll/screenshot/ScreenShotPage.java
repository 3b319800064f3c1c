/*
 * Fetches a screenshot from the receiver host over HTTP, shows it, and saves it as a JPEG under
 * the external Pictures folder. setDisplay reports a screen view, passes a tablet or phone layout
 * to setSlideRole and closes the menu. checkPermission then either binds the buttons and starts a
 * download at once, or asks for storage permission; the answer comes back through the EventBus
 * subscription, which does the same two steps. ScreenShotAsyncTask writes mBitmap and formatter,
 * which savePicture reads. Because the buttons are bound in the same step that starts the first
 * download, onPreExecute has set formatter before any save can run.
 */
package com.welvodex.android.activity.remotecontroll.screenshot;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.util.DialogUtil;
import com.welvodex.android.util.EventBus;
import com.welvodex.android.util.PermissionResultEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenShotPage extends Fragment implements View.OnTouchListener {
	
	/**
	 * Ties the permission prompt below to the branch in onRequestPermissionsResult.
	 */
	private final static int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	
	private ScreenShotAsyncTask mScreenShotAsyncTask;
	/**
	 * Reset to a colon pattern by each download; savePicture may swap in a dot pattern, which
	 * lasts until the next download.
	 */
	private SimpleDateFormat formatter;
	private Bitmap mBitmap;
	private Dialog mLoadingDialog;
	private Dialog mNotifyDialog;
	private ImageView mScreenShotImg;
	private Tracker mTracker;
	private Activity mActivity;
	
	public ScreenShotPage() {
		// Registering at construction lets PermissionResultEvent posts on the bus reach the
		// @Subscribe method below.
		EventBus.getInstance().register(this);
	}
	
	public void setDisplay(Activity _activity) {
		this.mActivity = _activity;
		
      	try {
      		mTracker = ((MainApp)mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
      		mTracker.setScreenName("ScreenShotPage");
      	    mTracker.send(new HitBuilders.AppViewBuilder().build());
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
      	
      	((BaseSlideMenuActivity)mActivity)
      			.setSlideRole(SysInfoManager.isTablet() ? 
      					R.layout.screenshot_page_t
      					: R.layout.screenshot_page_m);
      	
		((BaseSlideMenuActivity)mActivity).menuClose();
		
		checkPermission();
	}
	
	private void checkPermission() {
		if (ContextCompat.checkSelfPermission(mActivity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_DENIED) {
			if (ContextCompat.checkSelfPermission(mActivity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// Both write and read access are requested; nothing is bound here because the
				// answer arrives later through the bus.
				ActivityCompat.requestPermissions(mActivity,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, 
								Manifest.permission.READ_EXTERNAL_STORAGE},
						REQUEST_WRITE_EXTERNAL_STORAGE);
	    	}
		} else {
			// Permission already held: bind the buttons, then start the first download.
			loadResource();
			setCaptureImg();
		}
	}

	@Subscribe
	public void onRequestPermissionsResult(PermissionResultEvent event){
		this.onRequestPermissionsResult(event.getRequestCode(), event.getPermissions(), event.getGrantResults());
		return;
	}

    public void onRequestPermissionsResult(int requestCode,
        String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	
                    // Only the first result, for write access, is checked; the read result is not
                    // consulted.
                    loadResource();
                    setCaptureImg();
                }
                // Other request codes fall through and are ignored.
                return;
            }
        }
    }
	
	private void loadResource() {
		mScreenShotImg = (ImageView)mActivity.findViewById(R.id.screen_shot_img);
		TextView refreshBtn = (TextView)mActivity.findViewById(R.id.screen_shot_refresh_btn);
		TextView saveBtn = (TextView)mActivity.findViewById(R.id.screen_shot_save_btn);
		refreshBtn.setOnTouchListener(this);
		saveBtn.setOnTouchListener(this);
	}
	
	private void setCaptureImg() {
		mScreenShotAsyncTask = new ScreenShotAsyncTask();
		// Each call builds a fresh task whose status is PENDING, so every call starts a new
		// download.
		if (mScreenShotAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mScreenShotAsyncTask.execute();
		}
	}
	
	private void savePicture() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        Date today = new Date();
        String strDate = formatter.format(today);
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Vu+/";
        
        File folderFile = new File(folder);
        
        if (!folderFile.exists()) {
        	folderFile.mkdirs();
        }
        
        // With the colon pattern the name has the form "yyyy-MM-dd T HH:mm:ss.jpg", because the
        // quoted T is literal and has spaces around it.
        File imageFile = new File(folder+strDate+".jpg");
        
        try {
			// Without a downloaded picture there is nothing to save.
			if (mBitmap == null) throw new IOException("no picture");
			FileOutputStream fos = new FileOutputStream(imageFile);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			
			new MediaScanning(mActivity, imageFile);
			
			mNotifyDialog = DialogUtil.createNotifyDialog(
					mActivity, 
					mActivity.getString(R.string.screen_shot_save_success), 
					mActivity.getString(R.string.screen_shot_save_success_msg));
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Retry once with a file name without colons; a folder that can't be written fails.
			if (formatter.toPattern().contains(":")) {
				// The dot pattern has no colon, so a second FileNotFoundException takes the else
				// branch and stops after one retry.
				formatter = new SimpleDateFormat("yyyy-MM-dd 'T' HH.mm.ss");
				savePicture();
			} else {
				mNotifyDialog = DialogUtil.createNotifyDialog(
						mActivity, 
						mActivity.getString(R.string.screen_shot_save_fail), 
						mActivity.getString(R.string.screen_shot_save_fail_msg));
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			mNotifyDialog = DialogUtil.createNotifyDialog(
					mActivity, 
					mActivity.getString(R.string.screen_shot_save_fail), 
					mActivity.getString(R.string.screen_shot_save_fail_msg));
		}
        
        // The success path and every catch branch, including the retry, assign mNotifyDialog
        // before this line.
        android.view.WindowManager.LayoutParams params = mNotifyDialog.getWindow().getAttributes();
        
        // The tablet width is 30% of the display and the phone width 50%; on a 1080 px display
        // that is 324 or 540.
        params.width = SysInfoManager.isTablet() ? 
        				(int)(display.getWidth()*0.3) : 
        				(int)(display.getWidth()*0.5);
        
        mNotifyDialog.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both buttons share this handler, told apart by view id; DOWN shows the hover background,
		// MOVE and UP restore it, and only UP acts.
		switch (v.getId()) {
		case R.id.screen_shot_refresh_btn:
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.black_btn_hover);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(R.drawable.black_btn);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					// An analytics failure is caught so that the refresh below still runs.
					mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ScreenShotPage")
						.setAction("onTouch")
						.setLabel("Press Refresh button")
						.build()
					);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				v.setBackgroundResource(R.drawable.black_btn);
				setCaptureImg();
			}
			break;
		case R.id.screen_shot_save_btn:
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.black_btn_hover);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(R.drawable.black_btn);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ScreenShotPage")
						.setAction("onTouch")
						.setLabel("Press Save button")
						.build()
					);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				v.setBackgroundResource(R.drawable.black_btn);
				savePicture();
				
			}
			break;
		default:
			break;
		}
		
		// Consuming every event keeps the full gesture, including UP, coming here.
		return true;
	}
	
	 /**
	  * onPreExecute runs on the UI thread before the download, doInBackground fetches and decodes
	  * the image, and onPostExecute dismisses the loading dialog and shows the image or a failure
	  * toast; the String params are unused.
	  */
	 public class ScreenShotAsyncTask extends AsyncTask<String, Integer, Bitmap> {
    	
    	@Override
	    protected void onPreExecute() {
    		
    		formatter = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss");
    		
    		try {
    			// The loading dialog is created once and reused for later downloads.
    			if (mLoadingDialog == null) {
    				mLoadingDialog = DialogUtil.createLoadingDialog(mActivity, 
    					mActivity.getString(R.string.loading));
    			}
    			mLoadingDialog.show();
    		} catch (Exception e) {
    			
    		}
	    }
    	
    	@Override
		protected Bitmap doInBackground(String... params) {
    		
    		try {
				URL url_getScreenshot = new URL("http://"+HostFactory.host.addr+
						":"+HostFactory.host.http_Port+
						mActivity.getString(R.string.getscreenshot));
				
				HttpURLConnection conn = (HttpURLConnection)url_getScreenshot.openConnection();
				// Basic auth sends Base64 of "user:pw"; NO_WRAP keeps a line break out of the
				// header value.
				conn.setRequestProperty("Authorization", "Basic " 
						+ Base64.encodeToString((HostFactory.host.userName+":"
								+HostFactory.host.passWord).getBytes(), Base64.NO_WRAP));
				// Connecting and reading each give up after 5000 ms and land in the catch below.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setInstanceFollowRedirects(true);
				conn.connect();
				
		        // A non-200 response leaves mBitmap as it was, so the previous picture is returned
		        // and shown again; data BitmapFactory can't decode yields null and the
		        // capture_fail toast.
		        if (conn.getResponseCode() == 200) {
		        	InputStream is = conn.getInputStream();
		        	BufferedInputStream bis = new BufferedInputStream(is);
		        	mBitmap = BitmapFactory.decodeStream(bis);
		        	bis.close();
		        }
			} catch (Exception e) {
				// Clearing mBitmap makes a later Save hit the "no picture" branch.
				mBitmap = null;
		        return mBitmap;
			}
	        return mBitmap;
		}
	    
	    @Override
		protected void onPostExecute(Bitmap _bitmap) {
	    	try {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
		    } catch (Exception e) {
				
			}
	    	
	    	if (_bitmap == null) {
	    		Toast.makeText(mActivity, mActivity.getString(R.string.capture_fail), Toast.LENGTH_SHORT).show();
	    	} else {
				// mBitmap is the same object as _bitmap, since doInBackground returns the field.
				mScreenShotImg.setImageBitmap(mBitmap);
	    	}
	    }
    }
}
