package com.easemob.helpdesk.utils;

import android.util.Log;

/**
 * Logs to logcat and to the HTML log files of FileLogger.
 */
public class EMLog {
    private static final FileLogger fileLogger = new FileLogger();

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        fileLogger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        fileLogger.e(tag, msg);
    }
}
