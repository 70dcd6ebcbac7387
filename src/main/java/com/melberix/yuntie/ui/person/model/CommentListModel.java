package com.melberix.yuntie.ui.person.model;

import com.melberix.yuntie.base.BaseBean;

import java.util.List;

/**
 * Reply of memberhealthevaluate/index: one page of the member's pain evaluations.
 */
public class CommentListModel extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * id opens the evaluation's page; create_time is in seconds.
     */
    public static class DataBean {
        private String id;
        private String title;
        private String create_time;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
