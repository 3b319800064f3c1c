/*
 * Drives a page for picking channels from the receiver's satellite or provider lists and adding a
 * provider, or a single channel, to a chosen bouquet. setDisplay wires the views, then loads the
 * satellite list and the bouquet list. Each load blocks on an AsyncTask's get(). Channel lists
 * arrive later through a callback, which refills the channel ListView. One onTouch handler drives
 * the two tabs, the two drop-down dialogs and the two add buttons. Both dialogs' item clicks go
 * through one listener, which tells them apart by the ListView tag. The add buttons open a confirm
 * dialog whose OK handler sends the request to the host and waits for a boolean result.
 */
package com.welvodex.android.activity.remotecontroll.bouquet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask.Status;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.BouquetJsonParser;
import com.welvodex.android.parser.json.parser.ChannelJsonParser;
import com.welvodex.android.parser.json.parser.ChannelJsonParser.OnChannelInfoCallBack;
import com.welvodex.android.parser.json.parser.OnlyRequestJsonParer;
import com.welvodex.android.parser.json.parser.ProviderJsonParser;
import com.welvodex.android.parser.json.parser.SatelliteJsonParser;
import com.welvodex.android.util.DialogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class SatelliteAndProvierPage implements View.OnTouchListener{
	
	private Activity mActivity;
	private GradientDrawable mSatellitesGradientDrawble, mProviderGradientDrawble;
	private Display mDisplay;
	private RelativeLayout mSatelliteAndRroviderListLayout, mBouquetListLayout;
	private Dialog mBouquetEditDialog, mSatelliteAndProviderListDialog, mbouquetListDialog;
	private TextView mSatelliteText, mProviderText, mSatelliteAndRroviderListText, mAddProviderBtn, mAddChannelBtn, mBouquetListText, mFavouriteText;
	private ListView mChannelListView;
	private BouquetJsonParser mBouquetJsonParser;
	/**
	 * Each list has two parallel rows: row 0 holds display names and row 1 holds the matching
	 * references sent to the host. mSatelliteAndProviderArrayList holds whichever of the two tabs
	 * loaded last.
	 */
	private ArrayList<ArrayList<String>> mBouquetsArrayList, mChannelArrayList, mSatelliteAndProviderArrayList;
	/**
	 * Positions into row 0 and row 1 of the satellite/provider list and of the bouquet list; the
	 * names shown and the references sent both use them.
	 */
	private int mSatelliteAndProviderListIndex = 0, mBouquetListIndex = 0;
	/**
	 * 999999 stands for "no channel selected": no adapter row has that position, so nothing is
	 * highlighted.
	 */
	private int mSelectedViewIndex = 999999;
	private ServiceAdapter mServiceAdapter;
	/**
	 * Created in setSatellite and reused by setProvider and the drop-down listener, so
	 * setSatellite must run before either of them.
	 */
	private OnChannelInfoCallBack mChannelInfoCallBack;
	private SatelliteJsonParser mSatelliteJsonParser;
	private ChannelJsonParser mChannelJsonParser;
	private ProviderJsonParser mProviderJsonParser;
	/**
	 * Reference of the last channel added, sent as sRefBefore with the next add-channel request.
	 */
	private String mBeforeChannelRef = "";
	private Tracker mTracker; //GA tracker
	
	/**
	 * Entry point; the tracker is fetched first because later analytics calls use it, and
	 * loadResource must run before setSatellite, which paints the views it finds.
	 */
	public void setDisplay(Activity _activity){
		this.mActivity = _activity;
		// [START] Get tracker.
        try {
        	// Any failure to get or use the tracker is caught here, so the page still loads
        	// without analytics.
        	mTracker = ((MainApp) mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
        	mTracker.setScreenName("SatelliteAndProvierPage");
        	mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
        // [END] Get tracker.
		
		loadResource();
		setSatellite();
		setBouquetListAndChannel();
	}

	/**
	 * Looks up every view the page uses, shows the right-hand pane and hides the left one, and
	 * attaches this object as touch listener.
	 */
	private void loadResource(){
		this.mDisplay = ((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// -1 matches no view id, so the first tap on either tab is always handled, even though
		// setDisplay has already loaded satellites.
		mSelectView = -1;
		mClickTime = 0;
		
		RelativeLayout left = (RelativeLayout) mActivity.findViewById(R.id.bouquet_edit_left_layout);
		left.setVisibility(View.INVISIBLE);
		RelativeLayout right = (RelativeLayout) mActivity.findViewById(R.id.bouquet_edit_right_layout);
		right.setVisibility(View.VISIBLE);

		RelativeLayout satellitesLayout = (RelativeLayout) mActivity.findViewById(R.id.bouquet_edit_satellite_layout);
		RelativeLayout providerLayout = (RelativeLayout) mActivity.findViewById(R.id.bouquet_edit_provider_layout);
		satellitesLayout.setOnTouchListener(this);
		providerLayout.setOnTouchListener(this);
		mSatellitesGradientDrawble = (GradientDrawable)satellitesLayout.getBackground();
		mProviderGradientDrawble = (GradientDrawable)providerLayout.getBackground();
		mSatelliteText = (TextView)mActivity.findViewById(R.id.bouquet_edit_satellite_text);
		mProviderText = (TextView)mActivity.findViewById(R.id.bouquet_edit_provider_text);

		mSatelliteAndRroviderListLayout = (RelativeLayout) mActivity.findViewById(R.id.bouquet_edit_satellite_and_provider_list_layout);
		mBouquetListLayout = (RelativeLayout) mActivity.findViewById(R.id.bouquet_edit_bouquet_list_layout_right);
		mSatelliteAndRroviderListLayout.setOnTouchListener(this);
		mBouquetListLayout.setOnTouchListener(this);
		mSatelliteAndRroviderListText = (TextView)mActivity.findViewById(R.id.bouquet_edit_satellite_and_provider_list_text);
		mBouquetListText = (TextView)mActivity.findViewById(R.id.bouquet_edit_bouquet_list_text_right);
		mChannelListView = (ListView)mActivity.findViewById(R.id.bouquet_edit_listview_right);
		mAddProviderBtn = (TextView)mActivity.findViewById(R.id.bouquet_edit_add_provider_btn);
		mAddChannelBtn = (TextView)mActivity.findViewById(R.id.bouquet_edit_add_channel_btn);
		mFavouriteText = (TextView)mActivity.findViewById(R.id.bouquet_edit_add_channel_bouquet_text);

		if(SysInfoManager.isTablet()){
			mAddProviderBtn.setBackgroundResource(R.drawable.add_light_btn);
			mAddChannelBtn.setBackgroundResource(R.drawable.add_light_btn);
		}else{
			mAddProviderBtn.setBackgroundResource(R.drawable.green_light_btn);
			mAddChannelBtn.setBackgroundResource(R.drawable.green_light_btn);
		}
		// Both add buttons start disabled, with the light background, until a provider tab or a
		// channel is chosen.
		mAddProviderBtn.setEnabled(false);
		mAddChannelBtn.setEnabled(false);
		mAddProviderBtn.setOnTouchListener(this);
		mAddChannelBtn.setOnTouchListener(this);
	}

	/**
	 * Reloads bouquets and resets the selection to the first one; it is also called after a
	 * provider is added successfully, so the new bouquet list shows.
	 */
	private void setBouquetListAndChannel(){
		mBouquetListIndex = 0;
		mBouquetListText.setText(mActivity.getString(R.string.loading));
		mBouquetJsonParser = new BouquetJsonParser(mActivity);
		if(mBouquetJsonParser.getStatus()!=Status.RUNNING)
			try {
				// get() blocks the calling thread until the parser finishes; any failure leaves
				// the list null, which is reported below.
				mBouquetsArrayList = mBouquetJsonParser.execute().get();
			} catch (Exception e) {
				mBouquetsArrayList = null;
				e.printStackTrace();
			}

		if(mBouquetsArrayList != null){
			// Shows the name of the bouquet at index 0 both in the drop-down label and in the "To
			// ..." target text.
			mBouquetListText.setText(mBouquetsArrayList.get(0).get(mBouquetListIndex));
			mFavouriteText.setText("To " + mBouquetsArrayList.get(0).get(mBouquetListIndex));
		}else{
			mBouquetListText.setText("Null");
			mFavouriteText.setText("Null");
			Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Highlights the satellite tab, then loads the satellite names and references synchronously.
	 * It then starts a channel load for the first satellite, without waiting for it.
	 */
	private void setSatellite(){
		mSatelliteAndProviderListIndex = 0;
		mSatellitesGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mSatelliteText.setTextColor(Color.parseColor("#ababab"));
		mProviderGradientDrawble.setColor(Color.parseColor("#00000000"));
		mProviderText.setTextColor(Color.parseColor("#676767"));
		mSatelliteAndRroviderListText.setText(mActivity.getString(R.string.loading));
		mSatelliteJsonParser = new SatelliteJsonParser();
		if(mSatelliteJsonParser.getStatus()!=Status.RUNNING)
			try {
				// Blocks until the satellite list arrives; an exception leaves it null.
				mSatelliteAndProviderArrayList = mSatelliteJsonParser.execute(mActivity).get();
			} catch (Exception e) {
				mSatelliteAndProviderArrayList = null;
				e.printStackTrace();
			}

		try {
			if(mSatelliteAndProviderArrayList!=null){
				// Row 1 holds the references; the first one seeds the channel load, so an empty
				// row means there is nothing to show.
				if(mSatelliteAndProviderArrayList.get(1).size()!=0){
					mChannelJsonParser = new ChannelJsonParser(mActivity);
					if(mChannelJsonParser.getStatus()!=Status.RUNNING)
						mChannelJsonParser.execute(mSatelliteAndProviderArrayList.get(1).get(0));
				}else{
					Toast.makeText(mActivity, mActivity.getString(R.string.satellite_not_found) + " " + mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
			}

			// The callback stores the channel list and rebuilds the adapter; a null list only
			// shows a retry toast and leaves the current channels in place.
			mChannelInfoCallBack = new OnChannelInfoCallBack() {

				@Override
				public void OnGetChannelInfo(ArrayList<ArrayList<String>> _channelArrayList) {
					if(_channelArrayList!=null){
						mChannelArrayList = _channelArrayList;
						setChannelAdapter(mChannelArrayList);
					}else{
						Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
					}

				}
			};

			// Registers the callback on the parser just started; any exception in this block only
			// shows the retry toast.
			mChannelJsonParser.setOnChannelInfoCallBack(mChannelInfoCallBack);
		} catch (Exception e) {
			Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as setSatellite for the provider tab, except that it reuses the callback built
	 * there and strips double quotes from the reference before requesting channels.
	 */
	private void setProvider(){
		mSatelliteAndProviderListIndex = 0;
		mSatellitesGradientDrawble.setColor(Color.parseColor("#00000000"));
		mSatelliteText.setTextColor(Color.parseColor("#676767"));
		mProviderGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mProviderText.setTextColor(Color.parseColor("#ababab"));
		mSatelliteAndRroviderListText.setText(mActivity.getString(R.string.loading));
		mProviderJsonParser = new ProviderJsonParser();
		if(mProviderJsonParser.getStatus()!=Status.RUNNING)
			try {
				mSatelliteAndProviderArrayList = mProviderJsonParser.execute(mActivity).get();
			} catch (Exception e) {
				mSatelliteAndProviderArrayList = null;
				e.printStackTrace();
			}

		try {
			if(mSatelliteAndProviderArrayList!=null){				
				if(mSatelliteAndProviderArrayList.get(1).size()!=0){
					mChannelJsonParser = new ChannelJsonParser(mActivity);
					// Quotes are removed from the provider reference here, and again in the
					// drop-down listener, before it is passed to the channel parser.
					if(mChannelJsonParser.getStatus()!=Status.RUNNING)
						mChannelJsonParser.execute(mSatelliteAndProviderArrayList.get(1).get(0).replace("\"", ""));
					// Registered only when a channel load was started, using the callback built in
					// setSatellite.
					mChannelJsonParser.setOnChannelInfoCallBack(mChannelInfoCallBack);
				}else{
					Toast.makeText(mActivity, mActivity.getString(R.string.provider_not_found) + " " + mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs from the channel callback. It clears the selection, builds a fresh adapter and labels
	 * the drop-down with the name at the current satellite/provider index.
	 */
	private void setChannelAdapter(ArrayList<ArrayList<String>> _channelArrayList){
		mSelectedViewIndex = 999999;
		mServiceAdapter = new ServiceAdapter(mActivity, SysInfoManager.isTablet() ? R.layout.livestream_channel_list_custom_t : R.layout.livestream_channel_list_custom_m, _channelArrayList);				 
		// The adapter and the empty selector are applied through post, so they take effect from
		// the list's message queue rather than at once.
		mChannelListView.post(new Runnable() {

			@Override
			public void run() {
				mChannelListView.setAdapter(mServiceAdapter);
				mChannelListView.setSelector(new PaintDrawable(0));
			}
		});	
		
		// The label is set only once channels arrive, so "loading" stays visible until then.
		mSatelliteAndRroviderListText.setText(mSatelliteAndProviderArrayList.get(0).get(mSatelliteAndProviderListIndex));
		mChannelListView.setOnItemClickListener(channelListListener);
		mBouquetListLayout.setEnabled(true);
	}
	/**
	 * Binds channel rows: row 0 of the list gives names and row 1 gives references; a reference
	 * containing "::" turns the row into a grey header with no number.
	 */
	private class ServiceAdapter extends BaseAdapter{

		private Activity activity;
		private LayoutInflater inflater;
		private ArrayList<ArrayList<String>> channelArrayList;
		private int layout;
		/**
		 * Reset on each getView call, and raised to 1 when that row is a header, so the next call
		 * sees at most 1.
		 */
		private int headerCount = 0;
		private float scale;

		public ServiceAdapter(Activity _activity,int _layout, ArrayList<ArrayList<String>> _channelArrayList) {
			this.activity = _activity;
			this.channelArrayList = _channelArrayList;
			this.layout=_layout;
			this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Screen density, used to turn dp margins into pixels.
			scale = mActivity.getResources().getDisplayMetrics().density;

		}

		@Override
		public int getCount() {
			try{
				// The number of names in row 0; any exception, such as a null list, gives 0 rows.
				return this.channelArrayList.get(0).size();
			}catch(Exception e){
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return this.channelArrayList.get(position).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so every property set below is reset on each call; otherwise a
			// reused header row would keep its grey background.
			if(convertView == null){
				convertView = inflater.inflate(layout, parent, false);
			}
				TextView theChannelName;
				TextView theChannelNumber;

				theChannelNumber = (TextView)convertView.findViewById(R.id.channel_number);
				theChannelName = (TextView)convertView.findViewById(R.id.channel_name);  

				// Copies the name view's current margins so that only the left margin changes
				// below.
				ViewGroup.MarginLayoutParams margin_textview = new ViewGroup.MarginLayoutParams(theChannelName.getLayoutParams());  
				
				// headerCount holds the count from the previous getView call only, because it is
				// reset right below. For example, if the previous bound row was a header at
				// position 0, position 1 shows 1 + 1 - 1 = 1.
				if(headerCount < 2)
					theChannelNumber.setText((position + 1 - headerCount) + "");
				
				// Because headerCount was at most 1 above, the number text is set on every call;
				// this reset limits the offset to the row bound just before.
				headerCount = 0;
				theChannelName.setText(channelArrayList.get(0).get(position));
				theChannelNumber.setVisibility(View.VISIBLE);
				theChannelName.setGravity(Gravity.CENTER_VERTICAL);
				// Transparent background for normal rows; headers and the selected row override it
				// below.
				convertView.setBackgroundColor(Color.parseColor("#00000000"));
				// Converts 70dp to pixels with rounding; at density 2.0, 70 * 2 + 0.5 = 140.5,
				// which truncates to 140.
				margin_textview.setMargins((int) ((70 * scale) + 0.5f), 0, 0, 0);
				
				if(channelArrayList.get(1).get(position).contains("::")){// entries whose reference contains "::" are shown as headers
					convertView.setBackgroundColor(Color.parseColor("#bcbcbc"));
					theChannelNumber.setVisibility(View.GONE);
					theChannelName.setGravity(Gravity.CENTER_VERTICAL);
					headerCount ++;
					margin_textview.setMargins((int) ((5 * scale) + 0.5f), 0, 0, 0);
				}
				
				theChannelName.setLayoutParams(new RelativeLayout.LayoutParams(margin_textview));
				theChannelNumber.setTextColor(Color.parseColor("#676767"));
				theChannelName.setTextColor(Color.parseColor("#676767"));
				
				
				// The tapped row gets a dark background with white text; this also overrides the
				// header styling if a header is tapped.
				if(position == mSelectedViewIndex){	
					convertView.setBackgroundColor(Color.parseColor("#676767"));
					theChannelNumber.setTextColor(Color.parseColor("#ffffff"));
					theChannelName.setTextColor(Color.parseColor("#ffffff"));
				}

			return convertView;
		}

	}

	/**
	 * Records the tapped channel, redraws so that row is highlighted, and enables the add-channel
	 * button, whose handler reads this index.
	 */
	private OnItemClickListener channelListListener = 
			new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> _parentsView, View _view,int _index, long _id) {
			// [START] GA track 
            try {
            	mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("SatelliteAndProvierPage")
                .setAction("OnItemClick")
                .setLabel("Select Channel")
                .build());
			} catch (Exception e) {
				e.printStackTrace();
			}
            // [END] GA track 
			mSelectedViewIndex = _index;
			// Redraw so getView can compare each position with the new selection.
			mServiceAdapter.notifyDataSetChanged();
			// The button gets its normal background back, to show that a channel can now be added.
			mAddChannelBtn.setEnabled(true);
			if(SysInfoManager.isTablet())
				mAddChannelBtn.setBackgroundResource(R.drawable.add_btn);
			else
				mAddChannelBtn.setBackgroundResource(R.drawable.green_btn);
		}
	};
	/**
	 * Id of the tab tapped last; touches on that same view are ignored, so re-tapping the active
	 * tab does not reload it.
	 */
	private int mSelectView = -1;
	/**
	 * Time of the last drop-down opening, shared by both drop-downs, so tapping either within one
	 * second of opening the other is ignored.
	 */
	private long mClickTime = 0;
	/**
	 * Returns true for every event, including ignored ones, so the listener consumes all touches
	 * on these views.
	 */
	@Override
	public boolean onTouch(View _view, MotionEvent _motionEvent) {
		// Only the two tabs set mSelectView, so the check blocks repeat taps on the active tab;
		// the other views never match it while a tab id is stored.
		if(mSelectView != _view.getId() ){
			switch (_view.getId()) {
			case R.id.bouquet_edit_satellite_layout:
				// Acts only on finger-up, so a press that is not lifted does not switch tabs.
				if(_motionEvent.getAction() == MotionEvent.ACTION_UP){
					mSelectView = _view.getId();
					// [START] GA track 
		            try {
		            	mTracker.send(new HitBuilders.EventBuilder()
		                .setCategory("SatelliteAndProvierPage")
		                .setAction("onTouch")
		                .setLabel("Press Satellites")
		                .build());
		            } catch (Exception e) {
		            	e.printStackTrace();
					}
		            // [END] GA track 
		            setSatellite();
		            // Reading row 1 of a null list throws; the catch then skips the button and
		            // selection reset.
		            try {
		            	// Satellites cannot be added as providers, so both add buttons go back to
		            	// disabled and the channel selection is cleared.
		            	if(mSatelliteAndProviderArrayList.get(1).size()!=0){
		            		mAddProviderBtn.setEnabled(false);
		            		mAddChannelBtn.setEnabled(false);
		            		if(SysInfoManager.isTablet())
		            			mAddProviderBtn.setBackgroundResource(R.drawable.add_light_btn);
		            		else
		            			mAddProviderBtn.setBackgroundResource(R.drawable.green_light_btn);
		            		mAddChannelBtn.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.add_light_btn : R.drawable.green_light_btn);

		            		mSelectedViewIndex = 999999;
		            		if(mServiceAdapter!=null)
		            			mServiceAdapter.notifyDataSetChanged();
		            		// Dropping the cached dialog makes the next drop-down tap rebuild it
		            		// for the newly loaded list.
		            		if(mSatelliteAndProviderListDialog!=null)
		            			mSatelliteAndProviderListDialog = null;
		            	}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.bouquet_edit_provider_layout:
				// Mirrors the satellite branch, except that the add-provider button is enabled,
				// since a provider can be added to a bouquet.
				if(_motionEvent.getAction() == MotionEvent.ACTION_UP){
					mSelectView = _view.getId();
					// [START] GA track 
		            try {
		            	mTracker.send(new HitBuilders.EventBuilder()
		                .setCategory("SatelliteAndProvierPage")
		                .setAction("onTouch")
		                .setLabel("Press Provider")
		                .build());
		            } catch (Exception e) {
		            	e.printStackTrace();
					}
		            // [END] GA track 
		            setProvider();
		            try {
		            	if(mSatelliteAndProviderArrayList.get(1).size()!=0){
		            		mAddProviderBtn.setEnabled(true);
		            		mAddChannelBtn.setEnabled(false);
		            		if(SysInfoManager.isTablet()){
		            			mAddProviderBtn.setBackgroundResource(R.drawable.add_btn);
		            			mAddChannelBtn.setBackgroundResource(R.drawable.add_light_btn);
		            		}else{
		            			mAddProviderBtn.setBackgroundResource(R.drawable.green_btn);
		            			mAddChannelBtn.setBackgroundResource(R.drawable.green_light_btn);
		            		}

		            		mSelectedViewIndex = 999999;
		            		if(mServiceAdapter!=null)
		            			mServiceAdapter.notifyDataSetChanged();
		            		if(mSatelliteAndProviderListDialog!=null)
		            			mSatelliteAndProviderListDialog = null;
		            	}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.bouquet_edit_satellite_and_provider_list_layout:
				// DOWN shows the light background and MOVE the dark one, as press feedback.
				if(_motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					_view.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.drop_down_channel_light_large : R.drawable.drop_down_channel_light);
				}else if(_motionEvent.getAction() == MotionEvent.ACTION_MOVE){
					_view.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.drop_down_channel_dark_large : R.drawable.drop_down_channel_dark);

				}else if(_motionEvent.getAction() == MotionEvent.ACTION_UP && (SystemClock.elapsedRealtime() - mClickTime) >= 1000){
					// Example: the last opening at 5000 ms and an UP at 5600 ms gives 600 < 1000,
					// so that tap is dropped.
					mClickTime = SystemClock.elapsedRealtime();
					
					// [START] GA track 
		            try {
		            	mTracker.send(new HitBuilders.EventBuilder()
		                .setCategory("SatelliteAndProvierPage")
		                .setAction("onTouch")
		                .setLabel("Press Satellites and Providers List button")
		                .build());
		            } catch (Exception e) {
		            	e.printStackTrace();
					}
		            // [END] GA track 
		            
					final float scale = mActivity.getResources().getDisplayMetrics().density;
					final LinearLayout mLeftParentsMenuLayout = (LinearLayout) mActivity.findViewById(R.id.left_parents_menu_layout);
					// The dialog is built and positioned only once, then reused until a tab switch
					// clears it.
					if(mSatelliteAndProviderListDialog==null){
						mSatelliteAndProviderListDialog = DialogUtil.createBouquetListDialog(mActivity);
						final LinearLayout bouquesListLayout = (LinearLayout)mSatelliteAndProviderListDialog.findViewById(R.id.bouquets_list_drop_dialog);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)bouquesListLayout.getLayoutParams();
						// The drop-down takes the width of the label view that was tapped.
						lp.width = _view.getWidth();
						bouquesListLayout.setLayoutParams(lp);

						final WindowManager.LayoutParams params = mSatelliteAndProviderListDialog.getWindow().getAttributes();
						// Places the dialog beside the left menu, using the x of the ancestor four
						// levels up; y adds twice the parent's height plus 20dp on tablets or 7dp
						// on phones.
						params.x = (int) (((View)mSatelliteAndRroviderListLayout.getParent().getParent().getParent().getParent()).getX() + mLeftParentsMenuLayout.getWidth());
						if(SysInfoManager.isTablet())
							params.y =(int) (((View)mSatelliteAndRroviderListLayout.getParent().getParent().getParent().getParent()).getY() + ((View)mSatelliteAndRroviderListLayout.getParent()).getHeight() * 2 + (int) ((20 * scale) + 0.5f));
						else
							params.y =(int) (((View)mSatelliteAndRroviderListLayout.getParent().getParent().getParent().getParent()).getY() + ((View)mSatelliteAndRroviderListLayout.getParent()).getHeight() * 2 + (int) ((7 * scale) + 0.5f));

						// The list height is known only after layout, so the height limit is
						// checked in a posted runnable.
						bouquesListLayout.post(new Runnable(){						 
							@Override
							public void run() {
								int bouquesListHeight = bouquesListLayout.getHeight();
								int parentsLayoutHeight = mLeftParentsMenuLayout.getHeight();	
								
								float dropDialogY = ((View)mSatelliteAndRroviderListLayout.getParent().getParent().getParent().getParent()).getY() + ((View)mSatelliteAndRroviderListLayout.getParent()).getHeight() * 2;
								float dropDialogTop = dropDialogY + (SysInfoManager.isTablet() ? (int) ((20 * scale) + 0.5f):(int) ((7 * scale) + 0.5f));
								// If the list would reach past the left menu's bottom, its height
								// is capped; for a 1200px menu, a top at 400 and a 900px list, 900
								// >= 800, so the height becomes 800.
								if(bouquesListHeight >= (parentsLayoutHeight - (int) dropDialogTop))
									params.height = parentsLayoutHeight - (int) dropDialogTop;
																
								// Null-checked because a tab switch may have cleared the dialog
								// before this runnable runs.
								if(mSatelliteAndProviderListDialog != null){
									mSatelliteAndProviderListDialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
									mSatelliteAndProviderListDialog.getWindow().setAttributes(params);
								}
							}

						});	
					}

					// Show only if hidden; the list below is rebound on every opening.
					if(!mSatelliteAndProviderListDialog.isShowing())
						mSatelliteAndProviderListDialog.show();

					ListView dialogListView = (ListView)mSatelliteAndProviderListDialog.findViewById(R.id.bouquets_listview);		
					// A new adapter on each opening, so the dialog shows whichever list the active
					// tab loaded last.
					SatelliteAdapter satelliteAdapter = new SatelliteAdapter(mActivity, R.layout.bouquets_list_drop_dialog_custom, mSatelliteAndProviderArrayList);
					dialogListView.setAdapter(satelliteAdapter);
					// Tag 0 marks the satellite/provider list for listDialogListener; tag 1 marks
					// the bouquet list.
					dialogListView.setTag(0);
					dialogListView.setOnItemClickListener(listDialogListener);
					_view.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.drop_down_channel_dark_large : R.drawable.drop_down_channel_dark);
				}


				break;
			case R.id.bouquet_edit_bouquet_list_layout_right:
				if(_motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					_view.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.drop_down_channel_light_large : R.drawable.drop_down_channel_light);

				}else if(_motionEvent.getAction() == MotionEvent.ACTION_MOVE){
					_view.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.drop_down_channel_dark_large : R.drawable.drop_down_channel_dark);

				}else if(_motionEvent.getAction() == MotionEvent.ACTION_UP  && (SystemClock.elapsedRealtime() - mClickTime) >= 1000){
					mClickTime = SystemClock.elapsedRealtime();
					
					// [START] GA track 
		            try {
		            	mTracker.send(new HitBuilders.EventBuilder()
		                .setCategory("SatelliteAndProvierPage")
		                .setAction("onTouch")
		                .setLabel("Press Bouquet List button")
		                .build());
		            } catch (Exception e) {
		            	e.printStackTrace();
					}
		            // [END] GA track 
					
					_view.setBackgroundResource(R.drawable.drop_down_channel_dark_large);
					final float scale = mActivity.getResources().getDisplayMetrics().density;
					final LinearLayout mLeftParentsMenuLayout = (LinearLayout) mActivity.findViewById(R.id.left_parents_menu_layout);
					// The bouquet drop-down follows the same build-once, position, cap and show
					// steps as the satellite/provider one.
					if(mbouquetListDialog==null){
						mbouquetListDialog = DialogUtil.createBouquetListDialog(mActivity);
						final LinearLayout bouquesListLayout = (LinearLayout)mbouquetListDialog.findViewById(R.id.bouquets_list_drop_dialog);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)bouquesListLayout.getLayoutParams();
						lp.width = _view.getWidth();
						bouquesListLayout.setLayoutParams(lp);

						final WindowManager.LayoutParams params = mbouquetListDialog.getWindow().getAttributes();
						
						if(SysInfoManager.isTablet()){
							// Also adds the parent's width and 20dp on tablets, or 10dp on phones,
							// so the dialog opens under the right-hand label.
							params.x = (int) (((View)mBouquetListLayout.getParent().getParent().getParent().getParent()).getX() + mLeftParentsMenuLayout.getWidth() + ((View)mBouquetListLayout.getParent()).getWidth() + (int) ((20 * scale) + 0.5f));
							params.y =(int) (((View)mBouquetListLayout.getParent().getParent().getParent().getParent()).getY() + ((View)mBouquetListLayout.getParent()).getHeight() * 2 + (int) ((20 * scale) + 0.5f));
						}else{
							params.x = (int) (((View)mBouquetListLayout.getParent().getParent().getParent().getParent()).getX() + mLeftParentsMenuLayout.getWidth() + ((View)mBouquetListLayout.getParent()).getWidth() + (int) ((10 * scale) + 0.5f));
							params.y =(int) (((View)mBouquetListLayout.getParent().getParent().getParent().getParent()).getY() + ((View)mBouquetListLayout.getParent()).getHeight() * 2 + (int) ((7 * scale) + 0.5f));
						}

						bouquesListLayout.post(new Runnable(){							 
							@Override
							public void run() {
								int bouquesListHeight = bouquesListLayout.getHeight();
								int parentsLayoutHeight = mLeftParentsMenuLayout.getHeight();																
								float dropDialogY = ((View)mBouquetListLayout.getParent().getParent().getParent().getParent()).getY() + ((View)mBouquetListLayout.getParent()).getHeight() * 2;
								float dropDialogTop = dropDialogY + (SysInfoManager.isTablet() ? (int) ((20 * scale) + 0.5f):(int) ((7 * scale) + 0.5f));
								if(bouquesListHeight >= (parentsLayoutHeight - (int) dropDialogTop))

									params.height = parentsLayoutHeight - (int) dropDialogTop;

								mbouquetListDialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
								mbouquetListDialog.getWindow().setAttributes(params);
							}

						});	

					}

					if(!mbouquetListDialog.isShowing())
						mbouquetListDialog.show();

					ListView dialogListView = (ListView)mbouquetListDialog.findViewById(R.id.bouquets_listview);		
					SatelliteAdapter satelliteAdapter = new SatelliteAdapter(mActivity, R.layout.bouquets_list_drop_dialog_custom, mBouquetsArrayList);
					dialogListView.setAdapter(satelliteAdapter);
					// Tag 1 makes a row tap in this dialog select a bouquet.
					dialogListView.setTag(1);
					dialogListView.setOnItemClickListener(listDialogListener);
					_view.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.drop_down_channel_dark_large : R.drawable.drop_down_channel_dark);
				}


				break;
			case R.id.bouquet_edit_add_provider_btn:
				// Android calls an OnTouchListener only while its view is enabled, so this branch
				// runs only after the provider tab has enabled the button.
				if(_motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					if(SysInfoManager.isTablet())
						_view.setBackgroundResource(R.drawable.add_btn_hover);
					else
						_view.setBackgroundResource(R.drawable.green_btn_hover);

				}else if(_motionEvent.getAction() == MotionEvent.ACTION_MOVE){
					if(SysInfoManager.isTablet())
						_view.setBackgroundResource(R.drawable.add_btn);
					else
						_view.setBackgroundResource(R.drawable.green_btn);
				}else if(_motionEvent.getAction() == MotionEvent.ACTION_UP){
					// [START] GA track 
		            try {
		            	mTracker.send(new HitBuilders.EventBuilder()
		                .setCategory("SatelliteAndProvierPage")
		                .setAction("onTouch")
		                .setLabel("Press Add Provider button")
		                .build());
		            } catch (Exception e) {
		            	e.printStackTrace();
					}
		            // [END] GA track 
					if(SysInfoManager.isTablet())
						_view.setBackgroundResource(R.drawable.add_btn);
					else
						_view.setBackgroundResource(R.drawable.green_btn);

					// The confirm message names the provider at the current index; the new dialog
					// replaces any previous one in mBouquetEditDialog.
					mBouquetEditDialog = DialogUtil.createNotifyDialog(mActivity, mActivity.getString(R.string.bouquet_edit_add_provier), mActivity.getString(R.string.bouquet_edit_add_provier_msg) + mSatelliteAndProviderArrayList.get(0).get(mSatelliteAndProviderListIndex));
					setBouquetEditDialog(_view, mActivity.getString(R.string.bouquet_edit_add_provier_fail));
				}
				break;
			case R.id.bouquet_edit_add_channel_btn:
				// Reached only after a channel row is tapped, since that is the only place that
				// enables this button, so mSelectedViewIndex points at a real row here.
				if(_motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					if(SysInfoManager.isTablet())
						_view.setBackgroundResource(R.drawable.add_btn_hover);
					else
						_view.setBackgroundResource(R.drawable.green_btn_hover);

				}else if(_motionEvent.getAction() == MotionEvent.ACTION_MOVE){
					if(SysInfoManager.isTablet())
						_view.setBackgroundResource(R.drawable.add_btn);
					else
						_view.setBackgroundResource(R.drawable.green_btn);
				}else if(_motionEvent.getAction() == MotionEvent.ACTION_UP){
					// [START] GA track 
		            try {
		            	mTracker.send(new HitBuilders.EventBuilder()
		                .setCategory("SatelliteAndProvierPage")
		                .setAction("onTouch")
		                .setLabel("Press Add Channel button")
		                .build());
		            } catch (Exception e) {
		            	e.printStackTrace();
					}
		            // [END] GA track 
					if(SysInfoManager.isTablet())
						_view.setBackgroundResource(R.drawable.add_btn);
					else
						_view.setBackgroundResource(R.drawable.green_btn);

					// The message names the selected channel and the target bouquet, both read at
					// the current indexes.
					mBouquetEditDialog = DialogUtil.createNotifyDialog(mActivity, mActivity.getString(R.string.bouquet_edit_add_channel), mActivity.getString(R.string.bouquet_edit_add_channel_msg) + " " + mChannelArrayList.get(0).get(mSelectedViewIndex) + " channel to :\n" + mBouquetsArrayList.get(0).get(mBouquetListIndex));
					setBouquetEditDialog(_view, mActivity.getString(R.string.bouquet_edit_add_channel_fail));
				}
				break;
			default:
				break;
			}
		}

		// The event is consumed whether or not any branch ran.
		return true;
	}

	/**
	 * Turns the shared notify dialog into an add/cancel prompt. OK sends the request for whichever
	 * add button was pressed, waits for the result and updates state on success; on failure it
	 * shows _failMsg.
	 */
	private void setBouquetEditDialog(final View pressedView, final String _failMsg){
		/*bouquet_edit_dialog 뷰 셋팅하는 내용입니다.*/
		RelativeLayout cancleLayout = (RelativeLayout)mBouquetEditDialog.findViewById(R.id.base_dialog_cancel_layout); 
		LinearLayout selectLayout = (LinearLayout)mBouquetEditDialog.findViewById(R.id.base_dialog_select_layout);
		// The plain cancel area is hidden, and the two-button select area is shown in its place.
		cancleLayout.setVisibility(View.INVISIBLE);
		selectLayout.setVisibility(View.VISIBLE);
		RelativeLayout dialogCancelLayout, dialogOkLayout;
		dialogCancelLayout = (RelativeLayout)mBouquetEditDialog.findViewById(R.id.base_dialog_bouquet_cancel_layout);
		dialogOkLayout = (RelativeLayout)mBouquetEditDialog.findViewById(R.id.base_dialog_bouquet_ok_layout);
		((TextView)mBouquetEditDialog.findViewById(R.id.base_dialog_bouquet_ok_text)).setText("Add");
		((EditText)mBouquetEditDialog.findViewById(R.id.base_dialog_edittext)).setVisibility(View.GONE);
		dialogCancelLayout.setOnClickListener(mBouquetEditDialogCancleListener);
		// The OK handler picks provider or channel mode by comparing pressedView's id with the
		// add-provider button.
		dialogOkLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {	
				// [START] GA track 
				try {
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("SatelliteAndProvierPage_Dialog")
					.setAction("OnClick")
					.setLabel("Press OK button")
					.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// [END] GA track 
				if(mBouquetEditDialog.isShowing())
					mBouquetEditDialog.dismiss();

				// Stays false if the request is interrupted or fails, which leads to the failure
				// toast.
				Boolean isSuccess = false;
				try {
					if(pressedView.getId() == R.id.bouquet_edit_add_provider_btn){
						// Builds the address from the host's addr and http_Port plus a path from
						// resources, then adds the URL-encoded provider reference and mode=0. The
						// same query tail goes in the second argument, and the call blocks until
						// it returns.
						isSuccess = new OnlyRequestJsonParer().execute("http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.add_provider) + URLEncoder.encode(mSatelliteAndProviderArrayList.get(1).get(mSatelliteAndProviderListIndex)) + "&mode=" + "0", "Result", URLEncoder.encode(mSatelliteAndProviderArrayList.get(1).get(mSatelliteAndProviderListIndex)) + "&mode=" + "0", "addProvider").get();
					}else{
						// Adds the channel reference to the selected bouquet's encoded reference,
						// with sRefBefore set to the previously added channel; the channel
						// reference itself is not encoded.
						isSuccess = new OnlyRequestJsonParer().execute("http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.add_channel) + URLEncoder.encode(mBouquetsArrayList.get(1).get(mBouquetListIndex)) + "&sRef=" + mChannelArrayList.get(1).get(mSelectedViewIndex) + "&sRefBefore=" + mBeforeChannelRef + "&mode=" + "0", "Result", URLEncoder.encode(mBouquetsArrayList.get(1).get(mBouquetListIndex)) + "&sRef=" + mChannelArrayList.get(1).get(mSelectedViewIndex) + "&sRefBefore=" + mBeforeChannelRef + "&mode=" + "0", "addChannel").get();
					}
				} catch (InterruptedException e) {
					isSuccess = false;
					e.printStackTrace();
				} catch (ExecutionException e) {
					isSuccess = false;
					e.printStackTrace();
				}
				
				if(isSuccess){
					if(pressedView.getId() == R.id.bouquet_edit_add_provider_btn){
						// A new provider changes the bouquets, so they are reloaded and the
						// selection returns to the first bouquet.
						setBouquetListAndChannel();
					}else{
						// The next channel added is sent with this one as its sRefBefore.
						mBeforeChannelRef = mChannelArrayList.get(1).get(mSelectedViewIndex);
					}
				}
				else
					Toast.makeText(mActivity, _failMsg, Toast.LENGTH_LONG).show();
			}
		});

		// Width is 30% of the display on tablets and 50% on phones; a 1080px phone screen gives
		// 540px.
		WindowManager.LayoutParams param = mBouquetEditDialog.getWindow().getAttributes();
		if(SysInfoManager.isTablet())
			param.width = (int) (mDisplay.getWidth()*0.3);
		else
			param.width = (int) (mDisplay.getWidth()*0.5);

		// Shown only after the width is set on the window attributes.
		mBouquetEditDialog.show();
	}


	/**
	 * Handles row taps in both drop-downs, using the ListView tag set when each was opened: 0 for
	 * satellite/provider and 1 for bouquet.
	 */
	private OnItemClickListener listDialogListener = 
			new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> _parent,
				View _view, int _index, long _id) {
			// The tag is set before this listener is attached, so the cast to Integer has a value
			// to read.
			switch ((Integer) _parent.getTag()) {
			case 0:

				// [START] GA track 
				try {
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("SatelliteAndProvierPage")
					.setAction("OnItemClick")
					.setLabel("Select Service and Provider")
					.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// [END] GA track 

				if(mSatelliteAndProviderListDialog.isShowing())
					mSatelliteAndProviderListDialog.dismiss();

				// The new index picks both the reference to load here and the label name that
				// setChannelAdapter shows later.
				mSatelliteAndProviderListIndex = _index;	
				mAddChannelBtn.setEnabled(false);
				if(SysInfoManager.isTablet())
					mAddChannelBtn.setBackgroundResource(R.drawable.add_light_btn);
				else
					mAddChannelBtn.setBackgroundResource(R.drawable.green_light_btn);
				// The add-channel button is disabled because the old selection no longer applies
				// to the list being loaded.
				mSatelliteAndRroviderListText.setText(mActivity.getString(R.string.loading));

				try {
					mChannelJsonParser = new ChannelJsonParser(mActivity);
					// Quotes are stripped from the reference, as in setProvider; the results come
					// back through the shared callback.
					if(mChannelJsonParser.getStatus()!=Status.RUNNING)
						mChannelJsonParser.execute(mSatelliteAndProviderArrayList.get(1).get(mSatelliteAndProviderListIndex).replace("\"", ""));

					mChannelJsonParser.setOnChannelInfoCallBack(mChannelInfoCallBack);                						
				} catch (Exception e) {
					Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				// [START] GA track 
				try {
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("SatelliteAndProvierPage")
					.setAction("OnItemClick")
					.setLabel("Select Bouquet")
					.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// [END] GA track 

				if(mbouquetListDialog.isShowing())
					mbouquetListDialog.dismiss();

				// Only the index and labels change; the add requests read the bouquet reference at
				// this index.
				mBouquetListIndex = _index;
				mBouquetListText.setText(mBouquetsArrayList.get(0).get(mBouquetListIndex));
				mFavouriteText.setText("To " + mBouquetsArrayList.get(0).get(mBouquetListIndex));
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Binds name rows for both drop-downs from row 0 of the given list; each row is as tall as the
	 * satellite/provider label's parent.
	 */
	private class SatelliteAdapter extends BaseAdapter{

		private Activity activity;
		private LayoutInflater inflater;
		ArrayList<ArrayList<String>> bouquetsArrayList;
		AbsListView.LayoutParams linearLayparams;
		int layout;

		public SatelliteAdapter(Activity _activity,int _layout, ArrayList<ArrayList<String>> _bouquetsArrayList) {
			this.activity = _activity;
			this.bouquetsArrayList = _bouquetsArrayList;
			this.layout=_layout;
			this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list or a missing row 0 gives an empty drop-down instead of an exception.
			try{
				return this.bouquetsArrayList.get(0).size();
			}catch(Exception e){
				return 0;
			}
		}

		@Override
		public Object getItem(int _position) {
			return this.bouquetsArrayList.get(_position).get(_position);
		}

		@Override
		public long getItemId(int _position) {
			return _position;
		}

		@Override
		public View getView(int _position, View convertview, ViewGroup parent) {
			if(convertview == null){
				convertview = inflater.inflate(layout, parent, false);
			}

			TextView bouquetsText = (TextView)convertview.findViewById(R.id.bouquets_custom_text);
			// setTextSize(float) uses sp, so phone rows get 15sp text while tablets keep the
			// layout size.
			if(!SysInfoManager.isTablet())
				bouquetsText.setTextSize(15);
			bouquetsText.setText(bouquetsArrayList.get(0).get(_position));

			linearLayparams = (AbsListView.LayoutParams)convertview.getLayoutParams();
			// Both drop-downs size their rows from the satellite/provider label's parent, even
			// when the bouquet list is shown.
			linearLayparams.height = ((View)mSatelliteAndRroviderListLayout.getParent()).getHeight();
			convertview.setLayoutParams(linearLayparams);
			return convertview;
		}

	}

	/**
	 * Cancel only logs the tap and closes the prompt; no request is sent and no state changes.
	 */
	private OnClickListener mBouquetEditDialogCancleListener = new View.OnClickListener() {			
		@Override
		public void onClick(View arg0) {
			// [START] GA track 
			try {
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("SatelliteAndProvierPage_Dialog")
				.setAction("OnClick")
				.setLabel("Press Cancel button")
				.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// [END] GA track 
			if(mBouquetEditDialog.isShowing())
				mBouquetEditDialog.dismiss();
		}
	};

}
