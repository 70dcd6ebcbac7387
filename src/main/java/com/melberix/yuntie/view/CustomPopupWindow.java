/*
 * PopupWindow subclass whose constructor only passes the content view, size and focusability to
 * PopupWindow.
 */
package com.melberix.yuntie.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 首页右上角的下拉菜单 (home_pop_view)
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
