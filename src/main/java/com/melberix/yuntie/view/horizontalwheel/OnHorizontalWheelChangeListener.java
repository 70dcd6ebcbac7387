/*
 * AbstractWheel calls this with the old and new index when a release changes the selection.
 */
package com.melberix.yuntie.view.horizontalwheel;

/**
 * 滚轮选中项改变的回调
 */
public interface OnHorizontalWheelChangeListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
