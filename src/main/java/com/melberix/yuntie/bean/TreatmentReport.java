/*
 * Holds the usage report; all three values stay strings. use_time is in seconds, so "5400" means
 * 90 minutes.
 */
package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

/**
 * Reply of memberusereport/report/type/{day|week|month}: use_time in seconds, relief_pain and
 * pain_value as text.
 */
public class TreatmentReport extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Callers must parse this string before doing any arithmetic, such as dividing by 60 to
         * get minutes.
         */
        private String use_time;
        private String relief_pain;
        private String pain_value;

        public String getUse_time() {
            return use_time;
        }

        public String getRelief_pain() {
            return relief_pain;
        }

        public String getPain_value() {
            return pain_value;
        }
    }
}
