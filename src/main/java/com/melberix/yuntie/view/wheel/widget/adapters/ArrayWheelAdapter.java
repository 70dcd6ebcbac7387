package com.melberix.yuntie.view.wheel.widget.adapters;

import android.content.Context;

/**
 * The items a WheelView shows, one text per item.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
