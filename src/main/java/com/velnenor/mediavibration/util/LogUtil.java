package com.velnenor.mediavibration.util;

import android.util.Log;

/**
 * Log wrapper over android.util.Log. Debug output is written only while the "MediaVibration" tag
 * is loggable at DEBUG.
 */
public class LogUtil {

    private static final String TAG = "MediaVibration";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr, String msg) {
        Log.e(tag, msg, tr);
    }
}
