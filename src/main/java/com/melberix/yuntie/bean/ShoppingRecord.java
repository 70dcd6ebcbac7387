/*
 * Holds one page of exchange records; every value, counts and points included, stays a string as
 * received.
 */
package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

import java.util.List;

/**
 * Reply of scoreorder/index: one page of the member's exchanges.
 */
public class ShoppingRecord extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * apply_status: "1" applying, "2" completed, "-1" refused (the reason in remark).
     */
    public static class DataBean {
        private String goods_name;
        /**
         * The time is returned exactly as received; nothing here formats it.
         */
        private String create_time;
        private String order_score;
        private String goods_number;
        private String goods_picture;
        /**
         * This is a string, so callers compare it with "1", "2" or "-1" rather than with numbers.
         */
        private String apply_status;
        private String remark;

        public String getGoods_name() {
            return goods_name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getOrder_score() {
            return order_score;
        }

        public String getGoods_number() {
            return goods_number;
        }

        public String getGoods_picture() {
            return goods_picture;
        }

        public String getApply_status() {
            return apply_status;
        }

        public String getRemark() {
            return remark;
        }
    }
}
