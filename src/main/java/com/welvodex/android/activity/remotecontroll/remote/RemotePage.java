/*
 * Drives a touch-screen remote control page for a networked receiver. It shows the page layout,
 * wires every button to one touch listener, and turns each finger lift into an HTTP request. Each
 * request URL is the host address, port and a string-resource path, followed by a code. Each
 * request runs through OnlyRequestJsonParer and is awaited with get(), so the handler has its
 * Boolean outcome before it vibrates or shows a try-again toast. The volume level and mute flag
 * are shared state: the volume callback started by setDisplay seeds them, and the volume and mute
 * buttons change them only after a request reports success. setDisplay must be called before any
 * touch arrives, since it sets mActivity, the vibrator and the views that onTouch uses.
 */
package com.welvodex.android.activity.remotecontroll.remote;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.ExtendedHashMap;
import com.welvodex.android.parser.json.parser.OnlyRequestJsonParer;
import com.welvodex.android.parser.json.parser.VolumJsonParser;

import java.util.concurrent.ExecutionException;

/**
 * One instance is the OnTouchListener for every control found in loadResource, so onTouch tells
 * them apart by view id rather than by listener object.
 */
public class RemotePage implements View.OnTouchListener {

    /**
     * Set only by setDisplay; it must be a BaseSlideMenuActivity whose application is a MainApp,
     * or the casts in setDisplay throw ClassCastException.
     */
    private Activity mActivity;
    /**
     * These three views are assigned in loadResource and rewritten both by the volume callback and
     * by the volume and mute touch cases, so they must exist before either can run.
     */
    private TextView mVolumeValueTextView;
    private ProgressBar mVolumeProgressBar;
    private ImageView mVolumeImageView;
    /**
     * Fetched in loadResource; every successful command ends in vibrate(100), a 100 ms pulse since
     * the argument is in milliseconds.
     */
    private Vibrator mVibrator;
    /**
     * Last known level, kept within 0..100 by the clamps in the plus and minus cases. It stays 0
     * until the volume callback parses the receiver's value, so a minus press before then sends
     * nothing and a plus press sends set5.
     */
    private int mVolume = 0;
    /**
     * Set from the receiver's muted entry by the volume callback, then flipped locally after each
     * successful mute request rather than read back from the receiver.
     */
    private Boolean isMute = false;
    /**
     * Stays null if getTracker throws in setDisplay; every send is inside catch (Exception), so a
     * null tracker only prints a NullPointerException stack trace and the command still goes out.
     */
    private Tracker mTracker;



    /**
     * Binds the page to an activity: it records the activity, reports a screen view, chooses the
     * tablet or phone layout, closes the slide menu, wires the controls and requests the current
     * volume. The last two steps must keep this order, because getVolum's callback writes into
     * views that loadResource assigns, and loadResource looks them up in mActivity.
     */
    public void setDisplay(Activity _activity) {
        mActivity = _activity;

        // Analytics failures are swallowed so that the page still loads; mTracker may then be null
        // or only partly used.
        try {
            mTracker = ((MainApp) mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
            mTracker.setScreenName("RemotePage");
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((BaseSlideMenuActivity) mActivity).setSlideRole(SysInfoManager.isTablet() ? R.layout.remote_page_t : R.layout.remote_page_m);
        ((BaseSlideMenuActivity) mActivity).menuClose();

        // Both the tablet and the phone layout must contain every id looked up here; a missing id
        // gives null and a NullPointerException when its listener is set.
        loadResource();
        // Requested only after loadResource, since the callback writes to mVolumeValueTextView,
        // mVolumeProgressBar and mVolumeImageView.
        getVolum();
    }

    /**
     * Looks each control up by id in mActivity and registers this object as its touch listener, so
     * onTouch receives the DOWN, MOVE and UP events of all of them. Only the three volume views
     * are kept as fields; the buttons are locals because onTouch identifies them through
     * v.getId().
     */
    private void loadResource() {

        // The cast assumes the system returns a Vibrator for VIBRATOR_SERVICE; onTouch calls it
        // without a null check.
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);

        // The four power buttons are TextViews whose background onTouch swaps between
        // black_btn_hover and black_btn; the remote keys below get no such visual feedback.
        TextView mStandbyToggleBtn = (TextView) mActivity.findViewById(R.id.remote_standby_toggle_btn);
        TextView mDeepStandbyBtn = (TextView) mActivity.findViewById(R.id.remote_deep_standby_btn);
        TextView mRestartBtn = (TextView) mActivity.findViewById(R.id.remote_restart_btn);
        TextView mRestartGUIBtn = (TextView) mActivity.findViewById(R.id.remote_restart_gui_btn);


        mStandbyToggleBtn.setOnTouchListener(this);
        mDeepStandbyBtn.setOnTouchListener(this);
        mRestartBtn.setOnTouchListener(this);
        mRestartGUIBtn.setOnTouchListener(this);

        // Digit, menu, exit, colour, arrow and OK keys; each maps in onTouch to a RemoteCode value
        // appended to the remote-control path.
        LinearLayout mRemote0Btn = (LinearLayout) mActivity.findViewById(R.id.remote_0_btn);
        LinearLayout mRemote1Btn = (LinearLayout) mActivity.findViewById(R.id.remote_1_btn);
        LinearLayout mRemote2Btn = (LinearLayout) mActivity.findViewById(R.id.remote_2_btn);
        LinearLayout mRemote3Btn = (LinearLayout) mActivity.findViewById(R.id.remote_3_btn);
        LinearLayout mRemote4Btn = (LinearLayout) mActivity.findViewById(R.id.remote_4_btn);
        LinearLayout mRemote5Btn = (LinearLayout) mActivity.findViewById(R.id.remote_5_btn);
        LinearLayout mRemote6Btn = (LinearLayout) mActivity.findViewById(R.id.remote_6_btn);
        LinearLayout mRemote7Btn = (LinearLayout) mActivity.findViewById(R.id.remote_7_btn);
        LinearLayout mRemote8Btn = (LinearLayout) mActivity.findViewById(R.id.remote_8_btn);
        LinearLayout mRemote9Btn = (LinearLayout) mActivity.findViewById(R.id.remote_9_btn);
        LinearLayout mRemoteMenuBtn = (LinearLayout) mActivity.findViewById(R.id.remote_menu_btn);
        LinearLayout mRemoteExitBtn = (LinearLayout) mActivity.findViewById(R.id.remote_exit_btn);
        LinearLayout mRemoteRedBtn = (LinearLayout) mActivity.findViewById(R.id.remote_red_btn);
        LinearLayout mRemoteGreenBtn = (LinearLayout) mActivity.findViewById(R.id.remote_green_btn);
        LinearLayout mRemoteYellowBtn = (LinearLayout) mActivity.findViewById(R.id.remote_yellow_btn);
        LinearLayout mRemoteBlueBtn = (LinearLayout) mActivity.findViewById(R.id.remote_blue_btn);
        LinearLayout mRemoteUpBtn = (LinearLayout) mActivity.findViewById(R.id.remote_up_btn);
        LinearLayout mRemoteLeftBtn = (LinearLayout) mActivity.findViewById(R.id.remote_left_btn);
        LinearLayout mRemoteRightBtn = (LinearLayout) mActivity.findViewById(R.id.remote_right_btn);
        LinearLayout mRemoteDownBtn = (LinearLayout) mActivity.findViewById(R.id.remote_down_btn);
        LinearLayout mRemoteOKBtn = (LinearLayout) mActivity.findViewById(R.id.remote_ok_btn);

        // Kept as a field because the volume callback, the mute toggle and the plus and minus
        // cases all rewrite the displayed level.
        mVolumeValueTextView = (TextView) mActivity.findViewById(R.id.volume_value_textview);

        // Minus and plus step the level by 5 and react only on ACTION_UP; unlike the power buttons
        // they show no pressed background.
        TextView mVolumeMiusBtn = (TextView) mActivity.findViewById(R.id.volume_mius_textview);
        TextView mVolumePlusBtn = (TextView) mActivity.findViewById(R.id.volume_plus_textview);

        mVolumeProgressBar = (ProgressBar) mActivity.findViewById(R.id.volume_progressbar);
        mVolumeImageView = (ImageView) mActivity.findViewById(R.id.volume_image);

        mRemote0Btn.setOnTouchListener(this);
        mRemote1Btn.setOnTouchListener(this);
        mRemote2Btn.setOnTouchListener(this);
        mRemote3Btn.setOnTouchListener(this);
        mRemote4Btn.setOnTouchListener(this);
        mRemote5Btn.setOnTouchListener(this);
        mRemote6Btn.setOnTouchListener(this);
        mRemote7Btn.setOnTouchListener(this);
        mRemote8Btn.setOnTouchListener(this);
        mRemote9Btn.setOnTouchListener(this);
        mRemoteMenuBtn.setOnTouchListener(this);
        mRemoteExitBtn.setOnTouchListener(this);
        mRemoteRedBtn.setOnTouchListener(this);
        mRemoteGreenBtn.setOnTouchListener(this);
        mRemoteYellowBtn.setOnTouchListener(this);
        mRemoteBlueBtn.setOnTouchListener(this);
        mRemoteUpBtn.setOnTouchListener(this);
        mRemoteLeftBtn.setOnTouchListener(this);
        mRemoteRightBtn.setOnTouchListener(this);
        mRemoteDownBtn.setOnTouchListener(this);
        mRemoteOKBtn.setOnTouchListener(this);

        mVolumeMiusBtn.setOnTouchListener(this);
        mVolumePlusBtn.setOnTouchListener(this);

        // The speaker icon doubles as the mute toggle, so it needs the same listener as the
        // buttons.
        mVolumeImageView.setOnTouchListener(this);
    }


    /**
     * Starts a VolumJsonParser for the current level and mute state, and registers a callback that
     * copies them into mVolume, isMute and the three volume views. An exception while creating or
     * starting the parser shows the try-again toast instead. In that case mVolume keeps its
     * earlier value, 0 on a first load.
     */
    private void getVolum() {
        try {
            // 현재 볼륨을 가져옴
            VolumJsonParser mVolumJsonParser = new VolumJsonParser(mActivity);
            if (mVolumJsonParser.getStatus() != AsyncTask.Status.RUNNING)
                mVolumJsonParser.execute();
            // Receives the parsed volume map and reads two of its keys, volume and muted, each
            // converted and applied in order.
            VolumJsonParser.OnVolumeCallBack mOnVolumeCallBack = new VolumJsonParser.OnVolumeCallBack() {

                @Override
                public void OnGetVolume(ExtendedHashMap _volumeInfoHashMap) {

                    try {
                        // The level is parsed before any view changes, so a non-numeric volume
                        // string jumps to the catch with mVolume and the views untouched; a value
                        // of 40 sets mVolume to 40.
                        mVolume = Integer.parseInt(_volumeInfoHashMap.getString("volume"));

                        // The raw string is shown rather than the parsed int, so a value such as
                        // 040 is displayed as 040 while mVolume holds 40.
                        mVolumeValueTextView.setText(_volumeInfoHashMap.getString("volume"));
                        mVolumeProgressBar.setProgress(mVolume);
                        // Only "false" in any case ("False" on the XML path) counts as unmuted. Any
                        // other value means muted, and a missing "muted" entry throws into the catch.
                        if (_volumeInfoHashMap.get("muted").equalsIgnoreCase("false")) {
                            isMute = false;
                            mVolumeImageView.setBackgroundResource(R.drawable.volume_on);
                        } else {
                            isMute = true;
                            mVolumeImageView.setBackgroundResource(R.drawable.volume_off);
                        }
                    } catch (Exception e) {
                        // Because the muted check runs after the text and bar are set, a failure
                        // there leaves the new level shown while the mute icon keeps its previous
                        // image.
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            mVolumJsonParser.setOnVolumeCallBack(mOnVolumeCallBack);
        } catch (Exception e) {
            // Covers failures while building or starting the parser; errors inside the callback
            // are handled by the inner catch.
            Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Handles every touch event on the registered views. Power buttons switch to the hover
     * background on DOWN and back on MOVE, and every control acts only on UP. On UP the handler
     * builds a URL, sends it, waits for the Boolean result, then vibrates or shows the try-again
     * toast. It returns true for every event, so DOWN is always consumed and Android goes on
     * delivering the MOVE and UP events of the same gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Local outcome of the one request this event may send; it only decides between vibration
        // and toast and never affects the method's return value.
        Boolean ret = false;


        String POWERSTATE_URL = "http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.powerstate);
        String REMOTECONTROL_URL = "http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.remotecontrol);
        String VOLUME_SET_URL = "http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.volume_set);


        // Ids without a case fall through the switch untouched but still return true.
        switch (v.getId()) {
            case R.id.remote_standby_toggle_btn:
                // DOWN shows the hover background and MOVE restores the normal one, so sliding the
                // finger drops the pressed look. UP still sends the command wherever the finger is
                // lifted, since no bounds check is made.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.black_btn_hover);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setBackgroundResource(R.drawable.black_btn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        // Each power button logs its own labelled analytics event before its
                        // request, so the event is counted even when the request later fails.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Standby Toggle button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The normal background is restored on UP before the request, whatever its
                    // outcome.
                    v.setBackgroundResource(R.drawable.black_btn);

                    try {
                        // Sends the standby-toggle code to the power-state path and waits on
                        // get(). The code goes in twice, appended to the URL and as the expected
                        // value, beside the result and powerstate arguments.
                        ret = new OnlyRequestJsonParer().execute(POWERSTATE_URL + RemoteCode.REMOTE_STANDBY_TOGGLE, "result", RemoteCode.REMOTE_STANDBY_TOGGLE, "powerstate").get();
                    } catch (InterruptedException e) {
                        // Interruption and a failure inside the task are both treated as a failed
                        // request, so ret is false and the toast follows.
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    // Success gives a 100 ms vibration; any false outcome gives the localized
                    // try-again toast.
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Deep standby keeps the same pressed-background handling as the standby toggle, but
            // sends its own code.
            case R.id.remote_deep_standby_btn:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.black_btn_hover);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setBackgroundResource(R.drawable.black_btn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Deep Standby button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    v.setBackgroundResource(R.drawable.black_btn);
                    try {
                        // The URL is the power-state base plus RemoteCode.REMOTE_DEEP_STANDBY, and
                        // the same code is passed as the expected value with the powerstate
                        // argument.
                        ret = new OnlyRequestJsonParer().execute(POWERSTATE_URL + RemoteCode.REMOTE_DEEP_STANDBY, "result", RemoteCode.REMOTE_DEEP_STANDBY, "powerstate").get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Restart follows the deep-standby shape: hover on DOWN, reset on MOVE, analytics and
            // a blocking power-state request on UP.
            case R.id.remote_restart_btn:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.black_btn_hover);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setBackgroundResource(R.drawable.black_btn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Restart button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    v.setBackgroundResource(R.drawable.black_btn);
                    try {
                        // The URL is the power-state base plus RemoteCode.REMOTE_RESTART; ret
                        // takes the outcome of the blocking get().
                        ret = new OnlyRequestJsonParer().execute(POWERSTATE_URL + RemoteCode.REMOTE_RESTART, "result", RemoteCode.REMOTE_RESTART, "powerstate").get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Restart GUI differs from restart only in its analytics label and its RemoteCode.
            case R.id.remote_restart_gui_btn:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.black_btn_hover);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setBackgroundResource(R.drawable.black_btn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Restart GUI button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    v.setBackgroundResource(R.drawable.black_btn);
                    try {
                        // The URL is the power-state base plus RemoteCode.REMOTE_RESTART_GUI, with
                        // that code also passed as the expected value.
                        ret = new OnlyRequestJsonParer().execute(POWERSTATE_URL + RemoteCode.REMOTE_RESTART_GUI, "result", RemoteCode.REMOTE_RESTART_GUI, "powerstate").get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // The speaker icon reacts only on UP; DOWN and MOVE fall through without changing its
            // background.
            case R.id.volume_image:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        // One request toggles mute in both directions: mute is appended to the
                        // volume-set path and also passed as the expected value, with the volume
                        // argument.
                        ret = new OnlyRequestJsonParer().execute(VOLUME_SET_URL + "mute", "result", "mute", "volume").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    // On success the local flag is flipped rather than re-read. From muted, the
                    // text returns to the stored level, for example 40; otherwise it reads Mute
                    // and the icon switches to volume_off. On failure isMute and the views stay as
                    // they were.
                    if (ret) {
                        if (isMute) {
                            isMute = false;
                            // Appending an empty string turns the int into its decimal text, so 40
                            // is shown as 40.
                            mVolumeValueTextView.setText(mVolume + "");
                            mVolumeImageView.setBackgroundResource(R.drawable.volume_on);
                        } else {
                            isMute = true;
                            mVolumeValueTextView.setText("Mute");
                            mVolumeImageView.setBackgroundResource(R.drawable.volume_off);
                        }
                        mVibrator.vibrate(100);


                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }

                break;


            // Reacts on UP only, and only while mVolume is above 0, so at 0 no request is sent and
            // no feedback is given.
            case R.id.volume_mius_textview:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mVolume > 0) {

                        try {
                            // The target level is computed as the current level minus 5 twice,
                            // once for the URL and once for the expected result value, so both
                            // always carry the same number. With mVolume at 40 the request ends in
                            // "set35" and the response is checked against "set35". The step stops at
                            // zero, so a level of 3 sends "set0".
                            ret = new OnlyRequestJsonParer().execute(VOLUME_SET_URL + "set" + Math.max(mVolume - 5, 0), "result", "set" + Math.max(mVolume - 5, 0), "volume").get();
                        } catch (InterruptedException e) {

                            ret = false;
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            ret = false;
                            e.printStackTrace();
                        }

                        // mVolume and the views change only after the receiver reports success,
                        // using the same clamped value that was sent; from 40 they become 35, and
                        // from 3 they become 0.
                        if (ret) {

                            mVibrator.vibrate(100);
                            mVolume = Math.max(mVolume - 5, 0);
                            mVolumeProgressBar.setProgress(mVolume);
                            mVolumeValueTextView.setText(mVolume + "");

                        } else {
                            Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;


            // Mirror of the minus case: it reacts on UP while mVolume is below 100 and steps by 5.
            case R.id.volume_plus_textview:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mVolume < 100) {

                        try {
                            // Same pattern as the minus button, upwards. With mVolume at 95 this
                            // sends "set100", as it does from 98, and the guard below 100 stops
                            // further presses once 100 is stored.
                            ret = new OnlyRequestJsonParer().execute(VOLUME_SET_URL + "set" + Math.min(mVolume + 5, 100), "result", "set" + Math.min(mVolume + 5, 100), "volume").get();
                        } catch (InterruptedException e) {
                            ret = false;
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            ret = false;
                            e.printStackTrace();
                        }

                        // The stored level is clamped the same way as the request, so from 95 or
                        // 98 it becomes 100 and matches the set100 that was sent.
                        if (ret) {
                            mVibrator.vibrate(100);
                            mVolume = Math.min(mVolume + 5, 100);
                            mVolumeProgressBar.setProgress(mVolume);
                            mVolumeValueTextView.setText(mVolume + "");


                        } else {
                            Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            // Digit keys 0 to 9 share one pattern: on UP they append their RemoteCode to the
            // remote-control URL and pass that code as the expected value with the result and
            // remote arguments. They then wait for the outcome and vibrate or show the toast.
            case R.id.remote_1_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        // Digit keys send no analytics event, unlike the menu, exit, colour and OK
                        // keys.
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_1, "result", RemoteCode.REMOTE_1, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    // Both exception paths above set ret to false first, so a failed wait for this
                    // digit always ends in the toast.
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Digit 2; only the RemoteCode differs from digit 1.
            case R.id.remote_2_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_2, "result", RemoteCode.REMOTE_2, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Digit 3 sends RemoteCode.REMOTE_3 to the remote-control path.
            case R.id.remote_3_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_3, "result", RemoteCode.REMOTE_3, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Digit 4 sends RemoteCode.REMOTE_4 to the remote-control path.
            case R.id.remote_4_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_4, "result", RemoteCode.REMOTE_4, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Digit 5 sends RemoteCode.REMOTE_5 to the remote-control path.
            case R.id.remote_5_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_5, "result", RemoteCode.REMOTE_5, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Digit 6 sends RemoteCode.REMOTE_6 to the remote-control path.
            case R.id.remote_6_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_6, "result", RemoteCode.REMOTE_6, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Digit 7 sends RemoteCode.REMOTE_7 to the remote-control path.
            case R.id.remote_7_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_7, "result", RemoteCode.REMOTE_7, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Digit 8 sends RemoteCode.REMOTE_8 to the remote-control path.
            case R.id.remote_8_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_8, "result", RemoteCode.REMOTE_8, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Digit 9 sends RemoteCode.REMOTE_9 to the remote-control path.
            case R.id.remote_9_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_9, "result", RemoteCode.REMOTE_9, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The menu key logs a labelled analytics event before its request; the event is sent
            // even when the request then fails.
            case R.id.remote_menu_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Remote Menu button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The URL is the remote-control base plus RemoteCode.REMOTE_MENU; that
                        // code is also passed as the expected value.
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_MENU, "result", RemoteCode.REMOTE_MENU, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Digit 0 sits after the menu case, but the order of cases does not change which one
            // runs; it behaves like the other digits.
            case R.id.remote_0_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_0, "result", RemoteCode.REMOTE_0, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The exit key has the same shape as the menu key: analytics event, then a blocking
            // request with RemoteCode.REMOTE_EXIT.
            case R.id.remote_exit_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Remote Exit button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_EXIT, "result", RemoteCode.REMOTE_EXIT, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Each of the four colour keys logs its own label, then sends its RemoteCode to the
            // remote-control path.
            case R.id.remote_red_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Remote Red button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A failure here only shows the toast; no local state depends on the
                        // colour keys.
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_RED, "result", RemoteCode.REMOTE_RED, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The green key sends RemoteCode.REMOTE_GREEN after its analytics event.
            case R.id.remote_green_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Remote Green button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_GREEN, "result", RemoteCode.REMOTE_GREEN, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The yellow key sends RemoteCode.REMOTE_YELLOW after its analytics event.
            case R.id.remote_yellow_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Remote Yellow button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_YELLOW, "result", RemoteCode.REMOTE_YELLOW, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The blue key sends RemoteCode.REMOTE_BLUE after its analytics event.
            case R.id.remote_blue_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Remote Blue button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_BLUE, "result", RemoteCode.REMOTE_BLUE, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The arrow keys send without analytics: up, left, right and down each append their
            // own RemoteCode.
            case R.id.remote_up_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_UP, "result", RemoteCode.REMOTE_UP, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The left arrow sends RemoteCode.REMOTE_LEFT; the result decides between vibration
            // and toast.
            case R.id.remote_left_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_LEFT, "result", RemoteCode.REMOTE_LEFT, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The OK key is the only navigation key that logs an analytics event before its
            // request.
            case R.id.remote_ok_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("RemotePage")
                                .setAction("onTouch")
                                .setLabel("Press Remote OK button")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_OK, "result", RemoteCode.REMOTE_OK, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The right arrow sends RemoteCode.REMOTE_RIGHT to the remote-control path.
            case R.id.remote_right_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_RIGHT, "result", RemoteCode.REMOTE_RIGHT, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The down arrow sends RemoteCode.REMOTE_DOWN to the remote-control path.
            case R.id.remote_down_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        ret = new OnlyRequestJsonParer().execute(REMOTECONTROL_URL + RemoteCode.REMOTE_DOWN, "result", RemoteCode.REMOTE_DOWN, "remote").get();
                    } catch (InterruptedException e) {
                        ret = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    if (ret) {
                        mVibrator.vibrate(100);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

        // Always true, so every event on these views counts as handled whatever the request
        // outcome; this keeps DOWN consumed and lets the later UP reach this handler.
        return true;
    }

}
