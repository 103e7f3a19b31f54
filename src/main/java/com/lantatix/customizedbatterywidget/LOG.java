package com.lantatix.customizedbatterywidget;

import android.util.Log;

public final class LOG {

    /**
     * Every tag starts with this prefix; a non-empty tag is appended after an underscore, for
     * example tag "svc" gives "com.lantatix.batteryTest_svc".
     */
    private static String TAG = "com.lantatix.batteryTest";
    /**
     * Public and mutable, and independent of BuildConfig.DEBUG; it gates d and e but not i.
     */
    public static  boolean DEBUG = true;

    /**
     * Always logs, whatever DEBUG is; a null or empty tag leaves just the prefix.
     */
    public static void i(String tag, String msg) {
        Log.i(TAG + (tag != null && !tag.equals("") ? ("_" + tag) : ""), msg);
    }


    public static void d(String msg) {
        d(null, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(TAG + (tag != null && !tag.equals("") ? ("_" + tag) : ""), msg);
        }
    }

    public static void e(String msg) {
        e(null, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(TAG + (tag != null && !tag.equals("") ? ("_" + tag) : ""), msg);
        }
    }
}
