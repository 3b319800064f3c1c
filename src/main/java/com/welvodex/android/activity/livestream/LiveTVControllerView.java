/*
 * Drives the information bar of a live TV player screen: the constructor binds the bar's views
 * from the player activity and starts a background fetch of now and next programme data for one
 * channel reference. For each of "now" and "next", the task tries a JSON endpoint and falls back
 * to an XML endpoint parsed with SAX when the reply is empty or starts with "<html>". Each
 * programme found is appended to a set of parallel lists, whose index 0 the UI treats as the
 * current programme and any later index as the next one. onPostExecute fills the bar, progress bar
 * and clock from those lists. The info button reuses the same lists to build a full-screen detail
 * dialog, and the service icon opens a LiveTVServiceControllerView; both buttons first send an
 * analytics event.
 */
package com.welvodex.android.activity.livestream;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.CurrentEpgXmlParser;
import com.welvodex.android.util.DialogUtil;
import com.welvodex.android.vlc.video.VideoPlayerActivity;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LiveTVControllerView {
  private ProgressBar mProgress;
  /**
   * Filled by the background task: channelName from "sname" or XML item 5, and currentTime as a
   * string of epoch seconds, later multiplied by 1000.
   */
  private String channelName, currentTime;
  private TextView detaileView_CurrentStartTime, detaileView_NextStartTime,
      detaileView_CurrentEndTime, detaileView_NextEndTime,
      detaileView_CurrentServiceName, detaileView_NextServiceName,
      detaileView_CurrnetRemaining, detaileView_NextRemaining,
      detaileView_Currentdescription, detaileView_Nextdescription,
      detaileView_ChannelName;
  private TextView mChannelName, mCurrentTime, mCurrentStartTime,
      mNextStartTime, mCurrentServiceName, mNextServiceName, mCurrnetRemaining,
      mNextRemaining;
  private ImageView mDetailContent, mServieceIcon;
  /**
   * Parallel lists in which the same index describes one programme; times and durations are kept
   * as strings of seconds and converted only when displayed.
   */
  private ArrayList<String> startTimeArray, serviceNameArray,
      serviceRemainingArray, descriptionArray, durationArray;
  private ImageView detaileView_Cancel;
  private String mChannelRefer;
  private MediaControllerAsyncTask mMediaControllerAsynctask;
  private VideoPlayerActivity mActivity;
  /**
   * Stays null if the application lookup fails, so every send is wrapped in its own try.
   */
  private Tracker mTracker;

  public LiveTVControllerView(VideoPlayerActivity _activity, String _channelRefer) {
    mActivity = _activity;
    mChannelRefer = _channelRefer;

    // The catch lets construction and the fetch go ahead without analytics when the application
    // cannot be cast or has no tracker.
    try {
      // Obtain the shared Tracker instance.
      MainApp application = (MainApp) mActivity.getApplication();
      mTracker = application.getTracker(MainApp.TrackerName.APP_TRACKER);
    } catch (Exception e) {
      e.printStackTrace();
    }

    initController();
  }

  /**
   * 컨트롤러 초기화 함수.
   */
  private void initController() {
    // All views are looked up in the activity's current layout, so that layout must already be set
    // before this object is built.
    mProgress = (ProgressBar) mActivity.findViewById(R.id.mediacontroller_progress);
    mChannelName = (TextView) mActivity.findViewById(R.id.channelName);
    mCurrentTime = (TextView) mActivity.findViewById(R.id.currentTime);
    mCurrentStartTime = (TextView) mActivity.findViewById(R.id.currentstartime);
    mNextStartTime = (TextView) mActivity.findViewById(R.id.nextstarttime);
    mCurrentServiceName = (TextView) mActivity
        .findViewById(R.id.currentservicename);
    mNextServiceName = (TextView) mActivity.findViewById(R.id.nextservicename);
    mCurrnetRemaining = (TextView) mActivity
        .findViewById(R.id.currentremaining);
    mNextRemaining = (TextView) mActivity.findViewById(R.id.nextremaining);

    mServieceIcon = (ImageView) mActivity
        .findViewById(R.id.livestream_serviece_icon);
    // mServiceListener is assigned by its field initializer, which runs before the constructor
    // body, so it is non-null here.
    mServieceIcon.setOnClickListener(mServiceListener);
    mDetailContent = (ImageView) mActivity.findViewById(R.id.info_icon);
    // The info icon is optional in the layout; when present it takes initial focus.
    if (mDetailContent != null) {
      mDetailContent.requestFocus();
      mDetailContent.setOnClickListener(mDetailListener);
    }

    showMediaInfo();
  }

  /**
   * 채널명, 채널 현재 시간, 현재 서비스명, 남아있는 시간을 표시하는 부분.
   */
  private void showMediaInfo() {

    // A new AsyncTask can be executed only once, so each call creates a fresh one; a fresh task is
    // PENDING, so the status check lets execute run.
    mMediaControllerAsynctask = new MediaControllerAsyncTask();

    if (mMediaControllerAsynctask.getStatus() != AsyncTask.Status.RUNNING) {
      mMediaControllerAsynctask.execute();
    }
  }
@SuppressLint("SimpleDateFormat") public class MediaControllerAsyncTask extends
      AsyncTask<String, Integer, Boolean> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... arg0) {
          // Lists are recreated on every run so results from an earlier fetch never accumulate;
          // the click listeners read these same fields later.
          startTimeArray = new ArrayList<String>();
          serviceNameArray = new ArrayList<String>();
          serviceRemainingArray = new ArrayList<String>();
          descriptionArray = new ArrayList<String>();
          durationArray = new ArrayList<String>();
          String result = "";
          // Only this first request is retried, after HostFactory.setHost refreshes the host from
          // the activity.
          try {
            
              result = JsonParser.getJsonObject("http://"+HostFactory.host.addr+":"+HostFactory.host.http_Port+mActivity.getString(R.string.epgservicenow)+mChannelRefer);
          } catch (Exception e) {
            HostFactory.setHost(mActivity);
              result = JsonParser.getJsonObject("http://"+HostFactory.host.addr+":"+HostFactory.host.http_Port+mActivity.getString(R.string.epgservicenow)+mChannelRefer);

          }
          // An empty or HTML reply means the JSON endpoint did not answer usefully, so the same
          // channel reference is requested from the web XML endpoint instead.
          if (!result.startsWith("<html>")&& !result.equals("")) {
            addJsonInfo(result);
          } else {
            try {
                String url="http://"+HostFactory.host.addr+":"+HostFactory.host.http_Port+mActivity.getString(R.string.epgservicenow_web)+ mChannelRefer;
              addXmlInfo(url);
            } catch (Exception e) {
              // Returning false makes onPostExecute show the "N/A" placeholder state instead of
              // partial data.
              return false;
            }
          }
          // The "next" event follows the same JSON-then-XML path and is appended after the current
          // one, giving it the higher index.
          result = JsonParser.getJsonObject("http://"+HostFactory.host.addr+":"+HostFactory.host.http_Port+mActivity.getString(R.string.epgservicenext)+mChannelRefer);
          if (!result.startsWith("<html>")&& !result.equals("")) {
            addJsonInfo(result);
          } else {
            try {
                String url="http://"+HostFactory.host.addr+":"+HostFactory.host.http_Port+mActivity.getString(R.string.epgservicenext_web)+ mChannelRefer;
              addXmlInfo(url);
            } catch (Exception e) {
              return false;
            }
          }
      return true;
    }

    /**
     * Reads only the first element of "events" and appends five fields to the lists; channelName
     * and currentTime are overwritten, so the last successful call wins. A JSONException is
     * printed and leaves the lists one entry short.
     */
    private void addJsonInfo(String _result) {
      try {
        JSONObject mJson = new JSONObject(_result); // 산출된 문자열을 JSON객체로 생성
        JSONObject jsonArrayInfo = mJson.getJSONArray("events").getJSONObject(
            0); // JSON객체에서 list의 값을 가져옴.
        startTimeArray
            .add(jsonArrayInfo.getString("begin_timestamp"));
        serviceNameArray.add(jsonArrayInfo.getString("title"));
        serviceRemainingArray.add(jsonArrayInfo.getString("remaining"));
        descriptionArray.add(jsonArrayInfo.getString("longdesc"));
        durationArray.add(jsonArrayInfo.getString("duration_sec"));
        channelName = jsonArrayInfo.getString("sname");
        currentTime = jsonArrayInfo.getString("now_timestamp");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * The handler returns a positional list whose items 0 to 6 match the JSON keys
     * begin_timestamp, title, remaining, longdesc, duration_sec, sname and now_timestamp. Network,
     * parse and index errors propagate to doInBackground, which then returns false.
     */
    private void addXmlInfo(String url) throws Exception {
      InputStream response = XmlParser.getSaxParserResponse(url);
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      SAXParser parser = parserFactory.newSAXParser();
      XMLReader xmlReader = parser.getXMLReader();
      // Do not resolve external entities where the parser supports it.
      try {
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e) {
        e.printStackTrace();
      }
      CurrentEpgXmlParser currentEpgXmlParser = new CurrentEpgXmlParser();
      xmlReader.setContentHandler(currentEpgXmlParser);
      xmlReader.parse(new InputSource(response));
      ArrayList<String> EpgInfoArrayList = currentEpgXmlParser.getEpgService();
      startTimeArray.add(EpgInfoArrayList.get(0));
      serviceNameArray.add(EpgInfoArrayList.get(1));
      serviceRemainingArray.add(EpgInfoArrayList.get(2));
      descriptionArray.add(EpgInfoArrayList.get(3));
      durationArray.add(EpgInfoArrayList.get(4));
      channelName = EpgInfoArrayList.get(5);
      currentTime = EpgInfoArrayList.get(6);
    }

    /**
     * Runs on the UI thread after the fetch; the outer catch silently drops any error, such as a
     * null channelName.
     */
    @Override
    protected void onPostExecute(Boolean result) {
      try {
        if (result) {
          mChannelName.setText((channelName.equals("")) ? "N/A" : channelName);

          if (mProgress != null) {
            try {
              // Max is the programme length and progress the part already played: with duration
              // 3600 and remaining 900, max is 3600 and progress 2700, a bar 75% full.
              mProgress
                  .setMax(Integer.valueOf(durationArray.get(0)));

              mProgress
                  .setProgress(Integer.valueOf(durationArray.get(0))
                      - Integer.valueOf(serviceRemainingArray.get(0)));
              // A zero duration, or any parse error below, shows a full bar as 10 of 10.
              if (durationArray.get(0).equals("0")) {
                mProgress.setMax(10);
                mProgress.setProgress(10);
              }
            } catch (Exception e) {
              mProgress.setMax(10);
              mProgress.setProgress(10);
            }

          }
          try {
            for (int i = 0; i < startTimeArray.size(); i++) {
              // Timestamps are epoch seconds, so they are multiplied by 1000 for Date and shown as
              // 24-hour HH:mm in the default time zone.
              long startMillis = Long.valueOf(startTimeArray.get(i)) * 1000;
              Date date = new Date(startMillis);
              SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
              String startTime = timeFormat.format(date);
              
              if (i == 0) {
                mCurrentServiceName.setText(serviceNameArray.get(i).equals("") ? "N/A"
                    : serviceNameArray.get(i));
                mCurrentStartTime.setText(startTime);
                // Remaining seconds are divided by 60 with integer division: 1530 becomes
                // "+25min", dropping the 30 seconds.
                mCurrnetRemaining.setText("+"
                    + Integer.valueOf(serviceRemainingArray.get(i)) / 60
                    + "min");
              } else {
                mNextServiceName.setText(serviceNameArray.get(i).equals("") ? "N/A"
                    : serviceNameArray.get(i));
                // For the next programme the full duration is shown, not a remaining time.
                mNextRemaining.setText("+"
                    + Integer.valueOf(durationArray.get(i)) / 60
                    + "min");
                mNextStartTime.setText(startTime);
              }
            }
            // The clock shows the server's now_timestamp, not the device time, as a 12-hour time
            // with an AM/PM marker in the default locale.
            long now = Long.valueOf(currentTime) * 1000;
            Date date = new Date(now);
            SimpleDateFormat sdfNow = new SimpleDateFormat("a hh:mm");
            String strNow = sdfNow.format(date);
            mCurrentTime.setText(strNow);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          // Failed fetch: a full placeholder bar, "N/A" titles and empty time fields.
          mProgress.setMax(10);
          mProgress.setProgress(10);
          mCurrentServiceName.setText("N/A");
          mCurrentStartTime.setText("");
          mCurrnetRemaining.setText("");
          mNextServiceName.setText("N/A");
          mNextRemaining.setText("");
          mNextStartTime.setText("");
          mCurrentTime.setText("");
        }
      } catch (Exception e) {

      }
    }
  }

  /**
   * Builds the detail dialog from the lists filled by the last finished fetch; if they are still
   * null or short, the exception is swallowed and no dialog appears.
   */
  @SuppressLint("SimpleDateFormat") private View.OnClickListener mDetailListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      try {
        // With a null tracker this throws, and the catch lets the dialog still open.
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("LiveTVControllerView")
            .setAction("OnClick")
            .setLabel("Press Channel Info button")
            .build());
      } catch (Exception e) {
        e.printStackTrace();
      }

      LayoutInflater mLayoutInflater = mActivity.getLayoutInflater();
      View view = mLayoutInflater.inflate(R.layout.livestream_detail_dialog,
          null);

      detaileView_ChannelName = (TextView) view
          .findViewById(R.id.detaileView_ChannelName);
      detaileView_CurrentStartTime = (TextView) view
          .findViewById(R.id.detaileView_CurrentStartTime);
      detaileView_NextStartTime = (TextView) view
          .findViewById(R.id.detaileView_NextStartTime);
      detaileView_CurrentEndTime = (TextView) view
          .findViewById(R.id.detaileView_CurrentEndTime);
      detaileView_NextEndTime = (TextView) view
          .findViewById(R.id.detaileView_NextEndTime);
      detaileView_CurrentServiceName = (TextView) view
          .findViewById(R.id.detaileView_CurrentServiceName);
      detaileView_NextServiceName = (TextView) view
          .findViewById(R.id.detaileView_NextServiceName);
      detaileView_CurrnetRemaining = (TextView) view
          .findViewById(R.id.detaileView_CurrnetRemaining);
      detaileView_NextRemaining = (TextView) view
          .findViewById(R.id.detaileView_NextRemaining);
      detaileView_Currentdescription = (TextView) view
          .findViewById(R.id.detaileView_Currentdescription);
      detaileView_Nextdescription = (TextView) view
          .findViewById(R.id.detaileView_Nextdescription);
      detaileView_Cancel = (ImageView) view
          .findViewById(R.id.detaileView_Cancel);
      try {

        for (int i = 0; i < startTimeArray.size(); i++) {
          long startMillis = Long.valueOf(startTimeArray.get(i)) * 1000;
          Date date = new Date(startMillis);
          SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
          String startTime = timeFormat.format(date);
          // End time is start plus duration in seconds: a start of s and a duration of 1800 give s
          // + 1800, shown 30 minutes after the start.
          long endtime = Long.valueOf(startTimeArray.get(i))
              + Long.valueOf(durationArray.get(i));

          Date endDate = new Date(endtime * 1000);
          SimpleDateFormat endFormat = new SimpleDateFormat("HH:mm", Locale.US);
          String endTime = endFormat.format(endDate);
          if (i == 0) {
            detaileView_CurrentServiceName.setText(serviceNameArray.get(i));
            detaileView_CurrentStartTime.setText(startTime);
            detaileView_CurrentEndTime.setText(endTime);
            // Unlike the bar, the dialog shows empty titles as they are, without the "N/A"
            // substitution.
            detaileView_Currentdescription.setText(descriptionArray.get(i) + "\n");
            detaileView_CurrnetRemaining.setText("+"
                + Integer.valueOf(serviceRemainingArray.get(i)) / 60 + "min");
          } else {
            detaileView_NextServiceName.setText(serviceNameArray.get(i));
            detaileView_NextStartTime.setText(startTime);
            detaileView_NextEndTime.setText(endTime);
            detaileView_Nextdescription.setText(descriptionArray.get(i));
            detaileView_NextRemaining.setText("+"
                + Integer.valueOf(durationArray.get(i)) / 60 + "min");
          }
        }
        // A null channelName throws here, before the dialog is created, so nothing is shown.
        detaileView_ChannelName.setText(channelName.toString());
        final Dialog mDialog = DialogUtil.createCustomViewDialog(mActivity, view);
        // Removes the dim behind the dialog and makes its window transparent and full size, so the
        // inflated layout alone defines what is seen.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        android.view.WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(params);
        mDialog.show();
        // The cancel icon closes only this dialog instance, captured as a final local.
        detaileView_Cancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v) {
            mDialog.dismiss();
          }
        });
      
      } catch (Exception e) {

      }
    }
  };
  
  /**
   * Sends an event, then constructs a LiveTVServiceControllerView on the same activity without
   * keeping a reference to it.
   */
  private final View.OnClickListener mServiceListener = new View.OnClickListener() {
    public void onClick(View v) {
      try {
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("LiveTVControllerView")
            .setAction("OnClick")
            .setLabel("Press Bouquet List button")
            .build());
      } catch (Exception e) {
        e.printStackTrace();
      }

      new LiveTVServiceControllerView(mActivity);
    }
  };

}
