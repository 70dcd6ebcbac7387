/*
 * Supplies AbstractWheel with one view per list item. The item layout is inflated against the
 * wheel's row, and the item's text goes into the view with the chosen text id. Both resource ids
 * must be set before the wheel calls getItem.
 */
package com.melberix.yuntie.view.horizontalwheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 把列表中的每一项显示为 itemResource 布局中 itemTextResource 的文字
 */
public class ListWheelAdapter<T> {

    private Context context;
    private List<T> items;
    private int itemResource;
    private int itemTextResource;

    public ListWheelAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    int getItemsCount() {
        return items.size();
    }

    View getItem(int index, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        ((TextView) view.findViewById(itemTextResource)).setText(String.valueOf(items.get(index)));
        return view;
    }
}
