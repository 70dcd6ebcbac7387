package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

/**
 * Reply of the firmware check: the payload, nested as the same type, gives the file's url and the
 * notes of the new version.
 */
public class CheckFirmWareBean extends BaseBean {
    private CheckFirmWareBean data;
    private String url;
    private String content;

    public CheckFirmWareBean getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
