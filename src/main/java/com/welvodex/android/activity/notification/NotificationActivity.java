/*
 * Shows the notices passed in the starting intent's "noticeInfo" extra as swipeable pages, one
 * NoticePageFragment per entry of inner list 0. onCreate sets the layout and then loadResource
 * reads the extra and wires the pager and the opt-out checkbox. Checking the box stores false
 * under the last notice key and closes the screen.
 */
package com.welvodex.android.activity.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welvodex.android.R;
import com.welvodex.android.host.SharedPreference;

import java.util.ArrayList;

public class NotificationActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener{
	//공지사항 화면 Class
	private ViewPager mNoticeViewPager;
	private PagerAdapter mPagerAdapter;
	private ArrayList<ArrayList<String>> mNoticeInfoArrayList;
	private CheckBox mNoticeCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity);
		loadResource();
	}
	//android resource를 load
	private void loadResource() {
		// Inner list 0 holds the notice keys and sets the page count; inner list 1 holds the
		// per-page links.
		mNoticeInfoArrayList=(ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("noticeInfo");
		mNoticeViewPager = (ViewPager) findViewById(R.id.pager);
		mNoticeCheckBox=(CheckBox) findViewById(R.id.notice_checkbox);
		mNoticeCheckBox.setOnCheckedChangeListener(this);
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mNoticeViewPager.setAdapter(mPagerAdapter);
	}
	//공지사항 확인하지 않는 버튼 클릭시
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			//마지막 공지사항 키에 false를 기록하고 화면을 닫는다.
			SharedPreference mNoticeInfoPref = new SharedPreference(NotificationActivity.this);
			// The key written is the last entry of inner list 0; with keys [a, b, c], false is
			// stored under c.
			mNoticeInfoPref.put(mNoticeInfoArrayList.get(0).get(mNoticeInfoArrayList.get(0).size()-1), false);
			finish();
		}
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every page receives the whole list, with the page count taken from inner list 0.
			return NoticePageFragment.create(position, mNoticeInfoArrayList.get(0).size(),mNoticeInfoArrayList);
		}

		@Override
		public int getCount() {
			// Any exception while reading the size, such as a missing extra leaving the list null,
			// yields zero pages.
			try{
				
				return mNoticeInfoArrayList.get(0).size();
			}catch (Exception e){
				return 0;
			}
			
		}
	}
}
