/*
 * Finds devices on the local Wi-Fi network over multicast DNS and passes their names and addresses
 * to a registered callback. onPreExecute builds a two-list result, with names at index 0 and IPv4
 * addresses at index 1, and shows the progress bar in place of the refresh layout. doInBackground
 * binds JmDNS to the phone's Wi-Fi address and lets a listener fill those lists for five seconds.
 * onPostExecute hands the lists to the callback and shuts JmDNS down on a separate thread. The
 * listener writes into the same lists that are returned, so the result holds only what resolved
 * before the wait ended.
 */
package com.welvodex.android.activity.boxsetup.setup.controller;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welvodex.android.R;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class ZeroConfController extends AsyncTask<String, Integer, ArrayList<ArrayList<String>>> {
    private ArrayList<String> mIpAddrList;
    private ArrayList<String> mIpNameList;
    /**
     * The outer list holds two parallel lists, so entry i of the name list belongs with entry i of
     * the address list, and callers read both by position.
     */
    private ArrayList<ArrayList<String>> mHostArrayList;
    private ProgressBar mProgressBar;
    private RelativeLayout mPullToRefreshLayout;
	public Context mContext;
	public Activity mActivity;
    private OnZreoConfCallBack mOnZreoConfCallBack;

    public ZeroConfController(Context ctx, Activity act){
    	mContext = ctx;
    	mActivity = act;
    }

    /**
     * The callback gets the progress bar, or null when hiding it failed, and the refresh layout,
     * so the caller can restore the views itself.
     */
    public interface OnZreoConfCallBack{
        public void onGetHostArrayList(ArrayList<ArrayList<String>> arrayList, ProgressBar pgBar, View pulltoRefresh);
    }

    /**
     * This must be set before the task finishes, because onPostExecute calls the callback without
     * checking for null.
     */
    public void setOnZreoConfCallBack(OnZreoConfCallBack callback){
        mOnZreoConfCallBack = callback;
    }



	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        mIpAddrList = new ArrayList<String>();
        mIpNameList = new ArrayList<String>();
        mHostArrayList = new ArrayList<ArrayList<String>>();
        mHostArrayList.add(mIpNameList);
        mHostArrayList.add(mIpAddrList);
        try{
            // The progress bar is looked up once per instance, and any failure here is swallowed
            // so the search still runs.
            if(mProgressBar == null){
                mProgressBar = (ProgressBar)mActivity.findViewById(R.id.box_search_dialog_1);
            }
            mProgressBar.setVisibility(View.VISIBLE);
        }catch(Exception e){}

        mPullToRefreshLayout = (RelativeLayout) mActivity.findViewById(R.id.refresh_layout);
        try {
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
        }catch(Exception e){}
	}
	
	@Override
    protected ArrayList<ArrayList<String>> doInBackground(final String... params) {
        try {
            WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            
            // The Wi-Fi address is a little-endian int; split it into its four bytes
            int intaddr = wifiinfo.getIpAddress();
            byte[] byteaddr = new byte[] { (byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
                        (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) } ;
            // Binding JmDNS to the Wi-Fi address sends the queries out on that interface; for
            // example, 0x0500A8C0 splits into 192, 168, 0, 5.
            mJmdns = JmDNS.create(InetAddress.getByAddress(byteaddr));
            mJmdns.addServiceListener(mType, mListener = new ServiceListener() {

                @Override
                public void serviceResolved(ServiceEvent ev) {
                    // Only resolved services whose name starts with "vu" are kept, and the name
                    // and address are appended together so the two lists stay aligned; slashes
                    // from InetAddress.toString() are stripped to leave the dotted address.
                    if(ev.getName().startsWith("vu")) {
                        Log.i("STB IP", "ip : "+ ev.getInfo().getInet4Address().toString().replace("/", ""));
                        mHostArrayList.get(0).add(ev.getName());
                        mHostArrayList.get(1).add(ev.getInfo().getInet4Address().toString().replace("/", ""));
                    }
                }

                @Override
                public void serviceRemoved(ServiceEvent ev) {
                }
                
                @Override
                public void serviceAdded(ServiceEvent event) {
                }

            });
            // The listener runs on JmDNS threads, so this fixed five-second wait is the whole
            // discovery window, and anything that resolves later is not in the returned lists.
            Thread.sleep(5 * 1000);
            return mHostArrayList;
        } catch (final Exception e) {
            return mHostArrayList;
        }
    }

	@Override
    protected void onPostExecute(final ArrayList<ArrayList<String>> hostArrayList) {
        super.onPostExecute(hostArrayList);
        // Closing JmDNS does network work, so it runs on its own thread instead of the UI thread
        // that calls onPostExecute.
        releaseThread.start();
        try {
            mProgressBar.setVisibility(View.INVISIBLE);
            mOnZreoConfCallBack.onGetHostArrayList(hostArrayList, mProgressBar, mPullToRefreshLayout);
        } catch (Exception e){
            mOnZreoConfCallBack.onGetHostArrayList(hostArrayList, null, mPullToRefreshLayout);
        }
    }
	
	private ServiceListener mListener = null;
    /**
     * This is the service type queried, so only hosts that advertise SSH over TCP on the local
     * domain are found.
     */
    private String mType = "_ssh._tcp.local.";
    private JmDNS mJmdns = null;

    Thread releaseThread = new Thread(){
        public void run(){
            jmdnsRelease();
        }
    };

    /**
     * The listener is removed before closing, and mJmdns is cleared only when close succeeds.
     */
    private void jmdnsRelease(){
        if(mJmdns != null) {
            if (mListener != null) {
                mJmdns.removeServiceListener(mType, mListener);
                mListener = null;
            }
            mJmdns.unregisterAllServices();
            try {
                mJmdns.close();
                mJmdns = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
