/*
 * Only check can change after construction; the constructor fixes timer and text, and check has no
 * getter here.
 */
package com.melberix.yuntie.bean;

/**
 * 定时列表 (BottomListDialog) 的一项：分钟数与显示文字
 */
public class BottomListBean {
    private boolean check;//是否选中
    private int timer;//定时分钟数，0 为关闭定时
    private String text;//显示文字

    public BottomListBean(boolean check, int timer, String text) {
        this.check = check;
        this.timer = timer;
        this.text = text;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getTimer() {
        return timer;
    }

    public String getText() {
        return text;
    }
}
