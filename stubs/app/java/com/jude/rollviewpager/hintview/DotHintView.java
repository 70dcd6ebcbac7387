/*
 * Part of the stand-in for the RollViewPager library (com.jude.rollviewpager, not served): a centred row of
 * dots, one per page, the current page's dot drawn as focused.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DotHintView extends LinearLayout {

    public DotHintView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    protected abstract Drawable dot(boolean focus);

    public void initView(int count, int current) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(4, 0, 4, 0);
            addView(dot);
        }
        setCurrent(current);
    }

    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(dot(i == current));
        }
    }
}
