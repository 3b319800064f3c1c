/*
 * Shows a read-only page of set-top box details. setDisplay logs an analytics screen view,
 * switches the slide menu's content to a tablet or phone layout, looks up the nineteen text views
 * in that layout and starts a background JSON parse of the box information. When the parser calls
 * back with a map, each view is filled from one key; a null map shows a retry toast instead. The
 * activity passed to setDisplay is kept for view lookups, strings and toasts. It must be a
 * BaseSlideMenuActivity whose application is a MainApp.
 */
package com.welvodex.android.activity.boxsetup.info;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.ExtendedHashMap;
import com.welvodex.android.parser.json.parser.BoxInfoJsonParser;

@SuppressWarnings("deprecation")
public class BoxInfoPage {

    private Activity mActivity;
    private TextView mBoxInfoBrand;
    private TextView mBoxInfoDhcp;
    private TextView mBoxInfoFree;
    private TextView mBoxInfoFreeMemory;
    private TextView mBoxInfoGUIVer;
    private TextView mBoxInfoGW;
    private TextView mBoxInfoIP;
    private TextView mBoxInfoKernelVer;
    private TextView mBoxInfoBoxModel;
    private TextView mBoxInfoFirmwareVer;
    private TextView mBoxInfoCapacity;
    private TextView mBoxInfoHardModel;
    private TextView mBoxInfoMac;
    private TextView mBoxInfoMask;
    private TextView mBoxInfoName;
    private TextView mBoxInfoTotalMemory;
    private TextView mBoxInfoTunerA;
    private TextView mBoxInfoTunerB;
    private TextView mBoxInfoUptime;

    private BoxInfoJsonParser mBoxInfoJsonParser;

    /**
     * Order matters here: the views that loadResource looks up belong to the layout chosen in this
     * method. So the layout is set before the lookup, and the lookup finishes before any parse
     * result can be written into the views.
     */
    public void setDisplay(Activity _acticity) {

        mActivity = _acticity;

        // Any exception from the analytics tracker is caught and only printed, so a missing or
        // misconfigured tracker does not stop the page from being built.
        try {
            Tracker t = ((MainApp) mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
            t.setScreenName("BoxInfoPage");
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((BaseSlideMenuActivity) mActivity).setSlideRole(SysInfoManager.isTablet() ? R.layout.box_info_page_t : R.layout.box_info_page_m);
        ((BaseSlideMenuActivity) mActivity).menuClose();

        loadResource();

        getBoxInfo();
    }

    /**
     * Caches each text view once. A view absent from the chosen layout leaves its field null, so
     * setBoxInfo would throw at that view; the callback's catch only prints the error, and later
     * fields stay unset.
     */
    private void loadResource() {

        mBoxInfoBrand = (TextView) mActivity.findViewById(R.id.box_info_brand);
        mBoxInfoUptime = (TextView) mActivity.findViewById(R.id.box_info_uptime);
        mBoxInfoFreeMemory = (TextView) mActivity.findViewById(R.id.box_info_free_memory);
        mBoxInfoBoxModel = (TextView) mActivity.findViewById(R.id.box_info_box_model);
        mBoxInfoTotalMemory = (TextView) mActivity.findViewById(R.id.box_info_total_memory);
        mBoxInfoGUIVer = (TextView) mActivity.findViewById(R.id.box_info_gui_version);
        mBoxInfoKernelVer = (TextView) mActivity.findViewById(R.id.box_info_kernel_version);
        mBoxInfoFirmwareVer = (TextView) mActivity.findViewById(R.id.box_info_firmware_version);
        mBoxInfoTunerA = (TextView) mActivity.findViewById(R.id.box_info_tuner_a);
        mBoxInfoTunerB = (TextView) mActivity.findViewById(R.id.box_info_tuner_b);
        mBoxInfoFree = (TextView) mActivity.findViewById(R.id.box_info_free);
        mBoxInfoCapacity = (TextView) mActivity.findViewById(R.id.box_info_capacity);
        mBoxInfoHardModel = (TextView) mActivity.findViewById(R.id.box_info_hard_model);
        mBoxInfoDhcp = (TextView) mActivity.findViewById(R.id.box_info_dhcp);
        mBoxInfoMac = (TextView) mActivity.findViewById(R.id.box_info_mac);
        mBoxInfoMask = (TextView) mActivity.findViewById(R.id.box_info_mask);
        mBoxInfoName = (TextView) mActivity.findViewById(R.id.box_info_name);
        mBoxInfoGW = (TextView) mActivity.findViewById(R.id.box_info_gateway);
        mBoxInfoIP = (TextView) mActivity.findViewById(R.id.box_info_ip);
    }

    private void getBoxInfo() {

        // A new parser task is created on every call, since an AsyncTask instance can execute only
        // once. The callback is attached right after execution starts and receives either the
        // parsed map or null.
        mBoxInfoJsonParser = new BoxInfoJsonParser(mActivity);
        if (mBoxInfoJsonParser.getStatus() != AsyncTask.Status.RUNNING)
            mBoxInfoJsonParser.execute();

        BoxInfoJsonParser.OnBoxInfoCallBack mBoxInfoJsonCallBack = new BoxInfoJsonParser.OnBoxInfoCallBack() {
            @Override
            public void OnGetBoxInfo(ExtendedHashMap _boxInfoHashMap) {
                try {
                    // A null map means no usable box information came back, so the user is asked
                    // to try again rather than being shown empty fields.
                    if (_boxInfoHashMap != null) {
                        setBoxInfo(_boxInfoHashMap);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mBoxInfoJsonParser.setOnBoxInfoCallBack(mBoxInfoJsonCallBack);
    }

    /**
     * Copies one map entry into each view. Uptime, free memory, total memory and kernel version
     * pass N/A as a second argument, and brand passes a fixed default name; the other keys use the
     * one-argument lookup. Each key spelled here must match the key the parser stores.
     */
    private void setBoxInfo(ExtendedHashMap _boxInfoHashMap) {

        mBoxInfoBrand.setText(_boxInfoHashMap.getString("brand", "Vu+"));
        mBoxInfoUptime.setText(_boxInfoHashMap.getString("box_uptime", "N/A"));
        mBoxInfoFreeMemory.setText(_boxInfoHashMap.getString("free_memory", "N/A"));
        mBoxInfoBoxModel.setText(_boxInfoHashMap.getString("box_model"));
        mBoxInfoTotalMemory.setText(_boxInfoHashMap.getString("total_memory", "N/A"));
        mBoxInfoGUIVer.setText(_boxInfoHashMap.getString("gui_version"));
        mBoxInfoKernelVer.setText(_boxInfoHashMap.getString("kernel_version", "N/A"));
        mBoxInfoFirmwareVer.setText(_boxInfoHashMap.getString("firmware_version"));
        mBoxInfoTunerA.setText(_boxInfoHashMap.getString("tunerA"));
        mBoxInfoTunerB.setText(_boxInfoHashMap.getString("tunerB"));
        mBoxInfoFree.setText(_boxInfoHashMap.getString("free"));
        mBoxInfoCapacity.setText(_boxInfoHashMap.getString("capacity"));
        mBoxInfoHardModel.setText(_boxInfoHashMap.getString("hard_model"));
        mBoxInfoDhcp.setText(_boxInfoHashMap.getString("dhcp"));
        mBoxInfoMac.setText(_boxInfoHashMap.getString("mac"));
        mBoxInfoMask.setText(_boxInfoHashMap.getString("mask"));
        mBoxInfoName.setText(_boxInfoHashMap.getString("name"));
        mBoxInfoGW.setText(_boxInfoHashMap.getString("gw"));
        mBoxInfoIP.setText(_boxInfoHashMap.getString("ip"));
    }
}
