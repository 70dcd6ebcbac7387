/*
 * Holds disease categories. Each category has a name and its diseases, and each disease has an id,
 * a name and an array of advice image addresses. Every level is Serializable, so the whole tree
 * can be passed between screens.
 */
package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 疾病列表：按分类分组
 */
public class SickListModel extends BaseBean implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String name;
        /**
         * Null when a category has no disease key.
         */
        private List<DiseaseBean> disease;

        public String getName() {
            return name;
        }

        public List<DiseaseBean> getDisease() {
            return disease;
        }

        public static class DiseaseBean implements Serializable {
            private String id;
            private String name;
            /**
             * 建议图片地址
             */
            private String[] advise;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String[] getAdvise() {
                return advise;
            }
        }
    }
}
