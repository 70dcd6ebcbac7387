/*
 * Holds the treatment-plan list as Serializable objects whose fields are named after the reply's
 * keys. Each plan carries its part, name, suitability, duration, course, image and default gear.
 * It also has an ordered list of needling segments, and each segment holds a duration and waveform
 * entries. A plan is also a BaseBean, so it can carry its own status, msg and nested plan.
 */
package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 治疗方案列表；DataBean 既是方案本身，也是单个方案返回的外层（data 为同一类型），与 PartInfo 相同。
 */
public class AcuLibraryBean extends BaseBean implements Serializable {

    /**
     * Null when the reply has no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends BaseBean implements Serializable {
        /**
         * Filled only when this object wraps a single plan; the plan's own fields are then read
         * through getData().
         */
        private DataBean data;

        /**
         * These four fields have setters but no getters in this class, so they are only written by
         * callers.
         */
        private String action;
        private int msgId;
        private int therapy_id;
        private String type;

        /**
         * id is the only plan field that has both a getter and a setter.
         */
        private int id;
        private int parts_id;
        private String name;
        private String suit;
        /**
         * 每次治疗时长（毫秒）
         */
        private String time;
        /**
         * The course values stay strings; nothing here parses them.
         */
        private String course_day;
        private String course_all;
        private String image;
        private String default_gear;
        /**
         * The segments are kept in the order the reply lists them.
         */
        private List<StudiedBean> studied;

        public DataBean getData() {
            return data;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public void setTherapy_id(int therapy_id) {
            this.therapy_id = therapy_id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getParts_id() {
            return parts_id;
        }

        public String getName() {
            return name;
        }

        public String getSuit() {
            return suit;
        }

        public String getTime() {
            return time;
        }

        public String getCourse_day() {
            return course_day;
        }

        public String getCourse_all() {
            return course_all;
        }

        public String getImage() {
            return image;
        }

        public String getDefault_gear() {
            return default_gear;
        }

        public List<StudiedBean> getStudied() {
            return studied;
        }

        /**
         * 一段针法：时长与其中的波形
         */
        public static class StudiedBean implements Serializable {
            /**
             * Each segment's duration is separate from the time values of the entries in its list.
             */
            private int time;
            private List<ListBean> list;

            public int getTime() {
                return time;
            }

            public List<ListBean> getList() {
                return list;
            }

            /**
             * Each entry is one waveform step; all values are returned exactly as received.
             */
            public static class ListBean implements Serializable {
                private String ktype;
                private String type;
                private int shake;
                private int start;
                private int end;
                private int time;

                public String getKtype() {
                    return ktype;
                }

                public String getType() {
                    return type;
                }

                public int getShake() {
                    return shake;
                }

                public int getStart() {
                    return start;
                }

                public int getEnd() {
                    return end;
                }

                public int getTime() {
                    return time;
                }
            }
        }
    }
}
