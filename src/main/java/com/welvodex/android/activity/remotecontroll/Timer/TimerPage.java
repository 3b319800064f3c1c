/*
 * Shows the timer list as a slide-menu page: setDisplay sets the layout, wires the three top
 * buttons, and starts a TimerJsonParser. The parser's callback fills a ListView through the inner
 * adapter. The parsed data is a list of columns, each inner list holding one field for every
 * timer, so row n reads element n of each column. Three flags steer touches: mDialogFlag keeps a
 * second add or edit dialog from opening, mDeleteFlag switches rows into delete mode, and isAnim
 * tracks whether a row is slid open. Clean-up and per-row delete send a request, wait for its
 * Boolean result, then reload or trim the list.
 */
package com.welvodex.android.activity.remotecontroll.Timer;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.OnlyRequestJsonParer;
import com.welvodex.android.parser.json.parser.TimerJsonParser;
import com.welvodex.android.util.TimeUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class TimerPage {

	private Activity mActivity;
	private Dialog mProgressDialog;

	private ListView mTimerListView;
	
	private TimerJsonParser mTimerJsonParser;
	
	private TimerJsonParser.OnTimerInfoCallBack mTimerInfoCallBack;
	
	/**
	 * Column data from the parser: index 0 channel name, 1 service name, 2 begin, 3 end, 4
	 * repeat-day value, 5 description, 6 the value placed first in the delete request. It is null
	 * until the first successful load.
	 */
	private ArrayList<ArrayList<String>> mTimerInfoArrayList;
	
	private TimerInfoListAdapter mTimerInfoListAdapter;
	
    private Tracker mTracker;
	
	/**
	 * True while the list is in delete mode; getView then shows each row's delete icon, and item
	 * taps only redraw instead of opening the edit dialog.
	 */
	private boolean mDeleteFlag = false;
	
	/**
	 * True when no row is slid open. A delete-icon click slides its row and clears this flag, and
	 * a delete strip acts only while the flag is false, so at most one row is open at a time.
	 */
	private boolean isAnim = true;
	
	private TimerDialog mTimerDialog;
	
	/**
	 * Static and public, so it is shared by every TimerPage. Opening a TimerDialog clears it, and
	 * later taps do nothing until it is set true again, which setDisplay does here.
	 */
	public static boolean mDialogFlag = true;
	
	/**
	 * Order matters: the layout must be set before loadResource looks up its views, and
	 * mTimerListView must be found before the parser's callback attaches the adapter to it.
	 */
	public void setDisplay(Activity _activity){

		mActivity = _activity;
		
		mDialogFlag = true;
		
		// Analytics errors are swallowed so the page still opens without a tracker; every later
		// send also sits in its own try block.
		try {
	 		// Google 통계 구글 애널리틱스
	    	 mTracker = ((MainApp) mActivity.getApplication()).getTracker(
	                MainApp.TrackerName.APP_TRACKER);
	    	 mTracker.setScreenName("TimerPage");
	         mTracker.send(new HitBuilders.AppViewBuilder().build());
    	 }catch(Exception e){}
		
		// 타임 페이지 레이아웃을 설정한다.
		((BaseSlideMenuActivity)mActivity).setSlideRole(SysInfoManager.isTablet()?
				R.layout.timer_page_t:R.layout.timer_page_m); 
		// menuClose() : 슬라이드 메뉴를 닫아주는 역할은 한다.
		((BaseSlideMenuActivity)mActivity).menuClose();
		
		// 타임 레이아웃 위젯설정
		loadResource();
		// 타임 정보 가져오기
		getTimerListInfo();
	}
	
	/**
	 * Resets delete mode because a freshly set layout starts with the delete button in its normal
	 * state. All three top buttons share one touch listener that dispatches on view id.
	 */
	private void loadResource(){

		mDeleteFlag = false;

		TextView addTimerBtn = (TextView)mActivity.findViewById(R.id.add_timer_btn);
		TextView cleanUpTimerBtn = (TextView)mActivity.findViewById(R.id.timer_cleanup_btn);
		TextView deleteTimerBtn = (TextView)mActivity.findViewById(R.id.delete_timer_btn);
				
		addTimerBtn.setOnTouchListener(timerTopButtonListener);
		cleanUpTimerBtn.setOnTouchListener(timerTopButtonListener);
		deleteTimerBtn.setOnTouchListener(timerTopButtonListener);
				
		mTimerListView = (ListView)mActivity.findViewById(R.id.timer_listview);
			
	}
	
	private void getTimerListInfo(){
		
		// A new parser is built on each call because an AsyncTask can run only once, so this
		// method also serves as the reload after clean-up.
		mTimerJsonParser = new TimerJsonParser(mActivity);
		
		if(mTimerJsonParser.getStatus() != AsyncTask.Status.RUNNING){
			mTimerJsonParser.execute();
		}
		
		mTimerInfoCallBack = new TimerJsonParser.OnTimerInfoCallBack() {
			
			@Override
			public void OnGetTimerInfo(ArrayList<ArrayList<String>> mTimerInfoArrayList) {

				// A null list means the fetch failed; any earlier adapter stays in place and only
				// a toast is shown.
				if(mTimerInfoArrayList != null){
					
					TimerPage.this.mTimerInfoArrayList = mTimerInfoArrayList; 
					
					// A new adapter over the new data replaces any earlier one, so a reload
					// rebinds every row.
					mTimerInfoListAdapter = new TimerInfoListAdapter(
							mActivity,
							SysInfoManager.isTablet()?R.layout.timer_list_custom_t:R.layout.timer_list_custom_m,
							mTimerInfoArrayList);
					
					mTimerListView.setAdapter(mTimerInfoListAdapter);
					
					mTimerListView.setOnItemClickListener(timerInfoListListener);
					
				}
				else{
					Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
			}
		};
		// 타이머 정보를 받으면 리스트를 채우는 콜백
		mTimerJsonParser.setOnTimerInfoCallBack(mTimerInfoCallBack);
	}
	
	private AdapterView.OnItemClickListener timerInfoListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			
			try {
				
				mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("TimerPage")
			    .setAction("OnItemClick")
			    .setLabel("Select Timer")
			    .build());

			} catch(Exception e){
				e.printStackTrace();
			}

			
			// Any item tap marks no row as open. In delete mode the redraw lets getView clear the
			// slide animation, which closes a row that was slid out.
			isAnim = true;
			
			if(!mDeleteFlag){
				// The flag is cleared only after the constructor returns, so a failed construction
				// leaves taps enabled.
				if(mDialogFlag){
					try{
						mTimerDialog = new TimerDialog(
								mActivity,
								mTimerInfoArrayList,
								position,
								"change");
						
						mDialogFlag = false;
					}catch(Exception e){
						Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_LONG).show();
					}
				}
			}
			else{
				
				mTimerInfoListAdapter.notifyDataSetChanged();
				
			}
		}
	};
	
	private View.OnTouchListener timerTopButtonListener = new View.OnTouchListener() {
        
		@Override
        public boolean onTouch(View v, MotionEvent event) {
        	
        	// Every path returns true, consuming the whole gesture, so press feedback is drawn by
        	// hand: DOWN shows the hover image, MOVE restores the normal one, and only UP runs the
        	// action.
        	switch(v.getId()){
        	
	        	case R.id.add_timer_btn :
					
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(R.drawable.add_btn_hover);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						v.setBackgroundResource(R.drawable.add_btn);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						
						try{
							
							mTracker.send(new HitBuilders.EventBuilder()
						    .setCategory("TimerPage")
						    .setAction("OnTouch")
						    .setLabel("Press Add Timer button")
						    .build());
						}
						catch(Exception e){
							e.printStackTrace();
						}
						
						v.setBackgroundResource(R.drawable.add_btn);
						
						if(mDialogFlag){
							try{
								mTimerDialog = new TimerDialog(
										mActivity,
										"add");
					
								mDialogFlag = false;
							}
							catch(Exception e){
								e.printStackTrace();
								Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
					
	        	case R.id.timer_cleanup_btn:
	        		
	        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(R.drawable.cleanup_btn_hover);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						v.setBackgroundResource(R.drawable.cleanup_btn);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						
						
						try{
							
	    					mTracker.send(new HitBuilders.EventBuilder()
						    .setCategory("TimerPage")
						    .setAction("OnTouch")
						    .setLabel("Press CleanUP button")
						    .build());
						
						}
						catch(Exception e){
							e.printStackTrace();
						}
						
						v.setBackgroundResource(R.drawable.cleanup_btn);
						
						
						// Stays false if the wait is interrupted or the request throws, which
						// leads to the failure toast.
						Boolean resultState = false;
						try {
							
							// get() blocks this thread until the request's result arrives, so the
							// reload below sees the server state after clean-up.
							resultState = new OnlyRequestJsonParer().execute(
									"http://"
									+HostFactory.host.addr+":"+HostFactory.host.http_Port
									+ mActivity.getString(R.string.timercleanup),
									"result", "", "timerClean").get();
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						
						if(resultState){
							
							getTimerListInfo();
						}
						else{
							Toast.makeText(mActivity, mActivity.getString(R.string.cleanup_fail), Toast.LENGTH_LONG).show();
						}
					}
	        		break;

	        	case R.id.delete_timer_btn:
	        		
	        		TextView deleteTimerText = (TextView)v;
	        		
	        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        			if(SysInfoManager.isTablet()){
	        				v.setBackgroundResource(R.drawable.red_btn_hover);
	        			}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if(SysInfoManager.isTablet()){
							v.setBackgroundResource(R.drawable.red_btn);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						try{
	
	    					mTracker.send(new HitBuilders.EventBuilder()
						    .setCategory("TimerPage")
						    .setAction("OnTouch")
						    .setLabel("Press Delete Timer button")
						    .build());
						}
						catch(Exception e){
							e.printStackTrace();
						}
		
						// Tablets track the mode by comparing the label with the delete_timer
						// string, while phones use the literal texts "a" and "b" with matching
						// backgrounds. Entering delete mode sets isAnim so the first icon click
						// slides its row.
						if(SysInfoManager.isTablet()){
							v.setBackgroundResource(R.drawable.red_btn);
							
							if(mActivity.getString(R.string.delete_timer).equals(deleteTimerText.getText())){
								deleteTimerText.setText(mActivity.getString(R.string.done));
								
								mDeleteFlag = true;
								isAnim = true;
							}
							else{
								deleteTimerText.setText(mActivity.getString(R.string.delete_timer));
								
								mDeleteFlag = false;
								isAnim = false;
							}
						}
						else{
							if("a".equals(deleteTimerText.getText())){
								deleteTimerText.setText("b");
								deleteTimerText.setBackgroundResource(R.drawable.delete_btn_hover);
								mDeleteFlag = true;
								isAnim = true;
							}
							else{
								deleteTimerText.setText("a");
								deleteTimerText.setBackgroundResource(R.drawable.delete_btn);
								mDeleteFlag = false;
	
								isAnim = false;
		
							}
						}
		        		// A redraw is needed so getView shows or hides the delete icons for the
		        		// new mode; there is no list yet while it loads or after it failed.
		        		if(mTimerInfoListAdapter != null)
		        			mTimerInfoListAdapter.notifyDataSetChanged();
					}
	        		break;
        	}
        	return true;
        }
	};
	
	/**
	 * Reads rows straight out of the shared column lists, so a timer leaves the list by removing
	 * its index from every column and notifying.
	 */
	private class TimerInfoListAdapter extends BaseAdapter{

		private Activity activity;
		private ArrayList<ArrayList<String>> timerInfoArrayList;
		private LayoutInflater inflater;
		private int layout; 
		
	    public TimerInfoListAdapter(Activity _activity, int _layout, ArrayList<ArrayList<String>> _timerInfoArrayList){   
	        
	    	this.activity = _activity;
	    	this.timerInfoArrayList = _timerInfoArrayList;
	    	this.layout = _layout;
	    	inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);    
	        
	    }   
	    
	    public int getCount(){  
	    	// The row count is the size of column 0; an empty or null outer list gives 0 instead
	    	// of throwing.
	    	int timerCount = 0;
	    	try{
	    		timerCount = timerInfoArrayList.get(0).size();
	    	}catch(Exception e){}
	        return timerCount; 
	    }
	    
	    public Object getItem(int position){  
	        return timerInfoArrayList.get(position).get(position);   
	    }
	    
	    public long getItemId(int position){   
	        return position;    
	    }
	    
	    public View getView(final int position, View convertView, ViewGroup parent){
	        View v = convertView;
	        
	        if(v == null){
	        	// Rows are recycled, so every widget below is set again on each call, including
	        	// animation, visibility and click listeners; otherwise state from another row
	        	// would show.
	        	v = inflater.inflate(layout, parent, false);
	        }

            TextView channelName = (TextView)v.findViewById(R.id.timer_channel_name_text);
            TextView serviceName  = (TextView)v.findViewById(R.id.timer_service_name_text);
            TextView serviceDuration  = (TextView)v.findViewById(R.id.timer_duration_text);
            TextView serviceDescription  = (TextView)v.findViewById(R.id.timer_service_description_text);
            TextView serviceSttus = (TextView)v.findViewById(R.id.tiemr_status_text);
            
            channelName.setText(timerInfoArrayList.get(0).get(position));
            serviceName.setText(timerInfoArrayList.get(1).get(position));
            // Begin and end from columns 2 and 3 are formatted with the same pattern and joined
            // with a dash.
            serviceDuration.setText(
            		TimeUtil.getTimeFormat("dd.MMM  yyyy,  a hh:mm", timerInfoArrayList.get(2).get(position))
            		+ "  -  "
            		+TimeUtil.getTimeFormat("dd.MMM  yyyy,  a hh:mm", timerInfoArrayList.get(3).get(position)));

            settingTimerRepeat(v, timerInfoArrayList.get(4).get(position));
            
            serviceDescription.setText(timerInfoArrayList.get(5).get(position));
            // The status text comes from TimeUtil comparing this row's begin and end values.
            serviceSttus.setText(TimeUtil.compareToTime(
            		timerInfoArrayList.get(2).get(position), 
            		timerInfoArrayList.get(3).get(position)));
            
            RelativeLayout timerInfoLayout = (RelativeLayout)v.findViewById(R.id.timer_info_layout);
            // The slide animation keeps its end position through fillAfter, so a recycled or
            // redrawn row must drop it to sit back in place.
            timerInfoLayout.clearAnimation();
            
            LinearLayout timerDeleteLayout = (LinearLayout)v.findViewById(R.id.timer_delete_layout);
            LinearLayout timerDeleteIconLayout = (LinearLayout)v.findViewById(R.id.timer_delete_icon_layout);
			
			if(mDeleteFlag){
				timerDeleteIconLayout.setVisibility(View.VISIBLE);
				// The tag carries the row view so the click handler can find that row's info and
				// delete layouts.
				timerDeleteIconLayout.setTag(v);
				timerDeleteIconLayout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						// If no row is open, this row slides left and its delete strip is armed.
						// Otherwise the open row is closed by a redraw, which clears animations in
						// getView.
						if(isAnim){
							
							View subConvertView = (View)v.getTag();
							RelativeLayout infoLayout = (RelativeLayout)subConvertView.findViewById(R.id.timer_info_layout);
							Animation mInfoLayoutAnimation = AnimationUtils.loadAnimation(mActivity,
									SysInfoManager.isTablet()?R.anim.delete_layout_left_translate_t:R.anim.delete_layout_left_translate_m);
							mInfoLayoutAnimation.setFillAfter(true);
							infoLayout.startAnimation(mInfoLayoutAnimation);
							
							isAnim = false;
							LinearLayout deleteLayout = (LinearLayout)subConvertView.findViewById(R.id.timer_delete_layout);
							deleteLayout.setVisibility(View.VISIBLE);
							deleteLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// Acts only while a row is open, so a tap on an armed strip is
									// ignored once isAnim has been set true again.
									if(!isAnim){

										Boolean resultState = false;
										try {
											
											// Both the URL and the third argument carry this row's
											// column 6 value plus its begin and end; get() waits
											// here for the Boolean result.
											resultState = new OnlyRequestJsonParer().execute(
													"http://"
													+HostFactory.host.addr+":"+HostFactory.host.http_Port
													+ mActivity.getString(R.string.timerdelete)
													+ timerInfoArrayList.get(6).get(position)
													+ "&begin="
													+ timerInfoArrayList.get(2).get(position)
													+ "&end="
													+ timerInfoArrayList.get(3).get(position)
													, "result", timerInfoArrayList.get(6).get(position)
													+ "&begin="
													+ timerInfoArrayList.get(2).get(position)
													+ "&end="
													+ timerInfoArrayList.get(3).get(position)
													, "deleteTimer").get();
											
										} catch (InterruptedException e) {
											e.printStackTrace();
										} catch (ExecutionException e) {
											e.printStackTrace();
										}
										
										if(resultState){
											
											// The same index is removed from every column to keep
											// them aligned. For example, with three timers,
											// deleting position 1 leaves columns of size 2, and
											// the old row 2 is rebound as row 1 by the redraw.
											for(int i=0; i < timerInfoArrayList.size(); i++){
												timerInfoArrayList.get(i).remove(position);
											}
											v.setVisibility(View.INVISIBLE);

											// Marks no row as open again, so the next icon click
											// slides a row instead of closing one.
											isAnim = true;
											mTimerInfoListAdapter.notifyDataSetChanged();
											
										}
										else{
											Toast.makeText(mActivity, mActivity.getString(R.string.timer_delete_fail), Toast.LENGTH_LONG).show();
										}
									}
								}
							});

						}
						else{
							isAnim = true;
							mTimerInfoListAdapter.notifyDataSetChanged();
						}
					}
					
				});

			}
			else{
				timerDeleteIconLayout.setVisibility(View.GONE);
				timerDeleteLayout.setVisibility(View.VISIBLE);
				// Out of delete mode the strip behind the row deletes nothing.
				timerDeleteLayout.setOnClickListener(null);
			}

	        return v;
	    }
	}
	
	/**
	 * Lights the seven day buttons from a bit mask. The value is parsed as a decimal int, written
	 * in binary and reversed so the lowest bit maps to Monday. For "5", binary "101" reversed
	 * stays "101", lighting Monday and Wednesday; "false" becomes 0 and lights none. Bits past the
	 * seventh are never read.
	 */
	private void settingTimerRepeat(View _converView, String _repeatBinary){
		
		// 모 화 수 목 금 토 일
		int [] repeatBtnidArray = {
				R.id.timer_mo_btn,
				R.id.timer_tu_btn,
				R.id.timer_we_btn,
				R.id.timer_th_btn,
				R.id.timer_fr_btn,
				R.id.timer_sa_btn,
				R.id.timer_su_btn
				};
		
		TextView [] repeatBtnArray = new TextView[repeatBtnidArray.length];
		
		// _repeatBinary가 false일때는 1회 Timer임을 나타낸다.
		String repeatBinary = Integer.toBinaryString(
				Integer.parseInt(
						_repeatBinary.equals("false")?"0":_repeatBinary));
    	
    	// 받아온 TimerInfo를 문자로 뒤집어 준다.
    	repeatBinary = new StringBuffer(repeatBinary).reverse().toString();
    	String [] repeatBinaryArray = new String[7];
    	
    	for(int i = 0; i < repeatBinaryArray.length; i++){

    		try{
    			// The button lookup runs before charAt, so the button is already set when charAt
    			// throws and the finally block can still style it.
    			repeatBtnArray[i] = (TextView)_converView.findViewById(repeatBtnidArray[i]);
        		repeatBinaryArray[i] = Character.toString(repeatBinary.charAt(i));
    		}
    		catch(Exception e){
    			// Positions past the end of the binary string count as unlit; for "3", giving
    			// "11", Wednesday through Sunday land here.
    			repeatBinaryArray[i] = "0";
    		}
    		finally{
    		
    			if(repeatBinaryArray[i].equals("1")){
    				repeatBtnArray[i].setBackgroundResource(R.drawable.timer_day_btn_hover);
    			}
    			else{
    				repeatBtnArray[i].setBackgroundResource(R.drawable.timer_day_btn);
    			}
    		}
    	}
	}

}
