/*
 * The balance comes back as the raw integral string; getData() returns null when the reply has no
 * data.
 */
package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

/**
 * Reply of memberfinance/info: the member's points balance.
 */
public class ScoreAmountInfo extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String integral;

        public String getIntegral() {
            return integral;
        }
    }
}
