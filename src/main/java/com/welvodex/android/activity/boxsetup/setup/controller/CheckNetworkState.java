/*
 * Probes whether the stored set-top box answers over HTTP and reports one of four integer codes.
 * checkConnectionState first needs a network, then a stored host with an address, and only then
 * sends an authenticated request to the host's web root. It is synchronized, so concurrent callers
 * run one probe at a time.
 */
package com.welvodex.android.activity.boxsetup.setup.controller;

import android.util.Base64;

import com.welvodex.android.host.Host;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.NetworkManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckNetworkState {

    /**
     * Result codes: 0 when the box answered with 200, 1 with no network, 2 when the box failed or
     * replied otherwise, 3 when no host address is stored.
     */
    public static final int connectSuccess = 0;
    public static final int notConnectNetwork = 1;
    public static final int notConnectSTB = 2;
    public static final int noUserdata = 3;

    public static synchronized int checkConnectionState() {

        URL webinterface_url;
        HttpURLConnection webinterface_urlc = null;

        int connectionState = notConnectNetwork;

        Host host = HostFactory.host;

        if (NetworkManager.isNetworkConnecting()) {

            if (host != null && host.addr != null) {
                try {
                    webinterface_url = new URL("http://" + host.addr + ":" + host.http_Port);
                    webinterface_urlc = (HttpURLConnection) webinterface_url.openConnection();
                    // Credentials are sent as HTTP Basic auth: Base64 of user:password, with
                    // NO_WRAP so no line break enters the header.
                    webinterface_urlc.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString((host.userName + ":" + host.passWord).getBytes(), android.util.Base64.NO_WRAP));
                    webinterface_urlc.setConnectTimeout(10000);
                    webinterface_urlc.setInstanceFollowRedirects(true);

                    webinterface_urlc.connect();
                    int responseCode = webinterface_urlc.getResponseCode();

                    if (responseCode != 200) {
                        connectionState = notConnectSTB;
                    } else {
                        connectionState = connectSuccess;
                    }
                } catch (IOException e) {
                    connectionState = notConnectSTB;
                } finally {
                    // Disconnect runs on every path once a connection object exists, including
                    // after a timeout.
                    if (webinterface_urlc != null)
                        webinterface_urlc.disconnect();
                }
            } else
                connectionState = noUserdata;
        }

        return connectionState;
    }
}
