package com.melberix.yuntie.bean;

import java.util.List;

/**
 * Socket reply to a version notice: the latest app (msgId 5, 9) or firmware (msgId 6).
 */
public class CheckUpdateModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String num;
        private String url;
        private String code;

        public String getNum() {
            return num;
        }

        public String getUrl() {
            return url;
        }

        public String getCode() {
            return code;
        }
    }
}
