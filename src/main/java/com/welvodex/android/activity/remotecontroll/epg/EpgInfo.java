/*
 * Shows the details of one programme-guide entry and offers actions on it: add a recording timer,
 * show its description, or search for it on IMDb in an embedded browser. The data is column-major:
 * each inner list of mEpgarray is one field and index picks the entry, so the same position is
 * read from columns 0 to 6. The constructor finds the views, fills them and attaches the touch
 * listener to the icons. The IMDb branch of that listener stores the two layouts and attaches the
 * click listener, and that listener's exit button uses those stored layouts.
 */
package com.welvodex.android.activity.remotecontroll.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.MainApp.TrackerName;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.OnlyRequestJsonParer;
import com.welvodex.android.util.DialogUtil;
import com.welvodex.android.util.TimeUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class EpgInfo {

	private Activity mActivity;	
	/**
	 * Outer list is indexed by field: 0 start time, 1 duration (added to the start), 2 service
	 * name, 3 value encoded into the timer request, 4 description, 5 channel name, 6 event id.
	 */
	private ArrayList<ArrayList<String>> mEpgarray;
	/**
	 * Position of the selected entry; it must be valid in every column read below, or get() throws
	 * IndexOutOfBoundsException.
	 */
	private int index;
	
	private Vibrator mVibrator;
	private TextView mSelectedChannelName;
	private TextView mSelectedStartDate;
	private TextView mSelectedStartTime;
	private TextView mSelectedServiceName;
	private TextView mSelectedDuration;
	private TextView mSelectedDescription;
	
	private ImageView mEpgTimerImg, mEpgInfoImg, mEpgImdbImg;
	/**
	 * Static, so there is one slot for all instances and each new EpgInfo overwrites it.
	 */
	public static LinearLayout mEpgInfoLayout;
	LinearLayout mEpgMainLayout, mEpgImdbLayout;
	private boolean mFlag = true;
	
	ScrollView mDescriptionScrollView;
	
	private WebView mWebView;
	/**
	 * Must be constructed after the activity's layout holds every id used in loadResource;
	 * otherwise findViewById returns null and the later setText or listener calls fail.
	 */
	public EpgInfo(Activity _activity, ArrayList<ArrayList<String>> _epgarray, int _index) {

		mActivity = _activity;
		mEpgarray = _epgarray;
		index = _index;
		mVibrator = ((Vibrator)mActivity.getSystemService(Service.VIBRATOR_SERVICE));
 
		loadResource();
	}
	
	private void loadResource() {

		mEpgInfoLayout = (LinearLayout) mActivity.findViewById(R.id.epg_info_layout);

		mSelectedChannelName = (TextView) mActivity.findViewById(R.id.epg_selected_channel);
		mSelectedStartDate = (TextView) mActivity.findViewById(R.id.epg_selected_startdate);  
		mSelectedStartTime = (TextView) mActivity.findViewById(R.id.epg_selected_starttime);
		mSelectedServiceName = (TextView) mActivity.findViewById(R.id.epg_selected_service);
		mSelectedDuration = (TextView) mActivity.findViewById(R.id.epg_selected_duration);
		
		// Only tablets have a description text view and get it filled up front; phones show the
		// description through the info icon's dialog instead.
		if(SysInfoManager.isTablet()) {
			mSelectedDescription = (TextView) mActivity.findViewById(R.id.epg_selected_description);
			mSelectedDescription.setText(mEpgarray.get(4).get(index));
		}

		mEpgTimerImg = (ImageView) mActivity.findViewById(R.id.epg_timer_img);
		mEpgImdbImg = (ImageView) mActivity.findViewById(R.id.epg_imdb_img);
		// The info icon is looked up and wired only on phones, so the epg_info_img case below can
		// fire only there.
		if(!SysInfoManager.isTablet()) {
			mEpgInfoImg = (ImageView) mActivity.findViewById(R.id.epg_info_img);
			mEpgInfoImg.setOnTouchListener(onTouchListener);
		}
		mEpgTimerImg.setOnTouchListener(onTouchListener);
		mEpgImdbImg.setOnTouchListener(onTouchListener);
		mEpgInfoLayout.setVisibility(View.VISIBLE);
		
		epgInfoSetting();
	}
	
	private void epgInfoSetting() {
		
		mSelectedChannelName.setText(mEpgarray.get(5).get(index));
		mSelectedStartDate.setText(TimeUtil.getTimeFormat("E dd.MM yyyy", mEpgarray.get(0).get(index)));
		mSelectedStartTime.setText(TimeUtil.getTimeFormat("HH:mm", mEpgarray.get(0).get(index)));
		mSelectedServiceName.setText(mEpgarray.get(2).get(index));
		// The end time is start plus duration, both parsed as longs, so non-numeric strings throw
		// NumberFormatException. For example, start "1000" and duration "1800" give "2800", which
		// is then formatted like the start time.
		String startTime = TimeUtil.getTimeFormat("a hh:mm", mEpgarray.get(0).get(index));
		String endTime = TimeUtil.getTimeFormat("a hh:mm", Long.toString(Long.valueOf(mEpgarray.get(0).get(index)) + Long.valueOf(mEpgarray.get(1).get(index))));
		mSelectedDuration.setText(startTime + " - " + endTime);

		
	}

	/**
	 * Handles every icon in this view by id and returns true, which consumes each event. A
	 * separate click listener would therefore never fire for these icons, so the work is done on
	 * ACTION_UP.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Tracker mTracker = ((MainApp) mActivity.getApplication()).getTracker(TrackerName.APP_TRACKER);
			ImageView iconImage = (ImageView) v;
			Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			switch(v.getId()) {
			
			case R.id.epg_timer_img:
				// On tablets, DOWN, MOVE and UP all set the same background drawable, so the icon
				// looks the same throughout the press.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					
					if(SysInfoManager.isTablet())
						iconImage.setBackgroundResource(R.drawable.button_epg_timer);
				} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					
					if(SysInfoManager.isTablet())
						iconImage.setBackgroundResource(R.drawable.button_epg_timer);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					
					try {
						mTracker.send(new HitBuilders.EventBuilder()
					    .setCategory("EpgInfo")
					    .setAction("OnTouch")
					    .setLabel("Press Add Timer button")
					    .build());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(SysInfoManager.isTablet())
						iconImage.setBackgroundResource(R.drawable.button_epg_timer);
					
					// Stays false if the request is interrupted or fails, so those cases show the
					// failure dialog.
					Boolean isSucess = false;
					try {
						// Builds the request from the current host address and HTTP port, the
						// timer path string resource, the URL-encoded column-3 value and the
						// column-6 event id. get() waits for the task's result, so the dialog
						// choice below depends on the finished request.
						isSucess = new OnlyRequestJsonParer().execute(
								"http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port+mActivity.getString(R.string.timeraddbyeventid) + URLEncoder.encode(mEpgarray.get(3).get(index)) + "&eventid=" + mEpgarray.get(6).get(index), 
								"result", 
								URLEncoder.encode(mEpgarray.get(3).get(index)) + "&eventid=" + mEpgarray.get(6).get(index),
								"addTimerauto").get();
					} catch( InterruptedException e ) {
						e.printStackTrace();
					} catch( ExecutionException e ) {
						e.printStackTrace();
					}

					Dialog notifyDialog = null;
					if(isSucess) {
						notifyDialog =  DialogUtil.createNotifyDialog(mActivity, mActivity.getString(R.string.dialog_title_recoding), mActivity.getString(R.string.dialog_msg_sucess));
					} else {
						notifyDialog =  DialogUtil.createNotifyDialog(mActivity, mActivity.getString(R.string.dialog_title_recoding), mActivity.getString(R.string.dialog_msg_fail));
					}
	
					if (!notifyDialog.isShowing()) {
						WindowManager.LayoutParams alertLayoutParams = notifyDialog.getWindow().getAttributes();
						// Width is set on the window attributes before show(). It is 30% of the
						// display on tablets and 50% on phones, so a 1280-pixel-wide tablet gives
						// 384.
						alertLayoutParams.width = (SysInfoManager.isTablet())? (int)(display.getWidth() * 0.3) : (int) (display.getWidth() * 0.5);
						notifyDialog.show();
					}				
				}
				
				break;
				
			case R.id.epg_info_img:
				// Acts only on release; DOWN and MOVE fall through to break with no visual change.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					
					try {
						mTracker.send(new HitBuilders.EventBuilder()
					    .setCategory("EpgInfo")
					    .setAction("OnTouch")
					    .setLabel("Press EPG Info button")
					    .build());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						// An empty description gives a toast rather than an empty dialog. Any
						// exception in this block, such as a bad index, shows the try-again toast
						// instead.
						if(!mEpgarray.get(4).get(index).equals("")) {

							Dialog notifyDialog = DialogUtil.createNotifyDialog(mActivity, mEpgarray.get(2).get(index), mEpgarray.get(4).get(index));
					        if (!notifyDialog.isShowing()) {
					        	WindowManager.LayoutParams alertLayoutParams = notifyDialog.getWindow().getAttributes();
								alertLayoutParams.width = (int) (display.getWidth() * 0.6);
					        	notifyDialog.show();
					        }
						} else
							Toast.makeText(mActivity, "No Channel Information", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
					}
				}
				break;	
				
			case R.id.epg_imdb_img:
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					
					if(SysInfoManager.isTablet())
						iconImage.setBackgroundResource(R.drawable.button_epg_info);
				} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					
					if(SysInfoManager.isTablet())
						iconImage.setBackgroundResource(R.drawable.button_epg_info);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					
					try {
						mTracker.send(new HitBuilders.EventBuilder()
					    .setCategory("EpgInfo")
					    .setAction("OnTouch")
					    .setLabel("Press IMDB button")
					    .build());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(SysInfoManager.isTablet())
						iconImage.setBackgroundResource(R.drawable.button_epg_info);

					// These layouts are stored in fields because the exit button in
					// webViewListener restores them; that listener is attached only here, so the
					// fields are set before exit can be pressed.
					mEpgMainLayout = (LinearLayout) mActivity.findViewById(R.id.epg_main_layout);
					mEpgImdbLayout = (LinearLayout) mActivity.findViewById(R.id.epg_imdb_layout);
					mEpgMainLayout.setVisibility(View.INVISIBLE);
					mEpgImdbLayout.setVisibility(View.VISIBLE);					

					ImageView webViewBackImg = (ImageView) mActivity.findViewById(R.id.webview_back_img);
					ImageView webViewForwardImg = (ImageView) mActivity.findViewById(R.id.webview_forward_img);
					ImageView webViewExitImg = (ImageView) mActivity.findViewById(R.id.webview_exit_img);

					webViewBackImg.setOnClickListener(webViewListener);
					webViewForwardImg.setOnClickListener(webViewListener);
					webViewExitImg.setOnClickListener(webViewListener);
					
					mWebView = (WebView) mActivity.findViewById(R.id.epg_imdb_webview);
					WebSettings set = mWebView.getSettings();
					set.setJavaScriptEnabled(true);					
					set.setCacheMode(WebSettings.LOAD_NO_CACHE);
					
					mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					// Loads every followed link inside this same WebView; returning true marks the
					// URL as handled, so it does not open elsewhere.
					mWebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						}
					});
					// Searches the mobile IMDb site for the service name. URL encoding turns
					// "Doctor Who" into "Doctor+Who".
					mWebView.loadUrl("http://m.imdb.com/find?q=" + URLEncoder.encode(mEpgarray.get(2).get(index)));
				}
				break;	
			}
			
			return true;
		}
	};
	
	/**
	 * Drives the IMDb WebView from three image buttons. It is attached only in the IMDb touch
	 * branch, so mWebView and both layouts are set by the time it runs.
	 */
	private OnClickListener webViewListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Tracker mTracker = ((MainApp) mActivity.getApplication()).getTracker(TrackerName.APP_TRACKER);
			
			switch(v.getId()) {
			case R.id.webview_back_img:
				
				try {
					mTracker.send(new HitBuilders.EventBuilder()
				    .setCategory("EpgInfo_WebView")
				    .setAction("OnClick")
				    .setLabel("Press Back button")
				    .build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Vibrates only when there is history to go back to, so a tap with nothing to go
				// back to gives no feedback.
				if(mWebView.canGoBack()) {
					mVibrator.vibrate(100);
					mWebView.goBack();
				}
				break;
			case R.id.webview_forward_img:
				
				try {
					mTracker.send(new HitBuilders.EventBuilder()
				    .setCategory("EpgInfo_WebView")
				    .setAction("OnClick")
				    .setLabel("Press Forward button")
				    .build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Same rule as back: no vibration or navigation when there is no forward history.
				if(mWebView.canGoForward()) {
					mVibrator.vibrate(100);
					mWebView.goForward();
				}
				break;
			case R.id.webview_exit_img:
				
				try {
					mTracker.send(new HitBuilders.EventBuilder()
				    .setCategory("EpgInfo_WebView")
				    .setAction("OnClick")
				    .setLabel("Press Exit button")
				    .build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mVibrator.vibrate(100);
				// Restores the guide view. The IMDb layout becomes GONE here, although it was
				// shown by switching the main layout to INVISIBLE, and the WebView keeps its
				// loaded page.
				mEpgMainLayout.setVisibility(View.VISIBLE);
				mEpgImdbLayout.setVisibility(View.GONE);				
				break;
			}
		}
	};
}
