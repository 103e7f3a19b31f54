/*
 * Static error-logging entry points taking a tag or type with a throwable or message.
 */
package com.lantatix.customizedbatterywidget;

public class AppLog {

    private static final int MAX_LOG_SIZE = 1000;

    public static void e(String tag, Throwable tr) {
    }

    public static void e(String type, String message) {
    }
}
