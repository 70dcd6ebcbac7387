package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

import java.util.List;

/**
 * Reply of memberscorerecord/index: one page of the points history.
 */
public class ScoreListModel extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * create_time is in seconds; record_type "1" is a credit, anything else a debit.
     */
    public static class DataBean {
        private String description;
        private String create_time;
        private String record_type;
        private String score;

        public String getDescription() {
            return description;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getRecord_type() {
            return record_type;
        }

        public String getScore() {
            return score;
        }
    }
}
