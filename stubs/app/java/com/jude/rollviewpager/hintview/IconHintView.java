/*
 * Part of the stand-in for the RollViewPager library (com.jude.rollviewpager, not served): hint dots drawn
 * from two drawables.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconHintView extends DotHintView {

    private final int focusResId;
    private final int normalResId;

    public IconHintView(Context context, int focusResId, int normalResId) {
        super(context);
        this.focusResId = focusResId;
        this.normalResId = normalResId;
    }

    @Override
    protected Drawable dot(boolean focus) {
        return getResources().getDrawable(focus ? focusResId : normalResId);
    }
}
