/*
 * Checks and records the connection to a set-top box from the setup screens. WebinterfaceCheck,
 * obtained fresh from getAsyncTask, requests the box's info page and accepts it by a JSON brand
 * test or an XML fallback. On success, ipSaveDB stores the host and updates the header views, and
 * the detailed box info goes to SetTopBoxInfoAsyncTask; on failure, the stored host is deleted and
 * a notice is shown. checkConnectHost runs a simpler HTTP probe in CheckConnectHostAsyncTask and
 * blocks until its code is ready. The context and activity are static fields set by the
 * constructor, so one instance must exist before the static dialog helpers are used.
 */
package com.welvodex.android.activity.boxsetup.setup.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.home.LeftMenuPage;
import com.welvodex.android.cipher.SetTopBoxInfoAsyncTask;
import com.welvodex.android.host.Host;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.NetworkManager;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.ExtendedHashMap;
import com.welvodex.android.parser.json.parser.BoxInfoJsonParser;
import com.welvodex.android.parser.xml.parser.BoxinfoXmlParser;
import com.welvodex.android.util.DialogUtil;
import com.welvodex.android.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class NetworkStateHandler {


    /**
     * Reachability probe for one host: it returns 0 on HTTP 200, 1 on any other reply or an I/O
     * error, and 2 with no network. These codes differ from CheckNetworkState's, where 1 means no
     * network.
     */
    private class CheckConnectHostAsyncTask extends AsyncTask<Host, Void, Integer> {

        private final int CONNECTION_SUCCESS = 0;

        private final int CONNECTION_FAIL = 1;

        private final int NETWORK_FAIL = 2;

        private Host[] host;
        private int hostState;

        @Override
        protected Integer doInBackground(Host... _hostInfo) {

            // Keeps the varargs array so onPostExecute can compare the probed address; only
            // element 0 is used.
            this.host = _hostInfo;

            if (NetworkManager.isNetworkConnecting()) {
                try {
                    URL webinterface_url = new URL("http://" + host[0].addr + ":" + host[0].http_Port);
                    HttpURLConnection webinterface_urlc = (HttpURLConnection) webinterface_url.openConnection();
                    webinterface_urlc.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString((host[0].userName + ":" + host[0].passWord).getBytes(), android.util.Base64.NO_WRAP));
                    webinterface_urlc.setConnectTimeout(10000);
                    webinterface_urlc.setReadTimeout(10000);
                    webinterface_urlc.setInstanceFollowRedirects(true);
                    webinterface_urlc.connect();

                    int responseCode = webinterface_urlc.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK)
                        hostState = CONNECTION_SUCCESS;
                    else
                        hostState = CONNECTION_FAIL;
                } catch (MalformedURLException e) {
                    hostState = CONNECTION_FAIL;
                } catch (IOException e) {
                    hostState = CONNECTION_FAIL;
                }
            } else {
                hostState = NETWORK_FAIL;
            }
            return hostState;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // No network brings up the settings-or-exit dialog; success needs no further action.
            if (hostState == NETWORK_FAIL)
                networkPopMessage();
             else if (hostState == CONNECTION_FAIL) {
                // Forget the stored host if it is the one that could not be reached
                if (HostFactory.host != null && StringUtil.compareToString(host[0].addr, HostFactory.host.addr)) {
                    HostFactory.deleteHost(mActivity, HostFactory.host);
                    HostFactory.host = null;
                    LeftMenuPage.setupVersionHandler(new Handler());
                }
            }
        }
    }

    /**
     * One-shot check of a host's web interface. Its Boolean result is also kept in isConnection,
     * and isAPI records which format answered so onPostExecute picks the matching detail parser.
     */
    public class WebinterfaceCheck extends AsyncTask<Object, Void, Object> {

        private boolean isConnection = false;
        private boolean isAPI = false;

        private WebinterfaceCheck() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isConnection = false;

            try {
                // The loading dialog is created once and then reused. It is made non-cancelable so
                // it stays up until onPostExecute dismisses it, and failures to show it are
                // ignored so the check still runs.
                if (mProgressDialog == null) {
                    mProgressDialog = DialogUtil.createLoadingDialog(mActivity, mActivity.getString(R.string.loading));
                }

                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected Object doInBackground(Object... _hostInfo) {

            // Expected layout of the arguments, also used by ipSaveDB: label, address, HTTP port,
            // zap switch as an integer string, user name, password, transcoding port, and an
            // Integer default player. At least eight elements are needed.
            mHostInfo = _hostInfo;
            String result = "";
            try {
                URL url = new URL("http://" + mHostInfo[1].toString() + ":" + mHostInfo[2].toString() + mActivity.getString(R.string.boxinfo));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((mHostInfo[4].toString() + ":" + mHostInfo[5].toString()).getBytes(), android.util.Base64.NO_WRAP));
                // Connect and read are each limited to twelve seconds. Lines are joined without
                // separators, and any failure leaves result empty.
                connection.setConnectTimeout(12000);
                connection.setReadTimeout(12000);
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                BufferedReader bufreader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String line = null;
                while ((line = bufreader.readLine()) != null) {
                    result += line;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An HTML answer means the JSON API is missing, so fall back to the XML web interface
            if (!result.startsWith("<html>")) {
                try {
                    // An empty result from a failed request makes this constructor throw, so the
                    // check reports no connection. A JSON reply passes only if its brand value,
                    // lowercased, contains the fixed substring.
                    JSONObject jsonObject = new JSONObject(result);
                    String brand = jsonObject.getString("brand");
                    if (brand.toLowerCase().contains("vu")) {
                        isConnection = true;
                        isAPI = true;
                    } else
                        isConnection = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isConnection = false;
                }
            } else {
                try {
                    BoxinfoXmlParser boxinfoXmlParser = new BoxinfoXmlParser();
                    // The XML check uses a different path resource on the same address and port,
                    // passes the whole argument array, and leaves the yes-or-no answer to the
                    // parser.
                    String url = "http://" + mHostInfo[1].toString() + ":" + mHostInfo[2].toString() + mActivity.getString(R.string.boxinfo_web);
                    isConnection = boxinfoXmlParser.isConnection(url, mHostInfo);
                    isAPI = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isConnection = false;
                }
            }

            return isConnection;
        }

        @Override
        protected void onPostExecute(Object _result) {
            super.onPostExecute(_result);

            try {
                // Exceptions while dismissing are ignored so the result below is still handled.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // On success, the host is saved and the header refreshed before the detail fetch
            // starts; isAPI chooses the JSON or the XML parser.
            if (isConnection) {
                ipSaveDB(mHostInfo);
                if (isAPI) {
                    BoxInfoJsonParser mBoxInfoJsonParser = new BoxInfoJsonParser(mActivity);
                    if (mBoxInfoJsonParser.getStatus() != AsyncTask.Status.RUNNING)
                        mBoxInfoJsonParser.execute();

                    BoxInfoJsonParser.OnBoxInfoCallBack mBoxInfoCallBack = new BoxInfoJsonParser.OnBoxInfoCallBack() {
                        @Override
                        public void OnGetBoxInfo(ExtendedHashMap _boxInfoHashMap) {
                            // Null maps are skipped silently; a non-null map is handed to
                            // SetTopBoxInfoAsyncTask.
                            if (_boxInfoHashMap != null) {
                                try {
                                    new SetTopBoxInfoAsyncTask(mActivity, _boxInfoHashMap).execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    mBoxInfoJsonParser.setOnBoxInfoCallBack(mBoxInfoCallBack);
                } else {
                    BoxinfoXmlParser.OnBoxInfoCallBack mBoxInfoCallBack = new BoxinfoXmlParser.OnBoxInfoCallBack() {
                        @Override
                        public void OnGetBoxInfo(ExtendedHashMap _boxInfoHashMap) {
                            if (_boxInfoHashMap != null) {
                                try {
                                    new SetTopBoxInfoAsyncTask(mActivity, _boxInfoHashMap).execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    // The XML parser's callback is registered through a static setter rather than
                    // on an instance.
                    BoxinfoXmlParser.setOnBoxInfoCallBack(mBoxInfoCallBack);
                }

            } else {
                // Failure path: if a host is stored, it is deleted and cleared. The configuration
                // callback is invoked here, so it must already be set.
                mNotify = DialogUtil.createNotifyDialog(mActivity, mActivity.getString(R.string.dialog_title_connecting), mActivity.getString(R.string.diglog_msg_connection_fail));
                if (!mNotify.isShowing()) {
                    if (HostFactory.host != null) {
                        HostFactory.deleteHost(mActivity, HostFactory.host);
                        HostFactory.host = null;
                        mOnConfigurationCallBack.onRefreshBoxState();
                        LeftMenuPage.setupVersionHandler(new Handler());
                    }
                    mNotify.show();
                }
            }
        }
    }

    /**
     * These fields are static, so every instance shares them. The most recently constructed
     * handler's context and activity are the ones the static dialog helpers use.
     */
    private static Context mContext;
    private static Activity mActivity;
    private Dialog mProgressDialog;
    private Dialog mNotify;

    private Object[] mHostInfo;
    private WebinterfaceCheck mWebinterfaceCheck;

    private OnConfigurationCallBack mOnConfigurationCallBack;

    public interface OnConfigurationCallBack {
        void onRefreshBoxState();
    }

    public void setOnConfigurationCallBack(OnConfigurationCallBack _calldBack) {
        mOnConfigurationCallBack = _calldBack;
    }

    public NetworkStateHandler(Context _context, Activity _activity) {
        mContext = _context;
        mActivity = _activity;
    }

    /**
     * Returns true when a network is up; otherwise it shows the network dialog and returns false.
     */
    public static boolean isWifiCheck() {

        boolean isConnection = true;

        if (!NetworkManager.isNetworkConnecting()) {
            networkPopMessage();
            isConnection = false;
        }

        return isConnection;
    }

    /**
     * Builds a new task on each call, since an AsyncTask instance can be executed only once. The
     * caller executes it with the host argument array.
     */
    public WebinterfaceCheck getAsyncTask() {
        mWebinterfaceCheck = new WebinterfaceCheck();
        return mWebinterfaceCheck;
    }

    public static void networkPopMessage() {

        // The dialog cannot be cancelled, so the user must pick either Wi-Fi settings or exit.
        // Exit finishes the stored activity.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
        alt_bld.setMessage(mContext.getString(R.string.network_check_dialog_msg)).setCancelable(false)
                .setTitle(mContext.getString(R.string.network_check_dialog_title))
                .setNegativeButton(mContext.getString(R.string.setting),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(mContext.getString(R.string.exit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mActivity.finish();
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Turns the argument array into a Host. Element 3 must parse as an integer and element 7 must
     * be an Integer, or this throws before anything is saved.
     */
    public void ipSaveDB(Object... _hostInfo) {

        Host host = new Host();
        host.label = _hostInfo[0].toString();
        host.addr = _hostInfo[1].toString();
        host.http_Port = _hostInfo[2].toString();
        host.zapSwitch = Integer.parseInt(_hostInfo[3].toString());
        host.userName = _hostInfo[4].toString();
        host.passWord = _hostInfo[5].toString();
        host.transcording_port = _hostInfo[6].toString();
        host.timeout = Host.DEFAULT_TIMEOUT;
        host.defaultplayer = (Integer) _hostInfo[7];

        Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mNotify = DialogUtil.createNotifyDialog(mActivity, mActivity.getString(R.string.dialog_title_connecting), mActivity.getString(R.string.diglog_msg_connection_establish));
        if (!mNotify.isShowing()) {
            mNotify.setCanceledOnTouchOutside(false);
            android.view.WindowManager.LayoutParams params = mNotify.getWindow().getAttributes();
            // Dialog width is a fraction of the screen width. On a 1280-pixel-wide display,
            // tablets get 0.3, which is 384, and phones get 0.5, which is 640.
            params.width = SysInfoManager.isTablet() ? (int) (display.getWidth() * 0.3) : (int) (display.getWidth() * 0.5);

            try {
                mNotify.show();
            } catch (Exception e) {
                // If the dialog cannot be shown, the same message appears as a short toast.
                Toast.makeText(mActivity, mActivity.getString(R.string.diglog_msg_connection_establish) + "", Toast.LENGTH_SHORT).show();
            }
        }

        // With no stored host the new one is added; otherwise the current one is updated.
        if (HostFactory.host == null) {
            HostFactory.addHost(host);
        } else {
            HostFactory.updateHost(host);
        }

        // These header views must exist in the activity's current layout. The host is shown as
        // label(addr).
        ImageView connectionImage = (ImageView) mActivity.findViewById(R.id.connectImage);
        TextView hostText = (TextView) mActivity.findViewById(R.id.ipAddr);
        connectionImage.setImageResource(R.drawable.connection_on);
        hostText.setText(host.label + "(" + host.addr + ")");

        // Flags HomeActivity for a version check and asks the owner to refresh, so
        // setOnConfigurationCallBack must have been called first.
        HomeActivity.versionCheck = true;
        mOnConfigurationCallBack.onRefreshBoxState();
    }

    public int checkConnectHost(Host _host) {

        // Defaults to 1, the connection-failure code, if waiting is interrupted or the task
        // throws. get() blocks the calling thread until the probe finishes.
        int check_code = 1;

        try {
            check_code = new CheckConnectHostAsyncTask().execute(_host).get();
        } catch (InterruptedException | ExecutionException e) {
        }

        return check_code;
    }
}
