/*
 * Wraps string-resource lookup and string equality.
 */
package com.welvodex.android.util;

import android.content.Context;

public class StringUtil {
    // 리소스로부터 메시지 가져오기
    public static String getMessage(Context context, int resource) {
        return context.getResources().getString(resource);
    }

    public static boolean compareToString(String _str1, String _str2) {
        boolean result = false;
        // A null _str1 throws NullPointerException; a null _str2 simply gives false.
        if (_str1.equals(_str2)) {
            result = true;
        }
        return result;
    }
}
