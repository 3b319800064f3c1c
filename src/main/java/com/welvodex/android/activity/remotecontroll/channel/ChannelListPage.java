/*
 * Shows the channels of one bouquet at a time, with a drop-down to switch bouquets, and hands a
 * tapped channel to ZappingHandler. setDisplay installs the layout, and setupBouquets fetches the
 * bouquet table synchronously. It then starts an asynchronous channel fetch for the first bouquet,
 * whose callback stores the channel table and calls setAdapter. Touching the bouquet bar opens a
 * dialog listing the bouquet names, and choosing one starts a new channel fetch with the same
 * callback. The bouquet table is read column-wise: column 0 holds the names shown, and column 1
 * the values passed to the channel parser.
 */
package com.welvodex.android.activity.remotecontroll.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.welvodex.android.activity.livestream.ZappingHandler;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.BouquetJsonParser;
import com.welvodex.android.parser.json.parser.ChannelDetailJsonParer;
import com.welvodex.android.util.DialogUtil;

import java.util.ArrayList;

public class ChannelListPage
{
	private Activity mActivity;
	private RelativeLayout mChannelListLayout;
	private Dialog mBouquesListDialog;
	private TextView mBouquetsText;
	private ChannelListAdapter mChannelListAdapter;
	private ChannelDetailJsonParer mChannelDetailJsonParer;
	private BouquetJsonParser mBouquetJsonParser;
	/**
	 * Column-wise tables with one inner list per field, shared with the adapters that draw them.
	 */
	private ArrayList<ArrayList<String>> mBouquetsArrayList, mChannelDetailArrayList;
	/**
	 * Position of the bouquet whose channels are shown; its name labels the bar once the data
	 * arrives.
	 */
	private int mBouquetIndex;
	private Tracker mTracker;
	/**
	 * Created once in setupBouquets and reattached to every later channel fetch.
	 */
	private ChannelDetailJsonParer.OnChannelDetailInfoCallBack mChannelDetailInfoCallBack; 

	public void setDisplay(Activity _activity) 
	{
		this.mActivity = _activity;
		try {
			mTracker = ((MainApp)mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
			mTracker.setScreenName("ChannelListPage");
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		((BaseSlideMenuActivity) mActivity).setSlideRole(SysInfoManager.isTablet() ? R.layout.channel_list_page_t : R.layout.channel_list_page_m);

		setupBouquets();
	}

	private void setupBouquets()
	{
		mBouquetIndex = 0;
		// The static field is written through the reference type, so this works even before any
		// adapter exists; the large value clears the highlight.
		mChannelListAdapter.mSelectedViewIndex = 999999;
		mChannelListLayout = (RelativeLayout) mActivity.findViewById(R.id.channel_list_channel_layout);
		mBouquetsText = (TextView) mActivity.findViewById(R.id.channel_list_bouquets_text);
		mBouquetsText.setText(mActivity.getString(R.string.loading));
		// The bar stays disabled until channel data is bound in setAdapter.
		mChannelListLayout.setEnabled(false);

		mChannelListLayout.setOnTouchListener(bouquetsListListener);
		mBouquetJsonParser = new BouquetJsonParser(mActivity);
		if (mBouquetJsonParser.getStatus() != AsyncTask.Status.RUNNING) 
		{
			try {
				// get() blocks the calling thread until the bouquet fetch finishes; any failure
				// leaves the table null, and a retry toast is shown below.
				mBouquetsArrayList = mBouquetJsonParser.execute().get();
			} catch (Exception e) {
				mBouquetsArrayList = null;
				e.printStackTrace();
			}
		}

		if (mBouquetsArrayList != null) {
			mChannelDetailJsonParer = new ChannelDetailJsonParer(mActivity);
			if (mChannelDetailJsonParer.getStatus() != AsyncTask.Status.RUNNING) {
				// The first bouquet is loaded here with "null" as the second argument.
				mChannelDetailJsonParer.execute(mBouquetsArrayList.get(1).get(0), "null");
			}
			
			mChannelDetailInfoCallBack = new ChannelDetailJsonParer.OnChannelDetailInfoCallBack() {
				
				@Override
				public void OnGetChannelDetailInfo(ArrayList<ArrayList<String>> _bouquetsDetailArrayList) {
					// A null result means the fetch failed, and whatever list is already on screen
					// stays.
					if (_bouquetsDetailArrayList != null) {
						mChannelDetailArrayList = _bouquetsDetailArrayList;
						setAdapter();
					} else {
						Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
					}	
				}
			};
			mChannelDetailJsonParer.setOnChannelDetailInfoCallBack(mChannelDetailInfoCallBack);
		} else {
			Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
		}
	}

	private AdapterView.OnItemClickListener channelListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			
			try {
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("ChannelListPage")
				.setAction("OnItemClick")
				.setLabel("Select Channel")
				.build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Marks the row as selected in the shared index and redraws, so the highlight moves
			// before zapping starts.
			mChannelListAdapter.mSelectedViewIndex = position;
			mChannelListAdapter.notifyDataSetChanged();

			//Zapping Build
			ZappingHandler zappingHandler = new ZappingHandler();
			Boolean isPlaying = false;
			Boolean onlyZap = true;
			// Radio mode comes from the fifth character of the row's column-3 key being '2'.
			Boolean isRadioMode = mChannelDetailArrayList.get(3).get(position).charAt(4) == '2';
			zappingHandler.execute(mActivity, mChannelDetailArrayList.get(3).get(position), isPlaying, onlyZap, "", isRadioMode);
		}
	};

	private AdapterView.OnItemClickListener bouquetsListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			
			try {
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("ChannelListPage")
				.setAction("OnItemClick")
				.setLabel("Select Bouquet")
				.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mBouquetIndex = position;
			// Clears the highlight, because the row positions will belong to a new bouquet.
			mChannelListAdapter.mSelectedViewIndex = 9999999;

			if (mBouquesListDialog.isShowing())	
				mBouquesListDialog.dismiss();

			// A new task is created each time because an AsyncTask can execute only once.
			mChannelDetailJsonParer = new ChannelDetailJsonParer(mActivity);
			if (mChannelDetailJsonParer.getStatus() != AsyncTask.Status.RUNNING) 
			{
				mBouquetsText.setText(mActivity.getString(R.string.loading));
				// Choosing the last entry, for example position 4 of 5 bouquets, sends "all"
				// instead of "null".
				mChannelDetailJsonParer.execute(mBouquetsArrayList.get(1).get(mBouquetIndex), mBouquetIndex ==  mBouquetsArrayList.get(1).size()-1 ? "all" : "null");
			}
			mChannelDetailJsonParer.setOnChannelDetailInfoCallBack(mChannelDetailInfoCallBack);
		}
	};

	private View.OnTouchListener bouquetsListListener = new View.OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			// Down and move swap the bar's background to give press feedback; up opens the list.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.drop_down_channel_light_large);
				
			}else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				v.setBackgroundResource(R.drawable.drop_down_channel_dark_large);
			}else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				try {
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ChannelListPage")
					.setAction("OnTouch")
					.setLabel("Press Bouquet List button")
					.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				final LinearLayout mLeftParentsMenuLayout = (LinearLayout) mActivity.findViewById(R.id.left_parents_menu_layout);
				// The dialog is built and positioned once, then reused on later taps.
				if (mBouquesListDialog == null) 
				{
					mBouquesListDialog = DialogUtil.createBouquetListDialog(mActivity);
					final LinearLayout bouquesListLayout = (LinearLayout) mBouquesListDialog.findViewById(R.id.bouquets_list_drop_dialog);
					//FrameLayout Width ReSetting View Set Width
					FrameLayout.LayoutParams frameLayparam = (FrameLayout.LayoutParams)bouquesListLayout.getLayoutParams();
					frameLayparam.width = v.getWidth();
					bouquesListLayout.setLayoutParams(frameLayparam);
					final WindowManager.LayoutParams params = mBouquesListDialog.getWindow().getAttributes();
					// The dialog sits just below the bar: x adds the left menu's width to the
					// bar's x, and y is the top of the bar's parent plus the bar's height.
					params.x = (int) (v.getX() + mLeftParentsMenuLayout.getWidth());
					params.y = (int) (((View) v.getParent()).getY() + v.getHeight());

					// Posted so the heights are read after the dialog's list has been laid out.
					bouquesListLayout.post(new Runnable() {

						@Override
						public void run() {

							int bouquesHeight = bouquesListLayout.getHeight();
							int leftMenuHeight = mLeftParentsMenuLayout.getHeight();
							float viewY = ((View) v.getParent()).getY();
							int parentHeight = ((View) v.getParent()).getHeight();

							// Caps the dialog so it does not run past the bottom of the left menu;
							// for example, a menu height of 1000 with a parent top of 100 and a
							// parent height of 80 leaves 820, so a 900-tall list is cut to 820.
							if (bouquesHeight >= (leftMenuHeight - (int) (viewY + parentHeight))) 
								params.height = leftMenuHeight - (int) (viewY + parentHeight);
							
							mBouquesListDialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
							mBouquesListDialog.getWindow().setAttributes(params);
						}
					});
				}
				if (!mBouquesListDialog.isShowing())	mBouquesListDialog.show();

				ListView bouquetsListView = (ListView)mBouquesListDialog.findViewById(R.id.bouquets_listview);
				// A new adapter is bound on every tap, so the list reflects the current bouquet
				// table; the bar layout is passed so that the rows take its parent's height.
				BouquetsListAdapter bouquetsListAdapter = new BouquetsListAdapter(mActivity, R.layout.bouquets_list_drop_dialog_custom, mBouquetsArrayList, mChannelListLayout);
				bouquetsListView.setAdapter(bouquetsListAdapter);
				bouquetsListView.setOnItemClickListener(bouquetsListener);
				v.setBackgroundResource(R.drawable.drop_down_channel_dark_large);
			}

			// Consuming every event keeps the bar's own click handling from running.
			return true;
		}
	};

	private void setAdapter() 
	{
		try {
			mChannelListAdapter = new ChannelListAdapter(mActivity, SysInfoManager.isTablet() ? R.layout.channel_list_page_listview_custom_t : R.layout.channel_list_page_listview_custom_m, mChannelDetailArrayList);
			ListView mChannelListView = (ListView) mActivity.findViewById(R.id.channel_list_listview);
			mChannelListView.setAdapter(mChannelListAdapter);
			// A zero-color selector hides the default press highlight, leaving selection drawing
			// to the adapter.
			mChannelListView.setSelector(new PaintDrawable(0));
			mChannelListView.setOnItemClickListener(channelListListener);
			mChannelListLayout.setEnabled(true);
			// The label is set only after the channels arrive, replacing the loading text.
			mBouquetsText.setText(mBouquetsArrayList.get(0).get(mBouquetIndex));
			((BaseSlideMenuActivity) mActivity).menuClose();
		} catch (Exception e) {
			// Any failure here, such as a missing view or an out-of-range index, shows the retry
			// toast.
			Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
		}	
	}
}
