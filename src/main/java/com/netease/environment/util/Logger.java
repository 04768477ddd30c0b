package com.netease.environment.util;

import android.util.Log;

/**
 * Log of the text review; debug lines only while enabled.
 */
public class Logger {
    private static boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
