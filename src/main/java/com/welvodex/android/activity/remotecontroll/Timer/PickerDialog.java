/*
 * Builds the timer editing dialogs: a combined date and time picker for start and end, a bouquet
 * or channel wheel, and a wheel for options such as location, tags, action and after-event.
 * Results go into public static fields (start and end seconds, wheel positions, bouquet and
 * channel name arrays) and, for bouquets and channels, straight onto the static TimerDialog
 * buttons. getFavoriteList has to run before getChannelList or a bouquet pick, because channel
 * loading reads mBouquetsArrayList at mFavoriteArrayPosition. Each wheel has a working position
 * that tracks scrolling, is kept on Save and is rolled back on cancel.
 */
package com.welvodex.android.activity.remotecontroll.Timer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvodex.android.R;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.BouquetJsonParser;
import com.welvodex.android.parser.json.parser.ChannelJsonParser;
import com.welvodex.android.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PickerDialog {
	/**
	 * Set on Save in the date dialog as Unix seconds in text: a "Start" title fills the start
	 * field, and any other title fills the end field.
	 */
	public static String mStartParameter;
	public static String mEndParameter;
	
	/**
	 * The format fields hold "dd:MM:yyyy:HH:mm" text. Split on ':', they give five entries in the
	 * same day, month, year, hour, minute order that createDatePickerDialog expects in _timeArray,
	 * so they can be passed back in when the dialog is reopened.
	 */
	public static String mStartTimeFormat;
	public static String mEndTimeFormat;
	public static String[] mStartTimeArray;
	public static String[] mEndTimeArray;
	
	/**
	 * These are working positions, changed by the wheel listeners while the user scrolls, before
	 * Save or cancel decides them.
	 */
	public static int mFavoriteArrayPosition;
	public static int mChannelArrayPosition;
	public static int mLocationArrayPosition;
	public static int mTagArrayPosition;
	public static int mActionArrayPosition;
	public static int mAfterEventArrayPosition;
	
	/**
	 * mFavoriteArray is filled by getFavoriteList and mChannelArray by getChannelList. The pickers
	 * take their displayed values from them.
	 */
	public static String[] mFavoriteArray;
	public static String[] mChannelArray;
	
	/**
	 * mBouquetsArrayList row 0 holds bouquet names, and row 1 holds the value passed to
	 * ChannelJsonParser. mBouquetsDetailArrayList row 0 holds channel names, and row 1 sets the
	 * channel count.
	 */
	public static ArrayList<ArrayList<String>> mBouquetsArrayList;
	public static ArrayList<ArrayList<String>> mBouquetsDetailArrayList;
	
	private Activity mActivity;
	private Display display; 
	
	/**
	 * An empty string means the user has not changed that field in the picker yet, so Save falls
	 * back to the value from _timeArray.
	 */
	private String mYear = ""; 
	private String mMonth = "";  
	private String mDay = "";  
	private String mHour = "";  
	private String mMin = "";  
	
	/**
	 * These are the positions kept on Save. The channel wheel reopens at them, and cancel copies
	 * them back into the working positions.
	 */
	private int mFavorSavePosition = 0;
	private int mChannelSavePosition = 0; 
	private int mLocationSavePosition = 0;
	private int mTagSavePostion = 0;
	private int mActionSavePosition = 0;	
	private int mAfterEventSavePosition = 0;
	
	public PickerDialog(Activity _activity){
		mActivity = _activity;
		// Kept so that every dialog can be sized as a fraction of the screen width.
		display = ((WindowManager)mActivity.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay(); 		
	}
	
	// DatePickerDialog
	public void createDatePickerDialog(final TextView _timeTextView, final String _title, final String[] _timeArray){

		// _timeArray must hold numeric day, month, year, hour and minute at indexes 0 to 4, and
		// the pickers open at that moment.
		final Dialog datePickerDialog = new Dialog(mActivity);
 
		if(!datePickerDialog.isShowing()){ 
			datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			datePickerDialog.setContentView(R.layout.timer_dialog_datepicker);
			
			DatePicker datePicker = (DatePicker)datePickerDialog.findViewById(R.id.timer_datePicker);
			// On phones both pickers are drawn at 80% of their size.
			if(!SysInfoManager.isTablet()){
				datePicker.setScaleX(0.8f);
				datePicker.setScaleY(0.8f);
			} 
			// DatePicker months are zero-based, so the stored month is lowered by one here and
			// raised again in the listener. For example, "03" becomes 2 in the picker, and the
			// listener reports back "3".
			datePicker.init(Integer.parseInt(_timeArray[2]), Integer.parseInt(_timeArray[1])-1, Integer.parseInt(_timeArray[0]), new DatePicker.OnDateChangedListener(){
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mYear = Integer.toString(year);
						mMonth = Integer.toString(monthOfYear+1);
						mDay = Integer.toString(dayOfMonth);
					}
			});
				
			
			TimePicker timePicker = (TimePicker)datePickerDialog.findViewById(R.id.timer_timePicker);
			if(!SysInfoManager.isTablet()){
				timePicker.setScaleX(0.8f);
				timePicker.setScaleY(0.8f);
			} 
			// TimePicker takes the hour on a 0 to 23 scale.
			timePicker.setCurrentHour(Integer.parseInt(_timeArray[3])); 
			timePicker.setCurrentMinute(Integer.parseInt(_timeArray[4]));
			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					mHour = Integer.toString(hourOfDay);
					mMin = Integer.toString(minute);
				}
			});

			
			TextView titleText = (TextView)datePickerDialog.findViewById(R.id.timer_datePicker_dialog_title);
			titleText.setText(_title);
			
			TextView saveText = (TextView)datePickerDialog.findViewById(R.id.timer_datePicker_dialog_save);
			saveText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Parsing ignores the digit count of each pattern letter, so unpadded listener
					// values such as "5.3" read the same as "05.03".
					SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
					String pickedTimeText = "";
					Date pickedDate = null;
					
					// Fields the user never touched keep their opening values, so changing only
					// the time keeps the original date.
					mDay = (mDay.equals("")) ? _timeArray[0] : mDay;
					mMonth = (mMonth.equals("")) ? _timeArray[1] : mMonth;
					mYear = (mYear.equals("")) ? _timeArray[2] : mYear;
					mHour = (mHour.equals("")) ? _timeArray[3] : mHour;
					mMin = (mMin.equals("")) ? _timeArray[4] : mMin;
					
			    	pickedTimeText = mDay+"."+mMonth+"."+mYear+", "+mHour+":"+mMin;
					
				    try { 
				    	pickedDate = formatter.parse(pickedTimeText);
				    } catch (ParseException e) {
				    	e.printStackTrace();
				    }
				    // If parsing fails the exception is only printed, pickedDate stays null and this
				    // line throws, so every _timeArray entry must be numeric.
				    long selectedMillis = pickedDate.getTime();
	
					if(datePickerDialog.isShowing())
						datePickerDialog.dismiss();
										
					// Millis are divided by 1000 because TimeUtil.getTimeFormat takes seconds as a
					// string.
					_timeTextView.setText(TimeUtil.getTimeFormat("dd.MMM  yyyy,  a hh:mm", Long.toString(selectedMillis/1000)));
					if(_title.equals("Start")){
						mStartParameter = Long.toString(selectedMillis/1000);
						mStartTimeFormat = TimeUtil.getTimeFormat("dd:MM:yyyy:HH:mm", Long.toString(selectedMillis/1000));
						mStartTimeArray = mStartTimeFormat.split(":");
					}else{
						mEndParameter = Long.toString(selectedMillis/1000);
						mEndTimeFormat = TimeUtil.getTimeFormat("dd:MM:yyyy:HH:mm", Long.toString(selectedMillis/1000));
						mEndTimeArray = mEndTimeFormat.split(":");
					} 
					// The text fields are cleared because this PickerDialog instance is reused,
					// and stale picks would otherwise override the next _timeArray.
					mYear = "";
					mMonth = "";  
					mDay = "";  
					mHour = "";  
					mMin = "";  
				}
			});
			
			datePickerDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancel clears them too, so an abandoned pick never reaches a later Save.
					mYear = "";
					mMonth = "";  
					mDay = "";  
					mHour = "";  
					mMin = "";  
				}
			});
			
			
			WindowManager.LayoutParams param = datePickerDialog.getWindow().getAttributes(); 
			// Tablets get a dialog half the screen width, and phones get 90%.
			param.width = SysInfoManager.isTablet() ? (int)(display.getWidth()*0.5) : (int)(display.getWidth()*0.9);
			
		    datePickerDialog.show();
		}
	}	
	
	
	// ChannelPickerDialog 
	public void createChannelPickerDialog(final String[] _pickerValue, final String _title){
		// A "Bouquets" title selects a bouquet, and any other title selects a channel.
		// _pickerValue must not be empty, since the wheel maximum is its length minus one.
		final Dialog pickerDialog = new Dialog(mActivity);
		
		if(!pickerDialog.isShowing()){ 
			pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pickerDialog.setContentView(R.layout.timer_dialog_stringpicker);
			
			NumberPicker picker = (NumberPicker)pickerDialog.findViewById(R.id.string_picker);
			picker.setMaxValue(_pickerValue.length-1);  
			picker.setMinValue(0);
			picker.setDisplayedValues(_pickerValue); 
			picker.setWrapSelectorWheel(false);
			// The wheel opens at the last saved position for its kind.
			if(_title.equals("Bouquets"))
				picker.setValue(mFavorSavePosition);
			else
				picker.setValue(mChannelSavePosition); 
			
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					if(_title.equals("Bouquets"))
						mFavoriteArrayPosition = newVal;
					else
						mChannelArrayPosition = newVal; 
				}
			});
			
			TextView titleText = (TextView)pickerDialog.findViewById(R.id.timer_stringPicker_dialog_title);
			titleText.setText(_title);
			
			TextView saveText = (TextView)pickerDialog.findViewById(R.id.timer_stringPicker_dialog_save);
			saveText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					if(_title.equals("Bouquets")){
						// A new bouquet resets the chosen and saved channel to the first entry,
						// because the channel list is reloaded below for that bouquet.
						mFavorSavePosition = mFavoriteArrayPosition;
						mChannelSavePosition = 0;
						mChannelArrayPosition = 0;
						
						// getChannelList("add") reloads channels for the bouquet just chosen,
						// because mFavoriteArrayPosition is already set. The first channel name it
						// returns goes on the channel button.
						TimerDialog.mFavouriteBtn.setText(mFavoriteArray[mFavorSavePosition]);
						TimerDialog.mChannelBtn.setText(getChannelList("add"));
					}
					else{
						mChannelSavePosition = mChannelArrayPosition;
						// mChannelArray must still be the list the wheel was opened with, or this
						// index may point at a different name.
						TimerDialog.mChannelBtn.setText(mChannelArray[mChannelSavePosition]);
					}
					
					 
					if(pickerDialog.isShowing())
						pickerDialog.dismiss();
				}
			});
			
			pickerDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(_title.equals("Bouquets")){
						// Resetting to the saved position keeps a later channel load from using a
						// bouquet that was scrolled to but never saved.
						mFavoriteArrayPosition = mFavorSavePosition;
					}
					else
						mChannelArrayPosition = mChannelSavePosition; 
				}
			});
			
			
			WindowManager.LayoutParams param = pickerDialog.getWindow().getAttributes(); 
			param.width = SysInfoManager.isTablet() ? (int)(display.getWidth()*0.5) : (int)(display.getWidth()*0.9);
		    
		    pickerDialog.show();
		}
	}
	
	// get Favorite List
	public String getFavoriteList() throws Exception {
		
    	// The parser runs as an AsyncTask, but get() blocks the calling thread until its result
    	// arrives.
    	final BouquetJsonParser mBouquetJsonParser = new BouquetJsonParser(mActivity);
    	
    	if(mBouquetJsonParser.getStatus() != AsyncTask.Status.RUNNING){
    		try{
    			mBouquetsArrayList = mBouquetJsonParser.execute().get();
    			// Only row 0, the names, is copied into the display array.
    			mFavoriteArray = new String[mBouquetsArrayList.get(0).size()];
    			
    			for(int i=0; i<mFavoriteArray.length; i++)
    				mFavoriteArray[i] = mBouquetsArrayList.get(0).get(i); 
    		}catch(Exception e) {
    			// After a failure, mFavoriteArray keeps its previous contents. If there are none,
    			// the return below throws.
    			e.printStackTrace();
    		}
    	}
    	return mFavoriteArray[0];
    }
	
	// get ChannelList
	public String getChannelList(Object... _object) {
		// A first argument of "add" loads the bouquet's channels as they are. Any other value also
		// needs _object[1], a timer info list, and _object[2], an Integer index.
		final String _currentValue = _object[0].toString();
		
		final ChannelJsonParser mChannelJsonParser = new ChannelJsonParser(mActivity);
		
		if(mChannelJsonParser.getStatus() != AsyncTask.Status.RUNNING){
			try {
				// The request uses the row 1 value of the currently selected bouquet.
				mBouquetsDetailArrayList = mChannelJsonParser.execute(mBouquetsArrayList.get(1).get(mFavoriteArrayPosition)).get();
				
				if(mBouquetsDetailArrayList != null){
					// An empty name row gets one blank entry.
					if(mBouquetsDetailArrayList.get(0).size() == 0){
						mBouquetsDetailArrayList.get(0).add(" ");
					}
					
					// Unless adding, put the given timer's channel first
					if(!_currentValue.equals("add")){
						final ArrayList<ArrayList<String>> timerInfoArrayList = (ArrayList<ArrayList<String>>)_object[1];
						final int index = (Integer)_object[2];
						 
						// The timer's own entries (info row 6 for the channel's row 1, info row 0
						// for its name) are inserted at the front of both rows, keeping the rows
						// aligned.
						mBouquetsDetailArrayList.get(1).add(0, timerInfoArrayList.get(6).get(index));
						mBouquetsDetailArrayList.get(0).add(0, timerInfoArrayList.get(0).get(index));
					}
					
					// The array length comes from row 1 while the names come from row 0. For
					// example, if row 1 is empty, the single blank name is dropped and the array
					// becomes {"Null"}.
					mChannelArray = new String[mBouquetsDetailArrayList.get(1).size()];
				
					if(mChannelArray.length == 0){
						mChannelArray = new String[1];
						mChannelArray[0] = "Null";
					}
					else{
						for(int i=0; i<mChannelArray.length; i++)
							mChannelArray[i] = mBouquetsDetailArrayList.get(0).get(i);
					}
				}else{
					mChannelArray = new String[1];
					mChannelArray[0] = "Null";
				}
			} catch (Exception e) {
				// Any exception also leaves the one-entry "Null" array, so the return below always
				// has an element.
				mChannelArray = new String[1];
				mChannelArray[0] = "Null";
				e.printStackTrace();
			}
		}
		// The first name is returned so callers can show it on the channel button.
		return mChannelArray[0];
	}
	
	
	// StringPickerDialog
	public void createOptionPickerDialog(final TextView _textView, final String[] _pickerValue, final String _title, final int _position){ 
		// "Location", "Tags" and "Action" each pick their own position field, and any other title
		// is treated as after-event. _position must lie between 0 and _pickerValue.length - 1.
		final Dialog pickerDialog = new Dialog(mActivity);
		
		if(!pickerDialog.isShowing()){ 
			pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pickerDialog.setContentView(R.layout.timer_dialog_stringpicker);
			
			NumberPicker picker = (NumberPicker)pickerDialog.findViewById(R.id.string_picker);
			picker.setMaxValue(_pickerValue.length-1);  
			picker.setMinValue(0);
			picker.setDisplayedValues(_pickerValue); 
			picker.setWrapSelectorWheel(false);
			picker.setValue(_position);
			
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					if(_title.equals("Location"))
						mLocationArrayPosition = newVal;
					else if(_title.equals("Tags"))
						mTagArrayPosition = newVal;
					else if(_title.equals("Action"))
						mActionArrayPosition = newVal;
					else
						mAfterEventArrayPosition = newVal;
				}
			});
			
			TextView titleText = (TextView)pickerDialog.findViewById(R.id.timer_stringPicker_dialog_title);
			titleText.setText(_title);
			
			TextView saveText = (TextView)pickerDialog.findViewById(R.id.timer_stringPicker_dialog_save);
			saveText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The saved position is recorded and the chosen text is written to the
					// caller's TextView.
					if(_title.equals("Location")){
						mLocationSavePosition = mLocationArrayPosition;
						_textView.setText(_pickerValue[mLocationArrayPosition]);
					}
					else if(_title.equals("Tags")){
						mTagSavePostion = mTagArrayPosition;
						_textView.setText(_pickerValue[mTagArrayPosition]);
					} 
					else if(_title.equals("Action")){
						mActionSavePosition = mActionArrayPosition;
						_textView.setText(_pickerValue[mActionArrayPosition]);
					} 
					else{
						mAfterEventSavePosition = mAfterEventArrayPosition;
						_textView.setText(_pickerValue[mAfterEventArrayPosition]);
					}	 
					if(pickerDialog.isShowing())
						pickerDialog.dismiss();
				}
			});
			
			pickerDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancel restores the position the picker was opened at.
					if(_title.equals("Location")){
						mLocationArrayPosition = _position;
					}
					else if(_title.equals("Tags")){
						mTagArrayPosition = _position;
					}
					else if(_title.equals("Action")){
						mActionArrayPosition = _position;
					}
					else{
						mAfterEventArrayPosition = _position;
					}	
				}
			});
			
			WindowManager.LayoutParams param = pickerDialog.getWindow().getAttributes(); 
			// On phones this dialog is 70% of the screen width, narrower than the others.
			param.width = SysInfoManager.isTablet() ? (int)(display.getWidth()*0.5) : (int)(display.getWidth()*0.7);
		    
			pickerDialog.show();
		}
	}
}
