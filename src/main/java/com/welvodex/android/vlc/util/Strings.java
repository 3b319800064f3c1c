/*
 * Turns a millisecond duration into a clock string or a short unit string, keeping any minus sign.
 */
package com.welvodex.android.vlc.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Strings {

    public final static String TAG = "VLC/Util/Strings";

    public static String millisToString(long millis) {
        return millisToString(millis, false);
    }

    /**
     * 밀리세컨드 문자열 변환
     * @param millisTime 밀리세컨드 시간
     * @param text Text 형태 지정
     * @return 문자열 변환
     */
    static String millisToString(long millisTime, boolean text) {
        boolean negative = millisTime < 0;
        millisTime = Math.abs(millisTime);

        // Fractions of a second are dropped. For example, 3723000 gives sec 3, min 2, hours 1, so
        // the result is "1:02:03", or "1h02min" in text form.
        millisTime /= 1000;
        int sec = (int) (millisTime % 60);
        millisTime /= 60;
        int min = (int) (millisTime % 60);
        millisTime /= 60;
        int hours = (int) millisTime;

        String time;
        DecimalFormat format = (DecimalFormat)NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (text) {
            // millisTime now holds whole hours. For example, -5000 gives "-0:05", or "-5s" in text
            // form.
            if (millisTime > 0)
                time = (negative ? "-" : "") + hours + "h" + format.format(min) + "min";
            else if (min > 0)
                time = (negative ? "-" : "") + min + "min";
            else
                time = (negative ? "-" : "") + sec + "s";
        } else {
            if (millisTime > 0)
                time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
            else
                time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

}
