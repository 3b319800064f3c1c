/*
 * Fills the home screen's second-level slide menu for one top-level section and opens the page for
 * whichever entry is tapped. The constructor builds the entry list, binds it to the given ListView
 * through HomeAdapter, and opens the slide menu. A tap moves the row highlight at once. It then
 * checks connectivity on a background thread and posts the result to ViewChangeHandler, which
 * opens the chosen page or reacts to the failure on the handler's thread. The static activity,
 * context and connection page are shared by the static helpers, so a LeftMenuPage must be
 * constructed before any of those helpers are called.
 */
package com.welvodex.android.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.appinfo.InquiryPage;
import com.welvodex.android.activity.appinfo.VersionPage;
import com.welvodex.android.activity.boxsetup.info.BoxInfoPage;
import com.welvodex.android.activity.boxsetup.setup.ConnectionPage;
import com.welvodex.android.activity.boxsetup.setup.controller.CheckNetworkState;
import com.welvodex.android.activity.livestream.LiveTVChannelListPage;
import com.welvodex.android.activity.remotecontroll.Timer.TimerPage;
import com.welvodex.android.activity.remotecontroll.bouquet.BouquetEditPage;
import com.welvodex.android.activity.remotecontroll.channel.ChannelListPage;
import com.welvodex.android.activity.remotecontroll.epg.EpgPage;
import com.welvodex.android.activity.remotecontroll.message.MessagePage;
import com.welvodex.android.activity.remotecontroll.movie.MoviesPage;
import com.welvodex.android.activity.remotecontroll.remote.RemotePage;
import com.welvodex.android.activity.remotecontroll.screenshot.ScreenShotPage;
import com.welvodex.android.activity.remotecontroll.signal.SignalFinderPage;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;

import java.util.ArrayList;

/**
 * Does its work through the activity and ListView passed to the constructor: it finds views in
 * that activity, sets the list's adapter and listener, and hands that activity to each page
 * controller.
 */
public class LeftMenuPage extends HomeActivity{
	
	// LeftMenu
	private final static int HOME_SUB_ACTION_STB				= 0x00;
	/**
	 * The IDs are used as dispatch keys in ViewChangeHandler and compared with mOpenedItemId, so
	 * each must stay unique.
	 */
	private final static int HOME_SUB_ACTION_BOX_INFO 			= 0x01;
	
	private final static int HOME_SUB_ACTION_EPG			 	= 0x02;
	private final static int HOME_SUB_ACTION_CHANNELLIST 		= 0x03;
	private final static int HOME_SUB_ACTION_BOUQUET 			= 0x04;
	private final static int HOME_SUB_ACTION_REMOTE 			= 0x05;
	private final static int HOME_SUB_ACTION_SCREENSHOT		 	= 0x06;
	private final static int HOME_SUB_ACTION_MOVIES			 	= 0x07;
	private final static int HOME_SUB_ACTION_TIMERS			 	= 0x08;
	private final static int HOME_SUB_ACTION_SIGNAL_FINDER 		= 0x09;
	
	/**
	 * These two IDs are only added for the app-info section.
	 */
	private final static int HOME_SUB_ACTION_VERSION		 	= 0x0a;
	private final static int HOME_SUB_ACTION_INQUIRY_MESSAGE 	= 0x0b;
	
	/**
	 * Listed in the remote-control menu before SIGNAL_FINDER, so for that section a row's list
	 * position and its ID differ.
	 */
	private final static int HOME_SUB_ACTION_MESSAGE 			= 0x0c;
	
	// Page object instance
	private static Activity mActivity;
	/**
	 * Static, so one ConnectionPage is created lazily and reused by every LeftMenuPage and by the
	 * static helpers.
	 */
	private static ConnectionPage mConnectionPageController ;
	// leftmenu click pos
	private int mSelectedPosition = 999999;
	// leftmenu button check
	private boolean mFlag = true;	
	// 선텍된 아이템 위치 정보
	private int mOpenedItemId = 999;

	// ArrayList for menu list 
	private ArrayList<HomeItem> homeItems;

	// Privates
	private static Context mContext;
	/**
	 * The list this page fills; the LIVE_TV section also hands it to LiveTVChannelListPage.
	 */
	private final ListView mMenuList;
	/**
	 * Created in the constructor, so its messages run on the thread that built this page; the
	 * click listener depends on it being set.
	 */
	private ViewChangeHandler mViewChangeHandler;
	/**
	 * The top-level section chosen by the caller, compared with the LeftParentsMenuPage action IDs
	 * in setupMenuItems.
	 */
	private int mHomeMenuId;
	private HomeAdapter mHomeAdapter;
	/**
	 * The item from the latest tap. handleMessage reads it when the network result arrives, so the
	 * result acts on whatever item was tapped most recently.
	 */
	private HomeItem mItem;

	/**
	 * Stays null if the lookup in the constructor throws; every send is wrapped in try/catch, so
	 * analytics failures never stop navigation.
	 */
	private Tracker mTracker;
	
	// Page Controllers
	private BoxInfoPage mBoxInfoPage;
	/**
	 * Kept separately from the other pages because the click listener must stop it (mSignalFlag)
	 * when another entry is chosen.
	 */
	private SignalFinderPage mSignalFinderPage;
	private VersionPage mVersionPage;

	private RemotePage mRemotePage;
	private InquiryPage mInquiryPage;
	private BouquetEditPage mBouquetEditPage;
	private ChannelListPage mChannelListPage;
	private EpgPage mEpgPage;
	private ScreenShotPage mScreenShotPage;
	private MoviesPage mMoviesPage;
	private TimerPage mTimerPage;
	private MessagePage mMessagePage;

	/**
	 * An immutable menu entry: the ID used for dispatch, the drawable shown when the row isn't
	 * selected, and the displayed title.
	 */
	private class HomeItem {
		public final int ID;
		public final int icon;
		public final String title;

		public HomeItem(int ID, int icon, String title) {
			this.ID = ID;
			this.icon = icon;
			this.title = title;
		}
	}
	
	/**
	 * The order matters: the handler must exist before setupMenuItems installs the click listener
	 * that posts to it. The activity must be a BaseSlideMenuActivity, or the leftOpen cast throws
	 * ClassCastException.
	 */
	@SuppressWarnings("deprecation")
	public LeftMenuPage(Context context, Activity activity, final ListView menuList, int muneSelect) {
		mContext = context;
		mActivity = activity;
		mMenuList = menuList;
		mHomeMenuId = muneSelect;
		
		// The tracker comes from the application object, which must be a MainApp; any failure is
		// only printed, leaving mTracker null.
		try {
			mTracker = ((MainApp) mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		mViewChangeHandler = new ViewChangeHandler();
		setupMenuItems(mMenuList);
		// slider menu open.
		((BaseSlideMenuActivity)mActivity).leftOpen();
		
	}

	/**
	 * Updates the connection icon and host label in the header by posting to the given handler, so
	 * the views are touched on that handler's thread. It relies on the static mActivity, so a
	 * LeftMenuPage must have been constructed first.
	 */
	public static void setupVersionHandler(Handler handler) {
		handler.post(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try
				{
					ImageView connectionImage = (ImageView) mActivity.findViewById(R.id.connectImage);
					TextView hostText = (TextView) mActivity.findViewById(R.id.ipAddr);
					
					// With no host, the icon is off and the label shows the no-connection string.
					// On a tablet, the label is followed by the address in parentheses; on a
					// phone, only the label is shown.
					connectionImage.setImageResource(HostFactory.host == null ? R.drawable.connection_off : R.drawable.connection_on);
					hostText.setText(HostFactory.host == null ?
										mActivity.getString(R.string.no_connection) : 
										SysInfoManager.isTablet() ? HostFactory.host.label + "(" + HostFactory.host.addr + ")" : HostFactory.host.label);
				} catch (Exception e) {
					// The views may be missing when the home screen is not shown.
				}
			}
		});
	}

	/**
	 * Sets the sub-menu header image and title for the chosen section and fills homeItems with
	 * that section's entries. The adapter is built at the end for every section.
	 */
	private void setupMenuItems(ListView menuList) {
		final ImageView subMenuImage = (ImageView) mActivity.findViewById(R.id.home_submenu_img);
		final TextView subMenuTitle = (TextView) mActivity.findViewById(R.id.home_submenu_title);
		RelativeLayout liveTvChannelListLayout = (RelativeLayout) mActivity.findViewById(R.id.live_tv_channel_list_layout);
		
		// Hidden for every section first; only the LIVE_TV case passes this layout on to
		// LiveTVChannelListPage.
		liveTvChannelListLayout.setVisibility(View.GONE);
		
		homeItems = new ArrayList<HomeItem>();
		
		// A section ID that matches no case leaves homeItems empty and the header unchanged, so
		// the list shows no rows.
		switch (mHomeMenuId) {
			// Live TV adds no HomeItems, so the adapter below is built from an empty list.
			case LeftParentsMenuPage.HOME_ACTION_LIVE_TV:
				subMenuImage.setImageResource(R.drawable.live_tv_submenu);
				subMenuTitle.setText("CHANNEL LIST");
				
				new LiveTVChannelListPage(mActivity, liveTvChannelListLayout, menuList);
				break;
			
			case LeftParentsMenuPage.HOME_ACTION_REMOTE_CONTROL:
				subMenuImage.setImageResource(R.drawable.remote_control_submenu);
				subMenuTitle.setText("REMOTE CONTROL");
				
				// The list order here sets the row positions. For example, position 7 holds
				// MESSAGE (ID 0x0c) and position 8 holds SIGNAL_FINDER (ID 0x09).
				homeItems.add(new HomeItem(HOME_SUB_ACTION_EPG, R.drawable.remote_control_epg, mActivity.getString(R.string.sub_menu_epg)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_CHANNELLIST, R.drawable.remote_control_channellist, mActivity.getString(R.string.sub_menu_channel_list)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_BOUQUET, R.drawable.remote_control_bouquet, mActivity.getString(R.string.sub_menu_bouquet)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_REMOTE, R.drawable.remote_control_remote, mActivity.getString(R.string.sub_menu_remote)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_SCREENSHOT, R.drawable.remote_control_screenshot, mActivity.getString(R.string.sub_menu_screenshot)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_MOVIES, R.drawable.remote_control_movie, mActivity.getString(R.string.sub_menu_movie)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_TIMERS, R.drawable.remote_control_timer, mActivity.getString(R.string.sub_menu_timer)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_MESSAGE, R.drawable.app_info_inquiry_msg, mActivity.getString(R.string.sub_menu_message)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_SIGNAL_FINDER, R.drawable.remote_control_signal, mActivity.getString(R.string.sub_menu_signal_finder)));
				break;
			
			case LeftParentsMenuPage.HOME_ACTION_BOX_SETUP:
				subMenuImage.setImageResource(R.drawable.box_setup_submenu);
				subMenuTitle.setText("BOX-SETUP");
				
				homeItems.add(new HomeItem(HOME_SUB_ACTION_STB, R.drawable.box_setup_stb, mActivity.getString(R.string.sub_menu_settopbox)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_BOX_INFO, R.drawable.box_setup_info, mActivity.getString(R.string.sub_menu_boxinfo)));
				break;
			
			case LeftParentsMenuPage.HOME_ACTION_APP_INFO:
				homeItems.add(new HomeItem(HOME_SUB_ACTION_VERSION, R.drawable.app_info_version, mActivity.getString(R.string.sub_menu_version)));
				homeItems.add(new HomeItem(HOME_SUB_ACTION_INQUIRY_MESSAGE, R.drawable.app_info_inquiry_msg, mActivity.getString(R.string.sub_menu_inquiry_msg)));
				
				subMenuImage.setImageResource(R.drawable.app_info_submenu);
				subMenuTitle.setText("APP INFO");
				break;
			
		}
		
		// The adapter reads homeItems directly, so it has to be built after the switch has filled
		// it.
		mHomeAdapter = new HomeAdapter(mActivity, homeItems);
		setHomeAdapter(menuList, mHomeAdapter);
	}

	/**
	 * Draws each row with its title and icon, and gives the row at mSelectedPosition a grey
	 * background, white text and the hover icon.
	 */
	private class HomeAdapter extends ArrayAdapter<HomeItem> {
		private Activity mActivity;
		HomeAdapter(Activity activity, ArrayList<HomeItem> items) {
			// The layout is chosen again in getView because getView inflates rows itself rather
			// than using the superclass view.
			super(activity, SysInfoManager.isTablet() ? R.layout.home_item_t : R.layout.home_item_m, items);
			mActivity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Recycled rows are reused. New ones are inflated with no parent, so the list sets
			// their layout params.
			if (row == null) {
				final LayoutInflater inflater = mActivity.getLayoutInflater();
				row = inflater.inflate(SysInfoManager.isTablet() ? R.layout.home_item_t : R.layout.home_item_m, null);
			}

			final HomeItem item = getItem(position);
			final TextView title = (TextView) row.findViewById(R.id.TitleTextView);
			final ImageView icon = (ImageView) row.findViewById(R.id.IconImageView);

			title.setText(item.title);
			icon.setImageResource(item.icon);
			
			// Reset on every call, because a recycled row may still carry the selected row's
			// colours.
			row.setBackgroundColor(Color.parseColor("#00000000"));
			// setImage then replaces the icon set above, choosing it from the title text.
			title.setTextColor(Color.parseColor("#676767"));
			
			// icon image check 
			setImage(title, icon);
		
			// mSelectedPosition is a list position, and it starts at 999999 so that no row is
			// highlighted before the first tap.
			if (position == mSelectedPosition) {
				// Only the selected row gets the hover icon and the inverted colours.
				setImageHover(title, icon);
				
				row.setBackgroundColor(Color.parseColor("#676767"));
				title.setTextColor(Color.parseColor("#ffffff"));
			}
			return row;
		}
		
		// check image
		private void setImage(final TextView title, final ImageView icon){
			// Picks the normal icon by comparing the title against fixed English texts. Any title
			// that matches none of them, whatever the message and inquiry titles read, falls to
			// the inquiry icon.
			if (title.getText().equals("SET-TOP-BOXES")) {
				icon.setImageResource(R.drawable.box_setup_stb);
			} else if (title.getText().equals("BOX INFO")) {
				icon.setImageResource(R.drawable.box_setup_info);
			} else if (title.getText().equals("EPG")) {
				icon.setImageResource(R.drawable.remote_control_epg);
			} else if (title.getText().equals("CHANNEL LIST")) {
				icon.setImageResource(R.drawable.remote_control_channellist);
			} else if (title.getText().equals("BOUQUET EDITOR")) {
				icon.setImageResource(R.drawable.remote_control_bouquet);
			} else if (title.getText().equals("REMOTE")) {
				icon.setImageResource(R.drawable.remote_control_remote);
			} else if (title.getText().equals("SCREEN SHOT")) {
				icon.setImageResource(R.drawable.remote_control_screenshot);
			} else if (title.getText().equals("MOVIES")) {
				icon.setImageResource(R.drawable.remote_control_movie);
			} else if (title.getText().equals("TIMERS")) {
				icon.setImageResource(R.drawable.remote_control_timer);
			} else if (title.getText().equals("SIGNAL FINDER")) {
				icon.setImageResource(R.drawable.remote_control_signal);
			} else if (title.getText().equals("VERSION")) {
				icon.setImageResource(R.drawable.app_info_version);
			} else {
				icon.setImageResource(R.drawable.app_info_inquiry_msg);
			}
		
		}
		
		// check Hover image
		private void setImageHover(final TextView title, final ImageView icon){
			// Uses the same title matching as setImage, but selects the _hover drawable. The two
			// methods must be kept in step when an entry is added.
			if (title.getText().equals("SET-TOP-BOXES")) {
				icon.setImageResource(R.drawable.box_setup_stb_hover);
			} else if (title.getText().equals("BOX INFO")) {
				icon.setImageResource(R.drawable.box_setup_info_hover);
			} else if (title.getText().equals("EPG")) {
				icon.setImageResource(R.drawable.remote_control_epg_hover);
			} else if (title.getText().equals("CHANNEL LIST")) {
				icon.setImageResource(R.drawable.remote_control_channellist_hover);
			} else if (title.getText().equals("BOUQUET EDITOR")) {
				icon.setImageResource(R.drawable.remote_control_bouquet_hover);
			} else if (title.getText().equals("REMOTE")) {
				icon.setImageResource(R.drawable.remote_control_remote_hover);
			} else if (title.getText().equals("SCREEN SHOT")) {
				icon.setImageResource(R.drawable.remote_control_screenshot_hover);
			} else if (title.getText().equals("MOVIES")) {
				icon.setImageResource(R.drawable.remote_control_movie_hover);
			} else if (title.getText().equals("TIMERS")) {
				icon.setImageResource(R.drawable.remote_control_timer_hover);
			} else if (title.getText().equals("SIGNAL FINDER")) {
				icon.setImageResource(R.drawable.remote_control_signal_hover);
			} else if (title.getText().equals("VERSION")) {
				icon.setImageResource(R.drawable.app_info_version_hover);
			} else {
				icon.setImageResource(R.drawable.app_info_inquiry_msg_hover);
			}
		
		}
	}

	/* leftmenu list */
	private void setHomeAdapter(final ListView menuList, HomeAdapter adapter) {
		// The built-in selector is made transparent so that only the highlight drawn in getView
		// shows.
		menuList.setSelected(true);
		menuList.setAdapter(adapter);
		menuList.setSelector(new PaintDrawable(Color.TRANSPARENT));
		menuList.setOnItemClickListener(homeMenuOnClickListener); // click event call
	}

	/* click event */
	private AdapterView.OnItemClickListener homeMenuOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View v, int position, long ID) {
			
			// The item is read from the adapter by position, which is why position and ID must not
			// be confused.
			mItem = (HomeItem)listView.getAdapter().getItem(position);
			
			// Leaving the signal finder clears its flag and drops the instance, so a later tap
			// creates a new SignalFinderPage. Tapping signal finder again keeps the running one.
			if(mItem.ID != HOME_SUB_ACTION_SIGNAL_FINDER) {
				if(mSignalFinderPage != null) {
					// stop the signal finder when another item is chosen
					mSignalFinderPage.mSignalFlag = false;
					mSignalFinderPage = null;
					// Reset to 999, which matches no ID, so the next tap on any entry, including
					// signal finder, runs the network check again.
					mOpenedItemId = 999;
				}
			}
			
			// The connectivity check runs only when the chosen item's ID differs from the last one
			// opened, so tapping the page already shown does not reload it. mOpenedItemId
			// compares against an item ID, not a list position.
			if( mOpenedItemId != mItem.ID) { 
				// network check
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The connection check runs off the UI thread. Its int result becomes
						// msg.what, so handleMessage switches on the CheckNetworkState codes.
						mViewChangeHandler.sendEmptyMessage(CheckNetworkState.checkConnectionState());
					}
				}).start();
			}
			// The highlight moves even if the check is skipped or fails, because these lines do
			// not wait for the network result.
			mSelectedPosition = position;
			mHomeAdapter.notifyDataSetChanged();
		}
	};

	/* view change */
	private class ViewChangeHandler extends Handler {
		/**
		 * Handles the CheckNetworkState result posted from the click listener's thread. Only the
		 * three result codes below are acted on, and any other value is ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CheckNetworkState.connectSuccess:
					// Each case logs an analytics event, creates its page the first time, and then
					// calls setDisplay on the cached instance. IDs with no case do nothing, but
					// are still recorded as opened.
					switch (mItem.ID) {
						case HOME_SUB_ACTION_STB: // set top box
							try {
								// A null mTracker throws here; the exception is caught so that the
								// page below still opens.
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press SET-TOP-BOXES button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Unlike the other entries, this one always goes through the shared
							// static ConnectionPage.
							goToConnectionPage();
							break;
						
						case HOME_SUB_ACTION_BOX_INFO:  // box info
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press BOX INFO button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Created once per LeftMenuPage and redisplayed on later taps, so any
							// state the page holds persists between visits.
							if (mBoxInfoPage == null) {
								mBoxInfoPage = new BoxInfoPage();
							}
							mBoxInfoPage.setDisplay(mActivity);
							break;
						
						case HOME_SUB_ACTION_EPG: // EPG
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press EPG button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mEpgPage == null) {
								mEpgPage = new EpgPage();
							}
							mEpgPage.setDisplay(mActivity, 0);
							break;
						
						case HOME_SUB_ACTION_CHANNELLIST: // CHANNEL LIST
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press CHANNEL LIST button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mChannelListPage == null) {
								mChannelListPage = new ChannelListPage();
							}
							mChannelListPage.setDisplay(mActivity);
							break;
						
						case HOME_SUB_ACTION_BOUQUET: // BOUQUET EDITOR
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press BOUQUET EDITOR button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mBouquetEditPage == null) {
								mBouquetEditPage = new BouquetEditPage();
							}
							mBouquetEditPage.setDisplay(mActivity);
							break;
						
						case HOME_SUB_ACTION_REMOTE: // REMOTE
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press REMOTE button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mRemotePage == null) {
								mRemotePage = new RemotePage();
							}
							mRemotePage.setDisplay(mActivity);
							break;
						
						case HOME_SUB_ACTION_SCREENSHOT: // SCREEN SHOT
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press SCREEN SHOT button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mScreenShotPage == null) {
								mScreenShotPage = new ScreenShotPage();
							}
							mScreenShotPage.setDisplay(mActivity);
							break;
						
						case HOME_SUB_ACTION_MOVIES: // MOVIES
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press MOVIES button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mMoviesPage == null) {
								mMoviesPage = new MoviesPage();
							}
							mMoviesPage.setDisplay(mActivity);
							break;
						
						case HOME_SUB_ACTION_TIMERS: // TIMER
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press TIMER button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mTimerPage == null) {
								mTimerPage = new TimerPage();
							}
							mTimerPage.setDisplay(mActivity);
							break;
						
						case HOME_SUB_ACTION_SIGNAL_FINDER: // SIGNAL FINDER
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press SIGNAL FINDER button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mSignalFinderPage == null) {
								mSignalFinderPage = new SignalFinderPage();
							}
							// The instance set here is the one that the click listener stops when
							// a different entry is tapped.
							mSignalFinderPage.setDisplay(mActivity);
							
							
							break;
						
						case HOME_SUB_ACTION_VERSION: // VERSION
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press VERSION button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mVersionPage == null) {
								mVersionPage = new VersionPage();
							}
							mVersionPage.setDisplay(mActivity);
							break;
						
						case HOME_SUB_ACTION_INQUIRY_MESSAGE: // INQUIRY MESSAGE
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press INQUIRY MESSAGE button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mInquiryPage == null) {
								mInquiryPage = new InquiryPage();
							}
							mInquiryPage.setDisplay(mActivity);
							break;
						
						case HOME_SUB_ACTION_MESSAGE: // MESSAGE
							try {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("LeftMenuPage")
										.setAction("OnClick")
										.setLabel("Press MESSAGE button")
										.build());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (mMessagePage == null) {
								mMessagePage = new MessagePage();
							}
							mMessagePage.setDisplay(mActivity);
							break;
					}
					// Recorded only on success, so after a failed check a tap on the same entry
					// runs the check again.
					mOpenedItemId = mItem.ID;
					break;
					
				// The device has no network, so the user is asked to open the Wi-Fi settings or
				// quit.
				case CheckNetworkState.notConnectNetwork:
					notConnectPopMessage();
					break;
					
				// The network is up but the box cannot be reached, or no user data is available:
				// the saved host is dropped and the user is sent to set up a connection.
				case CheckNetworkState.notConnectSTB:
				case CheckNetworkState.noUserdata:
					Toast.makeText(mContext, mActivity.getString(R.string.not_connect_msg), Toast.LENGTH_LONG).show();
					// Must run before goToConnectionPage so that the header and HostFactory
					// already show no host when that page is displayed.
					removeHost();
					goToConnectionPage();
					break;
			}
		}
	}

	// notNetworkCheck
	public static void notConnectPopMessage() {
		
		// Uses the static context and activity of the most recently constructed LeftMenuPage.
		// Because it builds and shows a dialog, it has to be called on the UI thread.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
		alt_bld.setMessage(mActivity.getString(R.string.network_check_dialog_msg))
			// not cancelable with the back key
			.setCancelable(false)
			.setTitle(mActivity.getString(R.string.network_check_dialog_title))
			.setNegativeButton(mActivity.getString(R.string.setting),
				new DialogInterface.OnClickListener() {
					// Opens the system Wi-Fi settings screen on top of the app without finishing
					// the activity.
					public void onClick(DialogInterface dialog, int id) {
					// open the Wi-Fi settings screen
					mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					dialog.dismiss();
					}
				})
			.setPositiveButton(mActivity.getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					// Finishes the activity held in mActivity.
					public void onClick(DialogInterface dialog, int id) {
					mActivity.finish();
					dialog.dismiss();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
				
	}

	/**
	 * Does nothing when no host is set. Otherwise it deletes the stored host, clears the shared
	 * HostFactory.host, and refreshes the header.
	 */
	public static void removeHost() {
		if (HostFactory.host != null) {
			HostFactory.deleteHost(mActivity, HostFactory.host);
			HostFactory.host = null;
			
			// new Handler() binds to the calling thread's looper, so the header update runs on
			// that thread after this method returns.
			setupVersionHandler(new Handler());
		}
	}
	
	/**
	 * Creates the shared ConnectionPage on first use and displays it with the static activity and
	 * context.
	 */
	public static void goToConnectionPage()
	{
		if (mConnectionPageController == null) {
			mConnectionPageController = new ConnectionPage();
		}
		mConnectionPageController.setDisplay(mActivity, mContext);
		
	}
}
