// Stands in for the maker's library class com.cn.display.Logger (not available); written from its callers.
package com.cn.display;

import android.util.Log;

/**
 * Static varargs logger. Every value is turned into text and the values are joined with a space;
 * the *Tag / *WithTag variants take the first value as the log tag.
 */
public class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(Object... values) {
        Log.i(TAG, join(values, 0));
    }

    public static void logValues(Object... values) {
        Log.i(TAG, join(values, 0));
    }

    public static void print(Object... values) {
        Log.i(TAG, join(values, 0));
    }

    public static void info(Object... values) {
        Log.i(TAG, join(values, 0));
    }

    public static void i(Object... values) {
        Log.i(TAG, join(values, 0));
    }

    public static void debug(Object... values) {
        Log.d(TAG, join(values, 0));
    }

    public static void debugMessage(Object... values) {
        Log.d(TAG, join(values, 0));
    }

    public static void d(Object... values) {
        Log.d(TAG, join(values, 0));
    }

    public static void error(Object... values) {
        Log.e(TAG, join(values, 0));
    }

    public static void logError(Object... values) {
        Log.e(TAG, join(values, 0));
    }

    public static void e(Object... values) {
        Log.e(TAG, join(values, 0));
    }

    public static void logTag(Object... values) {
        Log.i(tag(values), join(values, 1));
    }

    public static void logWithTag(Object... values) {
        Log.i(tag(values), join(values, 1));
    }

    public static void debugTag(Object... values) {
        Log.d(tag(values), join(values, 1));
    }

    public static void debugWithTag(Object... values) {
        Log.d(tag(values), join(values, 1));
    }

    public static void errorTag(Object... values) {
        Log.e(tag(values), join(values, 1));
    }

    public static void errorWithTag(Object... values) {
        Log.e(tag(values), join(values, 1));
    }

    private static String tag(Object[] values) {
        if (values == null || values.length == 0) {
            return TAG;
        }
        return String.valueOf(values[0]);
    }

    private static String join(Object[] values, int from) {
        if (values == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = from; i < values.length; i++) {
            if (i > from) {
                builder.append(' ');
            }
            builder.append(String.valueOf(values[i]));
        }
        return builder.toString();
    }
}
