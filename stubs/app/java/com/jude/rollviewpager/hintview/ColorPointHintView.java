/*
 * Part of the stand-in for the RollViewPager library (com.jude.rollviewpager, not served): hint dots drawn
 * as round points of two colours.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ColorPointHintView extends DotHintView {

    private final int focusColor;
    private final int normalColor;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
    }

    @Override
    protected Drawable dot(boolean focus) {
        GradientDrawable point = new GradientDrawable();
        point.setShape(GradientDrawable.OVAL);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        point.setSize(size, size);
        point.setColor(focus ? focusColor : normalColor);
        return point;
    }
}
