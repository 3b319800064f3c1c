package com.welvodex.android.activity.slidemenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.android.R;

/**
 * A left menu beside a content area: pages put their layout into the content area, and the
 * sub-menu panel closes while a page is shown and opens again when a section is chosen.
 */
public class BaseSlideMenuActivity extends Activity {

	/**
	 * Replaces the page. The old views go first, so only one layout sits in slide_content. The
	 * content view must hold slide_content and slide_menu.
	 */
	public void setSlideRole(int layoutRes) {
		ViewGroup content = (ViewGroup) findViewById(R.id.slide_content);
		content.removeAllViews();
		getLayoutInflater().inflate(layoutRes, content, true);
	}

	public void menuClose() {
		findViewById(R.id.slide_menu).setVisibility(View.GONE);
	}

	public void leftOpen() {
		findViewById(R.id.slide_menu).setVisibility(View.VISIBLE);
	}
}
