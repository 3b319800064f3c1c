/*
 * Hosts a two-tab screen inside the slide-menu activity, where one tab shows a BouquetPage and the
 * other a SatelliteAndProvierPage, each created lazily and then reused. setDisplay must be called
 * first. It records the activity, reports a screen view to the analytics tracker, installs the
 * tablet or phone layout and closes the menu. loadResource then wires both tab layouts to this
 * listener and opens the bouquet tab. onClick switches tabs by recoloring the two tab backgrounds
 * and labels and asking the chosen page to draw itself into the same activity.
 */
package com.welvodex.android.activity.remotecontroll.bouquet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.manager.SysInfoManager;

public class BouquetEditPage implements View.OnClickListener
{
	private Activity mActivity;
	private SatelliteAndProvierPage mSatelliteAndProvierPage;
	private BouquetPage mBouquetPage;
	private GradientDrawable mBouquetGradientDrawble, mSatelliteAndProviderGradientDrawble;
	private TextView mBouquetText, mSatelliteAndProviderText;
	private Tracker mTracker;
	/**
	 * Id of the tab layout last chosen by a tap; -1 means none, so the next tap on either tab is
	 * acted on.
	 */
	private int mSelectView = -1;
	
	public void setDisplay(Activity _activity) 
	{
		this.mActivity = _activity;
		// Analytics failures, including a missing tracker, are only logged, so the page still
		// opens.
		try {
			mTracker = ((MainApp)mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
			mTracker.setScreenName("BouquetEditPage");
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		((BaseSlideMenuActivity) mActivity).setSlideRole(SysInfoManager.isTablet() ? R.layout.bouquet_edit_page_t : R.layout.bouquet_edit_page_m);
		((BaseSlideMenuActivity) mActivity).menuClose();

		// Must run after setSlideRole, because it looks up views that exist only in the newly
		// installed layout.
		loadResource();
	}

	private void loadResource()
	{
		// Reset because loadResource may run again on a fresh layout; the bouquet tab opened below
		// is not recorded here, so a first tap on it displays the bouquet page again.
		mSelectView = -1;
		
		RelativeLayout bouquetLayout						= (RelativeLayout) mActivity.findViewById(R.id.bouquet_edit_bouquet_layout);
		RelativeLayout satelliteAndProviderLayout			= (RelativeLayout) mActivity.findViewById(R.id.bouquet_edit_satellite_and_provider_layout);
		
		bouquetLayout.setOnClickListener(this);
		satelliteAndProviderLayout.setOnClickListener(this);

		// The casts require both tab backgrounds in the layout to be GradientDrawable shapes;
		// setColor on them then recolors each tab in place.
		mBouquetGradientDrawble							= (GradientDrawable) bouquetLayout.getBackground();
		mSatelliteAndProviderGradientDrawble			= (GradientDrawable) satelliteAndProviderLayout.getBackground();

		mBouquetText									= (TextView) mActivity.findViewById(R.id.bouquet_edit_bouquet_text);
		mSatelliteAndProviderText						= (TextView) mActivity.findViewById(R.id.bouquet_edit_satellite_and_provider_text);

		bouquetON();
		if (mBouquetPage == null) 
		{
			mBouquetPage = new BouquetPage();
		}
		mBouquetPage.setDisplay(mActivity);
	}

	/**
	 * Marks the bouquet tab selected and the other tab unselected; satellitesAndProviderON is its
	 * mirror image, so both methods must change together when the colors change.
	 */
	private void bouquetON()
	{
		mBouquetGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mBouquetText.setTextColor(Color.parseColor("#ababab"));
		
		mSatelliteAndProviderGradientDrawble.setColor(Color.parseColor("#00000000"));
		mSatelliteAndProviderText.setTextColor(Color.parseColor("#676767"));
	}
	
	private void satellitesAndProviderON()
	{
		mBouquetGradientDrawble.setColor(Color.parseColor("#00000000"));
		mBouquetText.setTextColor(Color.parseColor("#676767"));
		
		mSatelliteAndProviderGradientDrawble.setColor(Color.parseColor("#FF656565"));
		mSatelliteAndProviderText.setTextColor(Color.parseColor("#ababab"));
	}

	@Override
	public void onClick(final View v) 
	{
		// A tap on the tab that is already selected is ignored, so the page is not redrawn for
		// nothing.
		if (mSelectView != v.getId())
		{
			
			switch (v.getId()) 
			{
			case R.id.bouquet_edit_bouquet_layout:
				mSelectView = v.getId();
				try {
		   		 	mTracker.send(new HitBuilders.EventBuilder()
		   		 	.setCategory("BouquetEditPage")
		   		 	.setAction("OnClick")
		   		 	.setLabel("Press Bouquet button")
		   		 	.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				bouquetON();
				if (mBouquetPage == null) 
					mBouquetPage = new BouquetPage();

				// Reuses the same BouquetPage instance, which redraws itself into the activity.
				mBouquetPage.setDisplay(mActivity);
				break;

			case R.id.bouquet_edit_satellite_and_provider_layout:
				mSelectView = v.getId();
				
				try {
		   		 	mTracker.send(new HitBuilders.EventBuilder()
		   		 	.setCategory("BouquetEditPage")
		   		 	.setAction("OnClick")
		   		 	.setLabel("Press Satellites and Providers button")
		   		 	.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				satellitesAndProviderON();
				if (mSatelliteAndProvierPage == null) 
					mSatelliteAndProvierPage = new SatelliteAndProvierPage();

				mSatelliteAndProvierPage.setDisplay(mActivity);
				break;

			default:
				break;
			}
		}
	}
}
