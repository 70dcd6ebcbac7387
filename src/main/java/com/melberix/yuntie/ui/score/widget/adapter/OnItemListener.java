/*
 * Callback receiving the clicked view and a list position.
 */
package com.melberix.yuntie.ui.score.widget.adapter;

import android.view.View;

/**
 * des -- 条目点击事件监听者
 */
public interface OnItemListener {
    void onItemClick(View view, int position);
}
