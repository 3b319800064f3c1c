/*
 * Shows the recordings held on the receiver described by HostFactory.host as a browsable list,
 * with a clickable path bar, an optional bookmark drop-down, playback on tap and a delete mode.
 * setDisplay inflates the layout and calls setMovieInfo, which fetches the recording locations;
 * several locations go through a chooser dialog, while a single one goes straight to
 * setMovieParser. Each navigation (first load, path-bar tap, bookmark pick) starts a new
 * MovieParserAsyncTask, which refills the shared lists from the JSON movie list or, failing that,
 * an XML one, then binds MovieInfoListAdapter and redraws the path bar. The listeners and adapters
 * all work on the same instance fields, mainly mMovieInfoArrayList, mPathArrayList, mSelectedPath
 * and the flags mOnlyOne, mDeleteFlag and isAnim.
 */
package com.welvodex.android.activity.remotecontroll.movie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.welvodex.android.activity.MainApp.TrackerName;
import com.welvodex.android.activity.livestream.ExternalPlayer;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.json.parser.OnlyRequestJsonParer;
import com.welvodex.android.parser.json.parser.RecordPathJsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.MovieXmlParser;
import com.welvodex.android.util.DialogUtil;
import com.welvodex.android.vlc.video.VideoPlayerActivity;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Not a view or activity itself; it borrows the given Activity's window through setDisplay and
 * finds all of its widgets there, so setDisplay must run before any listener or task can fire.
 */
public class MoviesPage {

	/**
	 * Each list below is replaced with a fresh instance in onPreExecute of every parse run, so
	 * references taken before a reload keep pointing at the old data.
	 */
	private ArrayList<String> mMovieFileNameArrayList;
	private ArrayList<String> mMovieEventNameArrayList;
	private ArrayList<String> mMovieServiceNameArrayList;
	private ArrayList<String> mMovieDiscriptionArrayList;
	private ArrayList<String> mMovieLengthArrayList;
	private ArrayList<String> mMovieReferArrayList;
	private ArrayList<String> mPathArrayList;
	private ArrayList<String> mSubPathArrayList;
	/**
	 * Column table read by index throughout: 0 service name, 1 event name, 2 length, 3
	 * description, 4 file name, 5 service reference. Row i of the list is element i of every
	 * column, so any source filling it must keep this order and equal column sizes.
	 */
	private ArrayList<ArrayList<String>> mMovieInfoArrayList;
	private Dialog mSubPathDialog;
	private ListView mMovieInfoListView;
	private LinearLayout mMoviePathLayout;
	private RelativeLayout mMoviePathListLayout;
	private TextView mMovieDeleteText, mMovieSelectDirectoryText;
	private Activity mActivity;
	private Dialog mProgressDialog;
	/**
	 * mPath is the directory handed to the server on each request; mSelectedPath is the same
	 * location as rebuilt by path-bar and bookmark taps and appended to when descending;
	 * mBookmarks is the raw bookmarks value from the JSON reply.
	 */
	private String mPath, mSelectedPath, mBookmarks;
	private MovieInfoListAdapter mMovieInfoListAdapter;
	private MovieParserAsyncTask mMovieParserAsyncTask;
	private Tracker mTracker;
	/**
	 * mOnlyOne marks a first load that must read mPath instead of a task argument; mDeleteFlag
	 * switches rows into delete mode; isAnim is true while no row has its delete panel slid open;
	 * isXmlParser records that the last listing came from the XML fallback.
	 */
	private boolean isBookmark = false, mDeleteFlag = false, mOnlyOne, isAnim = true, isXmlParser = false;
	/**
	 * Width factor for path-bar segments, set in loadResource.
	 */
	private float scale;
	/**
	 * Elapsed-realtime timestamp of the last accepted movie tap, used by movieInfoListListener to
	 * drop taps within two seconds.
	 */
	private long mClickTime;

	/**
	 * Entry point: records a screen view, picks the tablet or phone layout, caches widgets and
	 * starts the location lookup. Analytics failures are caught so they never block the page from
	 * loading.
	 */
	public void setDisplay(Activity activity) {
		mActivity = activity;

		try {
			mTracker = ((MainApp) mActivity.getApplication()).getTracker(TrackerName.APP_TRACKER);
			mTracker.setScreenName("MoviesPage");
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		((BaseSlideMenuActivity) mActivity).setSlideRole(SysInfoManager.isTablet() ? R.layout.movie_page_t : R.layout.movie_page_m);
		// Must run after setSlideRole, because findViewById can only find the widgets once the
		// layout has been installed.
		loadResource();
		setMovieInfo();
	}

	/**
	 * Resets the per-page state and caches widgets. mOnlyOne starts true so that the first parse
	 * run takes its path from mPath.
	 */
	private void loadResource() {
		mDeleteFlag = false;
		mOnlyOne = true;
		mClickTime = 0L;

		scale = mActivity.getResources().getDisplayMetrics().density;
		if (!SysInfoManager.isTablet()) {
			// Phones use three fifths of the screen density. Example: density 2.0 gives 2.0 / 5 *
			// 3 = 1.2, so a 160-unit path segment becomes (int) (160 * 1.2 + 0.5) = 192 px.
			scale = (scale / 5) * 3;
		}

		mMoviePathListLayout = (RelativeLayout) mActivity.findViewById(R.id.movies_path_list_layout);
		mMoviePathLayout = (LinearLayout) mActivity.findViewById(R.id.movies_path_layout);

		mMovieInfoListView = (ListView) mActivity.findViewById(R.id.movie_listview);
		mMovieDeleteText = (TextView) mActivity.findViewById(R.id.movie_delete_btn);
		mMovieDeleteText.setOnTouchListener(movieOptionListener);
		mMovieSelectDirectoryText = (TextView) mActivity.findViewById(R.id.movie_select_directory_btn);
		mMovieSelectDirectoryText.setOnTouchListener(movieOptionListener);
	}

	/**
	 * Fetches the recording locations and waits for them on the calling thread through get(), then
	 * either offers a chooser or loads the only location directly.
	 */
	private void setMovieInfo() {
		RecordPathJsonParser mRecordPathJsonParser = new RecordPathJsonParser();
		if (mRecordPathJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
			try {
				mPath = mRecordPathJsonParser.execute(mActivity).get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The reply is a comma-separated list of locations. Example: "/x/,/y/" splits into two
		// entries and opens the chooser, while "/x/" alone hides the select-directory button and
		// loads at once.
		String[] locationArray = mPath.split(",");

		if (locationArray.length > 1) {
			((BaseSlideMenuActivity) mActivity).menuClose();
			mMovieSelectDirectoryText.setVisibility(View.VISIBLE);
			selectDirectory(locationArray);
		} else {
			mMovieSelectDirectoryText.setVisibility(View.INVISIBLE);
			setMovieParser();
		}
	}

	/**
	 * Kept in a field so that setMovieParser can dismiss it once a location has been chosen.
	 */
	private Dialog selectDirectoryDialog;

	@SuppressWarnings("deprecation")
	private void selectDirectory(final String[] _locationArray) {
		LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewDialog = mInflater.inflate(R.layout.movie_select_directory_dialog, null);
		selectDirectoryDialog = DialogUtil.createCustomViewDialog(mActivity, viewDialog);

		if (!selectDirectoryDialog.isShowing()) {
			TextView titleTextView = (TextView) selectDirectoryDialog.findViewById(R.id.movie_select_directory_title);
			RelativeLayout cancelLayout = (RelativeLayout) selectDirectoryDialog.findViewById(R.id.movie_select_directory_cancle_layout);
			ListView directoryListView = (ListView) selectDirectoryDialog.findViewById(R.id.movie_select_directory_listview);

			DirectoryAdapter mDirectoryAdapter = new DirectoryAdapter(mActivity, R.layout.movie_select_directory_custom, _locationArray);
			directoryListView.setAdapter(mDirectoryAdapter);
			directoryListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						mTracker.send(new HitBuilders.EventBuilder().setCategory("MoviesPage_Dialog").setAction("OnItemClick").setLabel("Select Path").build());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// setMovieParser runs with no argument, so this relies on mOnlyOne still being
					// true; loadResource and the select-directory button both set it before this
					// dialog can appear.
					mPath = _locationArray[position];
					setMovieParser();
				}
			});

			titleTextView.setText(mActivity.getString(R.string.select_directory_dialog_title));

			cancelLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						mTracker.send(new HitBuilders.EventBuilder().setCategory("MoviesPage_Dialog").setAction("OnClick").setLabel("Press Cancel button").build());
					} catch (Exception e) {
						e.printStackTrace();
					}

					mPath = _locationArray[0];
					setMovieParser();
				}
			});

			selectDirectoryDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mPath = _locationArray[0];
					setMovieParser();
				}
			});

			selectDirectoryDialog.show();
		}
	}

	/**
	 * Clears the old path bar and starts a first-load parse run; the task reads mPath itself
	 * because no argument is passed.
	 */
	private void setMovieParser() {
		if (mMoviePathLayout != null) {
			mMoviePathLayout.removeAllViews();
		}

		mMovieParserAsyncTask = new MovieParserAsyncTask();
		if (mMovieParserAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mMovieParserAsyncTask.execute(new Object[] {});
		}

		// Dismissed after the task starts, so a tap in the chooser both loads the list and closes
		// the dialog.
		if (selectDirectoryDialog != null) {
			if (selectDirectoryDialog.isShowing()) {
				selectDirectoryDialog.dismiss();
			}
		}
	}

	/**
	 * Draws one tappable segment per mPathArrayList entry, using the index as the view id;
	 * pathTextClickListener reads that id back to rebuild the path up to the tapped segment.
	 */
	private void setPathLayout() {
		for (int i = 0; i < mPathArrayList.size(); i++) {
			TextView pathTextView = new TextView(mActivity);
			// Segments only get the click listener when the listing did not come from the XML
			// fallback.
			if (!isXmlParser) {
				pathTextView.setOnClickListener(pathTextClickListener);
			}
			pathTextView.setId(i);
			pathTextView.setTextColor(Color.parseColor("#676767"));
			if (SysInfoManager.isTablet()) {
				pathTextView.setTextSize(18);
			} else {
				pathTextView.setTextSize(15);
			}
			pathTextView.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams linearLayparams = new LinearLayout.LayoutParams((int) (160 * scale + 0.5f), -1);
			pathTextView.setLayoutParams(linearLayparams);

			// Index 0 is always labelled "Root". When it is the only segment it gets the
			// highlighted style; otherwise it gets the left rounded end.
			if (i == 0) {
				pathTextView.setText("Root");
				if (mPathArrayList.size() == 1) {
					pathTextView.setBackgroundResource(R.drawable.configuration_edittext_border);
					GradientDrawable pathTextViewDradient = (GradientDrawable) pathTextView.getBackground();
					pathTextViewDradient.setColor(Color.parseColor("#FF656565"));
					pathTextView.setTextColor(Color.parseColor("#cdcdcd"));
				} else {
					pathTextView.setBackgroundResource(R.drawable.movie_page_path_left_round);
				}
			} else {
				// Segments are URL-decoded for display because bookmark names are URL-encoded when
				// they are added to the path.
				pathTextView.setText(URLDecoder.decode(mPathArrayList.get(i)));
				pathTextView.setBackgroundResource(R.drawable.movie_page_path_middle_round);

				// The last segment is the current directory, so it swaps the middle background for
				// the highlighted right end.
				if (i == mPathArrayList.size() - 1) {
					pathTextView.setBackgroundResource(R.drawable.movie_page_path_right_round);
					GradientDrawable pathTextViewDradient = (GradientDrawable) pathTextView.getBackground();
					pathTextViewDradient.setColor(Color.parseColor("#FF656565"));
					pathTextView.setTextColor(Color.parseColor("#cdcdcd"));
				}
			}
			mMoviePathLayout.addView(pathTextView, i);
		}
	}

	/**
	 * Converts a length string to milliseconds. A single field counts as seconds and two fields as
	 * minutes:seconds; any further fields are ignored. Example: "90" gives 90000, and "5:30" gives
	 * (5 * 60 + 30) * 1000 = 330000. A non-numeric field throws NumberFormatException, which the
	 * .ts branch of movieInfoListListener catches and reports with a toast.
	 */
	private int getMilliSeconds(String _duration) {
		String[] durationArray = _duration.split(":");
		int duration;
		if (durationArray.length == 1) {
			duration = Integer.valueOf(durationArray[0]) * 1000;
		} else {
			duration = ((Integer.valueOf(durationArray[0]) * 60) + Integer.valueOf(durationArray[1])) * 1000;
		}

		return duration;
	}

	/**
	 * Navigates up the path bar by rebuilding the path from the root through the tapped segment.
	 * Tapping the last segment does nothing, since it is already the current directory.
	 */
	private OnClickListener pathTextClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("MoviesPage").setAction("OnClick").setLabel("Press Path button").build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			isAnim = true;
			TextView selectedPathText = (TextView) v;
			if (selectedPathText.getId() != mPathArrayList.size() - 1) {
				mSelectedPath = "";
				for (int i = 0; i <= selectedPathText.getId(); i++) {
					// The root entry "/" contributes only a separator, and every other entry adds
					// its name plus "/". Example: with ["/", "x", "y"] and id 1, i = 0 gives "/"
					// and i = 1 gives "/x/", which the trim below turns into "/x".
					mSelectedPath += (mPathArrayList.get(i).endsWith("/") ? "" : mPathArrayList.get(i)) + "/";
				}
				mMoviePathLayout.removeAllViews();
				mMovieParserAsyncTask = new MovieParserAsyncTask();
				if (mMovieParserAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
					// A lone "/" (root tapped) is kept as it is; any longer path loses its
					// trailing slash so it matches the form doInBackground splits.
					if (mSelectedPath.length() != 1) {
						mSelectedPath = mSelectedPath.substring(0, mSelectedPath.length() - 1);
					}
					mMovieParserAsyncTask.execute(mSelectedPath);
				}
			}
		}
	};

	/**
	 * Loads one directory listing. onPreExecute resets the shared lists on the UI thread,
	 * doInBackground fills them and returns whether bookmarks exist, and onPostExecute binds the
	 * results. Each run needs a new instance, because an AsyncTask can be executed only once.
	 */
	private class MovieParserAsyncTask extends AsyncTask<Object, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// The loading dialog is created once and reused across runs.
				if (mProgressDialog == null) {
					mProgressDialog = DialogUtil.createLoadingDialog(mActivity, mActivity.getString(R.string.loading));
				}
				mProgressDialog.show();
			} catch (Exception e) {
			}

			// Re-enables the bookmark control in case the last run disabled it in
			// onProgressUpdate.
			mMoviePathListLayout.setEnabled(true);
			mMoviePathListLayout.setBackgroundResource(R.drawable.drop_down_channel_dark_large);
			mPathArrayList = new ArrayList<String>();
			mMovieServiceNameArrayList = new ArrayList<String>();
			mMovieEventNameArrayList = new ArrayList<String>();
			mMovieDiscriptionArrayList = new ArrayList<String>();
			mMovieLengthArrayList = new ArrayList<String>();
			mMovieFileNameArrayList = new ArrayList<String>();
			mMovieReferArrayList = new ArrayList<String>();
			mMovieInfoArrayList = new ArrayList<ArrayList<String>>();
		}

		@Override
		protected Boolean doInBackground(Object... _path) {
			try {
				// First load: splits mPath into segments and derives mSelectedPath from it.
				// Example: "/x/y/" splits to ["", "x", "y"] (trailing empties dropped), giving
				// ["/", "x", "y"] and mSelectedPath "/x/y". Later runs take the path from the task
				// argument instead.
				if (mOnlyOne) {
					String[] pathArray = mPath.split("/");
					for (int i = 0; i < pathArray.length; i++) {
						if (i == 0) {
							mPathArrayList.add("/");
						} else {
							mPathArrayList.add(pathArray[i]);
						}
					}
					mSelectedPath = mPath.endsWith("/") ? mPath.substring(0, mPath.length() - 1) : mPath;
					mOnlyOne = false;
				} else {
					mPath = _path[0].toString();
					// Root is handled apart from the split, because "/".split("/") yields an empty
					// array and would leave the path bar with no segments.
					if (mPath.equals("/")) {
						mPathArrayList.add(mPath);
					} else {
						String[] pathArray = mPath.split("/");
						for (int i = 0; i < pathArray.length; i++) {
							if (i == 0) {
								mPathArrayList.add("/");
							} else {
								mPathArrayList.add(pathArray[i]);
							}
						}
					}
				}

				// The JSON listing is requested first. An HTML page or an empty reply switches to
				// the XML listing of the same directory.
				String result = JsonParser.getJsonObject("http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.movielist) + mPath);

				if (result.startsWith("<html>") || result.equals("")) {
					String url = "http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.movielist_web) + mPath;

					InputStream response = XmlParser.getSaxParserResponse(url);

					// In the XML branch the parser supplies the whole column table at once, and no
					// bookmarks are read, so isBookmark keeps its previous value.
					SAXParserFactory parserFactory = SAXParserFactory.newInstance();

					SAXParser parser = parserFactory.newSAXParser();
					XMLReader xmlReader = parser.getXMLReader();
					// do not resolve external entities from the response
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					MovieXmlParser movieXmlParser = new MovieXmlParser();
					xmlReader.setContentHandler(movieXmlParser);
					xmlReader.parse(new InputSource(response));
					mMovieInfoArrayList = movieXmlParser.getMovieInfo();
					isXmlParser = true;
				} else {
					JSONObject jsonObject = new JSONObject(result);

					mBookmarks = jsonObject.getString("bookmarks");

					if (!mBookmarks.equals("[]")) {
						mSubPathArrayList = new ArrayList<String>();
						isBookmark = true;
						// The bookmarks value arrives as the text of a JSON array and is flattened
						// by hand. Example: ["a","b"] loses its quotes and brackets to become a,b
						// and is split into "a" and "b". A name that contains a comma would be
						// split in two.
						String[] pathArray = mBookmarks.trim().replace("\"", "").replace("[", "").replace("]", "").split(",");
						for (int i = 0; i < pathArray.length; i++) {
							mSubPathArrayList.add(pathArray[i]);
						}
					} else {
						isBookmark = false;
					}

					JSONArray jsonArray = jsonObject.getJSONArray("movies");
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonArrayInfo = jsonArray.getJSONObject(j);
						mMovieServiceNameArrayList.add(jsonArrayInfo.getString("servicename"));
						mMovieEventNameArrayList.add(jsonArrayInfo.getString("eventname"));
						mMovieDiscriptionArrayList.add(jsonArrayInfo.getString("description"));
						mMovieLengthArrayList.add(jsonArrayInfo.getString("length"));
						mMovieFileNameArrayList.add(jsonArrayInfo.getString("filename"));
						mMovieReferArrayList.add(jsonArrayInfo.getString("serviceref"));
					}

					// Columns are added in the fixed order documented at mMovieInfoArrayList; note
					// that length goes before description here even though they are read the other
					// way round above.
					mMovieInfoArrayList.add(mMovieServiceNameArrayList);
					mMovieInfoArrayList.add(mMovieEventNameArrayList);
					mMovieInfoArrayList.add(mMovieLengthArrayList);
					mMovieInfoArrayList.add(mMovieDiscriptionArrayList);
					mMovieInfoArrayList.add(mMovieFileNameArrayList);
					mMovieInfoArrayList.add(mMovieReferArrayList);
				}

			} catch (Exception e) {
				// Any failure (network, JSON, XML) is reported once through publishProgress, which
				// runs onProgressUpdate on the UI thread, and the bookmark control is then hidden
				// in onPostExecute.
				isBookmark = false;
				publishProgress();
				e.printStackTrace();
			}

			return isBookmark;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// Greys out the bookmark control and tells the user to retry; the list is still bound
			// afterwards with whatever the lists hold.
			mMoviePathListLayout.setEnabled(false);
			mMoviePathListLayout.setBackgroundResource(R.drawable.drop_down_channel_light_large);
			Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(Boolean _isBookmark) {
			super.onPostExecute(_isBookmark);
			try {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
			}

			if (_isBookmark) {
				mMoviePathListLayout.setVisibility(View.VISIBLE);
				mMoviePathListLayout.setOnTouchListener(moviePathListListener);
			} else {
				mMoviePathListLayout.setVisibility(View.INVISIBLE);
			}

			mMovieInfoListAdapter = new MovieInfoListAdapter(mActivity, SysInfoManager.isTablet() ? R.layout.movie_listview_custom_t : R.layout.movie_listview_custom_m, mMovieInfoArrayList);
			mMovieInfoListView.setAdapter(mMovieInfoListAdapter);
			mMovieInfoListView.setOnItemClickListener(movieInfoListListener);

			setPathLayout();

			((BaseSlideMenuActivity) mActivity).menuClose();
		}
	}

	/**
	 * Bookmark drop-down button. Down and move events only swap the pressed and normal
	 * backgrounds; up opens a title-less, undimmed dialog listing mSubPathArrayList, placed just
	 * under the button and as wide as it.
	 */
	private OnTouchListener moviePathListListener = new OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.drop_down_channel_light_large);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(R.drawable.drop_down_channel_dark_large);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("MoviesPage").setAction("OnTouch").setLabel("Press Path List button").build());
				} catch (Exception e) {
					e.printStackTrace();
				}

				final LinearLayout mLeftParentsMenuLayout = (LinearLayout) mActivity.findViewById(R.id.left_parents_menu_layout);
				LinearLayout moviePageHeadLayout = (LinearLayout) mActivity.findViewById(R.id.movie_page_header);
				mSubPathDialog = new Dialog(mActivity);
				mSubPathDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSubPathDialog.setContentView(R.layout.bouquets_list_drop_dialog);
				mSubPathDialog.getWindow().getAttributes().windowAnimations = R.style.DropVertical;
				mSubPathDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mSubPathDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

				ListView movieSubPathListView = (ListView) mSubPathDialog.findViewById(R.id.bouquets_listview);
				MoviePathListAdapter mMoviePathListAdapter = new MoviePathListAdapter(mActivity, R.layout.bouquets_list_drop_dialog_custom, mSubPathArrayList);
				movieSubPathListView.setAdapter(mMoviePathListAdapter);

				movieSubPathListView.setOnItemClickListener(subPathListListener);

				mSubPathDialog.show();

				final LinearLayout bouquesListLayout = (LinearLayout) mSubPathDialog.findViewById(R.id.bouquets_list_drop_dialog);
				FrameLayout.LayoutParams frameLayparam = (FrameLayout.LayoutParams) bouquesListLayout.getLayoutParams();
				frameLayparam.width = v.getWidth();
				bouquesListLayout.setLayoutParams(frameLayparam);

				final WindowManager.LayoutParams params = mSubPathDialog.getWindow().getAttributes();
				// x is shifted by the left menu width, and y sits below the page header plus the
				// button's parent, so that the list lines up under the button on screen.
				params.x = (int) (((View) v.getParent()).getX() + mLeftParentsMenuLayout.getWidth());
				int height = moviePageHeadLayout.getHeight();
				params.y = height + ((View) v.getParent()).getHeight();

				// Heights are only known after the dialog has been laid out, so the clipping runs
				// in a posted Runnable.
				bouquesListLayout.post(new Runnable() {

					@Override
					public void run() {
						int dropDownHeight = bouquesListLayout.getHeight();
						int menuHeight = mLeftParentsMenuLayout.getHeight();
						float y = ((View) v.getParent()).getY();

						// Keeps the drop-down inside the space below the button. Example: menu
						// height 800, parent height 60 and parent y 100 leave 640; a 700 px list
						// is clipped to 640, while a 500 px list keeps its own height.
						if (dropDownHeight >= menuHeight - (int) (((View) v.getParent()).getHeight() + y)) {
							params.height = menuHeight - (int) (((View) v.getParent()).getHeight() + y);
						}

						mSubPathDialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
						mSubPathDialog.getWindow().setAttributes(params);
						v.setBackgroundResource(R.drawable.drop_down_channel_dark_large);
					}
				});
			}
			return true;
		}
	};

	/**
	 * Descends into a bookmark: closes the drop-down, clears the path bar and starts a parse run
	 * on mSelectedPath extended by the URL-encoded name.
	 */
	private OnItemClickListener subPathListListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			try {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("MoviesPage").setAction("OnItemClick").setLabel("Select SubPath").build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mSubPathDialog.isShowing()) {
				mSubPathDialog.dismiss();
			}
			mMoviePathLayout.removeAllViews();

			// At root the name is appended with no separator; deeper down a "/" joins it, matching
			// the trailing-slash-free form of mSelectedPath.
			if (mPathArrayList.size() == 1) {
				mSelectedPath = mSelectedPath + URLEncoder.encode(mSubPathArrayList.get(position));
				mMovieParserAsyncTask = new MovieParserAsyncTask();
				if (mMovieParserAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
					mMovieParserAsyncTask.execute(mSelectedPath);
				}
			} else {
				mSelectedPath = mSelectedPath + "/" + URLEncoder.encode(mSubPathArrayList.get(position));
				mMovieParserAsyncTask = new MovieParserAsyncTask();
				if (mMovieParserAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
					mMovieParserAsyncTask.execute(mSelectedPath);
				}
			}
		}
	};

	/**
	 * Feeds the bookmark drop-down. Each row is sized to the height of the button's parent so that
	 * rows match the header bar.
	 */
	private class MoviePathListAdapter extends BaseAdapter {
		Activity activity;
		ArrayList<String> subPathArrayList;
		int layout;
		LayoutInflater inflater;

		public MoviePathListAdapter(Activity _activity, int _layout, ArrayList<String> _subPathArrayList) {
			activity = _activity;
			subPathArrayList = _subPathArrayList;
			layout = _layout;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
			int i = 0;
			try {
				i = subPathArrayList.size();
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			return subPathArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			if (convertview == null) {
				convertview = inflater.inflate(layout, parent, false);
			}

			TextView bouquetsText = (TextView) convertview.findViewById(R.id.bouquets_custom_text);
			bouquetsText.setText(subPathArrayList.get(position));

			AbsListView.LayoutParams linearLayparams = (AbsListView.LayoutParams) convertview.getLayoutParams();
			linearLayparams.height = (((View) mMoviePathListLayout.getParent()).getHeight());
			convertview.setLayoutParams(linearLayparams);
			return convertview;
		}
	}

	/**
	 * Plays a tapped recording, or in delete mode only refreshes the list. Taps within 2000 ms of
	 * the last accepted one are dropped. Example: a tap at 10000 ms sets mClickTime, and a second
	 * tap at 11500 ms (1500 ms later) is ignored.
	 */
	private OnItemClickListener movieInfoListListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			// ignore repeated clicks within two seconds
			if ((SystemClock.elapsedRealtime() - mClickTime) >= 2000) {
				mClickTime = SystemClock.elapsedRealtime();
				try {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("MoviesPage").setAction("OnItemClick").setLabel("Select Movie").build());
				} catch (Exception e) {
					e.printStackTrace();
				}

				isAnim = true;

				if (!mDeleteFlag) {
					int recordingDuration;
					// File names ending in .ts are treated as recordings, with a duration taken
					// from column 2; any other file plays as a movie with duration 0. In both
					// cases spaces in the file name are escaped as %20 and the host's credentials
					// are placed in the URL.
					if (mMovieInfoArrayList.get(4).get(position).endsWith(".ts")) {
						try {
							String url;
							// When the transcoding port is 8002 the stream is fetched from that
							// port; otherwise it uses the host's regular HTTP port.
							if (HostFactory.host.transcording_port.equals("8002")) {
								url = "http://" + HostFactory.host.userName + ":" + HostFactory.host.passWord + "@" + HostFactory.host.addr + ":8002" + mActivity.getString(R.string.moviestream)
										+ mMovieInfoArrayList.get(4).get(position).replace(" ", "%20");
							} else {
								url = "http://" + HostFactory.host.userName + ":" + HostFactory.host.passWord + "@" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.moviestream)
										+ mMovieInfoArrayList.get(4).get(position).replace(" ", "%20");
							}

							recordingDuration = getMilliSeconds(mMovieInfoArrayList.get(2).get(position));

							// defaultplayer 0 selects the built-in player; any other value hands
							// the URL to ExternalPlayer.
							if (HostFactory.host.defaultplayer == 0) {
								VideoPlayerActivity.start(mActivity, url, mMovieInfoArrayList.get(0).get(position), "recording", recordingDuration, false);
							} else {
								ExternalPlayer mExternalPlayer = new ExternalPlayer(mActivity);
								mExternalPlayer.StartExternalPlayer(url);
							}
						} catch (Exception e) {
							Toast.makeText(mActivity, "Can not be play.", Toast.LENGTH_LONG).show();
						}

					} else {
						String url = "http://" + HostFactory.host.userName + ":" + HostFactory.host.passWord + "@" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.moviestream)
								+ mMovieInfoArrayList.get(4).get(position).replace(" ", "%20");

						if (HostFactory.host.defaultplayer == 0) {
							VideoPlayerActivity.start(mActivity, url, mMovieInfoArrayList.get(0).get(position), "movie", 0, false);
						} else {
							ExternalPlayer mExternalPlayer = new ExternalPlayer(mActivity);
							mExternalPlayer.StartExternalPlayer(url);
						}
					}
				} else {
					mMovieInfoListAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Binds the column table to rows. A row's count comes from column 0, so every column must be
	 * at least that long or the row fails inside the catch below and shows stale views.
	 */
	private class MovieInfoListAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<ArrayList<String>> movieInfoArrayList;
		private int layout;
		private LayoutInflater inflater;

		public MovieInfoListAdapter(Activity _activity, int _layout, ArrayList<ArrayList<String>> _movieInfoArrayList) {
			activity = _activity;
			movieInfoArrayList = _movieInfoArrayList;
			layout = _layout;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int i = 0;
			try {
				// A table with no columns, as well as a null one, gives zero rows.
				i = movieInfoArrayList.get(0).size();
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			return movieInfoArrayList.get(position).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = inflater.inflate(layout, parent, false);
				}
				TextView serviceNameText = (TextView) convertView.findViewById(R.id.movie_service_name);
				TextView eventnameText = (TextView) convertView.findViewById(R.id.movie_event_name);
				TextView serviceUhr = (TextView) convertView.findViewById(R.id.movie_service_uhr);
				TextView serviceMinuten = (TextView) convertView.findViewById(R.id.movie_service_minuten);
				TextView serviceDiscription = (TextView) convertView.findViewById(R.id.movie_service_discription);

				serviceNameText.setText(movieInfoArrayList.get(0).get(position));
				eventnameText.setText(movieInfoArrayList.get(1).get(position));
				String fileName = movieInfoArrayList.get(4).get(position);
				// Shows the recording time taken from a file name of the form ".../<8 digits> <4
				// digits> - ...". Example: "/x/12345678 2015 - y.ts" shows "20:15 Uhr"; a name
				// that does not match leaves the field empty.
				serviceUhr.setText(fileName.matches(".*/\\d{8} \\d{4} - .*") ? fileName.replaceAll(".*/\\d{8} (\\d\\d)(\\d\\d) - .*", "$1:$2 Uhr") : "");
				serviceMinuten.setText(movieInfoArrayList.get(2).get(position) + " Minuten");
				serviceDiscription.setText(movieInfoArrayList.get(3).get(position));

				RelativeLayout movieInfoLayout = (RelativeLayout) convertView.findViewById(R.id.movie_info_layout);

				// Recycled row views may still carry the slide animation from an earlier delete,
				// so it is cleared before the row is reused.
				movieInfoLayout.clearAnimation();

				LinearLayout movieDeleteLayout = (LinearLayout) convertView.findViewById(R.id.movie_delete_layout);
				LinearLayout movieDeleteIconLayout = (LinearLayout) convertView.findViewById(R.id.movie_delete_icon_layout);
				// In delete mode a row shows its delete icon. The row view is stored as the icon's
				// tag so the click handler can reach sibling views of a recycled row.
				if (mDeleteFlag) {
					movieDeleteIconLayout.setVisibility(View.VISIBLE);
					movieDeleteIconLayout.setTag(convertView);

					movieDeleteIconLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// First tap (isAnim true) slides the info panel away, reveals the
							// delete panel and clears isAnim so that other rows cannot open too;
							// tapping again while it is false closes everything by rebinding the
							// list.
							if (isAnim) {
								View subConvertView = (View) v.getTag();

								RelativeLayout infoLayout = (RelativeLayout) subConvertView.findViewById(R.id.movie_info_layout);
								Animation mInfoLayoutAnimation = AnimationUtils.loadAnimation(mActivity, SysInfoManager.isTablet() ? R.anim.delete_layout_left_translate_t : R.anim.delete_layout_left_translate_m);
								mInfoLayoutAnimation.setFillAfter(true);
								infoLayout.startAnimation(mInfoLayoutAnimation);
								isAnim = false;

								LinearLayout deleteLayout = (LinearLayout) subConvertView.findViewById(R.id.movie_delete_layout);
								deleteLayout.setVisibility(View.VISIBLE);

								deleteLayout.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Sends the delete request for column 5's reference and
										// waits for its Boolean on the UI thread through get(). On
										// success the row is removed from every column at the
										// index captured when the row was bound, and isAnim is
										// restored.
										if (!isAnim) {
											Boolean isSuccess = false;
											try {
												isSuccess = new OnlyRequestJsonParer().execute("http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.moviedelete) + "" + mMovieInfoArrayList.get(5).get(position).replace(" ", "%20"), "result", mMovieInfoArrayList.get(5).get(position).replace(" ", "%20"), "deleteMovie").get();
											} catch (InterruptedException e) {
												e.printStackTrace();
											} catch (ExecutionException e) {
												e.printStackTrace();
											}

											if (isSuccess) {
												for (int i = 0; i < mMovieInfoArrayList.size(); i++) {
													mMovieInfoArrayList.get(i).remove(position);
												}

												v.setVisibility(View.INVISIBLE);

												isAnim = true;
												mMovieInfoListAdapter.notifyDataSetChanged();
											} else {
												Toast.makeText(mActivity, mActivity.getString(R.string.movie_delete_fail), Toast.LENGTH_LONG).show();
											}
										}
									}
								});
							} else {
								isAnim = true;
								mMovieInfoListAdapter.notifyDataSetChanged();
							}
						}
					});
				} else {
					movieDeleteIconLayout.setVisibility(View.GONE);
					movieDeleteLayout.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Handles the select-directory and delete buttons: down and move events only swap the pressed
	 * and normal backgrounds, and the action itself runs on up.
	 */
	@SuppressWarnings("deprecation")
	private OnTouchListener movieOptionListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.movie_select_directory_btn:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (SysInfoManager.isTablet()) {
						mMovieSelectDirectoryText.setBackgroundResource(R.drawable.black_btn_hover);
					} else {
						mMovieSelectDirectoryText.setBackgroundResource(R.drawable.folder_btn_hover);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (SysInfoManager.isTablet()) {
						mMovieSelectDirectoryText.setBackgroundResource(R.drawable.black_btn);
					} else {
						mMovieSelectDirectoryText.setBackgroundResource(R.drawable.folder_btn);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						mTracker.send(new HitBuilders.EventBuilder().setCategory("MoviesPage").setAction("OnTouch").setLabel("Press Select Directory button").build());
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (SysInfoManager.isTablet()) {
						mMovieSelectDirectoryText.setBackgroundResource(R.drawable.black_btn);
					} else {
						mMovieSelectDirectoryText.setBackgroundResource(R.drawable.folder_btn);
					}
					// Re-fetches the locations as a first load, so the chooser or the single
					// location sets mPath again.
					mOnlyOne = true;
					setMovieInfo();
				}
				break;

			case R.id.movie_delete_btn:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (SysInfoManager.isTablet()) {
						mMovieDeleteText.setBackgroundResource(R.drawable.red_btn_hover);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (SysInfoManager.isTablet()) {
						mMovieDeleteText.setBackgroundResource(R.drawable.red_btn);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						mTracker.send(new HitBuilders.EventBuilder().setCategory("MoviesPage").setAction("OnTouch").setLabel("Press Delete Movie button").build());
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (SysInfoManager.isTablet()) {
						mMovieDeleteText.setBackgroundResource(R.drawable.red_btn);

						// On tablets the button text is the mode state: the delete label enters
						// delete mode and shows the done label, and any other text leaves it.
						if (mActivity.getString(R.string.upper_delete).equals(mMovieDeleteText.getText())) {
							if (SysInfoManager.isTablet()) {
								mMovieDeleteText.setText(mActivity.getString(R.string.done));
							}

							mDeleteFlag = true;
							isAnim = true;
						} else {
							if (SysInfoManager.isTablet()) {
								mMovieDeleteText.setText(mActivity.getString(R.string.upper_delete));
							}
							mDeleteFlag = false;
							isAnim = false;
						}
					} else {
						// On phones the text alternates between the literal values "a" and "b",
						// standing for normal and delete mode, with a matching background.
						if ("a".equals(mMovieDeleteText.getText())) {
							mMovieDeleteText.setText("b");
							mMovieDeleteText.setBackgroundResource(R.drawable.delete_btn_hover);

							mDeleteFlag = true;
							isAnim = true;
						} else {
							mMovieDeleteText.setText("a");
							mMovieDeleteText.setBackgroundResource(R.drawable.delete_btn);

							mDeleteFlag = false;
							isAnim = false;
						}
					}
					// Rebinding makes every row show or hide its delete icon for the new mode.
					mMovieInfoListAdapter.notifyDataSetChanged();
				}
				break;
			}

			return true;
		}
	};

	/**
	 * Feeds the location chooser with one text row per entry of the comma-split location list; a
	 * null array counts as zero rows.
	 */
	private class DirectoryAdapter extends BaseAdapter {
		Activity activity;
		String[] locationArray;
		int layout;
		LayoutInflater inflater;

		public DirectoryAdapter(Activity _activity, int _layout, String[] _locationArray) {
			activity = _activity;
			locationArray = _locationArray;
			layout = _layout;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int i = 0;
			try {
				i = locationArray.length;
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			return locationArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(layout, parent, false);
			}
			TextView directoryText = (TextView) convertView.findViewById(R.id.movie_select_directory_text);
			directoryText.setText(locationArray[position]);
			return convertView;
		}

	}
}
