package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of scoregoods/index: the member's points and one page of the mall's goods.
 */
public class Goods extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String integral;
        private List<ListBean> list;

        public String getIntegral() {
            return integral;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One goods. scoregoods/info/id/{id} is read into this class too, the goods then being its data.
         */
        public static class ListBean implements Serializable {
            private String id;
            private String name;
            private String score;
            private String exchange_intro;
            private String picture;
            private ListBean data;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getScore() {
                return score;
            }

            public String getExchange_intro() {
                return exchange_intro;
            }

            public String getPicture() {
                return picture;
            }

            public ListBean getData() {
                return data;
            }
        }
    }
}
