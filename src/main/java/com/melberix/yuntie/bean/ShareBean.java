/*
 * data is an untyped Object, so the reply's data value is returned without conversion.
 */
package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

import java.io.Serializable;

/**
 * 收藏等操作的返回
 */
public class ShareBean extends BaseBean implements Serializable {

    private Object data;

    public Object getData() {
        return data;
    }
}
