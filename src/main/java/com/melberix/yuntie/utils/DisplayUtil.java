package com.melberix.yuntie.utils;

import android.content.Context;

/**
 * Screen measures.
 */
public class DisplayUtil {

    /**
     * Screen width in pixels.
     */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
