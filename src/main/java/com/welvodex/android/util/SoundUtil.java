/*
 * Maps the device ringer mode to 0 for silent, 1 for vibrate and 2 for any other mode. Each call
 * overwrites the static context, audio manager and result.
 */
package com.welvodex.android.util;

import android.content.Context;
import android.media.AudioManager;

public class SoundUtil {
    private static Context mContext;
    private static AudioManager mAudioManager;
    private static int soundMode;

    public static int soundMode(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // getRingerMode is read again for the vibrate test, so two separate reads are made.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            soundMode = 0;
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            soundMode = 1;
        } else {
            soundMode = 2;
        }

        return soundMode;
    }

}
