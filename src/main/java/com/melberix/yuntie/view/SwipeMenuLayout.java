/*
 * Lays out a row with the first child across the full width and the remaining children to its
 * right, then scrolls the whole layout horizontally to reveal them. onMeasure sums the menu
 * children's widths into menuWidth, which onTouchEvent uses as both the scroll limit and the snap
 * target. onInterceptTouchEvent takes over a gesture once horizontal travel passes the touch slop
 * and stops the parent from intercepting it. It also collapses an open row when a release lands on
 * the content. onTouchEvent then drags the scroll and snaps on release.
 */
package com.melberix.yuntie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单行：第一个子 View 为内容，其后的子 View 为右侧菜单；左滑超过菜单一半即展开，否则收起
 */
public class SwipeMenuLayout extends ViewGroup {

    private int menuWidth;
    private float downX, lastX;
    private boolean dragging;
    private final int touchSlop;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // Reset on every pass so that repeated measurements do not keep adding menu widths.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The first child is forced to the row width and gets its height from its own layout
            // params. Each menu child gets its width from its params and a height exactly equal to
            // the content's measured height. That height is already known because index 0 is
            // measured first; for example, 72px of content gives every menu child exactly 72px.
            child.measure(i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : getChildMeasureSpec(unspecified, 0, child.getLayoutParams().width),
                    i == 0 ? getChildMeasureSpec(unspecified, 0, child.getLayoutParams().height)
                            : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            if (i == 0) {
                height = child.getMeasuredHeight();
            } else {
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit side by side starting at x=0, so menu items begin past the right edge
            // and appear only as scrollX grows. For example, a width of 1080 with menus of 200 and
            // 160 places them at 1080..1280 and 1280..1440.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point counts, so a vertical drag never
                // starts a swipe here.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 展开时点击内容区收起
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    scrollTo(0, 0);
                    return true;
                }
                break;
        }
        // Once dragging is true, returning true sends the rest of the gesture to onTouchEvent
        // instead of the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left lowers x, which raises scrollX by the same number of
                // pixels. The result is clamped to 0..menuWidth so the row never scrolls past the
                // content or beyond the menu.
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open or shut at half the menu width. With menuWidth 360, a release at
                // scrollX 200 opens fully to 360, and a release at 150 closes to 0.
                scrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
