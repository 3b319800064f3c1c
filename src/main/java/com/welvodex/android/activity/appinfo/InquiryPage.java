/*
 * Shows the inquiry page inside a slide-menu activity and lets the user send a support email with
 * device, app and box details. setDisplay stores the activity, records a screen view, swaps in the
 * phone or tablet layout, closes the menu, and checks the phone-state permission. Permission
 * results arrive from the event bus and wire the send button whether or not the permission was
 * granted. Releasing the button starts a box-info request whose callback opens an email chooser or
 * shows a retry toast.
 */
package com.welvodex.android.activity.appinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.manager.AppInfoManager;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.ExtendedHashMap;
import com.welvodex.android.parser.json.parser.BoxInfoJsonParser;
import com.welvodex.android.util.EventBus;
import com.welvodex.android.util.PermissionResultEvent;

public class InquiryPage extends Fragment implements View.OnTouchListener{

    /**
     * Only results carrying this request code are handled in onRequestPermissionsResult; other
     * codes fall through the switch unhandled.
     */
    private static final int REQUEST_READ_PHONE_STATE = 2;
    private Activity mActivity;
    private BoxInfoJsonParser mBoxInfoJsonParser;
	private Tracker mTracker;
    
    public InquiryPage() {
    	// Each instance subscribes at construction, so it receives every PermissionResultEvent
    	// posted on the bus.
    	EventBus.getInstance().register(this);
	}
    
    /**
     * Must run before any touch or permission handling, since every other member uses mActivity.
     * The activity must be a BaseSlideMenuActivity; only the tracker setup is guarded against
     * failure.
     */
    public void setDisplay(Activity _activity) {
    	mActivity = _activity;
		try {
			mTracker = ((MainApp) mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);				
			mTracker.setScreenName("InquiryPage"); 
		    mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		} 
    	
    	((BaseSlideMenuActivity)mActivity).setSlideRole((SysInfoManager.isTablet()) ? R.layout.inquiry_page_t : R.layout.inquiry_page_m);
    	((BaseSlideMenuActivity)mActivity).menuClose();
        checkPermission();
    }
    
    private void checkPermission(){

        // With the permission already held, the button is wired immediately; otherwise wiring
        // waits for the permission result.
        if( PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission( mActivity, Manifest.permission.READ_PHONE_STATE) )
        {
            loadResource();
        }
        else
        {
            if ( ContextCompat.checkSelfPermission( mActivity, Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED )
            {
                // Request the permission; the result arrives via onRequestPermissionsResult.
                ActivityCompat.requestPermissions( mActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE },
                        REQUEST_READ_PHONE_STATE );
            }
        }
    }

    @Subscribe
    public void onRequestPermissionsResult(PermissionResultEvent event){
        // Unpacks the bus event into the array-based overload below.
        onRequestPermissionsResult( event.getRequestCode(), event.getPermissions(), event.getGrantResults() );
    }


    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch ( requestCode )
        {
            // Both outcomes wire the button, so a denied or cancelled request still leaves email
            // sending available.
            case REQUEST_READ_PHONE_STATE:
            {
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    loadResource();
                }
                else
                {
                    loadResource();
                }
            }
        }
    }

    private void loadResource() {
    	// Looks the view up through the activity, so the layout set in setDisplay must contain
    	// send_email_btn.
    	TextView sendEmailBtn = (TextView) mActivity.findViewById(R.id.send_email_btn);
    	sendEmailBtn.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down shows the hover background and move restores it; only up logs the press and sends.
		// Returning true consumes every event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.black_btn_hover);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			v.setBackgroundResource(R.drawable.black_btn);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("InquiryPage").setAction("onTouch").setLabel("Press Send Email button")
				.build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			v.setBackgroundResource(R.drawable.black_btn);
			sendEmail();
		}
		return true;
	}

	private void sendEmail() {
		// A fresh task is created for each press, so its status is PENDING and execute() always
		// runs.
		mBoxInfoJsonParser = new BoxInfoJsonParser(mActivity);
		if (mBoxInfoJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
			mBoxInfoJsonParser.execute(); 
		}

		BoxInfoJsonParser.OnBoxInfoCallBack mBoxInfoCallBack = new BoxInfoJsonParser.OnBoxInfoCallBack() {
			@Override
			public void OnGetBoxInfo(ExtendedHashMap _boxInfoHashMap) {
				// A null map means no box details, so the user is asked to try again.
				if (_boxInfoHashMap != null) {
					String OS_Version = android.os.Build.VERSION.RELEASE;
					String[] mailto = { "app-support@mail.example" };
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Send Email");
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
					// The body joins the prompt text with phone model, OS release, app version,
					// and the box model, distro and firmware values.
					sendIntent.putExtra(Intent.EXTRA_TEXT,
							mActivity.getString(R.string.inquiry_message_msg)
									+ "\n\nModel: " + Build.MODEL
									+ "   OS Version: " + OS_Version
									+ " App Version: "
									+ AppInfoManager.getVersionName() + "  \nSTB Model: "
									+ _boxInfoHashMap.get("box_model") + "  STB Version: "
									+ _boxInfoHashMap.get("image_distro") + " "
									+ _boxInfoHashMap.get("firmware_version") + "\n\n\n\n");
					// Replaces the earlier text/plain type, so the chooser is built with the
					// message/rfc822 type.
					sendIntent.setType("message/rfc822");
					mActivity.startActivity(Intent.createChooser(sendIntent, "Send E-mail"));
				} else { 
					Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_LONG).show();
				}
			}
		}; 
		mBoxInfoJsonParser.setOnBoxInfoCallBack(mBoxInfoCallBack);
	}
}
