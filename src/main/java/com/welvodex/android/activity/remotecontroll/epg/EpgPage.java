/*
 * Shows a programme guide grid for one bouquet of a box reached over HTTP. setDisplay fetches the
 * bouquet list, then EpgAsyncTask loads that bouquet's channels and the events of up to 15
 * channels per page, trying a JSON endpoint first and an XML endpoint when the reply is empty or
 * starts with "<html>". The worker thread and the UI thread take turns row by row: each channel's
 * events are published, drawn as a row of cells in onProgressUpdate, and only then is the worker
 * woken to fetch the next channel. When the task ends, onPostExecute draws the half-hour timeline
 * and the channel column and starts MarginThread, which moves the current-time marker through the
 * handler. One shared touch listener scrolls the grid and timeline together, loads the next 15
 * channels after a repeated release at the same scrolled position, and opens EpgInfo when an event
 * cell is tapped.
 */
package com.welvodex.android.activity.remotecontroll.epg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.boxsetup.setup.ConnectionPage;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.json.parser.BouquetJsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.ChannelXmlParser;
import com.welvodex.android.parser.xml.parser.EpgXmlParser;
import com.welvodex.android.util.DialogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The SimpleDateFormat suppression covers the timeline formatter, which is built without an
 * explicit locale, and HandlerLeak covers the anonymous Handler field.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class EpgPage {
	private Tracker mTracker;
	private RelativeLayout mBouquetsListLayout;
	private TextView mBouquetsTextView;
	private RelativeLayout.LayoutParams mBouquetsLayoutParams;
	private LinearLayout mBouquetsLayout;
	private LinearLayout.LayoutParams mEpgInfoLeftLayoutParams;
	private RelativeLayout mEpgInfoLeftLayout;
	private LinearLayout mServiceInfoLayout;
	private Dialog mBouquesListDialog;
	// Pixels per density unit: the display density, cut to three quarters on non-tablets. Every
	// size below is n * mScale + 0.5 truncated; for example a phone with density 2.0 gets 1.5, so
	// one 30-minute slot is (int)(120 * 1.5 + 0.5) = 180 px.
	private float mScale;
	private Dialog mProgressDialog;
	private TextView mTitleTextView;// Epg 프로그램
	// Loop flag for MarginThread; the focus listener clears it and onPostExecute sets it again
	// before starting or waking the thread.
	private boolean isRunning = true;
	private RelativeLayout.LayoutParams layparam;// 마진을위한 부분
	// Left margin in pixels of the current-time marker, measured from the grid origin mInitTime
	// and advanced by the handler.
	private int mCurrentTimeMargin;
	// Event lists of the channel being drawn; the JSON branch fills them as 0 start seconds, 1
	// duration seconds, 2 title, 3 sref, 4 long description, 5 service name, 6 id. The worker
	// replaces this per channel while onProgressUpdate reads it, which is what the wait/notify
	// handshake guards.
	private ArrayList<ArrayList<String>> mEpgArray;
	// Event lists taken from the tag of the last touched cell; passed to EpgInfo together with
	// that cell's id, which is the event index.
	private ArrayList<ArrayList<String>> mTappedEpgArray;
	// Index of the first channel on the current page; 0 for a new bouquet and raised by 15 for
	// each further page.
	private int mChannelNumber = 0;
	private LinearLayout epgGroupParentLinearLayout;
	private LinearLayout timeLinearLayout;// 타임라인
	private LinearLayout channelLinearLayout;// 채널별 라인
	private ArrayList<String> eventstartArray;
	private ArrayList<String> eventdurationArray;
	private ArrayList<String> eventtitleArray;
	private ArrayList<String> eventreferenceArray;
	private ArrayList<String> eventdescriptionArray;
	private ArrayList<String> eventidArray;
	private ArrayList<String> eventchannelNameArray;
	// Channel list of the bouquet: index 0 holds display names and index 1 service references, in
	// the same order. Rebuilt only on the "init" run and reused by later pages.
	private ArrayList<ArrayList<String>> AllChannelArray;
	private HorizontalScrollView mScroll_Horizontal, mTime_Scroll_Horizontal;
	private ScrollView mScroll_Vertical;
	// mScrollY keeps the scroll offset seen at the previous release, so a second release at the
	// same offset can trigger the next page.
	private int mCurrentX = 0, mCurrentY = 0, mScrollY = 0;
	// True while the first page of a bouquet is built; it gates recomputing the grid origin,
	// drawing the timeline and looking up the channel panel views.
	private boolean mFirstPage = true;
	// Grid origin in epoch seconds: the fetch time rounded down to a 30-minute boundary, kept for
	// all later pages.
	private long mInitTime;
	private int mPositionX, mPositionY;
	// Bouquet list as used here: index 0 holds names for the label and adapter, index 1 references
	// sent as sRef.
	private ArrayList<ArrayList<String>> mBouquetsArrayList;
	private RelativeLayout mTimeLineLayout;
	private EpgAsyncTask mEpgAsyncTask;
	private MarginThread mMarginThread;
	private int mBouquetsIndex;
	private BouquetJsonParser mBouquetJsonParser;
	private Activity mActivity;
	private String mCurrentTime;
	// Runs on the thread that constructs EpgPage; message 1 comes from MarginThread every 30
	// seconds.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				try {
					// 2 * mScale px is 30 s at 120 * mScale px per 1800 s; with mScale 1.5 that is
					// 3 px, the same as 30 / 1800 * 180.
					mCurrentTimeMargin += (int) (2 * mScale + 0.5f);
					layparam.leftMargin = mCurrentTimeMargin;
					mTimeLineLayout.setLayoutParams(layparam);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	};

	// Lists bouquet names for the drop-down dialog, reading the names list at index 0 of the
	// bouquet list.
	private class BouquetsAdapter extends BaseAdapter {

		Activity activity;
		int layout;
		ArrayList<ArrayList<String>> bouquetsArrayList;
		AbsListView.LayoutParams linearLayparams;
		LayoutInflater inflater;

		public BouquetsAdapter(Activity _activity, int _layout,
				ArrayList<ArrayList<String>> _bouquetsArrayList) {
			activity = _activity;
			bouquetsArrayList = _bouquetsArrayList;
			layout = _layout;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Any failure, such as a null list, leaves the count at 0, so the dialog just shows no
		 * rows.
		 */
		public int getCount() {
			int count = 0;
			try {
				count = bouquetsArrayList.get(0).size();
			} catch (Exception e) {

			}
			return count;
		}

		public Object getItem(int position) {
			return bouquetsArrayList.get(position).get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertview, ViewGroup parent) {
			// getView 함수는 한글라인 씩 데이터를 가져와서 레이아웃에 부어준다
			if (convertview == null) {
				// convertview가 없는 것은 재활용이 되지 않는다는 것
				// LayoutInflator 를 이용해서 layout을 inflator 해서 view를 생성한다
				convertview = inflater.inflate(layout, parent, false);
			}
			// 뷰 컴퍼넌트에 데이터 바인딩
			TextView bouquetsText = (TextView) convertview
					.findViewById(R.id.bouquets_custom_text);
			// Row text comes from the names list only; the references list is not read here.
			bouquetsText.setText(bouquetsArrayList.get(0).get(position));
			bouquetsText.setTextSize(15);

			linearLayparams = (AbsListView.LayoutParams) convertview.getLayoutParams();
			// Each row is made as tall as the bouquet button, read when the row is bound, so it
			// follows the button's current layout height.
			linearLayparams.height = mBouquetsListLayout.getHeight();
			convertview.setLayoutParams(linearLayparams);
			return convertview;
		}
	}

	// Entry point, also re-entered when another bouquet is chosen: it resets paging to the first
	// page, sets the layout, loads bouquets and starts the EPG task with the given bouquet index.
	public void setDisplay(Activity _activity, int _index) {
		mActivity = _activity;
		try {
			mTracker = ((MainApp) mActivity.getApplication())
					.getTracker(MainApp.TrackerName.APP_TRACKER);
			mTracker.setScreenName("EpgPage");
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mFirstPage = true;
		mChannelNumber = 0;
		mBouquetsIndex = _index;
		mScale = mActivity.getResources().getDisplayMetrics().density;
		// Phones get three quarters of the density so the same dp-like sizes fit a smaller screen.
		if (!SysInfoManager.isTablet()) {
			mScale = (mScale / 4 * 3);
		}
		((BaseSlideMenuActivity) mActivity)
				.setSlideRole(SysInfoManager.isTablet() ? R.layout.epg_page_t
						: R.layout.epg_page_m);
		mBouquetJsonParser = new BouquetJsonParser(_activity);
		// Bouquets 화면에 띄우기위해 Bouquets을 알아내는 Parser
		if (mBouquetJsonParser.getStatus() != Status.RUNNING) {
			try {
				// execute().get() blocks the calling thread until the bouquet parser returns; any
				// exception sets the list to null, which takes the toast branch below.
				mBouquetsArrayList = mBouquetJsonParser.execute().get();
			} catch (Exception e) {
				mBouquetsArrayList = null;
				e.printStackTrace();
			}
		}
		if (mBouquetsArrayList != null) {
			mEpgAsyncTask = new EpgAsyncTask();// 해당 채널의 EPG정보 파싱
			// The first argument is the "init" string resource, which tells doInBackground to
			// rebuild the channel list; the second is the bouquet index, returned as the task
			// result.
			mEpgAsyncTask.execute(mActivity.getString(R.string.init),
					mBouquetsIndex);
		} else {
			// 예외처리
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mActivity,
						mActivity.getString(R.string.try_again),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(mActivity,
						mActivity.getString(R.string.try_again),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Parameters are a mode string and a bouquet index; progress values are either a row index
	// with its event count or the single value 9999 for failure; the result is the bouquet index.
	public class EpgAsyncTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// One loading dialog is created and reused across tasks, while its cancel listener is
			// set again on each run so it targets the current mEpgAsyncTask.
			if (mProgressDialog == null) {
				mProgressDialog = DialogUtil.createLoadingDialog(mActivity,
						mActivity.getString(R.string.loading));
			}
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// 로딩창을 닫을 경우에
					if (mMarginThread != null && mMarginThread.isAlive()) {
						mMarginThread.interrupt();
					}
					if (mEpgAsyncTask != null)
						mEpgAsyncTask.cancel(true);// 현재 동작하는 EpgAsyncTask의
												   // doInBackground를 취소시킨다.
					GotoConnectionPage();
				}
			});
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				Toast.makeText(mActivity,
						mActivity.getString(R.string.try_again),
						Toast.LENGTH_SHORT).show();
			}
			// Reset so that each new page needs two releases at the same position before another
			// page loads.
			mScrollY = 0;
			mScroll_Horizontal = (HorizontalScrollView) mActivity
					.findViewById(R.id.horizontal_scroll);
			mScroll_Vertical = (ScrollView) mActivity
					.findViewById(R.id.vertical_scroll);
			mTime_Scroll_Horizontal = (HorizontalScrollView) mActivity
					.findViewById(R.id.timelayout_horizontal_scroll);
			// The same touchHandler serves the three scroll views and every cell, so dragging
			// anywhere scrolls and a tap on a cell selects it.
			mScroll_Vertical.setOnTouchListener(touchHandler);// 스크롤 화면 터치
			mTime_Scroll_Horizontal.setOnTouchListener(touchHandler);// 스크롤 화면
																   // 터치
			mScroll_Horizontal.setOnTouchListener(touchHandler);// 스크롤 화면 터치
			mBouquetsListLayout = (RelativeLayout) mActivity
					.findViewById(R.id.epg_bouquets_list_layout);
			mBouquetsListLayout.setOnTouchListener(bouquetsListListener);
			mBouquetsTextView = (TextView) mActivity
					.findViewById(R.id.epg_bouquets_text);
			mBouquetsTextView.requestFocus();
			// Any focus change of this text view stops the marker thread through
			// viewFocusListener.
			mBouquetsTextView.setOnFocusChangeListener(viewFocusListener);
			mBouquetsTextView.setText(mActivity.getString(R.string.loading));
		}

		@Override
		protected Integer doInBackground(Object... _parameter) {
			try {
				// Fetch time in epoch seconds; sent as time= in each event request and used by
				// onProgressUpdate and onPostExecute for the grid origin and marker.
				mCurrentTime = Long.toString(System.currentTimeMillis() / 1000);
				// Only the "init" run loads the channel list; "more" runs reuse AllChannelArray
				// and only fetch events.
				if (mActivity.getString(R.string.init).equals(
						_parameter[0].toString())) {
					ArrayList<String> ChannelNameArray = new ArrayList<String>();
					ArrayList<String> ReferenceArray = new ArrayList<String>();
					AllChannelArray = new ArrayList<ArrayList<String>>();
					String result = JsonParser.getJsonObject("http://"
							+ HostFactory.host.addr + ":"
							+ HostFactory.host.http_Port
							+ mActivity.getString(R.string.getservices)
							+ "?sRef="
							+ URLEncoder.encode(mBouquetsArrayList.get(1)
									.get((Integer) _parameter[1]).toString()));
					// An empty reply or an HTML page from the JSON endpoint switches to the XML
					// endpoint with the same service reference.
					if (result.startsWith("<html>") || result.equals("")) {
						String url = "http://"
								+ HostFactory.host.addr
								+ ":"
								+ HostFactory.host.http_Port
								+ mActivity.getString(R.string.getservices_web)
								+ "?sRef="
								+ URLEncoder.encode(mBouquetsArrayList.get(1)
										.get((Integer) _parameter[1])
										.toString());
						InputStream response = XmlParser
								.getSaxParserResponse(url);
						SAXParserFactory parserFactory = SAXParserFactory
								.newInstance();
						SAXParser parser = parserFactory.newSAXParser();
						XMLReader xmlReader = parser.getXMLReader();
						ChannelXmlParser channelXmlParser = new ChannelXmlParser();
						xmlReader.setContentHandler(channelXmlParser);
						// The channel XML is read through a UTF-8 reader, while the event XML
						// further down is parsed from the raw stream.
						Reader reader = new InputStreamReader(response,
								"UTF-8");
						InputSource is = new InputSource(reader);
						is.setEncoding("UTF-8");
						xmlReader.parse(is);
						AllChannelArray = channelXmlParser.getChannelArrayList();
					} else {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject
								.getJSONArray("services");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonArrayInfo = jsonArray
									.getJSONObject(i);
							ChannelNameArray.add(jsonArrayInfo
									.getString("servicename"));
							ReferenceArray.add(jsonArrayInfo
									.getString("servicereference"));
						}
						AllChannelArray.add(ChannelNameArray);
						AllChannelArray.add(ReferenceArray);
					}
				}
				for (int i = 0; i < 15; i++) {
					// This is a handshake with onProgressUpdate. The worker publishes one row,
					// then waits on the task object until the UI thread has built that row and
					// calls notify, or fails and cancels the task. The wait must stay inside this
					// synchronized block, and the notify must stay after the row views are added.
					// Otherwise rows could be drawn out of order, or from arrays the next pass
					// has already replaced.
					synchronized (mEpgAsyncTask) {
						// Stops early when the page runs past the channel list; channelLine later
						// pads the grid to 15 rows.
						if (i + mChannelNumber >= AllChannelArray.get(1).size()) {
							break;
						}
						// References containing "::" are not fetched; they are published with 0
						// events and drawn as an empty row.
						if (!AllChannelArray.get(1).get(mChannelNumber + i)
								.toString().contains("::")) {
							String result = JsonParser.getJsonObject("http://"
									+ HostFactory.host.addr
									+ ":"
									+ HostFactory.host.http_Port
									+ mActivity.getString(R.string.epgservice)
									+ URLEncoder.encode(AllChannelArray.get(1)
											.get(mChannelNumber + i))
									+ "&time="
									+ mCurrentTime
									+ "&endTime=1440");
							// Fresh lists for every channel, so cells already drawn keep their own
							// lists in their tags while the next channel is parsed.
							eventstartArray = new ArrayList<String>();
							eventdurationArray = new ArrayList<String>();
							eventtitleArray = new ArrayList<String>();
							eventreferenceArray = new ArrayList<String>();
							eventdescriptionArray = new ArrayList<String>();
							eventchannelNameArray = new ArrayList<String>();
							eventidArray = new ArrayList<String>();
							mEpgArray = new ArrayList<ArrayList<String>>();
							if (result.startsWith("<html>") || result.equals("")) {
								String url = "http://"
										+ HostFactory.host.addr
										+ ":"
										+ HostFactory.host.http_Port
										+ mActivity
												.getString(R.string.epgservice_web)
										+ URLEncoder.encode(AllChannelArray
												.get(1).get(mChannelNumber + i))
										+ "&time="
										+ mCurrentTime
										+ "&endTime=1440";
								InputStream response = XmlParser
										.getSaxParserResponse(url);
								SAXParserFactory parserFactory = SAXParserFactory
										.newInstance();
								SAXParser parser = parserFactory.newSAXParser();
								XMLReader xmlReader = parser.getXMLReader();
								EpgXmlParser epgXmlParser = new EpgXmlParser();
								xmlReader.setContentHandler(epgXmlParser);
								xmlReader.parse(new InputSource(response));
								mEpgArray = epgXmlParser.getEpgInfoArrayList();
								publishProgress(new Integer[] {
										mChannelNumber + i,
										mEpgArray.get(2).size() });
							} else {
								JSONObject jsonObject = new JSONObject(result);
								JSONArray jsonArray = jsonObject
										.getJSONArray("events");

								for (int i2 = 0; i2 < jsonArray.length(); i2++) {
									JSONObject jsonArrayInfo = jsonArray
											.getJSONObject(i2);

									// A literal "null" start or duration becomes "0" so the
									// Long.valueOf and Float.valueOf calls in onProgressUpdate can
									// parse it.
									eventstartArray
											.add(jsonArrayInfo
													.getString("begin_timestamp")
													.equals("null") ? "0"
													: jsonArrayInfo
															.getString("begin_timestamp"));
									eventdurationArray
											.add(jsonArrayInfo
													.getString("duration_sec")
													.equals("null") ? "0"
													: jsonArrayInfo
															.getString("duration_sec"));
									eventtitleArray.add(jsonArrayInfo
											.getString("title"));
									eventreferenceArray.add(jsonArrayInfo
											.getString("sref"));
									eventdescriptionArray.add(jsonArrayInfo
											.getString("longdesc"));
									eventchannelNameArray.add(jsonArrayInfo
											.getString("sname"));
									eventidArray
											.add(jsonArrayInfo.getString("id"));

								}
								// The lists are attached only when events exist, so an empty reply
								// publishes a count of 0 and gets the single no-event cell.
								if (jsonArray.length() != 0) {
									mEpgArray.add(eventstartArray);
									mEpgArray.add(eventdurationArray);
									mEpgArray.add(eventtitleArray);
									mEpgArray.add(eventreferenceArray);
									mEpgArray.add(eventdescriptionArray);
									mEpgArray.add(eventchannelNameArray);
									mEpgArray.add(eventidArray);
								}
								publishProgress(new Integer[] {
										mChannelNumber + i,
										eventdurationArray.size() });
							}

						} else {
							// 마커 채널은 이벤트 없이 행만 추가
							publishProgress(new Integer[] { mChannelNumber + i,
									0 });
						}
						mEpgAsyncTask.wait(); // 해당 스레드를 동기화 시킨다
											 // (notify가 될 때까지 현재 스레드를 stop(Wait)시킨다.)
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 9999 is the failure signal checked in onProgressUpdate, which cancels the task.
				publishProgress(new Integer[] { 9999 });
			}// 예외로 오류체크
			// Returned as the bouquet index for the label; after errorMsg cancels the task,
			// onPostExecute does not run.
			return (Integer) _parameter[1];
		}

		// EPG채널 정보를 가져오기위한 과정
		@Override
		protected void onProgressUpdate(Integer... _values) {
			// Failure signal from doInBackground; only one value is sent, so the row fields are
			// not read.
			if (_values[0] == 9999) {
				errorMsg();
				return;
			}
			final LinearLayout epgGroupLinearLayout = new LinearLayout(
					mActivity);
			final LinearLayout epgLinearLayout = new LinearLayout(mActivity);
			try {
				// mInitTime is the current time rounded down to a 30-minute (1800 s) boundary. For
				// example, 1000000 % 1800 = 1000, so mInitTime = 999000. Every cell width is
				// measured from this origin, which "more" pages keep along with the timeline.
				if (mFirstPage) {
					// Computed only on the first page; later pages keep the first origin so their
					// cells line up with the existing timeline.
					long diff = (Long.valueOf(mCurrentTime) % 1800);
					mInitTime = Long.valueOf(mCurrentTime) - diff;
				}
				epgGroupParentLinearLayout = (LinearLayout) mActivity
						.findViewById(R.id.epggroupparent_linearlayout);// 전체내용
				// 위치가져오기
				epgGroupLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (50 * mScale + 0.5f)));
				epgGroupLinearLayout.setOrientation(LinearLayout.VERTICAL);
				epgGroupParentLinearLayout.addView(epgGroupLinearLayout);
				epgLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));// 내용
				epgLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				epgGroupLinearLayout.addView(epgLinearLayout);// 내용 추가
				// The loop runs one step past the last event: steps 0 to count-1 draw events and
				// the step equal to count adds a no-event filler stretching to the end of the row.
				if (_values[1] != 0) {
					for (int j = 0; j <= _values[1]; j++) {// Epg이벤트가 있을때.
						TextView titleline = new TextView(mActivity);
						titleline.setOnTouchListener(touchHandler);
						int duration = 0;
						if (j == 0) {
							// 조회한 첫번째 epg Data
							if (Long.valueOf(mEpgArray.get(0).get(0)) < mInitTime) {
								// Event started before the origin: only the part after mInitTime
								// is drawn. With slot 180 px, origin 999000, start 998100 and
								// duration 3600, the width is (3600 - 900) / 1800 * 180 = 270 px.
								long initStartTime = mInitTime
										- Long.valueOf(mEpgArray.get(0).get(0));// 시작시간
																			   // -
																			   // 현재시간
								duration = (int) ((Long.valueOf(mEpgArray.get(
										1).get(0)) - initStartTime) / 1800f * (int) (120 * mScale + 0.5f));
							} else if (Long.valueOf(mEpgArray.get(0).get(0)) > mInitTime) {
								// Event starts after the origin: the gap before it is added to its
								// width, so the row still begins at the origin. With start 999600
								// and duration 1800, the width is (1800 + 600) / 1800 * 180 = 240
								// px.
								long initStartTime = Long.valueOf(mEpgArray
										.get(0).get(0)) - mInitTime;// 시작시간 -
																   // 현재시간
								duration = (int) ((Long.valueOf(mEpgArray.get(
										1).get(0)) + initStartTime) / 1800f * (int) (120 * mScale + 0.5f));
							} else if (Long.valueOf(mEpgArray.get(0).get(0)) == mInitTime) {
								// Start exactly at the origin: the width is the duration alone,
								// 1800 s giving one 180 px slot.
								duration = (int) (Float.valueOf(mEpgArray.get(1)
										.get(0)) / 1800f * (int) (120 * mScale + 0.5f));
							}
						} else if (j != _values[1]) {
							// Later events are sized by their own duration only, each following
							// the previous cell without gaps.
							duration = (int) (Float.valueOf(mEpgArray.get(1)
									.get(j)) / 1800f * (int) (120 * mScale + 0.5f));
						}
						if (j == _values[1]) {
							/* 빈공간 */
							titleline.setText(mActivity
									.getString(R.string.no_event));
							titleline
									.setLayoutParams(new LinearLayout.LayoutParams(
											android.view.ViewGroup.LayoutParams.MATCH_PARENT,
											android.view.ViewGroup.LayoutParams.MATCH_PARENT));
							titleline
									.setBackgroundResource(R.drawable.epg_cell_background);
						} else {
							titleline.setText(mEpgArray.get(2).get(j));
							titleline
									.setLayoutParams(new LinearLayout.LayoutParams(
											duration,
											android.view.ViewGroup.LayoutParams.MATCH_PARENT));
							titleline
									.setBackgroundResource(R.drawable.epg_cell_background);
							titleline
									.setLines(1);
						}
						// The id is the event index and the tag holds this channel's lists, which
						// touchHandler reads to open EpgInfo for the tapped event.
						titleline.setId(j);
						titleline.setGravity(Gravity.CENTER);
						titleline.setTag(mEpgArray);
						titleline.setTextColor(Color.WHITE);
						titleline.setEllipsize(TruncateAt.END);
						titleline.setClickable(true);// 이 view가 클릭될것임
						epgLinearLayout.addView(titleline);
						// Copies the cell's size into margin params with a 1 px right margin,
						// giving a thin gap between neighbouring cells.
						ViewGroup.MarginLayoutParams margin_textview = new ViewGroup.MarginLayoutParams(
								titleline.getLayoutParams());
						margin_textview.setMargins(0, 0, 1, 0);
						titleline
								.setLayoutParams(new LinearLayout.LayoutParams(
										margin_textview));
					}
				} else {// // Epg이벤트 없을 경우
					final TextView titleLineEmpty = new TextView(mActivity);
					titleLineEmpty.setOnTouchListener(touchHandler);
					titleLineEmpty.setText(mActivity
							.getString(R.string.no_event));
					// Fifty 30-minute slots wide; with a 180 px slot that is 9000 px, against 49
					// timeline labels of 8820 px.
					titleLineEmpty
							.setLayoutParams(new LinearLayout.LayoutParams(
									(int) (120 * mScale + 0.5f) * 50,
									android.view.ViewGroup.LayoutParams.MATCH_PARENT));
					titleLineEmpty.setGravity(Gravity.CENTER);
					titleLineEmpty.setBackgroundResource(R.drawable.epg_cell_background);
					titleLineEmpty.setLines(1);
					titleLineEmpty.setTextColor(Color.WHITE);
					titleLineEmpty.setEllipsize(TruncateAt.END);
					titleLineEmpty.setClickable(true);
					epgLinearLayout.addView(titleLineEmpty);
				}
				// Wakes the worker only after this row is in the layout; if an exception skips
				// this, errorMsg cancels the task instead.
				synchronized (mEpgAsyncTask) {
					mEpgAsyncTask.notify();// 해당 스레드를 깨운다
				}

			} catch (Exception e) {
				e.printStackTrace();
				errorMsg();
			}
		}

		@Override
		protected void onPostExecute(Integer _result) {
			// Epg로딩
			try {
				mTimeLineLayout = (RelativeLayout) mActivity
						.findViewById(R.id.timeline_relativelayout);
				// Later "more" pages reuse the existing timeline and channel panel settings and only
				// append rows.
				if (mFirstPage) {
					// The first page draws the timeline, which also sets mInitTime from the same
					// fetch time.
					TimeLine(Long.valueOf(mCurrentTime));// 타임라인 만들기
				}
				// Builds the channel column for this page, then places the marker.
				if (_result != null) {
					channelLine();
					layparam = (RelativeLayout.LayoutParams) mTimeLineLayout
							.getLayoutParams();
					// Marker offset from the origin plus 30 s, scaled to the slot width. With now
					// 1000000, origin 999000 and slot 180 px: (1000 + 30) / 1800 * 180 = 103, plus
					// 0.5 truncates to 103.
					mCurrentTimeMargin = (int) ((((Long.valueOf(mCurrentTime) - mInitTime) + 30) / 1800f)
							* (int) (120 * mScale + 0.5f) + 0.5f);
					layparam.leftMargin = mCurrentTimeMargin;
					mTimeLineLayout.setLayoutParams(layparam);
					isRunning = true;
					// One marker thread is kept: a live thread is interrupted, which ends its
					// current sleep early, rather than starting a second one.
					if (mMarginThread != null && mMarginThread.isAlive()) {
						mMarginThread.interrupt();
					} else {
						mMarginThread = new MarginThread();
						mMarginThread.start();
					}
					mBouquetsListLayout.setVisibility(View.VISIBLE);
					// EPG 로딩창 닫기
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					((BaseSlideMenuActivity) mActivity).menuClose();
					// Shows the chosen bouquet's name, using the index returned by doInBackground.
					mBouquetsTextView.setText(mBouquetsArrayList.get(0).get(
							_result));
				} else {
					errorMsg();
				}

			} catch (Exception e) {
				errorMsg();
			}

		}

		/**
		 * Draws 30-minute labels from the origin across one day, each a slot of 120 * mScale px so
		 * the labels line up with the event cells.
		 */
		private void TimeLine(Long currentTime) {
			long diff = currentTime % 1800;// 30분단위로 나눴을때 생기는 나머지( 초단위)
			mInitTime = currentTime - diff;
			String timeLabel;
			ArrayList<String> timeLineArrayList = new ArrayList<String>();
			// Inclusive bound: 86400 / 1800 = 48 steps plus the origin gives 49 labels.
			for (long i = mInitTime; i <= (mInitTime + (86400)); i = i + 1800) {
				long startTime = i * 1000;
				Date date = new Date(startTime);
				// "a hh:mm" gives the AM/PM marker followed by the 12-hour time of each slot
				// start.
				SimpleDateFormat timeFormat = new SimpleDateFormat("a hh:mm");
				timeLabel = timeFormat.format(date);
				timeLineArrayList.add(timeLabel);

			}

			timeLinearLayout = (LinearLayout) mActivity
					.findViewById(R.id.timelayout_allepg);
			timeLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (50 * mScale + 0.5f)));
			for (int i = 0; i < timeLineArrayList.size(); i++) {
				TextView timeline;
				timeline = new TextView(mActivity);
				timeline.setTextColor(Color.WHITE);
				timeline.setText(timeLineArrayList.get(i));
				timeline.setGravity(Gravity.CENTER);
				timeline.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (120 * mScale + 0.5f), (int) (50 * mScale + 0.5f)));
				timeline.setBackgroundColor(0xff454545);
				timeLinearLayout.addView(timeline);
			}
		}

		private void channelLine() {

			// 채널리스트부분에 추가를 위한.
			if (mFirstPage) {
				// The side panel views are looked up once per bouquet; later pages reuse the
				// stored references and params.
				channelLinearLayout = (LinearLayout) mActivity
						.findViewById(R.id.channellayout_allepg);
				mBouquetsLayout = (LinearLayout) mActivity
						.findViewById(R.id.epg_bouquets_list_parents_layout);
				mBouquetsLayoutParams = (RelativeLayout.LayoutParams) mBouquetsLayout
						.getLayoutParams();
				mServiceInfoLayout = (LinearLayout) mActivity
						.findViewById(R.id.service_info_layout);
				mEpgInfoLeftLayout = (RelativeLayout) mActivity
						.findViewById(R.id.epg_info_left_layout);
				mEpgInfoLeftLayoutParams = (LinearLayout.LayoutParams) mEpgInfoLeftLayout
						.getLayoutParams();
				// 좌측 채널 패널 만들때 처음 한번만 설정하기
			}

			// markerCount counts the marker entries of this page so far. It is subtracted from the
			// displayed number, so markers do not take a channel number.
			int markerCount = 0;// 마커 채널 수 (채널 번호에서 제외)
			for (int i = 0; i < 15; i++) {
				// Rows past the end of the channel list get a blank channel cell and blank EPG
				// row, so every page adds 15 rows.
				if (i + mChannelNumber >= AllChannelArray.get(0).size()) {
					noChannelSetting();
				} else {
					try {
						LinearLayout SubChannelLinearLayout = new LinearLayout(
								mActivity);
						channelLinearLayout.addView(SubChannelLinearLayout);
						final TextView channelline = new TextView(mActivity);
						channelline.setGravity(Gravity.CENTER_VERTICAL);
						SubChannelLinearLayout
								.setLayoutParams(new LinearLayout.LayoutParams(
										android.view.ViewGroup.LayoutParams.MATCH_PARENT,
										(int) (50 * mScale + 0.5f)));
						channelline.setTextColor(0xFF676767);
						if (!AllChannelArray.get(1).get(mChannelNumber + i)
								.toString().contains("::")) {
							// Example: on the first page with a marker at index 2, the entry at
							// index 3 shows 3 + 1 + 0 - 1 = 3, right after channel 2. Markers on
							// earlier pages are not counted, since markerCount starts at 0 for
							// each page.
							channelline.setText((i + 1 + mChannelNumber - markerCount)
									+ ". " + AllChannelArray.get(0).get(mChannelNumber + i));
							channelline
									.setBackgroundResource(R.drawable.epg_channel_background);// 채널에배경
						} else {
							channelline.setText(" "
									+ AllChannelArray.get(0).get(
											mChannelNumber + i)); // 마커채널있을경우
							channelline.setBackgroundColor(0x99676767);// 마커채널있을경우
							markerCount++;
						}
						channelline.setLines(1);
						channelline.setEllipsize(TruncateAt.END);
						channelline.setPadding((int) (5 * mScale + 0.5f), 0,
								(int) (5 * mScale + 0.5f), 0);
						channelline
								.setLayoutParams(new LinearLayout.LayoutParams(
										(int) (190 * mScale + 0.5f),
										android.view.ViewGroup.LayoutParams.MATCH_PARENT));// 채널리스트
																						   // 색상,
																						   // 크기
																						   // 결정
						SubChannelLinearLayout.addView(channelline);
					} catch (Exception e) {
						e.printStackTrace();
						errorMsg();
					}
				}
			}
			// The bouquet button and the empty info area are given the channel column's width of
			// 190 * mScale so the left panel lines up.
			mBouquetsLayoutParams.height = (int) (50 * mScale + 0.5f);
			mBouquetsLayoutParams.width = (int) (190 * mScale + 0.5f);
			mBouquetsLayout.setLayoutParams(mBouquetsLayoutParams);
			// Epg 설명부분 빈공간
			mEpgInfoLeftLayoutParams.width = (int) (190 * mScale + 0.5f);
			mEpgInfoLeftLayout.setLayoutParams(mEpgInfoLeftLayoutParams);
		}

	}

	// Creates one ConnectionPage on first use and reuses it for every later switch.
	private void GotoConnectionPage() {
		if (mConnectionPageController == null) {
			mConnectionPageController = new ConnectionPage();
		}
		mConnectionPageController.setDisplay(mActivity, mActivity);
	}

	private void errorMsg() {
		// This assumes mProgressDialog exists, which onPreExecute ensures once a task has run.
		// The task is cancelled, so a worker waiting for its row ends and onPostExecute is skipped.
		mEpgAsyncTask.cancel(true);
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// After cancelling, the user is told to retry and sent to the connection page.
		Toast.makeText(mActivity, mActivity.getString(R.string.try_again),
				Toast.LENGTH_SHORT).show();
		GotoConnectionPage();
	}

	private ConnectionPage mConnectionPageController;

	// Sleeps 30 seconds and then asks the handler to move the marker, while isRunning holds. An
	// interrupt ends the sleep early; the exception is caught and the message is still sent before
	// the flag is checked.
	class MarginThread extends Thread {
		@Override
		public void run() {
			while (isRunning) {
				try {
					sleep(30 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}
	}

	View.OnTouchListener touchHandler = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 선택한 정보 클릭했을때 효과
				// Raw coordinates are stored before the try block, so dragging still works when
				// the touched view is a scroll view and the TextView cast below throws.
				mCurrentX = (int) event.getRawX();
				mCurrentY = (int) event.getRawY();

				try {
					// The previous selection gets its normal background back unless it is the same
					// cell or a no-event cell.
					if (mTitleTextView != null
							&& mTitleTextView != (TextView) v
							&& !mTitleTextView.getText().equals(
									mActivity.getString(R.string.no_event))) {
						mTitleTextView
								.setBackgroundResource(R.drawable.epg_cell_background);// 이전에선택했던색상
																					   // 회색으로
					}
					mTitleTextView = (TextView) v;
					mTappedEpgArray = (ArrayList<ArrayList<String>>) (mTitleTextView
							.getTag());
					mPositionX = (int) event.getX();
					mPositionY = (int) event.getY();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				// Scrolls by the finger's movement since the last event, so the content follows
				// the finger in both directions.
				scrollBy((mCurrentX - x), (mCurrentY - y));
				mCurrentX = x;
				mCurrentY = y;
				break;
			case MotionEvent.ACTION_UP:
				// The next 15 channels are loaded when a release happens twice at the same
				// non-zero vertical scroll position, which means the view cannot scroll further,
				// while the bouquet has channels past this page.
				if (mScrollY == v.getScrollY() && v.getScrollY() != 0
						&& mChannelNumber + 15 < AllChannelArray.get(0).size()) {
					// A later page keeps the grid origin, timeline and panel setup and only
					// appends rows.
					mFirstPage = false;
					mChannelNumber += 15;
					// If the refetch throws, the assignment is skipped and the earlier bouquet
					// list stays in use.
					if (mBouquetJsonParser.getStatus() != Status.RUNNING) {
						try {
							mBouquetsArrayList = mBouquetJsonParser.execute(
									mActivity).get();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (mBouquetsArrayList != null) {
						mEpgAsyncTask = new EpgAsyncTask();
						mEpgAsyncTask.execute("more", mBouquetsIndex);
					} else {
						Toast.makeText(mActivity,
								mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
					}
				} else {
					mScrollY = v.getScrollY();
				}

				try {
					// A release within 10 px of the press on both axes, in the view's own
					// coordinates, counts as a tap on the selected cell.
					if ((int) event.getX() - 10 <= mPositionX
							&& (int) event.getX() + 10 >= mPositionX
							&& (int) event.getY() - 10 <= mPositionY
							&& (int) event.getY() + 10 >= mPositionY
							&& !mTitleTextView.getText().equals(
									mActivity.getString(R.string.no_event))) {

						try {
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("EpgPage")
									.setAction("OnTouch")
									.setLabel("Select Service").build());
						} catch (Exception e) {
							e.printStackTrace();
						}

						mTitleTextView
								.setBackgroundResource(R.drawable.epg_cell_background_dark);

						// Opens event details with the tapped cell's event lists and its id as the
						// event index.
						new EpgInfo(mActivity, mTappedEpgArray, mTitleTextView
								.getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			return true;
		}
	};

	// Opens the bouquet drop-down under the bouquet button when it is released, highlighting the
	// button while it is pressed.
	private OnTouchListener bouquetsListListener = new OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.drop_down_channel_light);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("EpgPage")
							.setAction("OnTouch")
							.setLabel("Press Bouquet List button")
							.build());
				} catch (Exception e) {
					e.printStackTrace();
				}

				final ListView bouquetsListView;
				final LinearLayout mLeftParentsMenuLayout = (LinearLayout) mActivity
						.findViewById(R.id.left_parents_menu_layout);
				mBouquesListDialog = DialogUtil
						.createBouquetListDialog(mActivity);
				bouquetsListView = (ListView) mBouquesListDialog
						.findViewById(R.id.bouquets_listview);
				BouquetsAdapter bouquetsAdapter = new BouquetsAdapter(mActivity,
						R.layout.bouquets_list_drop_dialog_custom,
						mBouquetsArrayList);
				bouquetsListView.setAdapter(bouquetsAdapter);
				bouquetsListView.setOnItemClickListener(bouquetsListener);
				mBouquesListDialog.show();
				final LinearLayout bouquesListLayout = (LinearLayout) mBouquesListDialog
						.findViewById(R.id.bouquets_list_drop_dialog);
				android.widget.FrameLayout.LayoutParams frameLayparam;
				frameLayparam = (android.widget.FrameLayout.LayoutParams) bouquesListLayout
						.getLayoutParams();
				// The dialog is made twice as wide as the button.
				frameLayparam.width = (v.getWidth() * 2);
				bouquesListLayout.setLayoutParams(frameLayparam);

				final android.view.WindowManager.LayoutParams params;
				params = mBouquesListDialog.getWindow().getAttributes();
				// Places the dialog just below the button, offset by the left menu's width and the
				// service info bar's height.
				params.x = (int) (v.getX() + mLeftParentsMenuLayout
						.getWidth());
				params.y = (int) (v.getY() + v.getHeight() + mServiceInfoLayout
						.getHeight());

				bouquesListLayout.post(new Runnable() {
					@Override
					public void run() {
						// After layout, the dialog's height is capped so it ends at the bottom of
						// the left menu instead of running past it.
						if (bouquesListLayout.getHeight() >= mLeftParentsMenuLayout
								.getHeight()
								- (int) (v.getY() + v.getHeight() + mServiceInfoLayout
										.getHeight())) {
							params.height = mLeftParentsMenuLayout.getHeight()
									- (int) (v.getY() + v.getHeight() + mServiceInfoLayout
											.getHeight());
						}
						mBouquesListDialog.getWindow().setGravity(
								Gravity.TOP | Gravity.LEFT);
						mBouquesListDialog.getWindow().setAttributes(params);
						v.setBackgroundResource(R.drawable.drop_down_channel_dark);
					}
				});
			}
			return true;
		}
	};

	private OnItemClickListener bouquetsListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View clickedView,
				int position, long id) {
			try {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("EpgPage").setAction("OnItemClick")
						.setLabel("Select Bouquet").build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Choosing a bouquet reloads the whole page through setDisplay with the chosen
			// position as the new bouquet index.
			setDisplay(mActivity, position);// list 누르면 재실행
			if (mBouquesListDialog.isShowing()) {
				mBouquesListDialog.dismiss();
			}
		}
	};

	private OnFocusChangeListener viewFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// 포커스 변경 시 타임라인 쓰레드 종료
			if (mMarginThread != null) {
				if (mMarginThread.isAlive()) {
					mMarginThread.interrupt();
				}
			}
			// Cleared after the interrupt, so the woken thread sends one more message and then
			// leaves its loop.
			isRunning = false;
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}
	};

	// The grid and the timeline scroll horizontally by the same amount so time labels stay above
	// their cells.
	private void scrollBy(int _x, int _y) {
		mScroll_Horizontal.scrollBy(_x, 0);
		mTime_Scroll_Horizontal.scrollBy(_x, 0);
		mScroll_Vertical.scrollBy(0, _y);
	}

	// Pads the page with one empty row: an empty EPG row in the grid and a blank cell in the
	// channel column.
	private void noChannelSetting() {
		final LinearLayout epgGroupLinearLayout = new LinearLayout(mActivity);
		final LinearLayout epgLinearLayout = new LinearLayout(mActivity);
		try {
			epgGroupParentLinearLayout = (LinearLayout) mActivity
					.findViewById(R.id.epggroupparent_linearlayout);// 전체내용
																  // 위치가져오기
			epgGroupLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (50 * mScale + 0.5f)));
			epgGroupLinearLayout.setOrientation(LinearLayout.VERTICAL);
			epgGroupParentLinearLayout.addView(epgGroupLinearLayout);
			epgLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));// 내용
			epgLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			epgGroupLinearLayout.addView(epgLinearLayout);// 내용 추가
		} catch (Exception e1) {
			Toast.makeText(mActivity, mActivity.getString(R.string.try_again),
					Toast.LENGTH_LONG).show();
			GotoConnectionPage();
		}

		final TextView titleLineEmpty = new TextView(mActivity);
		// Posted so the filler is sized after the timeline has been laid out and its width is
		// known.
		timeLinearLayout.post(new Runnable() {
			public void run() {
				titleLineEmpty
						.setLayoutParams(new LinearLayout.LayoutParams(
								timeLinearLayout.getWidth(),
								android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				// 빈공간
				titleLineEmpty.setBackgroundResource(R.drawable.epg_cell_background);
				epgLinearLayout.addView(titleLineEmpty);
			}
		});
		channelLinearLayout = (LinearLayout) mActivity
				.findViewById(R.id.channellayout_allepg);
		mBouquetsLayout = (LinearLayout) mActivity
				.findViewById(R.id.epg_bouquets_list_parents_layout);
		// 채널이 없는 행의 채널 부분에 빈공간
		LinearLayout SubChannelLinearLayout = new LinearLayout(mActivity);
		channelLinearLayout.addView(SubChannelLinearLayout);
		final TextView channelline = new TextView(mActivity);
		channelline.setGravity(Gravity.CENTER_VERTICAL);
		SubChannelLinearLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (50 * mScale + 0.5f)));
		channelline.setText("");
		channelline
				.setBackgroundResource(R.drawable.epg_channel_background);
		channelline
				.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (190 * mScale + 0.5f),
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));// 채널리스트
																		   // 색상,
																		   // 크기
																		   // 결정

		SubChannelLinearLayout.addView(channelline);

	}

}
