/*
 * Shows live tuner signal readings for the connected box. setDisplay records an analytics screen
 * view, sets the phone or tablet layout, binds the views and starts SignalInfoAsyncTask. The task
 * polls the box about every two seconds. It tries a JSON endpoint first and an XML page second,
 * stores the readings in the outer fields, and publishes progress so that onProgressUpdate writes
 * them to the text views and bars on the UI thread. The static mSignalFlag keeps the loop going,
 * and the focus listener clears it or sets it and starts a fresh task.
 */
package com.welvodex.android.activity.remotecontroll.signal;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.ExtendedHashMap;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.SignalXmlParser;
import com.welvodex.android.util.DialogUtil;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SignalFinderPage {
	private Activity mActivity;
	private ProgressBar mSignalSNRProgress;
	private ProgressBar mSignalBERProgress;
	private ProgressBar mSignalAGCProgress;
	private SignalInfoAsyncTask mSignalInfoAsyncTask;
 	private String mTunerType;
	private String mTunerNumber;
	private String mSNRInfo;
	private String mSNRInfo_db;
	private String mBERInfo;
	private String mAGCInfo;
	private Dialog mProgressDialog;
	private TextView mSignalSNRText;
	private TextView mSignalBERText;
	private TextView mSignalAGCText;
	/**
	 * Static, so every task instance reads the same flag, and clearing it ends each running loop
	 * after its current pass.
	 */
	public static Boolean mSignalFlag;
	public static TextView mSignalInfoText;
	
	/**
	 * Attached to the tuner text and the AGC bar. Losing focus stops polling, and regaining focus
	 * restarts it with a new task object, because an AsyncTask instance can be executed only once.
	 */
	private View.OnFocusChangeListener viewFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mSignalFlag = true;
				mSignalInfoAsyncTask = new SignalInfoAsyncTask();
				if (mSignalInfoAsyncTask.getStatus() != AsyncTask.Status.RUNNING)
					mSignalInfoAsyncTask.execute();
			} else {
				mSignalFlag = false;
			}
		}
	};
	
	/**
	 * The activity must be a BaseSlideMenuActivity whose application is MainApp. A failed tracker
	 * cast is caught and printed, but the layout cast is not caught.
	 */
	public void setDisplay(Activity _activity) {
		mActivity = _activity;
        try
        {
	      	Tracker t = ((MainApp)mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
	      	t.setScreenName("SignalFinderPage");
	      	t.send(new HitBuilders.AppViewBuilder().build());
        }catch (Exception e) {
        	e.printStackTrace();
		}
	  	
		((BaseSlideMenuActivity) mActivity).setSlideRole(SysInfoManager.isTablet() ?
														 R.layout.signalfinder_page_t :
														 R.layout.signalfinder_page_m);
		((BaseSlideMenuActivity) mActivity).menuClose();
		
		// The layout is set first and the views are looked up before polling starts, because
		// onProgressUpdate writes into those views.
		this.loadResource();
		this.setSignalInfo();
	}
	
	private void loadResource() {
		// Set before the first task starts so that its loop condition holds on entry.
		mSignalFlag = true;
		mSignalInfoText = (TextView) mActivity.findViewById(R.id.signal_tuner_info_text);
		mSignalInfoText.requestFocus();
		mSignalInfoText.setOnFocusChangeListener(viewFocusListener);
		mSignalSNRText = (TextView) mActivity.findViewById(R.id.signal_snr_text);
		mSignalBERText = (TextView) mActivity.findViewById(R.id.signal_ber_text);
		mSignalAGCText = (TextView) mActivity.findViewById(R.id.signal_agc_text);
		mSignalSNRProgress = (ProgressBar) mActivity.findViewById(R.id.signal_snr_progress);
		mSignalBERProgress = (ProgressBar) mActivity.findViewById(R.id.signal_ber_progress);
		mSignalAGCProgress = (ProgressBar) mActivity.findViewById(R.id.signal_agc_progress);
		mSignalAGCProgress.requestFocus();
		mSignalAGCProgress.setOnFocusChangeListener(viewFocusListener);
	}
	
	private void setSignalInfo() {
		mSignalInfoAsyncTask = new SignalInfoAsyncTask();
		if (mSignalInfoAsyncTask.getStatus() != AsyncTask.Status.RUNNING)
			mSignalInfoAsyncTask.execute();
	}
	
	private class SignalInfoAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The loading dialog is created once and reused by later tasks, and any failure to
				// show it is ignored.
				if (mProgressDialog == null )
					mProgressDialog = DialogUtil.createLoadingDialog(mActivity, mActivity.getString(R.string.loading));
				mProgressDialog.show();
			} catch (Exception e) {}
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Poll the box every two seconds while the page is active
			while (mSignalFlag) {
				try {
					String result = JsonParser.getJsonObject("http://"+HostFactory.host.addr+":"+HostFactory.host.http_Port+mActivity.getString(R.string.signal));
					// An empty reply or one starting with <html> is treated as no JSON support. A
					// null reply throws in startsWith and lands in the catch, which gives zero
					// readings.
					if (!result.startsWith("<html>") && !result.equals("")) {
						JSONObject jsonObject = new JSONObject(result);
						mTunerType = jsonObject.getString("tunertype");
						mTunerNumber = jsonObject.getString("tunernumber");
						mSNRInfo = jsonObject.getString("snr");
						mSNRInfo_db = jsonObject.getString("snr_db");
						mBERInfo = jsonObject.getString("ber");
						mAGCInfo = jsonObject.getString("agc");
			        } else {
			        	// No JSON answer: fall back to the XML web interface
			        	String url = "http://"+HostFactory.host.addr+":"+HostFactory.host.http_Port+mActivity.getString(R.string.signal_web);
			 		   	InputStream response = XmlParser.getSaxParserResponse(url);
		    			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		    			SAXParser parser = parserFactory.newSAXParser();
		    			XMLReader xmlReader = parser.getXMLReader();
		    			try {
		    				// External entities are turned off where the reader supports it. If a
		    				// feature is unsupported, the exception is ignored and parsing goes
		    				// on.
		    				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    			} catch (Exception e) {}
		    			SignalXmlParser signalXmlParser = new SignalXmlParser();
		    			xmlReader.setContentHandler(signalXmlParser);
		    			xmlReader.parse(new InputSource(response));
		    			response.close();
		    			ExtendedHashMap signalHashMap = signalXmlParser.getSignalHashMap();
		    			
		    			// The XML page gives no tuner identity, so type and number show None, and
		    			// any missing reading defaults to 0.
		    			mTunerType = "None";
		    			mTunerNumber = "None";
		    			mSNRInfo = signalHashMap.getString("SNR", "0");
		    			mSNRInfo_db = signalHashMap.getString("SNRDB", "0");
		    			mBERInfo = signalHashMap.getString("BER", "0");
		    			mAGCInfo = signalHashMap.getString("ACG", "0");
			        }
				} catch (Exception e) {
					// Any network or parse failure zeroes every reading, so the display shows a
					// defined state instead of values from an earlier pass.
					mTunerType = "None";
	    			mTunerNumber = "None";
	    			mSNRInfo = "0";
	    			mSNRInfo_db = "0";
	    			mBERInfo = "0";
	    			mAGCInfo = "0";
				} finally {
					// Publishing in finally makes the UI update once per pass, whatever the
					// outcome.
					this.publishProgress();
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}  finally {
					try {
						// The dialog is dismissed here as well after each sleep, in case it is
						// still showing.
						if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
					} catch (Exception e) {}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
			} catch (Exception e) {}
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			try {
				if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
			} catch (Exception e) {}
			
			mSignalInfoText.setText(mTunerType + "-Tuner " + mTunerNumber);
			// With snr 85 and snr_db 12.3, this reads "85% - 12.3 db (higher is better)".
			mSignalSNRText.setText(mSNRInfo + "% - " + mSNRInfo_db +" db (higher is better)");
			mSignalBERText.setText(mBERInfo + "% (lower is better)");
			mSignalAGCText.setText(mAGCInfo + "% (higher is better)");
			
			try {
				// Bars need whole numbers. An empty string maps to 0, but a value such as 12.5
				// throws NumberFormatException and resets all three bars to 0, even the ones that
				// parsed.
				mSignalSNRProgress.setProgress(mSNRInfo.equals("") ? 0 : Integer.parseInt(mSNRInfo));
				mSignalBERProgress.setProgress(mBERInfo.equals("") ? 0 : Integer.parseInt(mBERInfo));
				mSignalAGCProgress.setProgress(mAGCInfo.equals("") ? 0 : Integer.parseInt(mAGCInfo));
			} catch (Exception e) {
				mSignalSNRProgress.setProgress(0);
				mSignalBERProgress.setProgress(0);
				mSignalAGCProgress.setProgress(0);
			}
		}
	} 
}
