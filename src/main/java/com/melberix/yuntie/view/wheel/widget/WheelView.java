/*
 * Draws a vertical picker directly on the canvas, with the current item centred between two grey
 * lines and its neighbours above and below. Dragging accumulates a pixel offset; once it passes
 * half an item height, onTouchEvent calls setCurrentItem, which clamps the index, redraws, and
 * notifies listeners. The step is then subtracted from the offset so the text keeps following the
 * finger. Releasing drops the offset, so the texts settle back onto the current item.
 */
package com.melberix.yuntie.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melberix.yuntie.view.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the current item sits in the middle between two lines, dragging turns it.
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean drawShadows = true;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height and text size are fixed in dp from the screen density at construction. For
     * example, density 2 gives 80px rows and 32px text.
     */
    private final int itemHeight;
    private float offset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (40 * density);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Only changes the requested height: 5 rows of 80px ask for 400px.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        adapter = viewAdapter;
        currentItem = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Clamps into 0..count-1. With no items, count-1 is -1 and the index ends at 0, but the
        // check below returns before anything changes.
        index = Math.max(0, Math.min(index, count - 1));
        // Choosing the index already current causes no redraw and no listener calls.
        if (count == 0 || index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is itemHeight * visibleItems unless the parent's spec caps it or fixes it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, mid - itemHeight / 2f, getWidth(), mid - itemHeight / 2f, paint);
        canvas.drawLine(0, mid + itemHeight / 2f, getWidth(), mid + itemHeight / 2f, paint);
        if (adapter == null) return;
        // Draws one extra row beyond half the visible count on each side, so rows partly shifted
        // in by a drag still appear. With 5 visible rows, i runs from -3 to 3.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) continue;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // setColor just above resets alpha to opaque on every pass, so the fades never
            // compound. Alpha falls with distance from the centre row: 195 at one row, 135 at two,
            // 75 at three, and never below 40.
            if (drawShadows && i != 0) paint.setAlpha(Math.max(40, 255 - 60 * Math.abs(i)));
            // Moving the baseline by half of ascent plus descent centres the text vertically on
            // its row's middle.
            float y = mid + i * itemHeight + offset - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by 50px with 80px rows rounds to 1 step, which moves to the
                // previous item.
                int steps = Math.round(offset / itemHeight);
                if (steps != 0) {
                    int before = currentItem;
                    setCurrentItem(currentItem - steps);
                    // The offset drops by the pixels of the items actually moved. For example, an
                    // offset of 50 after moving back one item becomes 50 - 80 = -30, so the text
                    // stays under the finger.
                    offset += (currentItem - before) * itemHeight;
                    // At either end the index cannot move, so the offset is cleared, which stops
                    // the list from being dragged past its ends.
                    if (currentItem == before) offset = 0;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
