/*
 * Reads package details, manifest meta-data and the running task through PackageManager and
 * ActivityManager, and checks connectivity through NetworkConnectedUtils. It also raises the soft
 * keyboard and reports the screen size in pixels. A failed package lookup gives "", 0 or null
 * instead of an exception, so callers check for those values.
 */
package com.melberix.yuntie.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

/**
 * Facts about the app and the phone.
 */
public class AndroidUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * A value of the application's meta-data in the manifest, or null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed for metaData to be filled in; without meta-data in the
            // manifest it stays null, hence the check.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Class name of the activity on top of this app's task, or "".
     */
    public static String getCurrentActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is asked for. An empty list or a missing top activity gives "",
        // which Util.isForeground treats as no match.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        boolean available = NetworkConnectedUtils.isNetworkConnect(context);
        // The toast appears only when offline and showToast is set; the result is returned either
        // way.
        if (!available && showToast) {
            ToastUtils.makeText(context, "网络连接失败，请检查网络");
        }
        return available;
    }

    public static void showInputMethod(Activity activity, EditText editText) {
        // Focus comes first so the keyboard attaches to this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int getScreenWidth(Context context) {
        // Width and height both come from the same display metrics, the width by way of
        // DisplayUtil.
        return DisplayUtil.getScreenW(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
