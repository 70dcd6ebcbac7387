/*
 * Thin wrappers over android.util.Log. The one-argument e() logs under the shared app tag, and the
 * others take the caller's tag.
 */
package com.melberix.yuntie.utils;

import android.util.Log;

/**
 * Log output of the app.
 */
public class LogUtil {

    private static final String TAG = "yuntie";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
