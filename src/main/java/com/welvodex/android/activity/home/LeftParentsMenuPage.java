/*
 * Drives the home screen's left parent menu of four entries (live TV, remote control, box setup
 * and app info) by highlighting the tapped entry and rebuilding the child menu for it. Each tap
 * first checks the network on a background thread, and the result code is posted to a Handler on
 * the constructing thread. Only a connected result switches the menu; the other codes show a popup
 * or send the user to the connection page. The tapped view is kept in a field that both the click
 * and the handler use. Each switch is also reported as an analytics event.
 */
package com.welvodex.android.activity.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.appinfo.VersionPage;
import com.welvodex.android.activity.boxsetup.setup.controller.CheckNetworkState;
import com.welvodex.android.activity.remotecontroll.epg.EpgPage;
import com.welvodex.android.activity.remotecontroll.signal.SignalFinderPage;

public class LeftParentsMenuPage extends HomeActivity implements  View.OnClickListener {

	 /**
	 * HOME Action Menu
	 */
	public static final int HOME_ACTION_LIVE_TV = 1;
	public static final int HOME_ACTION_REMOTE_CONTROL = 2;
	public static final int HOME_ACTION_BOX_SETUP = 3;
	public static final int HOME_ACTION_APP_INFO = 4;

	private Context mContext;
	private Activity mActivity;
	private RelativeLayout connectLayout;
	private LinearLayout mLiveTvLayout;
	private LinearLayout mRemoteControlLayout;
	private LinearLayout mBoxSetupLayout;
	private LinearLayout mAppInfoLayout;
	private ImageView mLiveTvImg;
	private ImageView mRemoteContrlImg;
	private ImageView mBoxSetupImg;
	private ImageView mAppInfoImg;

	private VersionPage mVersionPage;
	private View mSelectview;
	
	private EpgPage mEpgPage;

	private long mLastClickTime = 0;
	/**
	 * These times come from SystemClock.elapsedRealtime(), and only liveLastClickTime is ever
	 * read, to debounce the live TV entry.
	 */
	private long liveLastClickTime = 0;
	private long remoteLastClickTime = 0;
	private long setupLastClickTime = 0;
	private long appInfoLastClickTime = 0;
	private Tracker mTracker;

	/**
	 * This must run on a thread with a Looper, normally the UI thread, because the no-argument
	 * Handler created here binds to the constructing thread's Looper; box setup is the entry
	 * selected at start.
	 */
	public LeftParentsMenuPage(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;

		// Get tracker.
		try{
			mTracker = ((MainApp) mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
		} catch (Exception e){
			e.printStackTrace();
		}

		mViewChangeHandler = new ViewChangeHandler();
		leftMenuSetting(HOME_ACTION_BOX_SETUP);
		loadResource();
	}

	/**
	 * This runs on every switch: a new LeftMenuPage fills the list view for the given entry, and
	 * the version handler is replaced with a new Handler on the calling thread.
	 */
	private void leftMenuSetting(int menuSelect) {

		connectLayout = (RelativeLayout) mActivity.findViewById(R.id.leftmenu_logo);
		ListView menuList = (ListView) mActivity.findViewById(R.id.HomeItemGridView);
		menuList.setSelector(new PaintDrawable(0xff222222));
		new LeftMenuPage(mContext, mActivity, menuList, menuSelect);
		LeftMenuPage.setupVersionHandler(new Handler());
	}

	private void loadResource() {
		mLiveTvLayout 			= (LinearLayout) mActivity.findViewById(R.id.live_tv_layout);
		mRemoteControlLayout 	= (LinearLayout) mActivity.findViewById(R.id.remote_control_layout);
		mBoxSetupLayout 		= (LinearLayout)mActivity.findViewById(R.id.box_setup_layou);
		mAppInfoLayout 			= (LinearLayout) mActivity.findViewById(R.id.app_info_layout);
		mLiveTvImg 				= (ImageView) mActivity.findViewById(R.id.live_tv_image);
		mRemoteContrlImg 		= (ImageView) mActivity.findViewById(R.id.remote_control_image);
		mBoxSetupImg 			= (ImageView) mActivity.findViewById(R.id.box_setup_image);
		mAppInfoImg 			= (ImageView) mActivity.findViewById(R.id.app_info_image);

		// All four entries share this class as their listener, and the handler later tells them
		// apart by view id.
		mLiveTvLayout.setOnClickListener(this);
		mRemoteControlLayout.setOnClickListener(this);
		mBoxSetupLayout.setOnClickListener(this);
		mAppInfoLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tapping any entry clears the signal finder flag before the network check.
		SignalFinderPage.mSignalFlag = false;
		// The handler reads this field only when its message arrives, so after two quick taps both
		// results act on the later view.
		mSelectview = v;
		// The network check runs off the UI thread, and its result code becomes msg.what for the
		// handler.
		new Thread(new Runnable() {
			public void run() {
				mViewChangeHandler.sendEmptyMessage(CheckNetworkState
						.checkConnectionState());
			}
		}).start();
	}

	private class ViewChangeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CheckNetworkState.connectSuccess:
				switch (mSelectview.getId()) {
					case R.id.live_tv_layout:
						// A repeat tap on live TV within 1000 ms is ignored, tracking included:
						// after a tap at 5000 ms, a second at 5700 ms gives 700 < 1000 and returns
						// with no change.
						if (SystemClock.elapsedRealtime() - liveLastClickTime < 1000) return;
						try {
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("LeftParentsMenuPage")
									.setAction("OnClick")
									.setLabel("Press LIVE TV button")
									.build());
						} catch (Exception e) {
							e.printStackTrace();
						}
		            	// One image gets its hover drawable and the other three are reset, so only
		            	// the active entry looks selected.
		            	mLiveTvImg.setBackgroundResource(R.drawable.livetv_menu_hover);
		            	mRemoteContrlImg.setBackgroundResource(R.drawable.remotecontrol_menu);
		            	mBoxSetupImg.setBackgroundResource(R.drawable.box_setup_menu);
		            	mAppInfoImg.setBackgroundResource(R.drawable.app_info_menu);
						leftMenuSetting(HOME_ACTION_LIVE_TV);
						
		            	liveLastClickTime = SystemClock.elapsedRealtime();
		            	// Resetting the other timers lets them act at once, but only the live TV
		            	// timer is ever checked; the other entries reset it in turn.
		            	remoteLastClickTime = 0;
		            	setupLastClickTime = 0;
		            	appInfoLastClickTime = 0;
						break;
					case R.id.remote_control_layout:
						try {
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("LeftParentsMenuPage")
									.setAction("OnClick")
									.setLabel("Press REMOTE CONTROL button")
									.build());
						} catch (Exception e) {
							e.printStackTrace();
						}
						mLiveTvImg.setBackgroundResource(R.drawable.livetv_menu);
		            	mRemoteContrlImg.setBackgroundResource(R.drawable.remotecontrol_menu_hover);
		            	mBoxSetupImg.setBackgroundResource(R.drawable.box_setup_menu);
		            	mAppInfoImg.setBackgroundResource(R.drawable.app_info_menu);
						leftMenuSetting(HOME_ACTION_REMOTE_CONTROL);
						liveLastClickTime = 0;
						break;
					case R.id.box_setup_layou:
						try {
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("LeftParentsMenuPage")
									.setAction("OnClick")
									.setLabel("Press BOX-SETUP button")
									.build());
						} catch (Exception e) {
							e.printStackTrace();
						}
		            	mLiveTvImg.setBackgroundResource(R.drawable.livetv_menu);
		            	mRemoteContrlImg.setBackgroundResource(R.drawable.remotecontrol_menu);
		            	mBoxSetupImg.setBackgroundResource(R.drawable.box_setup_menu_hover);
		            	mAppInfoImg.setBackgroundResource(R.drawable.app_info_menu);
						leftMenuSetting(HOME_ACTION_BOX_SETUP);
						liveLastClickTime = 0;
						break;
					case R.id.app_info_layout:
						try {
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("LeftParentsMenuPage")
									.setAction("OnClick")
									.setLabel("Press APP INFO button")
									.build());
						} catch (Exception e) {
							e.printStackTrace();
						}
		            	mLiveTvImg.setBackgroundResource(R.drawable.livetv_menu);
		            	mRemoteContrlImg.setBackgroundResource(R.drawable.remotecontrol_menu);
		            	mBoxSetupImg.setBackgroundResource(R.drawable.box_setup_menu);
		            	mAppInfoImg.setBackgroundResource(R.drawable.app_info_menu_hover);
						leftMenuSetting(HOME_ACTION_APP_INFO);
						liveLastClickTime = 0;
						break;

					default:
						break;
				}
				break;
			// With no network at all, only a popup is shown and the menu stays as it was.
			case CheckNetworkState.notConnectNetwork:
				LeftMenuPage.notConnectPopMessage();
				break;
			// Both codes share one path: a long toast, then the host is removed before moving to
			// the connection page.
			case CheckNetworkState.notConnectSTB:
			case CheckNetworkState.noUserdata:
				Toast.makeText(mContext, mActivity.getString(R.string.not_connect_msg), Toast.LENGTH_LONG).show();
				LeftMenuPage.removeHost();
				LeftMenuPage.goToConnectionPage();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * This is assigned in the constructor before leftMenuSetting and loadResource run, so it
	 * exists before any click can arrive.
	 */
	private ViewChangeHandler mViewChangeHandler;
}
