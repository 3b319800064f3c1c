/*
 * Shows one notice page inside a ViewPager: a WebView loads the notice for this page, arrow images
 * step the pager back or forward, and a link button opens the page's link in another app. create
 * packs the page index, the page count and the notice lists into the fragment's arguments.
 * onCreate unpacks them before onCreateView builds the view. The pager, the count and the lists
 * are static fields, so all page instances share whichever values were stored last. Inner list 1
 * of the notice lists holds one link string per page.
 */
package com.welvodex.android.activity.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodex.android.R;

import java.util.ArrayList;

public class NoticePageFragment extends Fragment {
	//공지사항 화면 Fragment Class
	private static ViewPager mNoticeViewPager;
	private int mPageNumber;
	private static int mSize;
	private static ArrayList<ArrayList<String>> mNoticeInfoArrayList;
	private WebView nofification;

	/**
	 * Values go into the arguments Bundle rather than a constructor so the system can recreate the
	 * fragment with them.
	 */
	public static NoticePageFragment create(int pageNumber,int size,ArrayList<ArrayList<String>> _mNoticeInfoArrayList) {
		NoticePageFragment fragment = new NoticePageFragment();
		Bundle args = new Bundle();
		args.putInt("page", pageNumber);
		args.putInt("size", size);
		args.putSerializable("noticeInfo", _mNoticeInfoArrayList);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageNumber = getArguments().getInt("page");
		// Read from the arguments, so a page restored after rotation or a restart has them too.
		mSize = getArguments().getInt("size");
		mNoticeInfoArrayList = (ArrayList<ArrayList<String>>) getArguments().getSerializable("noticeInfo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.notice_page, container, false);
		// The container passed in is taken to be the hosting ViewPager, which the arrow clicks
		// later move.
		mNoticeViewPager = (ViewPager) container;
		nofification = (WebView) rootView.findViewById(R.id.notification_webview);
		WebSettings set = nofification.getSettings();
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(true);
		set.setBuiltInZoomControls(true);
		set.setDisplayZoomControls(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		nofification.setVerticalScrollBarEnabled(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		nofification.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Loading the URL in this same view and returning true keeps followed links inside the
		// WebView instead of handing them to a browser.
		nofification.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		ImageView noticeRight = (ImageView) rootView
				.findViewById(R.id.notice_right);
		ImageView noticeLeft = (ImageView) rootView
				.findViewById(R.id.notice_left);
		TextView linkButton = (TextView) rootView.findViewById(R.id.link_button);
		noticeRight.setOnClickListener(noticeClickListener);
		noticeLeft.setOnClickListener(noticeClickListener);
		linkButton.setOnClickListener(noticeClickListener);
		// An empty link string for this page hides the button; INVISIBLE rather than GONE keeps
		// its space in the layout.
		if(mNoticeInfoArrayList.get(1).get(mPageNumber).equals("")) linkButton.setVisibility(View.INVISIBLE);
		else linkButton.setVisibility(View.VISIBLE);
		linkButton.setOnClickListener(noticeClickListener);
		Animation ani = AnimationUtils.loadAnimation(getActivity(),
				R.anim.blink);
		// Arrows depend on position: the first page hides the left arrow, a single page hides
		// both, the last page hides the right, and middle pages show both, with each visible arrow
		// blinking. With size 3, page 0 shows only the right arrow, page 1 both, and page 2 only
		// the left.
		if (mPageNumber == 0) {
			noticeLeft.setVisibility(View.INVISIBLE);
			if (mSize == 1) {
				noticeLeft.setVisibility(View.INVISIBLE);
				noticeRight.setVisibility(View.INVISIBLE);
			} else {
				noticeRight.startAnimation(ani);
			}
		} else if (mPageNumber + 1 == mSize) {
			noticeRight.setVisibility(View.INVISIBLE);
			noticeLeft.startAnimation(ani);
		} else {
			noticeLeft.setVisibility(View.VISIBLE);
			noticeRight.setVisibility(View.VISIBLE);
			noticeRight.startAnimation(ani);
			noticeLeft.startAnimation(ani);
		}
		//공지사항의 내용을 보여주기 위해 WebView를 사용
		nofification.loadUrl("http://notices.example/app_notice_view.php?idx="+(mPageNumber+1));
		return rootView;
	}
	private View.OnClickListener noticeClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_left:
				mNoticeViewPager.setCurrentItem(mNoticeViewPager.getCurrentItem()-1);
				break;
			case R.id.notice_right:
				mNoticeViewPager.setCurrentItem(mNoticeViewPager.getCurrentItem()+1);
				break;
			case R.id.link_button:
				Uri uri = Uri.parse("http://"+mNoticeInfoArrayList.get(1).get(mNoticeViewPager.getCurrentItem()));
				Intent link = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(link);
				break;
			default:
				break;
			}
		}
	};
}
