/*
 * Home activity that shows the home layout, stores itself in static fields for other code, builds
 * the left menu and opens the connection page. It also relays runtime permission results onto the
 * app's event bus.
 */
package com.welvodex.android.activity.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welvodex.android.R;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.util.EventBus;
import com.welvodex.android.util.PermissionResultEvent;

/**
 * The home screen: the left menu and the page area. It opens on the box setup page.
 */
public class HomeActivity extends BaseSlideMenuActivity {

	public static Activity mActivity;
	public static Context mContext;
	public static boolean versionCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		mActivity = this;
		mContext = this;

		new LeftParentsMenuPage(this, this);
		LeftMenuPage.goToConnectionPage();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each result is wrapped in a PermissionResultEvent and posted, so any Otto subscriber for
		// that type receives it and can use the request code to pick out its own request.
		EventBus.getInstance().post(new PermissionResultEvent(requestCode, permissions, grantResults));
	}
}
