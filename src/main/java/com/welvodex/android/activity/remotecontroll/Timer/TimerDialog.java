/*
 * Builds and drives a dialog that adds a recording timer to a host receiver over HTTP, or edits
 * one. Each constructor looks up the views and wires them through loadResource, fills the fields,
 * then shows the dialog. Add mode fills the fields with current-time defaults; change mode fills
 * them from one column-indexed timer record. Picked times, channel, location, tag, action and
 * after-event positions live in the shared mPickerDialog, whose positions index arrays held here,
 * and the seven weekday toggles live in mWeek. On Save the single touch listener builds a query
 * string from this state, waits on OnlyRequestJsonParer, then either closes the dialog and redraws
 * TimerPage or shows a failure notice.
 */
package com.welvodex.android.activity.remotecontroll.Timer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.MovieTagJsonParser;
import com.welvodex.android.parser.json.parser.OnlyRequestJsonParer;
import com.welvodex.android.parser.json.parser.RecordPathJsonParser;
import com.welvodex.android.util.DialogUtil;
import com.welvodex.android.util.TimeUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class TimerDialog {
	/**
	 * Compared with mSelectedOption to pick the add or change endpoint, to decide whether
	 * old-timer fields are sent, and passed on to getChannelList and the request task.
	 */
	private final String ADD_OPTION = "add";
	private final String CHANGE_OPTION = "change";
	private Activity mActivity = null;	
	/**
	 * Only the exact value "add" selects add behaviour; any other string is handled as a change.
	 */
	private String mSelectedOption = "";
	private Dialog mTimerDialog = null;
	private String[] mLocationArray = null;
	private String[] mTagsArray = null;
	private PickerDialog mPickerDialog = null;
	
	private String mStatusParameter = "0"; // 0 : Enabled, 1 : Disabled
	private String mNameParameter = null;
	private String mDescriptionParameter = null;
	private String mStartParameter = null;
	/**
	 * Begin time as loaded in change mode, sent as beginOld so the host can find the timer being
	 * replaced even after the user picks a new start; stays null in add mode.
	 */
	private String mStartOldParameter = null;
	private String mEndParameter = null;
	private String mEndOldParameter = null;
	private String mRepeatParameter = null;
	private String mChannelParameter = null;
	/**
	 * Column 6 of the loaded record, sent as channelOld in change mode.
	 */
	private String mChannelOldParameter = null;
	private String mLocationParameter = null;
	private String mTagsParameter = null;
	private String mActionParameter = null;
	private String mAfterEventParameter = null;
	/**
	 * Column 12 of the loaded record, sent as eit only when the dialog is not in add mode.
	 */
	private String mEit = null;
	
	/**
	 * One single-character buffer per weekday, holding "0" or "1"; index 0 is Monday through 6
	 * Sunday, matching repeatBtnidArray. Save reads them from index 6 down to 0, so Monday becomes
	 * the least significant bit of the repeat mask.
	 */
	private StringBuffer[] mWeek = new StringBuffer[7];
	/**
	 * The chosen index itself is sent as justplay, so position 0 means record and 1 means just
	 * play.
	 */
	private String[] mActionArray = { "Record", "Just Play" };
	/**
	 * The chosen index is sent as afterevent; add mode starts at position 3.
	 */
	private String[] mAfterEventArray = { "Nothing", "Standby", "Shutdown", "Auto" };
	
	private RelativeLayout mStartLayout = null;
	private RelativeLayout mEndLayout = null;
	private RelativeLayout mFavouriteLayout = null;
	private RelativeLayout mChannelLayout = null;
	private RelativeLayout mLocationLayout = null;
	private RelativeLayout mTagLayout = null;
	private RelativeLayout mActionLayout = null;
	private RelativeLayout mAfterEventLayout = null;
	
	private TextView mBackBtn = null;
	private TextView mSaveBtn = null;
	/**
	 * Static, so each new TimerDialog replaces the views that any other class reaches through
	 * these two fields.
	 */
	public static TextView mFavouriteBtn = null;
	public static  TextView mChannelBtn = null;
	private TextView mLocationBtn = null;
	private TextView mTagBtn = null;
	
	private TextView[] repeatBtnArray = null;
	/**
	 * Order must stay Monday to Sunday, because repeatBtnArray[i] is painted from mWeek[i] and the
	 * weekday cases of the touch listener use the same indexes.
	 */
	private int[] repeatBtnidArray = {
                R.id.timer_dialog_mo_btn, R.id.timer_dialog_tu_btn, R.id.timer_dialog_we_btn,
                R.id.timer_dialog_th_btn, R.id.timer_dialog_fr_btn, R.id.timer_dialog_sa_btn,
                R.id.timer_dialog_su_btn };
	
	private TextView mActionBtn = null;
	private TextView mAfterEventBtn = null;
	private TextView mStatusBtn = null;
	private TextView mStartBtn = null;
	private TextView mEndBtn = null;
	private EditText mNameEditText = null;
	private EditText mDescriptionEditText = null;
	private Tracker mTracker;
		
	/**
	 * Add-mode constructor. A failure while getting or using the tracker is only printed, so the
	 * dialog still opens. loadResource must run before setAddTimerInfo because it assigns every
	 * view that setAddTimerInfo writes to.
	 */
	public TimerDialog(Activity _activity, String _selectedOption)
			throws Exception {
		mActivity = _activity;
		
		try {
	        // Obtain the shared Tracker instance.
	        mTracker = ((MainApp) mActivity.getApplication()).getTracker(
	            MainApp.TrackerName.APP_TRACKER);
	        mTracker.setScreenName("TimerAddDialog");
	        // Send a screen view.
		    mTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		// Stored before any view work so the Save handler can later choose the add endpoint and
		// parameters.
		mSelectedOption = _selectedOption;
		mTimerDialog = DialogUtil.createTimerDialog(mActivity);
		
		loadResource();
		setAddTimerInfo();
		mTimerDialog.show();
	}

	/**
	 * Change-mode constructor; unlike the add constructor, a tracker failure here is not caught
	 * and propagates to the caller. _index selects one timer in every column of
	 * _timerInfoArrayList.
	 */
	public TimerDialog(Activity _activity,
			ArrayList<ArrayList<String>> _timerInfoArrayList, int _index,
			String _selectedOption) throws Exception {
		mActivity = _activity;
		
		// Obtain the shared Tracker instance.
		mTracker = ((MainApp) mActivity.getApplication()).getTracker(
		    MainApp.TrackerName.APP_TRACKER);
		mTracker.setScreenName("TimerChangeDialog"); 
		// Send a screen view.
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		mSelectedOption = _selectedOption;
		mTimerDialog = DialogUtil.createTimerDialog(mActivity);

		loadResource();
		setChangeTimerInfo(_timerInfoArrayList, _index);
		mTimerDialog.show();
	}

	/**
	 * Assigns every view field from the dialog and attaches one shared touch listener to each
	 * button, which then dispatches on the view id.
	 */
	private void loadResource() throws Exception {
		// Cancelling sets the same flag that Back and a successful Save set, so TimerPage sees the
		// dialog as closed however it ends.
		mTimerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                TimerPage.mDialogFlag = true;
            }
        });
	    
		mBackBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_back_btn);
		mSaveBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_save_btn);
		mStatusBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_status_btn);
		mStartBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_start_btn);
		mEndBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_end_btn);
		
		repeatBtnArray = new TextView[repeatBtnidArray.length];
		// Builds the weekday buttons in repeatBtnidArray order, so repeatBtnArray[i] and mWeek[i]
		// always refer to the same day.
		for( int i = 0 ;  i < repeatBtnArray.length ; i++) {
		    repeatBtnArray[i] = (TextView) mTimerDialog.findViewById(repeatBtnidArray[i]); 
		    repeatBtnArray[i].setOnTouchListener(timerDialogTouchListener); 
		}

		mFavouriteBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_favourites_btn);
		mChannelBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_channel_btn);
		mLocationBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_location_btn);
		mTagBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_tag_btn);
		
		mActionBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_action_btn);
		mAfterEventBtn = (TextView) mTimerDialog
				.findViewById(R.id.timer_dialog_afterevent_btn);
		
		mNameEditText = (EditText) mTimerDialog .findViewById(R.id.timer_dialog_name_edittext);
		mDescriptionEditText = (EditText) mTimerDialog .findViewById(R.id.timer_dialog_description_edittext);

		mBackBtn.setOnTouchListener(timerDialogTouchListener);
		mSaveBtn.setOnTouchListener(timerDialogTouchListener);
		mStatusBtn.setOnTouchListener(timerDialogTouchListener);
		mStartBtn.setOnTouchListener(timerDialogTouchListener);
		mEndBtn.setOnTouchListener(timerDialogTouchListener);
		mFavouriteBtn.setOnTouchListener(timerDialogTouchListener);
		mChannelBtn.setOnTouchListener(timerDialogTouchListener);
		mLocationBtn.setOnTouchListener(timerDialogTouchListener);
		mTagBtn.setOnTouchListener(timerDialogTouchListener);
		
		mActionBtn.setOnTouchListener(timerDialogTouchListener);
		mAfterEventBtn.setOnTouchListener(timerDialogTouchListener);

		// select view
		mStartLayout = (RelativeLayout) mTimerDialog .findViewById(R.id.timer_dialog_start_layout);
		mEndLayout = (RelativeLayout) mTimerDialog .findViewById(R.id.timer_dialog_end_layout);
		mFavouriteLayout = (RelativeLayout) mTimerDialog .findViewById(R.id.timer_dialog_favourites_layout);
		mChannelLayout = (RelativeLayout) mTimerDialog .findViewById(R.id.timer_dialog_channel_layout);
		mLocationLayout = (RelativeLayout) mTimerDialog .findViewById(R.id.timer_dialog_location_layout);
		mTagLayout = (RelativeLayout) mTimerDialog .findViewById(R.id.timer_dialog_tag_layout);
		mActionLayout = (RelativeLayout) mTimerDialog .findViewById(R.id.timer_dialog_action_layout);
		mAfterEventLayout = (RelativeLayout) mTimerDialog .findViewById(R.id.timer_dialog_afterevent_layout);
	}
	
	/**
	 * Fills add-mode defaults: start and end both set to the current time in Unix seconds, no
	 * repeat days, first bouquet, first channel, default location, no tag, record, and after-event
	 * position 3.
	 */
	private void setAddTimerInfo() throws Exception {
		// start time button text setting

		mStartBtn.setText(TimeUtil.getTimeFormat("dd.MMM  yyyy,  a hh:mm",
				Long.toString(System.currentTimeMillis() / 1000)));

		// end time button text setting
		mEndBtn.setText(TimeUtil.getTimeFormat("dd.MMM  yyyy,  a hh:mm",
				Long.toString(System.currentTimeMillis() / 1000)));

		// Start and end are Unix-second strings; Save copies these picker fields into the
		// request's begin and end unchanged.
		mPickerDialog.mStartParameter = Long.toString(System.currentTimeMillis() / 1000);
		mPickerDialog.mEndParameter = Long.toString(System.currentTimeMillis() / 1000);
		
		// Formatting with "dd:MM:yyyy:HH:mm" and splitting on ':' gives five fields in the order
		// day, month, year, hour, minute, which the start and end buttons later pass to
		// createDatePickerDialog.
		mPickerDialog.mStartTimeFormat = TimeUtil.getTimeFormat("dd:MM:yyyy:HH:mm", Long.toString(System.currentTimeMillis() / 1000));
		mPickerDialog.mStartTimeArray  = mPickerDialog.mStartTimeFormat.split(":");
		
		mPickerDialog.mEndTimeFormat = TimeUtil.getTimeFormat("dd:MM:yyyy:HH:mm", Long.toString(System.currentTimeMillis() / 1000));
		mPickerDialog.mEndTimeArray  = mPickerDialog.mEndTimeFormat.split(":");
		
		// All seven days start at "0", so an untouched dialog sends repeated=0.
		for (int i = 0; i < mWeek.length; i++) {
			mWeek[i] = new StringBuffer("0");
		}

		if (mPickerDialog == null)
			mPickerDialog = new PickerDialog(mActivity);

		mPickerDialog.mFavoriteArrayPosition = 0;
		mPickerDialog.mChannelArrayPosition = 0;
		mPickerDialog.mLocationArrayPosition = 0;
		mPickerDialog.mTagArrayPosition = 0;
		mPickerDialog.mActionArrayPosition = 0;
		mPickerDialog.mAfterEventArrayPosition = 3;

		mFavouriteBtn.setText(mPickerDialog.getFavoriteList());
		mChannelBtn.setText(mPickerDialog.getChannelList(ADD_OPTION));
		// location button text setting
		RecordPathJsonParser mRecordPathJsonParser = new RecordPathJsonParser();
		// A newly created AsyncTask is in PENDING state, so this check passes for the task just
		// made.
		if (mRecordPathJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
			try {
				// get() blocks the calling thread until the parser finishes. If it throws, the
				// exception is only printed and mLocationArray keeps its previous value.
				mLocationArray = ("Default," + mRecordPathJsonParser
						.execute(mActivity).get()).split(",");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLocationBtn.setText(mLocationArray[mPickerDialog.mLocationArrayPosition]);

		// tags button text setting
		MovieTagJsonParser mMovieTagJsonParser = new MovieTagJsonParser();
		if (mMovieTagJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
			try {
				// Same pattern as the location list, with "Nothing" at index 0 so that position
				// sends no tags parameter.
				mTagsArray = ("Nothing,"+mMovieTagJsonParser.execute(mActivity).get()).split(",");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mTagBtn.setText(mTagsArray[mPickerDialog.mTagArrayPosition]);
		
		mActionBtn.setText(mActionArray[mPickerDialog.mActionArrayPosition]);
		
		mAfterEventBtn.setText(mAfterEventArray[mPickerDialog.mAfterEventArrayPosition]);
	}

	/**
	 * The outer list holds one field per index: 1 name, 2 begin, 3 end, 4 repeat mask, 5
	 * description, 6 channel, 7 disabled flag, 8 location, 9 tags, 10 justplay, 11 afterevent, 12 eit.
	 * Each inner list holds that field for every timer, so _index picks one timer across all of
	 * them.
	 */
	private void setChangeTimerInfo(ArrayList<ArrayList<String>> _timerInfoArrayList,
			int _index) throws Exception {
		// Column 7 equal to "1" means disabled; any other value, including an empty one, loads as
		// enabled "0".
		mStatusParameter = _timerInfoArrayList.get(7).get(_index).equals("1") ? "1" : "0";
		if (_timerInfoArrayList.get(7).get(_index).equals("1"))
			mStatusBtn.setBackgroundResource(R.drawable.timer_disabled_btn);
		else
			mStatusBtn.setBackgroundResource(R.drawable.timer_enabled_btn);
		
		// Name comes from column 1 and description from column 5.
		mNameEditText.setText(_timerInfoArrayList.get(1).get(_index));
		mDescriptionEditText.setText(_timerInfoArrayList.get(5).get(_index));

		// start time button text setting
		mStartBtn.setText(TimeUtil.getTimeFormat("dd.MMM  yyyy,  a hh:mm",
				_timerInfoArrayList.get(2).get(_index)));

		// end time button text setting
		mEndBtn.setText(TimeUtil.getTimeFormat("dd.MMM  yyyy,  a hh:mm",
				_timerInfoArrayList.get(3).get(_index)));

		// Column values are used verbatim as Unix-second strings for begin and end, and the same
		// values are kept as the old begin and end that a change request sends.
		mPickerDialog.mStartParameter = _timerInfoArrayList.get(2).get(_index);
		mPickerDialog.mEndParameter = _timerInfoArrayList.get(3).get(_index);
		mStartOldParameter = mPickerDialog.mStartParameter;
		mEndOldParameter = mPickerDialog.mEndParameter;
		
		mPickerDialog.mStartTimeFormat = TimeUtil.getTimeFormat("dd:MM:yyyy:HH:mm", _timerInfoArrayList.get(2).get(_index));
        mPickerDialog.mStartTimeArray  = mPickerDialog.mStartTimeFormat.split(":");
        
        mPickerDialog.mEndTimeFormat = TimeUtil.getTimeFormat("dd:MM:yyyy:HH:mm", _timerInfoArrayList.get(3).get(_index));
        mPickerDialog.mEndTimeArray  = mPickerDialog.mEndTimeFormat.split(":");
        
        // Column 4 holds either "false" or a decimal mask. It is turned into binary and reversed
        // so that character i is bit i. For example, "6" gives "110", reversed to "011", which
        // selects Tuesday and Wednesday. Any other non-numeric text makes parseInt throw out of
        // this method.
        String repeat = "";
		if(_timerInfoArrayList.get(4).get(_index).equals("false"))
			repeat = Integer.toBinaryString(Integer.parseInt("0"));
		else 
			repeat = Integer.toBinaryString(Integer.parseInt(_timerInfoArrayList.get(4).get(_index)));
		repeat = new StringBuffer(repeat).reverse().toString();
	
		// When the mask has fewer than seven bits, charAt throws for the missing high days; the
		// catch sets those days to "0". The finally block then normalises each entry to "0" or "1"
		// and paints its button. Bits above the seventh are never read.
		for (int i = 0; i < mWeek.length; i++) {
		    try{
		        mWeek[i] = new StringBuffer(Character.toString(repeat.charAt(i)));
		    } catch (Exception e) {
                mWeek[i] = new StringBuffer("0");
            } finally {
                if (mWeek[i].toString().equals("1")) {
                    repeatBtnArray[i].setBackgroundResource(R.drawable.timer_day_btn_hover);
                    mWeek[i] = new StringBuffer("1");
                } else {
                    repeatBtnArray[i].setBackgroundResource(R.drawable.timer_day_btn);
                    mWeek[i] = new StringBuffer("0");
                }
            }
		}

		if (mPickerDialog == null)
			mPickerDialog = new PickerDialog(mActivity);

		mPickerDialog.mFavoriteArrayPosition = 0;
		// In change mode the channel position is 0, where getChannelList puts the timer's own channel.
		mPickerDialog.mChannelArrayPosition = 0;
		mPickerDialog.mLocationArrayPosition = 0;
		// Columns 10 and 11 are parsed as integers and used directly as indexes; values outside
		// 0–1 and 0–3 make the setText calls below throw ArrayIndexOutOfBoundsException.
		mPickerDialog.mActionArrayPosition = Integer.parseInt(_timerInfoArrayList.get(10).get(_index));
		mPickerDialog.mAfterEventArrayPosition = Integer.parseInt(_timerInfoArrayList.get(11).get(_index));
		mEit = _timerInfoArrayList.get(12).get(_index);
		
		mFavouriteBtn.setText(mPickerDialog.getFavoriteList());
		mChannelBtn.setText(mPickerDialog.getChannelList(CHANGE_OPTION,_timerInfoArrayList, _index));
		// Kept so a change request can name the channel the timer had before editing.
		mChannelOldParameter = _timerInfoArrayList.get(6).get(_index);
		
		// location button text setting
		RecordPathJsonParser mRecordPathJsonParser = new RecordPathJsonParser();
		if (mRecordPathJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
			try {
				mLocationArray = ("Default," + mRecordPathJsonParser
						.execute(mActivity).get()).split(",");
				// Every index whose entry equals column 8 overwrites the position, so the last
				// match wins. With no match the position stays 0 ("Default"), which means a later
				// save sends no dirname.
				for (int i = 0; i < mLocationArray.length; i++) {
					if (mLocationArray[i].equals(_timerInfoArrayList.get(8).get(_index)))
						mPickerDialog.mLocationArrayPosition = i;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLocationBtn.setText(mLocationArray[mPickerDialog.mLocationArrayPosition]);

		// tags button text setting
		MovieTagJsonParser mMovieTagJsonParser = new MovieTagJsonParser();
		if (mMovieTagJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
			try {
				mTagsArray = ("Nothing,"+mMovieTagJsonParser.execute(mActivity).get()).split(",");
				// The position ends at the last entry that is "Nothing" or equals column 9. Since
				// "Nothing" is index 0, no match leaves the position at 0.
				for (int i = 0; i < mTagsArray.length; i++) {
					if (mTagsArray[i].equals(_timerInfoArrayList.get(9).get(_index))
							|| mTagsArray[i].equals("Nothing"))
						mPickerDialog.mTagArrayPosition = i;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mTagBtn.setText(mTagsArray[mPickerDialog.mTagArrayPosition]);
		
		mActionBtn.setText(mActionArray[mPickerDialog.mActionArrayPosition]);
		
		mAfterEventBtn.setText(mAfterEventArray[mPickerDialog.mAfterEventArrayPosition]);
	}

	/**
	 * One listener serves every button in the dialog and returns true for every event, so it
	 * consumes all touches. Most cases act only on ACTION_UP, while Save also swaps its tablet
	 * background on DOWN and MOVE.
	 */
	private View.OnTouchListener timerDialogTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			// Save: DOWN shows the pressed background on tablets, MOVE restores it, and UP
			// validates the input and sends the request.
			case R.id.timer_dialog_save_btn:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(SysInfoManager.isTablet()) v.setBackgroundResource(R.drawable.add_btn_hover);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if(SysInfoManager.isTablet()) v.setBackgroundResource(R.drawable.add_btn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
		            try
		            {
		              mTracker.send(new HitBuilders.EventBuilder()
		                  .setCategory("TimerDialog")
		                  .setAction("OnTouch")
		                  .setLabel("Press Save button").build());
		            }
		            catch (Exception e)
		            {
		              e.printStackTrace();
		            }
					if(SysInfoManager.isTablet()) v.setBackgroundResource(R.drawable.add_btn);
					
					// Appends mWeek from Sunday down to Monday to form a seven-digit binary
					// string, read in base 2 below. For example, Monday and Friday on gives
					// "0010001", which is 17. The result is always between 0 and 127.
					StringBuffer repeatBinary = new StringBuffer();
					for (int i = mWeek.length - 1; i >= 0; i--) {
						repeatBinary.append(mWeek[i]);
					}

					// parameter setting
					mNameParameter = mNameEditText.getText().toString();
					mDescriptionParameter =  mDescriptionEditText.getText().toString();
					mStartParameter = mPickerDialog.mStartParameter;
					mEndParameter = mPickerDialog.mEndParameter;
					mRepeatParameter = Integer.toString(Integer.parseInt(
							repeatBinary.toString(), 2));
					
					// A channel is taken only when column 0 of the bouquet details at the chosen
					// position is not a single space; the reference sent is the column 1 entry at
					// that position. Otherwise mChannelParameter keeps whatever it held before,
					// and the check below rejects the save.
					if(!mPickerDialog.mBouquetsDetailArrayList.get(0).get(mPickerDialog.mChannelArrayPosition).equals(" "))
						mChannelParameter = mPickerDialog.mBouquetsDetailArrayList.get(1).get(mPickerDialog.mChannelArrayPosition);
					
					// Location and tag are sent as the array text, while action and after-event
					// are sent as their indexes.
					mLocationParameter = mLocationArray[mPickerDialog.mLocationArrayPosition];
					mTagsParameter = mTagsArray[mPickerDialog.mTagArrayPosition];
					mActionParameter = Integer.toString(mPickerDialog.mActionArrayPosition);
					mAfterEventParameter = Integer.toString(mPickerDialog.mAfterEventArrayPosition);
					
		            // Display width is used only to size the notice dialogs.
		            WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
	                Display display = wm.getDefaultDisplay();
	                
					// The request is sent only when the name is non-empty and the channel entry is
					// not " ". If the name is empty, the name error is shown, even when the
					// channel is also missing.
					if (!mNameParameter.equals("")
							&& !mPickerDialog.mBouquetsDetailArrayList.get(0).get(mPickerDialog.mChannelArrayPosition).equals(" ")) {
						String url = null;
						String resultKey = "result";
						String urlEndPart = null; 
						OnlyRequestJsonParer timerRequest = new OnlyRequestJsonParer();
						Boolean timerResult = false;
						
						// String resources hold the endpoint paths; everything after them is
						// appended as the query text.
						if(mSelectedOption.equals(ADD_OPTION)) urlEndPart = mActivity.getString(R.string.addtimer);
						else urlEndPart = mActivity.getString(R.string.changetimer);
						
						// identifies the timer being replaced when editing
						String oldTimerPart = "&channelOld=" + mChannelOldParameter
								+ "&beginOld=" + mStartOldParameter
								+ "&endOld=" + mEndOldParameter
								+ ((mSelectedOption.equals(ADD_OPTION))?
									"&eit=0&deleteOldOnSave=0&sessionid=0" :
									"&eit=" + mEit + "&deleteOldOnSave=1&sessionid=0");
						
						// The channel reference goes first with no key of its own, directly after
						// urlEndPart. dirname is added only when a location other than the leading
						// "Default" entry is chosen, so position 0 sends no dirname at all; tags
						// likewise only past the leading "Nothing".
						String parameter = mChannelParameter + "&" + "begin="
								+ mStartParameter + "&" + "end="
								+ mEndParameter + "&" + "name="
								+ URLEncoder.encode(mNameParameter) + "&" + "description="
								+ URLEncoder.encode(mDescriptionParameter) + "&" + "disabled="
								+ mStatusParameter + "&" + "repeated="
								+ mRepeatParameter + "&" + "justplay="
								+ mActionParameter + "&" + "afterevent="
								+ mAfterEventParameter + 
								((mPickerDialog.mLocationArrayPosition == 0)? "" : ("&dirname="+mLocationParameter)) +
								((mPickerDialog.mTagArrayPosition == 0)? "" : ("&tags="+mTagsParameter)) +
								((mSelectedOption.equals(ADD_OPTION))? "" : oldTimerPart);
						
						// The URL is the host address and HTTP port from HostFactory, then the
						// endpoint, then the parameter string.
						url = "http://" + HostFactory.host.addr + ":"
								+ HostFactory.host.http_Port
								+ urlEndPart
								+ parameter;
						
						try {
							// get() blocks until the request task returns. Spaces in the URL
							// become %20, which covers the dirname and tag values; those are
							// appended without URL encoding, while name and description are
							// encoded. The task also receives the result key, the raw parameter
							// string, a label and the mode.
							timerResult = timerRequest.execute(
										new String[] { 
											url.replace(" ", "%20"), // replace space->%20
											resultKey,
											parameter,
											"addTimer",
											(mSelectedOption.equals(ADD_OPTION))? ADD_OPTION : CHANGE_OPTION }).get();
						} catch(InterruptedException e) {
							timerResult = false;
							e.printStackTrace();
						} catch(ExecutionException e) {
							timerResult = false;
							e.printStackTrace();
						} finally {
							// On success the dialog closes, the flag is set and a new TimerPage
							// redraws the list against mActivity. On failure a mode-specific
							// notice appears at 30% of the display width on tablets and 50%
							// elsewhere; for example, a 1080-pixel-wide phone gets 540.
							if(timerResult){
								if(mTimerDialog.isShowing()) {
									mTimerDialog.dismiss();
									TimerPage.mDialogFlag = true;
								}
								
								TimerPage timerPage = new TimerPage();
								timerPage.setDisplay(mActivity);
							} else {
								Dialog dialog = null;
								if(mSelectedOption.equals(ADD_OPTION))
									dialog = DialogUtil.createNotifyDialog(mActivity, 
									        mActivity.getString(R.string.timer_add_dialog_title),
											mActivity.getString(R.string.timer_add_fail));
								else
									dialog = DialogUtil.createNotifyDialog(mActivity, 
									        mActivity.getString(R.string.timer_edit_dialog_title),
											mActivity.getString(R.string.timer_edit_fail));
								// The notice dialog was created just above, so this check normally
								// passes and it is shown.
								if(!dialog.isShowing()){
				                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				                    params.width = SysInfoManager.isTablet() ? (int) (display.getWidth() * 0.3) : (int) (display.getWidth() * 0.5);
				                    dialog.show();
								}
							}
						}
					} else if(mNameParameter.equals("")){
		                Dialog dialog = DialogUtil.createNotifyDialog(mActivity,
		                        mActivity.getString(R.string.timer_add_dialog_error),
	                            mActivity.getString(R.string.timer_add_dialog_name_error_meg));
		                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		                params.width = SysInfoManager.isTablet() ? (int) (display.getWidth() * 0.3) : (int) (display.getWidth() * 0.5);
		                dialog.show();
					} else {
                        Dialog dialog = DialogUtil.createNotifyDialog(mActivity,
                                mActivity.getString(R.string.timer_add_dialog_error),
                                mActivity.getString(R.string.timer_add_dialog_channel_error_meg));
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = SysInfoManager.isTablet() ? (int) (display.getWidth() * 0.3) : (int) (display.getWidth() * 0.5);
                        dialog.show();
                    }
				}
				break;
			// Back closes the dialog only on ACTION_UP and sets the same flag as cancel, leaving
			// the form values unsent.
			case R.id.timer_dialog_back_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
		            try
		            {
		              mTracker.send(new HitBuilders.EventBuilder()
		                  .setCategory("TimerDialog")
		                  .setAction("OnTouch")
		                  .setLabel("Press Back button").build());
		            }
		            catch (Exception e)
		            {
		              e.printStackTrace();
		            }
		            
					if (mTimerDialog.isShowing()) {
						mTimerDialog.dismiss();
						TimerPage.mDialogFlag = true;
					}
				}
				break;
			case R.id.timer_dialog_status_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Status button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					// Toggles between "0" (enabled) and "1" (disabled); Save sends this value as
					// disabled, and the drawable always matches it.
					if (mStatusParameter.equals("0")) {
						v.setBackgroundResource(R.drawable.timer_disabled_btn);
						mStatusParameter = "1";
					} else {
						v.setBackgroundResource(R.drawable.timer_enabled_btn);
						mStatusParameter = "0";
					}
				}
				break;
			// Opens the date picker seeded with the five start fields. Save reads
			// mPickerDialog.mStartParameter, so a picked time reaches the request only through
			// that field.
			case R.id.timer_dialog_start_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
				    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Start button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					if (mPickerDialog == null)
						mPickerDialog = new PickerDialog(mActivity);

					mPickerDialog.createDatePickerDialog((TextView) v, "Start", mPickerDialog.mStartTimeArray);
				}
				break;
			// Same as start, using the end fields; end is not checked against start anywhere in
			// the code shown.
			case R.id.timer_dialog_end_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
				    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press End button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					if (mPickerDialog == null)
						mPickerDialog = new PickerDialog(mActivity);

					mPickerDialog.createDatePickerDialog((TextView) v, "End", mPickerDialog.mEndTimeArray);
				}
				break;
			// Each weekday case flips its own mWeek entry between "0" and "1" and swaps the
			// drawable to match; Monday uses index 0 and Sunday uses index 6.
			case R.id.timer_dialog_mo_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Monday button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					if (mWeek[0].toString().equals("0")) {
						v.setBackgroundResource(R.drawable.timer_day_btn_hover);
						mWeek[0] = new StringBuffer("1");
					} else {
						v.setBackgroundResource(R.drawable.timer_day_btn);
						mWeek[0] = new StringBuffer("0");
					}
				}
				break;
			case R.id.timer_dialog_tu_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Tuesday button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					if (mWeek[1].toString().equals("0")) {
						v.setBackgroundResource(R.drawable.timer_day_btn_hover);
						mWeek[1] = new StringBuffer("1");
					} else {
						v.setBackgroundResource(R.drawable.timer_day_btn);
						mWeek[1] = new StringBuffer("0");
					}
				}
				break;
			case R.id.timer_dialog_we_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Wednesday button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					if (mWeek[2].toString().equals("0")) {
						v.setBackgroundResource(R.drawable.timer_day_btn_hover);
						mWeek[2] = new StringBuffer("1");
					} else {
						v.setBackgroundResource(R.drawable.timer_day_btn);
						mWeek[2] = new StringBuffer("0");
					}
				}
				break;
			case R.id.timer_dialog_th_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Thursday button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					if (mWeek[3].toString().equals("0")) {
						v.setBackgroundResource(R.drawable.timer_day_btn_hover);
						mWeek[3] = new StringBuffer("1");
					} else {
						v.setBackgroundResource(R.drawable.timer_day_btn);
						mWeek[3] = new StringBuffer("0");
					}
				}
				break;
			case R.id.timer_dialog_fr_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Friday button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					if (mWeek[4].toString().equals("0")) {
						v.setBackgroundResource(R.drawable.timer_day_btn_hover);
						mWeek[4] = new StringBuffer("1");
					} else {
						v.setBackgroundResource(R.drawable.timer_day_btn);
						mWeek[4] = new StringBuffer("0");
					}
				}
				break;
			case R.id.timer_dialog_sa_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Saturday button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
					
					if (mWeek[5].toString().equals("0")) {
						v.setBackgroundResource(R.drawable.timer_day_btn_hover);
						mWeek[5] = new StringBuffer("1");
					} else {
						v.setBackgroundResource(R.drawable.timer_day_btn);
						mWeek[5] = new StringBuffer("0");
					}
				}
				break;
			case R.id.timer_dialog_su_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Sunday button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					if (mWeek[6].toString().equals("0")) {
						v.setBackgroundResource(R.drawable.timer_day_btn_hover);
						mWeek[6] = new StringBuffer("1");
					} else {
						v.setBackgroundResource(R.drawable.timer_day_btn);
						mWeek[6] = new StringBuffer("0");
					}
				}
				break;
			// Shows the bouquet list held by the picker. The channel list and
			// mChannelArrayPosition that Save reads also live on mPickerDialog.
			case R.id.timer_dialog_favourites_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Bouquet List button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
                    if (mPickerDialog == null)
						mPickerDialog = new PickerDialog(mActivity);

					mPickerDialog.createChannelPickerDialog(mPickerDialog.mFavoriteArray, "Bouquets");
				}
				break;
			// The channel position chosen here picks the entry in mBouquetsDetailArrayList that
			// Save checks and sends.
			case R.id.timer_dialog_channel_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Channel List button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
                    if (mPickerDialog == null)
						mPickerDialog = new PickerDialog(mActivity);

					mPickerDialog.createChannelPickerDialog(mPickerDialog.mChannelArray, "Channel");
				}
				break;
			// The picker receives the button to relabel and the current position; Save reads
			// mPickerDialog.mLocationArrayPosition, so position 0 sends no dirname.
			case R.id.timer_dialog_location_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Location button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
                    if (mPickerDialog == null)
						mPickerDialog = new PickerDialog(mActivity);

					mPickerDialog.createOptionPickerDialog(mLocationBtn,
							mLocationArray, "Location", mPickerDialog.mLocationArrayPosition);
				}
				break;
			// As with location, tag position 0 ("Nothing") sends no tags parameter.
			case R.id.timer_dialog_tag_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Tag button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
                   if (mPickerDialog == null)
						mPickerDialog = new PickerDialog(mActivity);

					mPickerDialog.createOptionPickerDialog(mTagBtn, mTagsArray,
							"Tags", mPickerDialog.mTagArrayPosition);
				}
				break;
			// The chosen index, 0 or 1, is sent unchanged as justplay.
			case R.id.timer_dialog_action_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
                    try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press Action button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                    
					if (mPickerDialog == null)
						mPickerDialog = new PickerDialog(mActivity);

					mPickerDialog.createOptionPickerDialog(mActionBtn, mActionArray,
							"Action", mPickerDialog.mActionArrayPosition);
				}
				break;
			// The chosen index, 0 to 3, is sent unchanged as afterevent.
			case R.id.timer_dialog_afterevent_btn:
				if (event.getAction() == MotionEvent.ACTION_UP) {
			        try
                    {
                      mTracker.send(new HitBuilders.EventBuilder()
                          .setCategory("TimerDialog")
                          .setAction("OnTouch")
                          .setLabel("Press After Event button").build());
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
					
					if (mPickerDialog == null)
						mPickerDialog = new PickerDialog(mActivity);

					mPickerDialog.createOptionPickerDialog(mAfterEventBtn, mAfterEventArray,
							"After event do", mPickerDialog.mAfterEventArrayPosition);
				}
				break;
			}
			// Returning true for every view and action consumes the whole gesture, so no click
			// handling sees these touches.
			return true;
		}
	};
}
