package com.welvodex.android.vlc.video;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welvodex.android.activity.boxsetup.setup.controller.CheckNetworkState;

public class STBConectionService extends Service {

    /**
     * Shared across the polling thread and onDestroy; clearing it stops the loop within one sleep
     * period.
     */
    public static volatile Boolean mFlag;
    private Handler mHandler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mFlag = true;
        // Created on the calling thread so encounteredError runs there instead of on the polling
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                VideoPlayerActivity.encounteredError();
            }
        };
        // Poll the connection every 10 seconds; report an error once when it is lost
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mFlag) {
                    // Any result other than connectSuccess counts as lost; clearing the flag
                    // first means the error is sent only once.
                    if (mFlag && CheckNetworkState.checkConnectionState() != CheckNetworkState.connectSuccess) {
                        mFlag = false;
                        mHandler.sendEmptyMessage(0);
                    }
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
        // The service is not restarted if killed, so polling resumes only when started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFlag = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
