/*
 * Binds a fixed list position to a click listener, so a click on any view reports that position to
 * an OnItemListener callback.
 */
package com.melberix.yuntie.utils;

import android.view.View;

public class AdapterListener implements View.OnClickListener {

    private int position;
    private OnItemListener onItemListener;

    public AdapterListener(int position, OnItemListener onItemListener) {
        this.position = position;
        this.onItemListener = onItemListener;
    }

    @Override
    public void onClick(View v) {
        // A null callback makes the click do nothing.
        if (onItemListener != null) {
            onItemListener.onItem(position);
        }

    }

    public interface OnItemListener {
        void onItem(int position);
    }
}
