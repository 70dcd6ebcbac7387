/*
 * A RelativeLayout holding at most one view in each of three slots. Every setter goes through put,
 * which removes the slot's previous view and adds the new one at wrap-content width and full bar
 * height with one alignment rule. put returns the new view so the setter can store it as the
 * slot's current occupant.
 */
package com.melberix.yuntie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Title bar with three slots: left (back), middle (title) and right (action). Setting a slot
 * replaces the view it held.
 */
public class NavigationBar extends RelativeLayout {

    private View mLeftView, mMiddleView, mRightView;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftView(View view) {
        mLeftView = put(mLeftView, view, ALIGN_PARENT_LEFT);
    }

    public void setMiddleView(View view) {
        mMiddleView = put(mMiddleView, view, CENTER_IN_PARENT);
    }

    public void setRightView(View view) {
        mRightView = put(mRightView, view, ALIGN_PARENT_RIGHT);
    }

    /**
     * Removing the old view first keeps one view per slot. Passing the view a slot already holds
     * removes it and then adds it again.
     */
    private View put(View old, View view, int rule) {
        if (old != null) {
            removeView(old);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        addView(view, lp);
        return view;
    }
}
