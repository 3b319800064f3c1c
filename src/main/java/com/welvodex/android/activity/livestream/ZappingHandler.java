/*
 * Switches the host to another service and then starts or reloads playback. execute takes six
 * arguments in order: the Activity, the service reference appended to the zap path, a Boolean that
 * becomes the result, the onlyZap flag, the URL for an external player and the radio-mode flag. In
 * the background it may first stop the transcoding proxy, then sends an authenticated zap request,
 * falling back to a second path. onPostExecute runs on the UI thread and reloads the current
 * player, starts a player, or, with a false result and onlyZap set, does nothing.
 */
package com.welvodex.android.activity.livestream;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.NetworkManager;
import com.welvodex.android.vlc.video.VideoPlayerActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class ZappingHandler extends AsyncTask<Object, Boolean, Boolean> {

    /**
     * Kept so that onPostExecute can reach the activity passed as the first argument.
     */
    public Object mVideoPlayerActivity;
    private String mVideoURL;
    private Boolean onlyZap;
    private Boolean isRadioMode;

    @Override
    protected Boolean doInBackground(Object... _object) {

        mVideoPlayerActivity = _object[0];

        onlyZap = (Boolean) _object[3];
        isRadioMode = (Boolean) _object[5];

        try {
            // A null URL argument throws here, and mVideoURL stays null.
            mVideoURL = _object[4].toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int response = 0;

        if (NetworkManager.isNetworkConnecting()) {

            // The proxy is stopped only for TV, never in radio mode, and only when the transcoding
            // port is "8002".
            if (HostFactory.host.transcording_port.equals("8002") && !isRadioMode) {
                try {
                    response = stopSignal("http://" + HostFactory.host.addr + ":"
                            + HostFactory.host.transcording_port + "/live?cmd=stop");

                    if (response == 200) {
                        Log.i("ZappingHandler", "transtreamproxy stop signal!!");
                        // After a confirmed stop, waits one second before zapping.
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // The primary zap URL is the host's HTTP port, followed by the R.string.zap path
                // and the service reference.
                response = zappingHost("http://"
                        + HostFactory.host.addr
                        + ":"
                        + HostFactory.host.http_Port
                        + ((Activity) _object[0]).getString(R.string.zap)
                        + (_object[1]));
            } catch (Exception e) {
                Toast.makeText(HomeActivity.mActivity,
                        HomeActivity.mActivity.getString(R.string.try_again),
                        Toast.LENGTH_SHORT).show();
            }

            // Any non-200 result, including 0 from a failed request, retries once with the
            // R.string.zap_web path; the retry's status is not checked.
            if (response != 200) {
                zappingHost("http://"
                        + HostFactory.host.addr
                        + ":"
                        + HostFactory.host.http_Port
                        + ((Activity) _object[0]).getString(R.string.zap_web)
                        + (_object[1]));
            }
        }

        // The result is the caller's third argument, not the zap outcome.
        return (Boolean) _object[2];
    }

    /**
     * Returns the HTTP status of an authenticated zap request, or 0 if anything throws.
     */
    private int zappingHost(String zapUrl) {
        int response = 0;
        try {
            URL url = new URL(zapUrl);

            HttpURLConnection zap_urlc = (HttpURLConnection) url.openConnection();

            // Sends userName:passWord as Basic credentials; NO_WRAP keeps the Base64 text on one
            // line with no trailing newline.
            zap_urlc.setRequestProperty(
                    "Authorization",
                    "Basic "
                            + Base64.encodeToString(
                            (HostFactory.host.userName + ":" + HostFactory.host.passWord)
                                    .getBytes(), Base64.NO_WRAP));
            // Connecting and reading each time out after 5 seconds.
            zap_urlc.setConnectTimeout(5000);
            zap_urlc.setReadTimeout(5000);
            zap_urlc.setInstanceFollowRedirects(true);
            zap_urlc.connect();

            response = zap_urlc.getResponseCode();

        } catch (Exception e) {

        }
        return response;

    }

    /**
     * Sends the proxy stop GET with a 5-second connect timeout and returns its status, or 0 on any
     * exception.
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
    protected void onPostExecute(Boolean result) {

        // A true result reloads the current player with an empty URL in the stored radio or TV
        // mode.
        if (result) {
            ((VideoPlayerActivity) mVideoPlayerActivity).loadMedia("", isRadioMode ? "true" : "false");
        } else {

            if (!onlyZap) {
                // A defaultplayer of 0 starts the built-in player in live mode; any other value
                // opens the external player with the fifth argument's URL.
                if (HostFactory.host.defaultplayer == 0) {
                    VideoPlayerActivity.start((Context) mVideoPlayerActivity, "null",
                            "LiveStream", "live", 0, isRadioMode);
                } else {
                    ExternalPlayer mExternalPlayer = new ExternalPlayer(
                            (Activity) mVideoPlayerActivity);
                    mExternalPlayer.StartExternalPlayer(mVideoURL);
                }
            }
        }
    }
}
