/*
 * Background task that tells the host's transcoding proxy to stop its live stream. doInBackground
 * sends a GET to /live?cmd=stop only when the network check passes and the transcoding port is
 * "8002". It returns the HTTP status, or 0 when nothing was sent or the request threw. Arguments
 * passed to execute are ignored.
 */
package com.welvodex.android.activity.livestream;

import android.os.AsyncTask;
import android.util.Log;

import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.NetworkManager;

import java.net.HttpURLConnection;
import java.net.URL;

public class TranStreamProxyHandler extends AsyncTask<Object, Void, Integer>{

	@Override
	protected Integer doInBackground(Object... _object) {

		int response = 0;

		if(NetworkManager.isNetworkConnecting()) { 
			if(HostFactory.host.transcording_port.equals("8002")) {
				try {
					response = stopSignal("http://" + HostFactory.host.addr + ":" + HostFactory.host.transcording_port + "/live?cmd=stop");
					
					if(response == 200) {
						Log.i("TranStreamProxyHandler", "transtreamproxy stop signal!!!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}

	/**
	 * Returns the response code, or 0 on any exception; only a 5-second connect timeout is set.
	 */
	private int stopSignal(String stopUrl) {
		int response = 0;
		try {
			URL url = new URL(stopUrl);

			HttpURLConnection transtreamproxy = (HttpURLConnection) url.openConnection();

			transtreamproxy.setConnectTimeout(5000);
			transtreamproxy.setInstanceFollowRedirects(true);
			transtreamproxy.setRequestMethod("GET");
			transtreamproxy.connect();

			response = transtreamproxy.getResponseCode();
		} catch (Exception e) {

		}

		return response;

	}
	
	@Override
	protected void onPostExecute(Integer result) {
		
		// A result of 0 from a skipped request is logged as a failure too.
		if(result != 200)
			Log.i("TranStreamProxyHandler", "transtreamproxy stop signal fail!!!!!");
	}
	
}
