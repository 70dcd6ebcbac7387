/*
 * Every overload ends in show(). It shows the toast at once when called on the main thread, and
 * otherwise posts it to a Handler on the main looper.
 */
package com.melberix.yuntie.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages. Callable from any thread: the toast is shown on the main thread.
 */
public class ToastUtils {

    public static void makeText(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * The string resource is looked up on the calling thread, before any hand-off to the main
     * thread.
     */
    public static void makeText(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void makeText(Context context, String msg, int duration) {
        show(context, msg, duration);
    }

    public static void show(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The application context is used, so the toast holds no reference to the activity
            // passed in.
            Toast.makeText(context.getApplicationContext(), msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), msg, duration).show();
                }
            });
        }
    }
}
