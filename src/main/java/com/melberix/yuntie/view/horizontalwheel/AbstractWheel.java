/*
 * A horizontal scrolling row of adapter-built item views; the selection is the item nearest the
 * scroll position. setViewAdapter rebuilds the row and resets to item 0. onLayout pads both ends
 * by half the free width so every item can reach the centre. On each release, onTouchEvent rounds
 * scrollX to an item index, animates there, and notifies listeners if the index changed. Item
 * width is read from the first child, so all items are treated as equally wide.
 */
package com.melberix.yuntie.view.horizontalwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮基类：各项排成一行，松手后停在离中线最近的一项，该项即为选中项
 */
public abstract class AbstractWheel extends HorizontalScrollView {

    private LinearLayout itemsLayout;
    private int currentItem;
    private List<OnHorizontalWheelChangeListener> changingListeners = new ArrayList<>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        addView(itemsLayout);
    }

    public void setViewAdapter(ListWheelAdapter<?> adapter) {
        itemsLayout.removeAllViews();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            itemsLayout.addView(adapter.getItem(i, itemsLayout));
        }
        currentItem = 0;
        scrollTo(0, 0);
    }

    public void addChangingListener(OnHorizontalWheelChangeListener listener) {
        changingListeners.add(listener);
    }

    private int itemWidth() {
        return itemsLayout.getChildCount() == 0 ? 0 : itemsLayout.getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 首尾两项也能停在中线上
        int padding = Math.max(0, (getWidth() - itemWidth()) / 2);
        // Sets padding only when it differs, so each layout pass does not trigger another layout
        // request.
        if (itemsLayout.getPaddingLeft() != padding) {
            itemsLayout.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public void fling(int velocityX) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && itemWidth() > 0) {
            // With padding in place, item i is centred at scrollX = i * itemWidth. For example,
            // 260 / 100 = 2.6 rounds to item 3.
            int index = Math.round((float) getScrollX() / itemWidth());
            // Clamps to the last item. An empty row never reaches this point, because itemWidth is
            // then 0.
            index = Math.max(0, Math.min(itemsLayout.getChildCount() - 1, index));
            smoothScrollTo(index * itemWidth(), 0);
            if (index != currentItem) {
                int old = currentItem;
                currentItem = index;
                for (OnHorizontalWheelChangeListener listener : changingListeners) {
                    listener.onChanged(this, old, index);
                }
            }
        }
        return handled;
    }
}
