/*
 * A concrete AbstractWheel that adds nothing of its own, so layouts can declare it by this class
 * name.
 */
package com.melberix.yuntie.view.horizontalwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向滚轮
 */
public class WheelHorizontalView extends AbstractWheel {

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
