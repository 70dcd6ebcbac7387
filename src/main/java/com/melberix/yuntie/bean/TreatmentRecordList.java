package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

import java.util.List;

/**
 * Reply of memberusereport/list: the days of use, newest first, and the totals in minutes
 * (allTime, todayTime, weekTime) and days (allDay).
 */
public class TreatmentRecordList extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TreatRecordBean> list;
        private String allTime;
        private String todayTime;
        private String weekTime;
        private String allDay;

        public List<TreatRecordBean> getList() {
            return list;
        }

        public String getAllTime() {
            return allTime;
        }

        public String getTodayTime() {
            return todayTime;
        }

        public String getWeekTime() {
            return weekTime;
        }

        public String getAllDay() {
            return allDay;
        }
    }
}
