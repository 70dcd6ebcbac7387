package com.melberix.yuntie.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Share thumbnails and the foreground check.
 */
public class Util {

    /**
     * PNG bytes of the bitmap (the thumbnail of a share); recycle frees the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * True when the activity named className is on top of this app's task.
     */
    public static boolean isForeground(Context context, String className) {
        return className.equals(AndroidUtil.getCurrentActivity(context));
    }
}
