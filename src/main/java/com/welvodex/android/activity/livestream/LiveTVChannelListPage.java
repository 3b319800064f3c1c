/*
 * Runs a live TV panel. On construction it loads the bouquet list and waits for it, requests the
 * first bouquet's channels, and shows them in the given list view when the channel callback
 * arrives. mBouquetsArrayList keeps bouquet names in row 0 and the keys passed to
 * ChannelJsonParser in row 1. mBouquetsDetailArrayList keeps channel names, service references and
 * numbers in rows 0, 1 and 2, all read by list position. Touching the bouquet header opens a
 * drop-down dialog, and picking an entry reruns the channel parser with the same callback.
 * Clicking a channel highlights it and plays it in the built-in player, an external app or through
 * a ZappingHandler, as the host settings choose.
 */
package com.welvodex.android.activity.livestream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.BouquetJsonParser;
import com.welvodex.android.parser.json.parser.ChannelJsonParser;
import com.welvodex.android.util.DialogUtil;
import com.welvodex.android.vlc.video.VideoPlayerActivity;

import java.util.ArrayList;

public class LiveTVChannelListPage extends HomeActivity {

	/**
	 * Stays null if the application cast or lookup in the constructor fails, which is why every
	 * send below sits in its own try.
	 */
	private Tracker mTracker;

	private ListView mListView;

	private Activity mActivity;
	private RelativeLayout mLiveTvChannelListLayout;
	private Dialog mBouquesListDialog;

	/**
	 * Position of the highlighted channel row. Until a channel click stores a real position, no
	 * row of a list shorter than 999999 matches, so nothing is highlighted.
	 */
	private int mSelectedPosition = 999999;
	private BouquetJsonParser mBouquetJsonParser;
	private ChannelJsonParser mChannelJsonParser;

	/**
	 * Row 0 holds bouquet names for the header and the drop-down; row 1 holds, at the same index,
	 * the value handed to ChannelJsonParser for that bouquet.
	 */
	private ArrayList<ArrayList<String>> mBouquetsArrayList;
	/**
	 * Latest channel list from the callback: row 0 names, row 1 service references, row 2 channel
	 * numbers, each indexed by list position.
	 */
	private ArrayList<ArrayList<String>> mBouquetsDetailArrayList;
	/**
	 * One callback shared by the first load and every later bouquet pick, so each result goes
	 * through setChannelAdapter.
	 */
	private ChannelJsonParser.OnChannelInfoCallBack mChannelInfoCallBack;

	/**
	 * Index of the shown bouquet in both bouquet rows; it stays 0 until a drop-down pick, which
	 * matches the first load of bouquet 0.
	 */
	private int mBouquetIndex;
	private TextView mBouquetsText;

	/**
	 * SystemClock.elapsedRealtime of the last accepted channel click, used for the two-second
	 * guard.
	 */
	private long mClickTime = 0;

	private ServiceAdapter mServiceAdapter;

	public LiveTVChannelListPage(Activity _activity, View _liveTvChannelListLayout, ListView _menuList) {
		mActivity = _activity;
		mListView = _menuList;

		// Obtain the shared Tracker instance.
		try {
			MainApp mainApp = (MainApp) mActivity.getApplication();
			mTracker = mainApp.getTracker(MainApp.TrackerName.APP_TRACKER);
			mTracker.setScreenName("LiveTVChannelListPage");
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mLiveTvChannelListLayout = (RelativeLayout) _liveTvChannelListLayout;

		setDisplay();
		// setBouquets waits for the bouquet parser to finish, so the constructor returns only
		// after the bouquet list has loaded or failed.
		setBouquets();
	}

	/**
	 * Set display. Set 'back ground' menu panel.
	 */
	private void setDisplay() {
		// Set resource of menu panel (background)
		((BaseSlideMenuActivity) mActivity).setSlideRole(R.layout.black_layout);
	}

	/**
	 * Set channel inforamtion on list view. Parsing channel information using
	 * ChannelJsonParser.
	 */
	private void setBouquets() {
		// Show the channel list layout.
		mLiveTvChannelListLayout.setVisibility(LinearLayout.VISIBLE);

		// Set bouquets
		mBouquetsText = (TextView) mActivity
				.findViewById(R.id.bouquets_text);

		// The loading text stays until setChannelAdapter replaces it, and the touch listener
		// refuses to open the drop-down while the header shows it.
		mBouquetsText.setText(mActivity.getString(R.string.loading));
		// A disabled view gets no calls to its touch listener, so the drop-down can't open while
		// channels load; setChannelAdapter enables it again.
		mLiveTvChannelListLayout.setEnabled(false);
		mLiveTvChannelListLayout.setOnTouchListener(bouquetsListListener);

		// Get channel list using JsonParser whenever click menus.
		mBouquetJsonParser = new BouquetJsonParser(mActivity);

		// Execute only if the parser is not already running.
		if (mBouquetJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
			try {
				// get() blocks until the task returns, so the list is ready or null before the
				// channel request below; a failed or interrupted wait leaves it null.
				mBouquetsArrayList = mBouquetJsonParser.execute().get();
			} catch (Exception e) {
				mBouquetsArrayList = null;
				e.printStackTrace();
			}
		}

		if (mBouquetsArrayList != null) {
			try {
				// Starts the first channel load with the key of bouquet 0, element 0 of row 1,
				// matching mBouquetIndex's starting value.
				mChannelJsonParser = new ChannelJsonParser(mActivity);
				if (mChannelJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
					mChannelJsonParser
							.execute(mBouquetsArrayList.get(1).get(0));
				}

				mChannelInfoCallBack = new ChannelJsonParser.OnChannelInfoCallBack() {
					@Override
					public void OnGetChannelInfo(
							ArrayList<ArrayList<String>> _channelArrayList) {
						// On null only a retry toast is shown, and the adapter keeps whatever
						// channel list it had.
						if (_channelArrayList != null) {
							mBouquetsDetailArrayList = _channelArrayList;
							setChannelAdapter();
						} else {
							Toast.makeText(mActivity,mActivity.getString(R.string.try_again),Toast.LENGTH_SHORT).show();
						}
					}
				};

				mChannelJsonParser
						.setOnChannelInfoCallBack(mChannelInfoCallBack);

			} catch (Exception e) {
				// Also reached when row 1 is missing or empty, since get then throws
				// IndexOutOfBoundsException.
				Toast.makeText(mActivity,mActivity.getString(R.string.try_again),Toast.LENGTH_SHORT).show();
			}

		} else {
			// Bouquet loading failed, so no channel request is made and the header keeps the
			// loading text.
			Toast.makeText(mActivity,mActivity.getString(R.string.try_again),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * post queues the view changes on the list view's UI thread, so they run there whichever
	 * thread delivers the callback.
	 */
	private void setChannelAdapter(){
		
		mServiceAdapter = new ServiceAdapter(mActivity,
				SysInfoManager.isTablet() ? R.layout.livestream_channel_list_custom_t
						: R.layout.livestream_channel_list_custom_m,
				mBouquetsDetailArrayList);
		
		mListView.post(new Runnable() {

			@Override
			public void run() {		
				
				mListView.setAdapter(mServiceAdapter);
				// Shows the name of the bouquet whose channels were just loaded, taken from row 0
				// at mBouquetIndex.
				mBouquetsText.setText(mBouquetsArrayList.get(0).get(mBouquetIndex));
	
				// Clear the list selector highlight.
				mListView
						.setSelector(new PaintDrawable(0));

				mListView.setOnItemClickListener(serviceDetailListener);
				// Ends the loading state begun in setBouquets or in a bouquet pick, letting the
				// header open the drop-down again.
				mLiveTvChannelListLayout.setEnabled(true);
			}
		});
		
	}

	/**
	 * Drop-down rows, one per bouquet name in row 0 of the list it is given; getCount gives 0 when
	 * that list or row is missing.
	 */
	private class BouquetsAdapter extends BaseAdapter {

		Activity activity;
		ArrayList<ArrayList<String>> bouquetsArrayList;
		int layout;

		AbsListView.LayoutParams linearLayparams;

		LayoutInflater inflater;

		public BouquetsAdapter(Activity _activity, int _layout,
				ArrayList<ArrayList<String>> _bouquetsArrayList) {
			activity = _activity;
			bouquetsArrayList = _bouquetsArrayList;
			layout = _layout;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int count = 0;
			try {
				count = bouquetsArrayList.get(0).size();
			} catch (Exception e) {
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return bouquetsArrayList.get(0).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			if (convertview == null) {
				convertview = inflater.inflate(layout, parent, false);
			}

			TextView bouquetsText = (TextView) convertview
					.findViewById(R.id.bouquets_custom_text);
			bouquetsText.setText(bouquetsArrayList.get(0).get(position));

			linearLayparams = (AbsListView.LayoutParams) convertview
					.getLayoutParams();
			// Each row is made as tall as the parent of the channel list panel, measured at bind
			// time.
			linearLayparams.height = ((View) mLiveTvChannelListLayout
					.getParent()).getHeight();

			convertview.setLayoutParams(linearLayparams);

			return convertview;
		}

	}


	
	/**
	 * ACTION_DOWN and ACTION_UP swap the header background, and ACTION_UP also opens the
	 * drop-down. Returning true consumes the event, so the rest of the gesture keeps coming to
	 * this listener.
	 */
	private View.OnTouchListener bouquetsListListener = new View.OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			try {
				// Sent for every event of the gesture, down, move and up alike, not once per
				// press.
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("LiveTVChannelListPage")
						.setAction("OnTouch")
						.setLabel("Press Bouquet List button")
						.build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.drop_down_channel_light);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					final LinearLayout mLeftParentsMenuLayout = (LinearLayout) mActivity
							.findViewById(R.id.left_parents_menu_layout);

					// The dialog is built and placed only on the first release; later releases
					// reuse it, so its width, position and height limit come from that first
					// layout.
					if (mBouquesListDialog == null) {
						mBouquesListDialog = DialogUtil.createBouquetListDialog(mActivity);
						final LinearLayout bouquesListLayout = (LinearLayout) mBouquesListDialog.findViewById(R.id.bouquets_list_drop_dialog);

						FrameLayout.LayoutParams frameLayparam = (FrameLayout.LayoutParams) bouquesListLayout
								.getLayoutParams();
						// The drop-down is as wide as the header's parent.
						frameLayparam.width = ((View) v.getParent()).getWidth();

						bouquesListLayout.setLayoutParams(frameLayparam);

						// Set dialog alignment.
						final WindowManager.LayoutParams params = mBouquesListDialog.getWindow().getAttributes();
						// getX and getY are relative to the header parent's own parent, so the
						// left menu width is added to x, and y is that parent's bottom edge. With
						// the parent at x 0, y 100, height 60 and a 200 px left menu, the dialog
						// sits at 200, 160.
						params.x = (int) (((View) v.getParent()).getX() + mLeftParentsMenuLayout.getWidth());
						params.y = (int) (((View) v.getParent()).getY() + ((View) v.getParent()).getHeight());

						bouquesListLayout.post(new Runnable() {

							@Override
							public synchronized void run() {
								// Runs after the dialog is laid out, so getHeight gives the list's
								// measured height. The room below is the left menu height minus
								// the header bottom: with a 1000 px menu and bottom 160 the room
								// is 840, so a 900 px list is cut to 840 while a 500 px one keeps
								// its size.
								int mDropDownHeightBottom = bouquesListLayout
										.getHeight();
								int mDropDownHeightDisplaySize = mLeftParentsMenuLayout
										.getHeight() - (int) (((View) v.getParent())
										.getY() + ((View) v.getParent())
										.getHeight());

								// Limit the dialog height when the drop down list doesn't fit below the button.
								if (mDropDownHeightBottom >= mDropDownHeightDisplaySize) {
									params.height = mDropDownHeightDisplaySize;
								}
								// With LEFT|TOP gravity, x and y act as offsets from the window's
								// top-left corner.
								mBouquesListDialog.getWindow()
										.setGravity(Gravity.LEFT | Gravity.TOP);
								mBouquesListDialog.getWindow().setAttributes(
										params);
							}
						});
					}

					// The dialog opens only when it isn't already showing and the header no longer
					// shows the loading text, that is after bouquets and channels have loaded.
					if (!mBouquesListDialog.isShowing() && !mBouquetsText.getText().equals(mActivity.getString(R.string.loading))) {
						mBouquesListDialog.show();
					}

					// A new adapter is set on every release, so the list follows the current
					// mBouquetsArrayList even when the dialog was already open.
					final ListView bouquetsListView = (ListView) mBouquesListDialog.findViewById(R.id.bouquets_listview);
					BouquetsAdapter bouquetsAdapter = new BouquetsAdapter(mActivity, R.layout.bouquets_list_drop_dialog_custom, mBouquetsArrayList);
					bouquetsListView.setAdapter(bouquetsAdapter);
					bouquetsListView.setOnItemClickListener(bouquetsListener);
					v.setBackgroundResource(R.drawable.drop_down_channel_dark);
				}
			} catch (Exception e) {
				// Any failure while building, placing or filling the dialog ends in a retry toast;
				// the event is still consumed.
				Toast.makeText(mActivity,mActivity.getString(R.string.try_again),Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	};


	/**
	 * Bouquet selection. Loads the channel list of the selected bouquet.
	 */
	private AdapterView.OnItemClickListener bouquetsListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			try {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("LiveTVChannelListPage")
						.setAction("OnItemClick")
						.setLabel("Select Favourite")
						.build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Stored before loading, so setChannelAdapter shows this bouquet's name once the
			// callback runs.
			mBouquetIndex = position;

			// Close drop down list.
			if (mBouquesListDialog.isShowing()) {
				mBouquesListDialog.dismiss();
			}

			try {
				// A fresh task is made for each pick because an AsyncTask can be executed only
				// once. The header and panel return to the loading state until the callback runs
				// setChannelAdapter.
				mChannelJsonParser = new ChannelJsonParser(mActivity);
				if (mChannelJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
					mBouquetsText.setText(mActivity
							.getString(R.string.loading));
					mLiveTvChannelListLayout.setEnabled(false);
					mChannelJsonParser.execute(mBouquetsArrayList.get(1).get(
							mBouquetIndex));
				}

				mChannelJsonParser
						.setOnChannelInfoCallBack(mChannelInfoCallBack);

			} catch (Exception e) {
				Toast.makeText(mActivity,mActivity.getString(R.string.try_again),Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Adapter for the service (channel) list. Entries whose service reference
	 * contains "::" are shown as separators without a channel number.
	 */
	private class ServiceAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<ArrayList<String>> bouquetsDetailArrayList;
		private int layout;
		private LayoutInflater inflater;
		/**
		 * Display density, used to turn dp margins into pixels.
		 */
		private float scale;

		public ServiceAdapter(Activity _activity, int _layout,
				ArrayList<ArrayList<String>> _bouquetsDetailArrayList) {
			activity = _activity;
			bouquetsDetailArrayList = _bouquetsDetailArrayList;
			layout = _layout;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			scale = mActivity.getResources().getDisplayMetrics().density;
		}

		@Override
		public int getCount() {
			int count = 0;
			try {
				// Row count follows the names row; it is 0 when the list or that row is missing.
				count = bouquetsDetailArrayList.get(0).size();
			} catch (Exception e) {
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return bouquetsDetailArrayList.get(position).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			if (convertview == null) {
				convertview = inflater.inflate(layout, parent, false);
			}

			TextView channel_number = (TextView) convertview
					.findViewById(R.id.channel_number);
			TextView channel_name = (TextView) convertview
					.findViewById(R.id.channel_name);

			ViewGroup.MarginLayoutParams margin_textview = new ViewGroup.MarginLayoutParams(
					channel_name.getLayoutParams());

			channel_number.setText(bouquetsDetailArrayList.get(2).get(position));
			channel_name.setText(bouquetsDetailArrayList.get(0).get(position));

			// Rows are recycled, so number visibility, gravity, background and margin are reset to
			// the plain channel look on every call before the separator and highlight cases
			// override them.
			channel_number.setVisibility(TextView.VISIBLE);
			channel_name.setGravity(Gravity.CENTER_VERTICAL);
			convertview.setBackgroundColor(Color.parseColor("#00000000"));
			// Converts dp to pixels with rounding: at density 2.0, 70 * 2.0 + 0.5 = 140.5, cast to
			// 140 px.
			margin_textview.setMargins((int) (70 * scale + 0.5f), 0, 0, 0);

			// A service reference containing "::" gets the separator look: grey background, no
			// number and a 5 dp margin, which is 10 px at density 2.0.
			if (bouquetsDetailArrayList.get(1).get(position).contains("::")) {
				convertview
						.setBackgroundColor(Color.parseColor("#bcbcbc"));
				channel_number.setVisibility(TextView.GONE);
				channel_name.setGravity(Gravity.CENTER_VERTICAL);
				margin_textview.setMargins((int) (5 * scale + 0.5f), 0, 0, 0);
			}

			// The new params carry only the width and height copied above plus the left margin
			// just set; other layout rules of the name view are not copied.
			channel_name.setLayoutParams(new RelativeLayout.LayoutParams(
					margin_textview));
			channel_number.setTextColor(Color.parseColor("#676767"));
			channel_name.setTextColor(Color.parseColor("#676767"));

			// The selected row is styled last, so its dark background and white text win over the
			// separator look.
			if (position == mSelectedPosition) {
				convertview.setBackgroundColor(Color.parseColor("#676767"));
				channel_number.setTextColor(Color.parseColor("#ffffff"));
				channel_name.setTextColor(Color.parseColor("#ffffff"));
			}

			return convertview;
		}
	}

	/**
	 * User press service list.
	 */
	private AdapterView.OnItemClickListener serviceDetailListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// Ignores clicks within 2000 ms of the last accepted one, and only accepted clicks
			// reset the clock. After a click accepted at 10000 ms, a click at 11500 is dropped and
			// one at 12100 goes through.
			if (SystemClock.elapsedRealtime() - mClickTime < 2000) {
				return;
			}
			mClickTime = SystemClock.elapsedRealtime();

			try {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("LiveTVChannelListPage")
						.setAction("OnItemClick")
						.setLabel("Select Channel")
						.build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// notifyDataSetChanged rebinds the visible rows, so the highlight moves to this row.
			mSelectedPosition = position;
			mServiceAdapter.notifyDataSetChanged();

			// Both flags stay false for every call made from this listener.
			Boolean mIsPlaying = false;
			Boolean mOnlyZap = false;
			
			// RadioMode detect
			Boolean mIsRadioMode = false;
			String serviceRef = mBouquetsDetailArrayList.get(1).get(position);
			// The fifth character of the reference picks the mode: "1:0:2:..." has '2' at index 4
			// and is treated as radio, while anything else counts as TV.
			char serviceTypeChar = serviceRef.charAt(4);

			if (serviceTypeChar == '2') {
				// Radio mode
				mIsRadioMode = true;
			} else {
				// Tv mode
				mIsRadioMode = false;
			}

			// A null host is set up from HomeActivity.mContext first, because the URL built next
			// needs its user name, password, address and port. The port is 8001 for radio and
			// transcording_port otherwise, and the service reference follows the last slash.
			if (HostFactory.host == null) {
				HostFactory.setHost(HomeActivity.mContext);
			}

			// Stream URL used by the external player and the zapping handler.
			String mVideoURL = "http://" + HostFactory.host.userName + ":"
					+ HostFactory.host.passWord + "@" + HostFactory.host.addr
					+ ":"
					+ (mIsRadioMode ? "8001" : HostFactory.host.transcording_port) + "/"
					+ mBouquetsDetailArrayList.get(1).get(position);

			// zapSwitch 0 plays directly: defaultplayer 0 opens VideoPlayerActivity with the bare
			// service reference, and any other value hands the full URL to ExternalPlayer. Any
			// non-zero zapSwitch passes the reference, URL and radio flag to a new ZappingHandler
			// instead.
			if (HostFactory.host.zapSwitch == 0) {
				if (HostFactory.host.defaultplayer == 0) {

					VideoPlayerActivity.start(
							mActivity,
							mBouquetsDetailArrayList.get(1).get(position),
							"LiveStream", "live", 0, mIsRadioMode);

				} else {
					ExternalPlayer mExternalPlayer = new ExternalPlayer(
							mActivity);
					mExternalPlayer.StartExternalPlayer(mVideoURL);
				}

			} else {
				ZappingHandler handler = new ZappingHandler();
				handler.execute(
						mActivity,
						mBouquetsDetailArrayList.get(1).get(position),
						mIsPlaying, mOnlyZap, mVideoURL, mIsRadioMode);
			}
		}
	};

}
