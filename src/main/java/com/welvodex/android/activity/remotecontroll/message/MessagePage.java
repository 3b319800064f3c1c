/*
 * Sends a text message to the receiver host. setDisplay records the activity, reports a screen
 * view, passes a tablet or phone layout to setSlideRole and closes the slide menu, then binds the
 * views. Releasing a touch on the send button builds an HTTP request URL from the host address and
 * port, the message text, the chosen type index and the duration text. It then blocks on an
 * OnlyRequestJsonParer task until it returns. The type index is state shared between the spinner
 * listener, which writes it, and the send listener, which reads it.
 */
package com.welvodex.android.activity.remotecontroll.message;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.OnlyRequestJsonParer;

import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

public class MessagePage {
	private EditText mMesaageEditText;
	private EditText mDurationEditText;
	private TextView mSendMsgBtn;
	private Tracker mTracker;
	
	private Spinner mTypeSpinner;
	/**
	 * Starts at 2 to match setSelection(2) in loadResource, so a send before any selection
	 * callback still uses the third entry of R.array.type.
	 */
	private int mTypeIndex = 2;
	
	private Activity mActivity;
	
	public MessagePage() {
	}
	
	public void setDisplay(Activity _activity) {
		this.mActivity = _activity;
		
      	try {
      		mTracker = ((MainApp)mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
      		mTracker.setScreenName("MessagePage");
      	    mTracker.send(new HitBuilders.AppViewBuilder().build());
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
      	
      	((BaseSlideMenuActivity)mActivity)
      			.setSlideRole(SysInfoManager.isTablet() ? 
      					R.layout.message_page_t
      					: R.layout.message_page_m);
      	
		((BaseSlideMenuActivity)mActivity).menuClose();
		
		// Views are looked up only after the layout swap above.
		loadResource();
	}
	
	private void loadResource() {
		mMesaageEditText = (EditText)mActivity.findViewById(R.id.message_editText);
		mDurationEditText = (EditText)mActivity.findViewById(R.id.duration_editText);
		
		mTypeSpinner = (Spinner)mActivity.findViewById(R.id.type_spinner);
		
		mSendMsgBtn = (TextView)mActivity.findViewById(R.id.send_message_textview);
		mSendMsgBtn.setOnTouchListener(sendMsgListener);
		
		mTypeSpinner.setOnItemSelectedListener(typeSelectedListener);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mActivity, 
				R.array.type, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTypeSpinner.setAdapter(adapter);
		// Index 2 matches the initial mTypeIndex.
		mTypeSpinner.setSelection(2);
	}
	
	private View.OnTouchListener sendMsgListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Boolean isSuccess = false;
			
	        // Only ACTION_UP sends; DOWN shows the hover background and MOVE or UP restore it, so
	        // a send fires on any release, wherever the finger lifts.
	        if(event.getAction() == MotionEvent.ACTION_DOWN){
	        	v.setBackgroundResource(R.drawable.black_btn_hover);
	        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        	v.setBackgroundResource(R.drawable.black_btn);
	        } else if(event.getAction() == MotionEvent.ACTION_UP) {
	        	v.setBackgroundResource(R.drawable.black_btn);
	        	
	    		// Empty text shows the message_empty toast instead of sending anything.
	    		if (mMesaageEditText.getText().toString().length() != 0) {
	    			try {
		    			// The text is form-encoded (URLEncoder with the platform default charset),
		    			// while the duration text is appended as typed, so "hi there" with type 2
		    			// and duration "10" ends in "hi+there&type=2&timeout=10", and an empty
		    			// duration gives "&timeout=".
		    			String sendMsgURL = "http://"+HostFactory.host.addr+
										":"+HostFactory.host.http_Port+
		    							mActivity.getString(R.string.send_msg)+
		    							URLEncoder.encode(mMesaageEditText.getText().toString())+"&type="+mTypeIndex+"&timeout="+mDurationEditText.getText();
		    			
		    			// The four entries go positionally to OnlyRequestJsonParer; the third
		    			// repeats the query tail of the URL.
		    			String[] paramList = {sendMsgURL,
												"result", 
												URLEncoder.encode(mMesaageEditText.getText().toString())+"&type="+mTypeIndex+"&timeout="+mDurationEditText.getText(),
												"message"};
		    			
		    			// get() waits on this UI thread until the task finishes.
		    			isSuccess = new OnlyRequestJsonParer().execute(paramList).get();
					} catch (InterruptedException e) {
						isSuccess = false;
						e.printStackTrace();
					} catch (ExecutionException e) {
						isSuccess = false;
						e.printStackTrace();
					} 
	    			
	    			// Only failure gives feedback; a successful send shows nothing.
	    			if(!isSuccess) {
	    				Toast.makeText(mActivity, 
	    						mActivity.getString(R.string.try_again), 
	    						Toast.LENGTH_SHORT).show();
	    			}
	    		} else {
	    			Toast.makeText(mActivity, 
		    				mActivity.getString(R.string.message_empty), 
		    				Toast.LENGTH_LONG).show();
	    		}
	    	}
	        // Consuming every event keeps the whole gesture, including ACTION_UP, coming to this
	        // listener.
	        return true;
		}
	};
	
	private AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// position is the 0-based index into R.array.type and is sent as the type value.
			mTypeIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
}
