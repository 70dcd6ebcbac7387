package com.melberix.yuntie.base;

import java.io.Serializable;

/**
 * Common reply of the server: status (1 = success) and msg.
 */
public class BaseBean implements Serializable {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
