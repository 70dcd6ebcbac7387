package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

import java.util.List;

/**
 * Reply of yuntiedevice/know: which of the scanned patches this account already has.
 */
public class DeviceInfoBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String mac;

        public String getMac() {
            return mac;
        }
    }
}
