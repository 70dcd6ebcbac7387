/*
 * Lists the actions the score-shop screens pass between presenters and views; each pairs an int
 * status with a text description, and valueof maps a status back to its constant.
 */
package com.melberix.yuntie.ui.score;

import com.melberix.yuntie.R;

import java.text.MessageFormat;

public enum  Type {
    NULL(0,"null"),    // 占位
    GET_ADDRESS(1,"get_address"),        // 获取收货地址
    DELETE_ADDRESS(3,"delete_address"),    // 删除地址
    DEFAULT_ADDRESS(5,"default_address"),    // 设置默认收货地址
    EDIT_ADDRESS(4,"edit_address"),        // 修改地址
    SUBMIT_SHOPPING(2,"submit_shopping"),      // 兑换商品
    SELECT_ADDRESS(R.id.tv_select_address,"select_address"),
    SUBMIT_ADDRESS(R.id.bt_add_ok,"submit_address");

    private String statusDesc = "";
    private int status;

    Type(int status, String statusDesc) {
        this.status = status;
        this.statusDesc = statusDesc;
    }

    /**
     * Scans the constants in declaration order and returns the first whose status equals the
     * argument, or null when none matches; for example, valueof(3) gives DELETE_ADDRESS.
     */
    public static Type valueof(int status) {
        Type action = null;
        for (Type resultStatus : values()) {
            if (status == resultStatus.getStatus()) {
                action = resultStatus;
                break;
            }
        }
        return action;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getStatusDesc(Object... params) {
        return MessageFormat.format(statusDesc, params);
    }
}
