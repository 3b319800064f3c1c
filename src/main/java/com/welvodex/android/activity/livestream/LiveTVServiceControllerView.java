/*
 * Shows a two-step live TV channel picker in a dialog over a VideoPlayerActivity. The constructor
 * starts BouquetJsonParser, and its callback fills the dialog with bouquet names. Tapping a
 * bouquet runs ChannelDetailJsonParer, and its callback swaps the same ListView to that bouquet's
 * channels. Tapping a channel either zaps through ZappingHandler or asks the activity to load the
 * media. Both data sets are lists of string columns (the outer index picks a field, the inner
 * index a list position) held in fields the click handlers index by position, so a list must be
 * loaded before its taps arrive.
 */
package com.welvodex.android.activity.livestream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.BouquetJsonParser;
import com.welvodex.android.parser.json.parser.ChannelDetailJsonParer;
import com.welvodex.android.util.DialogUtil;
import com.welvodex.android.util.StringUtil;
import com.welvodex.android.vlc.video.VideoPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveTVServiceControllerView {

	/**
	 * Replaced with a new instance on every load, because an AsyncTask can only be executed once.
	 */
	private BouquetJsonParser mBouquetJsonParser;
	private Activity mActivity;
	private Dialog mProgressDialog;
	private ChannelDetailJsonParer mChannelDetailJsonParer;
	private Dialog mServiceDialog;
	private ServiceAdapter mServiceAdapter;
	private TextView mDialogTitle;
	private ImageView mServiceDialogCancel;
	private TextView mServiceDialogBack;
	/**
	 * Bouquet columns: 0 holds display names and 1 the values passed to the channel-detail parser.
	 */
	private ArrayList<ArrayList<String>> mBouquetsArrayList;
	/**
	 * Channel columns as read by ServiceAdapter and serviceDetailListener: 0 is the start time in
	 * seconds, 1 the duration in seconds ("0" for none), 2 the event title, 3 the service
	 * reference and 4 the channel name.
	 */
	private ArrayList<ArrayList<String>> mBouquetsDetailArrayList;
	/**
	 * Elapsed-realtime stamp of the last accepted channel tap, used by the two-second double-click
	 * guard.
	 */
	private long mLastClickTime = 0;

	private Tracker mTracker;
	/**
	 * List modes for ServiceAdapter: FAVOURITES shows names only, ALL_CHANNEl shows channel rows
	 * with an EPG line.
	 */
	private static final int FAVOURITES = 0;
	private static final int ALL_CHANNEl = 1;

	/**
	 * Handles a bouquet tap by fetching that bouquet's channels; once data arrives it retitles the
	 * dialog, shows Back and rebinds the list to channel rows.
	 */
	private final AdapterView.OnItemClickListener serviceListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tracker failures, including a tracker the constructor could not obtain, are caught
			// so the tap still loads the bouquet.
			try {
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("LiveTVServiceControllerView")
				.setAction("OnItemClick")
				.setLabel("Select Favourite")
				.build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			mChannelDetailJsonParer = new ChannelDetailJsonParer(mActivity);

			if (mChannelDetailJsonParer.getStatus() != AsyncTask.Status.RUNNING) {
				// Only the last bouquet position is sent with "all" and every other one with
				// "null"; for example, with 5 bouquets only position 4 gets "all".
				mChannelDetailJsonParer.execute(mBouquetsArrayList.get(1)
						.get(position), ((position == mBouquetsArrayList.get(1).size() - 1) ? "all"
						: "null"));
			}

			ChannelDetailJsonParer.OnChannelDetailInfoCallBack mChannelDetailInfoCallBack = new ChannelDetailJsonParer.OnChannelDetailInfoCallBack() {
				@Override
				public void OnGetChannelDetailInfo(ArrayList<ArrayList<String>> _bouquetsDetailArrayList) {

					// A null result means the fetch failed, so the bouquet list stays in place and
					// a retry toast appears.
					if(_bouquetsDetailArrayList != null) {
						mBouquetsDetailArrayList = _bouquetsDetailArrayList;

						mDialogTitle = (TextView) mServiceDialog.findViewById(R.id.livestream_service_dialog_title);
						// The title is the tapped bouquet's name from column 0, taken at the
						// position captured from the tap.
						mDialogTitle.setText(mBouquetsArrayList.get(0).get(position));
						mServiceDialogBack.setVisibility(View.VISIBLE);
						// Tablets and phones get different row layouts.
						mServiceAdapter = new ServiceAdapter(mActivity, SysInfoManager. isTablet() ? R.layout.livestream_service_list_custom_t: R.layout.livestream_service_list_custom_m, mBouquetsDetailArrayList, ALL_CHANNEl);

						ListView serviceDetailListview = (ListView) mServiceDialog.findViewById(R.id.service_list);
						serviceDetailListview.setAdapter(mServiceAdapter);
						// Switching listeners makes taps on this list zap a channel instead of
						// loading another bouquet.
						serviceDetailListview.setOnItemClickListener(serviceDetailListener);
					} else {
						Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
					}
				}
			};
			mChannelDetailJsonParer.setOnChannelDetailInfoCallBack(mChannelDetailInfoCallBack);
		}
	};

	private final AdapterView.OnItemClickListener serviceDetailListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// disable double click
			if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
				// A tap within two seconds of the last accepted one is dropped: if a tap was
				// accepted at 10000 ms, one at 11500 ms (difference 1500) returns here, and one at
				// 12100 ms passes.
				return;
			}
			try {
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("LiveTVServiceControllerView")
				.setAction("OnItemClick")
				.setLabel("Select Channel")
				.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The stamp is updated only after the guard passes, so ignored taps do not extend the
			// window.
			mLastClickTime = SystemClock.elapsedRealtime();

			Boolean isPlaying = true;
			Boolean onlyZap = false;
			// Radio mode is chosen when the fifth character of the service reference is '2'.
			Boolean isRadioMode = mBouquetsDetailArrayList.get(3)
					.get(position).charAt(4) == '2';

			// With zapSwitch 1, VLC is stopped and ZappingHandler gets isPlaying true and onlyZap
			// false, so after zapping it calls loadMedia with an empty URL; otherwise the
			// reference goes straight to loadMedia.
			if (HostFactory.host.zapSwitch == 1) {
				VideoPlayerActivity.mLibVLC.stop();

				new ZappingHandler().execute(mActivity, mBouquetsDetailArrayList.get(3).get(position), isPlaying,
						onlyZap, "", isRadioMode);
			} else {
				((VideoPlayerActivity) mActivity).loadMedia(mBouquetsDetailArrayList.get(3).get(position), isRadioMode ? "true":"false");
			}

		}
	};

	/**
	 * Binds rows either from bouquet names or from channel columns, depending on listType; the row
	 * count is the size of column 0.
	 */
	@SuppressLint("SimpleDateFormat")
	class ServiceAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<ArrayList<String>> bouquetsArrayList;
		private LayoutInflater inflater;
		private int layout;
		private int listType;

		/**
		 * These hold the views of the row being bound and are overwritten on every getView call.
		 */
		private TextView channelName;
		private TextView channelEpgInfo;

		public ServiceAdapter(Activity _activity, int _layout, ArrayList<ArrayList<String>> _bouquetsArrayList,
				Integer _listType) {
			activity = _activity;
			bouquetsArrayList = _bouquetsArrayList;
			layout = _layout;
			listType = _listType;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {

			int count = 0;

			try {
				// Null data or a missing column 0 throws here and leaves the count at 0, giving an
				// empty list.
				count = bouquetsArrayList.get(0).size();
			} catch (Exception e) {

			}
			return count;
		}

		public Object getItem(int position) {
			return bouquetsArrayList.get(position).get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(layout, parent, false);

			channelName = (TextView) convertView.findViewById(R.id.service_dialog_channel);
			channelEpgInfo = (TextView) convertView.findViewById(R.id.service_dialog_subchannel);

			// Bouquet rows show only the name, so the EPG view is hidden.
			if (listType == FAVOURITES) {

				channelName.setText(bouquetsArrayList.get(0).get(position));
				channelEpgInfo.setVisibility(View.GONE);

			} else {

				// channel name
				channelName.setText(bouquetsArrayList.get(4).get(position));
				// Rows are recycled and section rows get recoloured below, so every channel row
				// resets its colour and EPG visibility first.
				channelName.setTextColor(Color.WHITE);

				// EPG line: start time, title and duration
				channelEpgInfo.setVisibility(View.VISIBLE);
				// A duration of "0" means the channel has no EPG entry.
				if (StringUtil.compareToString(bouquetsArrayList.get(1).get(position),  "0")) {
					channelEpgInfo.setText("No EPG available");
				} else {

					// Converts the start time from seconds to milliseconds and formats it as HH:mm
					// in the device's default time zone.
					long startMillis = Long.valueOf(bouquetsArrayList.get(0).get(position)) * 1000L;
					Date date = new Date(startMillis);
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
					String time = timeFormat.format(date);

					long durationMinutes = 0;

					try {
						// Integer division truncates: "5400" gives 90 and "90" gives 1; unparsable
						// text keeps 0.
						durationMinutes = Integer.valueOf(bouquetsArrayList.get(1).get(position)) / 60;
					} catch (Exception e) {
					}

					// For example, this produces "20:00 - <title> (+90min)".
					channelEpgInfo.setText(time + " - " + bouquetsArrayList.get(2).get(position) + " (+"
							+ durationMinutes + "min)");
				}

				// tv section
				if (bouquetsArrayList.get(3).get(position).contains("::")) {
					// References containing "::" mark section entries, which hide the EPG line and
					// show the name in blue.
					channelEpgInfo.setVisibility(View.GONE);
					channelName.setTextColor(Color.parseColor("#00aeFf"));
				}

			}

			return convertView;
		}

	}

	/**
	 * Takes a VideoPlayerActivity because serviceDetailListener later casts mActivity to that
	 * type.
	 */
	public LiveTVServiceControllerView(VideoPlayerActivity _activity) {

		mActivity = _activity;

		try {
			mTracker = ((MainApp) mActivity.getApplication())
					.getTracker(MainApp.TrackerName.APP_TRACKER);
			mTracker.setScreenName("LiveTVServiceControllerView");
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only starts the bouquet load; the dialog appears when the callback fires.
		setDetailDialog();
	}

	/**
	 * Called by the constructor and by Back; each call fetches the bouquets again and registers a
	 * fresh callback.
	 */
	private void setDetailDialog() {
		mBouquetJsonParser = new BouquetJsonParser(mActivity);
		if (mBouquetJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
			try {
				// The result comes through the callback below, so the UI thread does not wait.
				mBouquetJsonParser.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BouquetJsonParser.OnBouquetCallBack bouquetCallBack = new BouquetJsonParser.OnBouquetCallBack() {
			@Override
			public void OnGetBouquet(ArrayList<ArrayList<String>> _bouquetsArrayList) {

				// Stored before the null check, so later bouquet taps index whatever arrived,
				// including null.
				mBouquetsArrayList = _bouquetsArrayList;

				if(mBouquetsArrayList != null){
					showBouquetDialog(mBouquetsArrayList);
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}

			}
		};
		mBouquetJsonParser.setOnBouquetCallBack(bouquetCallBack);
	}

	/**
	 * Builds the dialog once and, on every call, resets it to the bouquet list with its listeners
	 * and size.
	 */
	private void showBouquetDialog(ArrayList<ArrayList<String>> _bouquetsArrayList) {

		LayoutInflater mLayoutInflater = mActivity.getLayoutInflater();
		View view = mLayoutInflater.inflate(SysInfoManager.isTablet() ?
				R.layout.livestream_services_dialog_t :
				R.layout.livestream_services_dialog_m,
				null);

		// The dialog is created only once and later calls reuse it, so the view inflated above is
		// only used the first time.
		if(mServiceDialog == null)
			mServiceDialog = DialogUtil.createCustomViewDialog(mActivity, view);
		// Removes the dim behind the dialog and makes its window background transparent.
		mServiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mServiceDialog.getWindow().getAttributes().windowAnimations = R.style.DropHorizontal;
		mServiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mServiceDialogBack = (TextView) mServiceDialog.findViewById(R.id.livestream_service_dialog_back);
		mServiceDialogCancel = (ImageView) mServiceDialog.findViewById(R.id.livestream_service_dialog_cancel);

		mServiceDialogBack.setOnClickListener(backListener);
		mServiceDialogCancel.setOnClickListener(cancelListener);

		mServiceAdapter = new ServiceAdapter(mActivity, R.layout.livestream_service_list_custom_t, _bouquetsArrayList,
				FAVOURITES);
		ListView serviceListview = (ListView) mServiceDialog.findViewById(R.id.service_list);
		serviceListview.setAdapter(mServiceAdapter);
		// Restores the bouquet-tap listener, undoing the channel listener set when a bouquet was
		// opened.
		serviceListview.setOnItemClickListener(serviceListListener);

		Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams params = mServiceDialog.getWindow().getAttributes();
		// The dialog is sized to 90% of the display width and 80% of its height; for example,
		// 1280x800 gives 1152x640.
		params.width = (int) (display.getWidth() * 0.9);
		params.height = (int) (display.getHeight() * 0.8);
		mServiceDialog.getWindow().setAttributes(params);

		// When Back reloads the list, the dialog is already open and only its contents change.
		if (!mServiceDialog.isShowing()) {
			mServiceDialog.show();
		}
	}

	/**
	 * Back starts a new bouquet fetch, then resets the title and hides itself at once, while the
	 * list itself refreshes when the callback arrives.
	 */
	private final View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("LiveTVServiceControllerView")
				.setAction("OnClick")
				.setLabel("Press Back button")
				.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			setDetailDialog();

			mDialogTitle.setText("Favourites / All Channel");
			mServiceDialogBack.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Cancel dismisses the dialog but keeps the dialog object and loaded lists, so a later
	 * showBouquetDialog call reuses them.
	 */
	private final View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {

			try {
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("LiveTVServiceControllerView")
				.setAction("OnClick")
				.setLabel("Press Cancel button")
				.build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mServiceDialog.isShowing())
				mServiceDialog.dismiss();
		}
	};
}
