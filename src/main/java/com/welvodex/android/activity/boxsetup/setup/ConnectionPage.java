/*
 * Drives the set-top-box connection screen: setDisplay loads the layout, makes the last saved host
 * HostFactory.host, wires the views and starts zero-conf discovery when Wi-Fi is up. Discovery
 * results come back through OnZreoConfCallBack, which stores a two-row host list (row 0 model
 * names, row 1 addresses at the same positions) and rebuilds the grid through pullToRefresh and
 * MyGridAdapter. Tapping a box or the right tab shows the manual form, filled from defaults or
 * from HostFactory.host. The zap and transcoding buttons keep the flags and values sent on save in
 * step with what is highlighted. Save checks the fields and hands them to the NetworkStateHandler
 * task, whose OnConfigurationCallBack redraws the grid and returns to the auto-configuration view.
 */
package com.welvodex.android.activity.boxsetup.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.boxsetup.setup.controller.NetworkStateHandler;
import com.welvodex.android.activity.boxsetup.setup.controller.ZeroConfController;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.Host;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.util.DialogUtil;
import com.welvodex.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectionPage implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private Activity mActivity;
	/**
	 * Static, so every instance uses the context passed to the most recent setDisplay call.
	 */
	private static Context mContext;
	private NetworkStateHandler mNetworkStateHandler;
	private InputMethodManager mInputMethodManager;

	/**
	 * Two parallel lists: index 0 holds model names and index 1 holds addresses, so position i in
	 * both describes the same box; replaced whole by each discovery result.
	 */
	private ArrayList<ArrayList<String>> mHostArrayList;
	private HashMap<Integer, Host> hostMap;

	private PullToRefreshGridView mPullToRefreshGridView;
	/**
	 * Public and static, and replaced by the progress bar the discovery controller hands back in
	 * its callback.
	 */
	public static ProgressBar mProgressBar;
	private RelativeLayout mPullToRefreshLayout;
	private GridView mBoxRridView;
	private FrameLayout mAutoConfigurationLayout;
	private ScrollView mConfigurationScrollView;
	private LinearLayout mConfigurationLayout;

	private RelativeLayout mConfiguration_Left;
	private RelativeLayout mConfiguration_Right;
	private TextView mConfigurationText_Left;
	private TextView mConfigurationText_Right;

	private GradientDrawable mAutoConfigGradientDrawble;
	private GradientDrawable mConfigGradientDrawble;
	private GradientDrawable mZapOnGradientDrawble;
	private GradientDrawable mZapOffGradientDrawble;
	private GradientDrawable mTrancodingOnGradientDrawble;
	private GradientDrawable mTrancodingOffGradientDrawble;

	private RelativeLayout mZapOnLayout;
	private RelativeLayout mZapOffLayout;
	private RelativeLayout mTranscodingOnLayout;
	private RelativeLayout mTranscodingOffLayout;

	private ImageView mRefreshImageView;

	private TextView mZapOnText;
	private TextView mZapOffText;
	private TextView mTrancodingOnText;
	private TextView mTrancodingOffText;

	private TextView mConfigSaveBtn;

	private EditText mLabel;
	private EditText mIp;
	private EditText mHttpPort;
	private EditText mUsername;
	private EditText mPassword;

	private MyGridAdapter mMyGridAdapter;
	/**
	 * Row most recently bound by getView; setBoxImage reads it, so getView must set it before
	 * calling setBoxImage.
	 */
	private int mPosition;

	// zap setting
	public int mZapSwitch = 0;
	public boolean isZap = false;

	// transcoding Setting
	public String mTranscodingPort = "8001";
	public boolean isTranscoding = false;

	// Select Default player Setting
	public int mDefaultPlayer = 0;

	// Add Spinner
	private Spinner mDefaultPlayerSpinner;

	private Tracker mTracker;

	private ZeroConfController mZeroConfControlle;

	/**
	 * Fetched again from the handler on every save rather than kept and reused.
	 */
	private AsyncTask<Object, Void, Object> mWebinterfaceCheck;

	@SuppressWarnings("unchecked")
	public void setDisplay(Activity acticity, Context context) {
		mActivity = acticity;
		mContext = context;

		mTracker = ((MainApp)mActivity.getApplication()).getTracker(
				MainApp.TrackerName.APP_TRACKER);

		((BaseSlideMenuActivity) mActivity).setSlideRole(SysInfoManager
				.isTablet() ? R.layout.connection_page_t
				: R.layout.connection_page_m);

		mInputMethodManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		mNetworkStateHandler = new NetworkStateHandler(mContext, mActivity);

		getHostInfo();
		autoConfigroadResource();
		configroadResource();

		// With no saved host the flags keep their defaults: zap off, transcoding off, player 0.
		if (HostFactory.host != null) {

			isZap = HostFactory.host.zapSwitch == 1 ? true : false;
			isTranscoding = HostFactory.host.transcording_port
					.equals("8001") ? false : true;

			mDefaultPlayer = HostFactory.host.defaultplayer;
		}

	}

	@SuppressLint("UseSparseArrays")
	private void getHostInfo() {

		ArrayList<Host> hosts = HostFactory.getHosts(mActivity
				.getApplicationContext());

		if (hosts.size() != 0) {
			HostFactory.host = hosts.get(hosts.size() - 1);
		}

	}

	/**
	 * Finds the tab and refresh views, shows the auto-configuration tab as selected, and builds
	 * both callbacks. If anything throws here, a "try again" toast is shown and the callbacks
	 * built after that point stay null.
	 */
	private void autoConfigroadResource() {
		// ProgressBar
		mProgressBar = (ProgressBar) mActivity
				.findViewById(R.id.box_search_dialog_1);

		// Check Wifi pull to Refresh -- Center
		mPullToRefreshLayout = (RelativeLayout) mActivity
				.findViewById(R.id.refresh_layout);

		// AutoConfiguration and Configuraion GradientDrawble
		mConfiguration_Left = (RelativeLayout) mActivity
				.findViewById(R.id.configuration_left);
		mConfiguration_Right = (RelativeLayout) mActivity
				.findViewById(R.id.configuration_right);
		mConfiguration_Left.setOnClickListener(this);
		mConfiguration_Right.setOnClickListener(this);

		mAutoConfigGradientDrawble = (GradientDrawable) mConfiguration_Left
				.getBackground();
		mConfigGradientDrawble = (GradientDrawable) mConfiguration_Right
				.getBackground();

		// AutoConfiguration and Configuraion TextView
		mConfigurationText_Left = (TextView) mActivity
				.findViewById(R.id.configurationText_left);
		mConfigurationText_Right = (TextView) mActivity
				.findViewById(R.id.configurationText_right);

		// The selected button gets an opaque grey fill and light text, and the other gets a
		// transparent fill and darker text; every two-button toggle in this class uses the same
		// pair of colours.
		mAutoConfigGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mConfigurationText_Left.setTextColor(Color.parseColor("#ababab"));

		mConfigGradientDrawble.setColor(Color.parseColor("#00000000"));
		mConfigurationText_Right.setTextColor(Color.parseColor("#676767"));

		mAutoConfigurationLayout = (FrameLayout) mActivity
				.findViewById(R.id.auto_configuration_layout);

		// Refresh ImageButton
		mRefreshImageView = (ImageView) mActivity.findViewById(R.id.refresh_btn);
		mRefreshImageView.setOnClickListener(this);

		try {

			// Network connect
				// The callback is registered after execute() has started; this relies on the
				// controller reporting asynchronously, so results arrive only once the listener is
				// in place. It is built without Wi-Fi too, for the refresh button.
				mOnZreoConfCallBack = new ZeroConfController.OnZreoConfCallBack() {

					@Override
					public void onGetHostArrayList(
							ArrayList<ArrayList<String>> _hostArrayList,
							ProgressBar _progressBar,
							View _pullToRefreshLayout) {
						// Takes the controller's progress bar and refresh layout in place of the
						// ones found earlier, so later hide/show calls act on those views.
						mHostArrayList = _hostArrayList;
						mProgressBar = _progressBar;
						mPullToRefreshLayout = (RelativeLayout) _pullToRefreshLayout;

						// An empty name row means no box was found, so the pull-to-refresh hint is
						// shown.
						if (mHostArrayList.get(0).size() == 0) {
							mPullToRefreshLayout.setVisibility(View.VISIBLE);
						}
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.INVISIBLE);
						}

						getHostInfo();

						// Rebuilds the adapter over the new list on every result, including
						// results from a pull or from the refresh button.
						pullToRefresh(mHostArrayList);

						// Re-enables the refresh button that the refresh_btn click disabled until
						// a result arrived.
						mRefreshImageView.setEnabled(true);

						// slidemenu close
						((BaseSlideMenuActivity) mActivity).menuClose();
					}
				};
			// Without Wi-Fi no discovery starts and the progress bar is hidden so it does not spin
			// forever; the refresh button can still start a search later.
			if (NetworkStateHandler.isWifiCheck()) {
				mZeroConfControlle = new ZeroConfController(mContext, mActivity);
				mZeroConfControlle.execute();
				mZeroConfControlle.setOnZreoConfCallBack(mOnZreoConfCallBack);
			} else {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			}

			// Built even when Wi-Fi is off; mMyGridAdapter exists only after a discovery result
			// has filled the grid.
			mOnConfigurationCallBack = new NetworkStateHandler.OnConfigurationCallBack() {

				@Override
				public void onRefreshBoxState() {
					// The adapter is null until the first discovery result has built the grid.
					if (mMyGridAdapter != null) {
						mMyGridAdapter.notifyDataSetChanged();
					}
					// After a save result, the screen switches back to the grid so the new state
					// is visible there.
					showAutoConfiguration();
				}
			};

		} catch (Exception e) {
			Toast.makeText(mActivity, mActivity.getString(R.string.try_again),
					Toast.LENGTH_SHORT).show();

		}

	}

	/*
	 * @param _modelname Name of Latest Host
	 */
	private void addLatestHost(String _modelname) {
		if (HostFactory.host != null) {
			boolean isExist = false;

			// Check Exist Host List
			for (int i = 0; i < mHostArrayList.get(1).size(); i++) {

				if (mHostArrayList.get(1).get(i).equals(HostFactory.host.addr)) {
					isExist = true;
				}
			}

			if (!isExist) {
				mHostArrayList.get(0).add(_modelname);
				mHostArrayList.get(1).add(HostFactory.host.addr);
			}
		}
	}

	/**
	 * Wires the zap and transcoding buttons, the form fields, the player spinner and the save
	 * button. It draws zap off and transcoding off as selected, matching the fields' defaults.
	 */
	private void configroadResource() {

		// autoConfiguration and configuration setting layout
		mConfigurationLayout = (LinearLayout) mActivity
				.findViewById(R.id.configuration_layout);
		mConfigurationScrollView = (ScrollView) mActivity
				.findViewById(R.id.configuration_scrollview);

		// Zap and Trancoding layout
		mZapOnLayout = (RelativeLayout) mActivity.findViewById(R.id.zap_on);
		mZapOffLayout = (RelativeLayout) mActivity.findViewById(R.id.zap_off);
		mTranscodingOnLayout = (RelativeLayout) mActivity
				.findViewById(R.id.transcoding_on);
		mTranscodingOffLayout = (RelativeLayout) mActivity
				.findViewById(R.id.transcoding_off);

		mZapOnLayout.setOnClickListener(this);
		mZapOffLayout.setOnClickListener(this);
		mTranscodingOnLayout.setOnClickListener(this);
		mTranscodingOffLayout.setOnClickListener(this);

		// SetText
		mZapOnText = (TextView) mActivity.findViewById(R.id.zap_on_text);
		mZapOffText = (TextView) mActivity.findViewById(R.id.zap_off_text);
		mTrancodingOnText = (TextView) mActivity
				.findViewById(R.id.transcoding_on_text);
		mTrancodingOffText = (TextView) mActivity
				.findViewById(R.id.transcoding_off_text);

		// all GradientDrawable
		mZapOnGradientDrawble = (GradientDrawable) mZapOnLayout.getBackground();
		mZapOffGradientDrawble = (GradientDrawable) mZapOffLayout
				.getBackground();
		mTrancodingOnGradientDrawble = (GradientDrawable) mTranscodingOnLayout
				.getBackground();
		mTrancodingOffGradientDrawble = (GradientDrawable) mTranscodingOffLayout
				.getBackground();

		// Set Gradient Color and text Color
		mZapOffGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mZapOffText.setTextColor(Color.parseColor("#ababab"));

		mZapOnGradientDrawble.setColor(Color.parseColor("#00000000"));
		mZapOnText.setTextColor(Color.parseColor("#676767"));

		mTrancodingOffGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mTrancodingOffText.setTextColor(Color.parseColor("#ababab"));

		mTrancodingOnGradientDrawble.setColor(Color.parseColor("#00000000"));
		mTrancodingOnText.setTextColor(Color.parseColor("#676767"));

		// EditText
		mLabel = (EditText) mActivity.findViewById(R.id.label_editText);
		mIp = (EditText) mActivity.findViewById(R.id.host_ipaddr_editText);
		mHttpPort = (EditText) mActivity
				.findViewById(R.id.webinterface_port_editText);
		mUsername = (EditText) mActivity.findViewById(R.id.username_editText);
		mPassword = (EditText) mActivity.findViewById(R.id.password_editText);

		// Spinner
		mDefaultPlayerSpinner = (Spinner) mActivity.findViewById(R.id.playerspinner);

		String[] playerOption = mActivity.getResources().getStringArray(
				R.array.player_array);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_dropdown_item, playerOption);

		mDefaultPlayerSpinner.setAdapter(adapter);
		// Starts on the first player; the form fillers later move it to the saved defaultplayer.
		mDefaultPlayerSpinner.setSelection(0);
		mDefaultPlayerSpinner.setOnItemSelectedListener(this);

		// save Button config page
		mConfigSaveBtn = (TextView) mActivity.findViewById(R.id.config_save_btn);
		mConfigSaveBtn.setOnClickListener(this);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the position is kept; it is read when the save task is started.
		mDefaultPlayer = position;
	}

	/**
	 * Binds a fresh MyGridAdapter to the given list on every call and sets a pull listener that
	 * starts a new discovery. The callback of that discovery calls back into this method.
	 */
	private void pullToRefresh(ArrayList<ArrayList<String>> hostArrayList) {

		// grid view
		mPullToRefreshGridView = (PullToRefreshGridView) mActivity
				.findViewById(R.id.box_gridview);

		// grid view
		if (mPullToRefreshGridView != null) {
			mBoxRridView = mPullToRefreshGridView.getRefreshableView();
			mBoxRridView.setOnItemClickListener(this);
			mMyGridAdapter = new MyGridAdapter(mActivity,
					R.layout.box_gridview_costom, hostArrayList);
			mBoxRridView.setAdapter(mMyGridAdapter);
			mPullToRefreshGridView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

						@Override
						public void onRefresh(PullToRefreshBase<GridView> refreshView) {
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("ConnectionPage")
										.setAction("Pull To Refresh")
										.setLabel("SET-TOP-BOX Refresh")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The "last updated" label shows the date and time of the pull,
							// abbreviated.
							String label = DateUtils
									.formatDateTime(
											mActivity,
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							mZeroConfControlle = new ZeroConfController(
									mContext, mActivity);
							mZeroConfControlle.execute();

							mZeroConfControlle
									.setOnZreoConfCallBack(mOnZreoConfCallBack);
						}
					});
			// Ends the pull indicator here because this runs when a discovery result is bound,
			// including a result started by a pull.
			if (mPullToRefreshGridView != null) {
				mPullToRefreshGridView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.configuration_left:
			try {
				// Tracking
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ConnectionPage").setAction("OnClick")
						.setLabel("Press Auto Configuration button").build());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Switching to the grid first makes the auto layout visible, so the zapOff and
			// transcodingOn calls inside configurationValueSetting show no notice dialogs while
			// the form is refilled.
			autoConfigurationUIOn();
			configurationValueSetting();
			break;
		case R.id.configuration_right:
			try {
				// Tracking
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ConnectionPage").setAction("OnClick")
						.setLabel("Press Configuration button").build());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Filling the values runs before the form is shown for the same reason: the dialogs in
			// zapOff and transcodingOn appear only while the auto layout is hidden.
			configurationValueSetting();
			configurationUIOn();
			break;
		case R.id.refresh_btn:
			mZeroConfControlle = new ZeroConfController(mContext, mActivity);
			mZeroConfControlle.execute();

			mZeroConfControlle.setOnZreoConfCallBack(mOnZreoConfCallBack);
			// Stays disabled until the discovery callback re-enables it, so only one search runs
			// from this button at a time.
			mRefreshImageView.setEnabled(false);

			break;
		case R.id.transcoding_on:
			try {
				// Tracking
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ConnectionPage").setAction("OnClick")
						.setLabel("Press Transcoding ON button").build());

			} catch (Exception e) {
				e.printStackTrace();
			}

			transcodingOn();
			break;
		case R.id.transcoding_off:
			try {
				// Tracking
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ConnectionPage").setAction("OnClick")
						.setLabel("Press Transcoding OFF button").build());

			} catch (Exception e) {
				e.printStackTrace();
			}

			transcodingOff();
			break;
		case R.id.zap_on:
			try {
				// Tracking
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ConnectionPage").setAction("OnClick")
						.setLabel("Press Zap ON button").build());

			} catch (Exception e) {
				e.printStackTrace();
			}

			zapOn();
			break;
		case R.id.zap_off:
			try {
				// Tracking
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ConnectionPage").setAction("OnClick")
						.setLabel("Press Zap OFF button").build());

			} catch (Exception e) {
				e.printStackTrace();
			}

			zapOff();
			break;
		case R.id.config_save_btn:
			try {
				// Tracking
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ConnectionPage").setAction("OnClick")
						.setLabel("Press Save button").build());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Saving only starts if every required field is filled.
			configurationBlankCheck();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Tracking
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ConnectionPage").setAction("OnItemClick")
					.setLabel("Select SET-TOP-BOX").build());

		} catch (Exception e) {
			e.printStackTrace();
		}
		configurationUIOn();
		if (HostFactory.host == null) {
			mLabel.setText("My Set-Top-Box");
			mIp.setText(mHostArrayList.get(1).get(position));
			mHttpPort.setText("80");
			mUsername.setText("root");
			mPassword.setText("");
			mDefaultPlayerSpinner.setSelection(0);

			// isZap is cleared before zapOff, so resetting the form for a new box never shows the
			// multi-tuner notice.
			isZap = false;
			zapOff();
			transcodingOff();
		} else {
			if (!StringUtil.compareToString(HostFactory.host.addr,
					mHostArrayList.get(1).get(position))) {
				mLabel.setText("My Set-Top-Box");
				mIp.setText(mHostArrayList.get(1).get(position));
				mHttpPort.setText("80");
				mUsername.setText("root");
				mPassword.setText("");
				mDefaultPlayerSpinner.setSelection(0);

				isZap = false;
				zapOff();
				transcodingOff();
			} else {
				// For the saved box, zapOff shows the notice only if zap had been on in the form
				// before the tap.
				if (HostFactory.host.zapSwitch == 0) {
					zapOff();
				} else {
					zapOn();
				}

				// A saved port of "8001" means transcoding off; any other port selects on, and
				// transcodingOn shows its notice if the form had it off.
				if (StringUtil.compareToString(
						HostFactory.host.transcording_port,
						"8001")) {
					transcodingOff();
				} else {
					transcodingOn();
				}

				mLabel.setText(HostFactory.host.label);
				mIp.setText(HostFactory.host.addr);
				mHttpPort.setText(HostFactory.host.http_Port);
				mUsername.setText(HostFactory.host.userName);
				mPassword.setText(HostFactory.host.passWord);
				mDefaultPlayerSpinner.setSelection(HostFactory.host.defaultplayer);
			}
		}
	}

	/**
	 * Shows the grid tab and hides the form, the save button and the keyboard. It makes the right
	 * tab clickable again; configurationUIOn blocked it while the form was open.
	 */
	private void autoConfigurationUIOn() {
		try {
			Tracker t = ((MainApp)mActivity.getApplication()).getTracker(
					MainApp.TrackerName.APP_TRACKER);
			t.setScreenName("autoConfigurationPage");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mConfigGradientDrawble.setColor(Color.parseColor("#00000000"));
		mAutoConfigGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mConfigurationText_Right.setTextColor(Color.parseColor("#676767"));
		mConfigurationText_Left.setTextColor(Color.parseColor("#ababab"));

		mAutoConfigurationLayout.setVisibility(View.VISIBLE);
		mConfigurationLayout.setVisibility(View.INVISIBLE);
		mConfigurationScrollView.setVisibility(View.INVISIBLE);

		mConfigSaveBtn.setVisibility(View.INVISIBLE);

		mInputMethodManager.hideSoftInputFromWindow(mLabel.getWindowToken(), 0);
		mConfiguration_Right.setClickable(true);
	}

	/**
	 * Highlights the right tab and shows the form and save button. It hides the progress bar and
	 * the refresh hint, and makes the right tab unclickable so tapping it again does nothing.
	 */
	private void configurationUIOn() {

		// Tracking
		Tracker t = ((MainApp)mActivity.getApplication()).getTracker(
				MainApp.TrackerName.APP_TRACKER);
		t.setScreenName("configurationPage");
		t.send(new HitBuilders.AppViewBuilder().build());

		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		mPullToRefreshLayout.setVisibility(View.INVISIBLE);
		mAutoConfigGradientDrawble.setColor(Color.parseColor("#00000000"));
		mConfigGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mConfigurationText_Left.setTextColor(Color.parseColor("#676767"));
		mConfigurationText_Right.setTextColor(Color.parseColor("#ababab"));

		mAutoConfigurationLayout.setVisibility(View.INVISIBLE);
		mConfigurationLayout.setVisibility(View.VISIBLE);
		mConfigurationScrollView.setVisibility(View.VISIBLE);

		mConfigSaveBtn.setVisibility(View.VISIBLE);
		mConfiguration_Right.setClickable(false);
	}

	/**
	 * Fills the form from HostFactory.host, or with blank defaults when no host is saved. With no
	 * host the IP field is left empty, unlike onItemClick, which fills in the tapped box's
	 * address.
	 */
	private void configurationValueSetting() {
		if (HostFactory.host == null) {
			mLabel.setText("My Set-Top-Box");
			mIp.setText("");
			mHttpPort.setText("80");
			mUsername.setText("root");
			mPassword.setText("");
			mDefaultPlayerSpinner.setSelection(0);

			zapOff();
			transcodingOff();
		} else {
			if (HostFactory.host.zapSwitch == 0) {
				zapOff();
			} else {
				zapOn();
			}

			if (StringUtil.compareToString(HostFactory.host.transcording_port,
					"8001")) {
				transcodingOff();
			} else {
				transcodingOn();
			}

			mLabel.setText(HostFactory.host.label);
			mIp.setText(HostFactory.host.addr);
			mHttpPort.setText(HostFactory.host.http_Port);
			mUsername.setText(HostFactory.host.userName);
			mPassword.setText(HostFactory.host.passWord);
			mDefaultPlayerSpinner.setSelection(HostFactory.host.defaultplayer);
		}

	}

	/**
	 * Sets the flag and the number sent on save together, so the two never disagree.
	 */
	private void zapOn() {
		mZapOffGradientDrawble.setColor(Color.parseColor("#00000000"));
		mZapOnGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mZapOffText.setTextColor(Color.parseColor("#676767"));
		mZapOnText.setTextColor(Color.parseColor("#ababab"));
		isZap = true;
		mZapSwitch = 1;
	}

	private void zapOff() {
		mZapOnGradientDrawble.setColor(Color.parseColor("#00000000"));
		mZapOffGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mZapOnText.setTextColor(Color.parseColor("#676767"));
		mZapOffText.setTextColor(Color.parseColor("#ababab"));
		// Shows the multi-tuner notice only when zap was on and the form is visible; the flags are
		// cleared after this check because it reads the previous value.
		if(isZap && mAutoConfigurationLayout.getVisibility() != View.VISIBLE){
			Dialog dialog = DialogUtil.createNotifyDialog(mActivity,
					mActivity.getString(R.string.dialog_title_notify),
					mActivity.getString(R.string.dialog_msg_multi_tuner));

			dialog.show();	
		}
		
		isZap = false;
		mZapSwitch = 0;
	}

	private void transcodingOn() {
		mTrancodingOffGradientDrawble.setColor(Color.parseColor("#00000000"));
		mTrancodingOnGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mTrancodingOffText.setTextColor(Color.parseColor("#676767"));
		mTrancodingOnText.setTextColor(Color.parseColor("#ababab"));
		// Shows the transcoding-port notice only when switching from off to on while the form is
		// visible.
		if(!isTranscoding && mAutoConfigurationLayout.getVisibility() != View.VISIBLE){
			Dialog dialog = DialogUtil.createNotifyDialog(mActivity,
					mActivity.getString(R.string.dialog_title_notify),
					mActivity.getString(R.string.dialog_msg_transcoding_port));

			dialog.show();	
		}
		
		isTranscoding = true;
		// The save task receives this port; turning transcoding off puts it back to "8001".
		mTranscodingPort = "8002";
	}

	/**
	 * Unlike the other toggles, turning transcoding off never shows a dialog.
	 */
	private void transcodingOff() {
		isTranscoding = false;
		mTranscodingPort = "8001";
		mTrancodingOnGradientDrawble.setColor(Color.parseColor("#00000000"));
		mTrancodingOffGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mTrancodingOnText.setTextColor(Color.parseColor("#676767"));
		mTrancodingOffText.setTextColor(Color.parseColor("#ababab"));

	}

	/**
	 * Checks label, IP, port and username in that order, and only the first empty one gets a toast
	 * and the keyboard; the password may be blank. Once all four are filled, it registers the
	 * redraw callback and starts the handler's task.
	 */
	private void configurationBlankCheck() {
		if (mLabel.getText().toString().length() == 0) {
			Toast.makeText(mContext, "Label can't be blank.", Toast.LENGTH_SHORT).show();
			showKeyboard(mLabel);
		} else if (mIp.getText().toString().length() == 0) {
			Toast.makeText(mContext, "IP-Address can't be blank.", Toast.LENGTH_SHORT).show();
			showKeyboard(mIp);
		} else if (mHttpPort.getText().toString().length() == 0) {
			Toast.makeText(mContext, "Webinterface Port can't be blank.", Toast.LENGTH_SHORT)
					.show();
			showKeyboard(mHttpPort);
		} else if (mUsername.getText().toString().length() == 0) {
			Toast.makeText(mContext, "Username can't be blank.", Toast.LENGTH_SHORT).show();
			showKeyboard(mUsername);
		} else {

			// The callback is registered before the task starts, so a result can find it when it
			// arrives.
			mNetworkStateHandler
					.setOnConfigurationCallBack(mOnConfigurationCallBack);
			mWebinterfaceCheck = mNetworkStateHandler.getAsyncTask();

			// Spaces are removed from the IP text only; the other fields are sent exactly as
			// typed.
			String[] hostInfo = new String[] {
					mLabel.getText().toString(),
					mIp.getText().toString().replace(" ", ""),
					mHttpPort.getText().toString(), mUsername.getText().toString(),
					mPassword.getText().toString() };

			// The order of the arguments is label, IP, port, zap number, username, password,
			// transcoding port, player index; the handler's task reads them in this order.
			mWebinterfaceCheck
					.execute(hostInfo[0],
							hostInfo[1], hostInfo[2], mZapSwitch,
							hostInfo[3], hostInfo[4],
							mTranscodingPort, mDefaultPlayer );

		}

	}

	private void showKeyboard(EditText _editText) {

		_editText.requestFocus();
		// The field is focused first so the soft keyboard opens for it.
		mInputMethodManager.showSoftInput(_editText, 0);
	}

	/**
	 * Same view switch as autoConfigurationUIOn but without the screen-view event; used by the
	 * save callback.
	 */
	private void showAutoConfiguration() {
		mConfigGradientDrawble.setColor(Color.parseColor("#00000000"));

		mAutoConfigGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mConfigurationText_Right.setTextColor(Color.parseColor("#676767"));
		mConfigurationText_Left.setTextColor(Color.parseColor("#ababab"));

		mAutoConfigurationLayout.setVisibility(View.VISIBLE);
		mConfigurationLayout.setVisibility(View.INVISIBLE);
		mConfigurationScrollView.setVisibility(View.INVISIBLE);

		mInputMethodManager.hideSoftInputFromWindow(mLabel.getWindowToken(), 0);

		mConfigSaveBtn.setVisibility(View.INVISIBLE);
		mConfiguration_Right.setClickable(true);
	}

	/**
	 * Both are assigned in autoConfigroadResource and are used later by the refresh button, by
	 * pull-to-refresh and by save.
	 */
	private NetworkStateHandler.OnConfigurationCallBack mOnConfigurationCallBack;
	private ZeroConfController.OnZreoConfCallBack mOnZreoConfCallBack;

	/**
	 * One grid cell per model name in row 0 of the host list. Each cell shows a light box image
	 * chosen by name, and a darker image and active background when its address matches the saved,
	 * connected host or the IP in the form.
	 */
	class MyGridAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater inflater;
		ArrayList<ArrayList<String>> _mHostArrayList;
		int layout;
		Drawable alpha;
		FrameLayout auto_configuration_layout;

		public MyGridAdapter(Context context, int layoutRes,
				ArrayList<ArrayList<String>> hostArrayList) {
			mContext = context;
			_mHostArrayList = hostArrayList;
			layout = layoutRes;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// This layout's height sets the cell height in getView.
			auto_configuration_layout = (FrameLayout) mActivity
					.findViewById(R.id.auto_configuration_layout);
		}

		@Override
		public int getCount() {
			// Any failure, such as a null list, yields 0, so the grid shows empty rather than
			// failing.
			int result = 0;
			try {
				result = _mHostArrayList.get(0).size();
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		public Object getItem(int position) {

			return _mHostArrayList.get(position).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int _position, View convertView, ViewGroup parent) {

			try {
				if (convertView == null) {
					convertView = inflater.inflate(layout, parent, false);
				}
				mPosition = _position;

				final ImageView boximage = (ImageView) convertView
						.findViewById(R.id.box_image);

				if (_mHostArrayList.get(0).get(mPosition).contains("vusolo2")) {
					boximage.setBackgroundResource(R.drawable.vusolo2_box_light);

				} else if (_mHostArrayList.get(0).get(mPosition)
						.contains("vusolo4k")) {
					boximage.setBackgroundResource(R.drawable.vusolo4k_box_light);
				} else if (_mHostArrayList.get(0).get(mPosition)
						.contains("vuultimo4k")) {
					boximage.setBackgroundResource(R.drawable.vuultimo4k_box_light);
				} else if (_mHostArrayList.get(0).get(mPosition)
						.contains("vuuno4k")) {
					boximage.setBackgroundResource(R.drawable.vuuno4k_box_light);
				} else if (_mHostArrayList.get(0).get(mPosition)
						.contains("vuduo2")) {
					boximage.setBackgroundResource(R.drawable.vuduo2_box_light);
				} else if (_mHostArrayList.get(0).get(mPosition)
						.contains("vusolose")) {
					boximage.setBackgroundResource(R.drawable.vusolose_box_light);
				} else if (_mHostArrayList.get(0).get(mPosition)
						.contains("bm750")) {
					boximage.setBackgroundResource(R.drawable.vuduo_box_light);
				} else if (_mHostArrayList.get(0).get(mPosition)
						.contains("vuuno")) {
					boximage.setBackgroundResource(R.drawable.vuuno_box_light);
				} else if (_mHostArrayList.get(0).get(mPosition)
						.contains("vuultimo")) {
					boximage.setBackgroundResource(R.drawable.vuultimo_box_light);
				} else if (_mHostArrayList.get(0).get(mPosition)
						.contains("vusolo")) {
					boximage.setBackgroundResource(R.drawable.vusolo_box_light);
				} else {
					boximage.setBackgroundResource(R.drawable.vusolo2_box_light);

				}

				TextView boxName = (TextView) convertView
						.findViewById(R.id.box_name);

				// The first two characters of the stored name are dropped for the label; a shorter
				// name throws and is caught below.
				boxName.setText(_mHostArrayList.get(0).get(mPosition)
						.substring(2));

				// Cell height is the auto-configuration layout height divided by 2.2; for example,
				// 660 px gives 300 px, and a layout not yet measured gives 0.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) (auto_configuration_layout.getHeight() / 2.2)));

				convertView
						.setBackgroundResource(R.drawable.background_box_select_inactive);
				// Alpha 90 out of 255 makes the inactive background mostly transparent.
				convertView.getBackground().setAlpha(90);

				if (HostFactory.host != null) {
					if (StringUtil.compareToString(
							_mHostArrayList.get(1).get(mPosition), HostFactory.host.addr)) {
						// The saved box is drawn active only when the handler's connection check
						// returns 0.
						if (mNetworkStateHandler.checkConnectHost(HostFactory.host) == 0) {
							convertView
									.setBackgroundResource(R.drawable.background_box_select_active);
							setBoxImage(boximage);
						}
					}
				}

				// The box whose address is in the form's IP field is also drawn active, but only
				// while some host is saved.
				if (HostFactory.host != null) {
					if (StringUtil
							.compareToString(
									mIp.getText().toString(),
									_mHostArrayList.get(1).get(mPosition))) {
						convertView
								.setBackgroundResource(R.drawable.background_box_select_active);
						setBoxImage(boximage);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Dark image variants for active cells, chosen by the row that getView set in mPosition.
		 * Longer names are again checked before the names they contain, and names that match none
		 * get the vuduo2 dark image.
		 */
		private void setBoxImage(ImageView _boximage) {
			if (_mHostArrayList.get(0).get(mPosition).contains("vusolo2")) {
				_boximage.setBackgroundResource(R.drawable.vusolo2_box_dark);
			} else if (_mHostArrayList.get(0).get(mPosition)
					.contains("vuduo2")) {
				_boximage.setBackgroundResource(R.drawable.vuduo2_box_dark);
			} else if (_mHostArrayList.get(0).get(mPosition)
					.contains("vusolose")) {
				_boximage.setBackgroundResource(R.drawable.vusolose_box_dark);
			} else if (_mHostArrayList.get(0).get(mPosition)
					.contains("bm750")) {
				_boximage.setBackgroundResource(R.drawable.vuduo_box_dark);
			} else if (_mHostArrayList.get(0).get(mPosition)
					.contains("vuultimo4k")) {
				_boximage.setBackgroundResource(R.drawable.vuultimo4k_box_dark);
			} else if (_mHostArrayList.get(0).get(mPosition)
					.contains("vuuno4k")) {
				_boximage.setBackgroundResource(R.drawable.vuuno4k_box_dark);
			} else if (_mHostArrayList.get(0).get(mPosition)
					.contains("vuuno")) {
				_boximage.setBackgroundResource(R.drawable.vuuno_box_dark);
			} else if (_mHostArrayList.get(0).get(mPosition)
					.contains("vuultimo")) {
				_boximage.setBackgroundResource(R.drawable.vuultimo_box_dark);
			} else if (_mHostArrayList.get(0).get(mPosition)
					.contains("vusolo4k")) {
				_boximage.setBackgroundResource(R.drawable.vusolo4k_box_dark);
			} else if (_mHostArrayList.get(0).get(mPosition)
					.contains("vusolo")) {
				_boximage.setBackgroundResource(R.drawable.vusolo_box_dark);
			} else {
				_boximage.setBackgroundResource(R.drawable.vuduo2_box_dark);

			}
		}

	}

}
