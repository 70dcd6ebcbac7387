/*
 * Holds a configuration response. Config wraps a single DataBean, reached through getData. That
 * DataBean carries several string identifiers, a nested EaseMob object, and the host, port and
 * secret key of a swoole endpoint as separate strings. Each method only reads or writes one field,
 * so nothing here validates values or links them to each other. A caller must null-check getData()
 * before reading any of them.
 */
package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

public class Config extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Identifiers are all strings and kept in snake_case. A mapper that binds JSON keys by
         * field name reads keys with exactly these spellings, so renaming a field changes what it
         * binds to.
         */
        private String member_id;
        private String parts_id;
        private String disease_id;
        private String kinect_id;
        private EaseMob easemob;
        private String swoole_ip;
        /**
         * The port is kept as text, so a caller needs Integer.parseInt or similar, which throws
         * NumberFormatException for a null or non-numeric value.
         */
        private String swoole_port;
        private String swoole_secretkey;

        public String getSwoole_ip() {
            return swoole_ip;
        }

        public void setSwoole_ip(String swoole_ip) {
            this.swoole_ip = swoole_ip;
        }

        public String getSwoole_port() {
            return swoole_port;
        }

        public void setSwoole_port(String swoole_port) {
            this.swoole_port = swoole_port;
        }

        public String getSwoole_secretkey() {
            return swoole_secretkey;
        }

        public void setSwoole_secretkey(String swoole_secretkey) {
            this.swoole_secretkey = swoole_secretkey;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public String getParts_id() {
            return parts_id;
        }

        public void setParts_id(String parts_id) {
            this.parts_id = parts_id;
        }

        public String getDisease_id() {
            return disease_id;
        }

        public void setDisease_id(String disease_id) {
            this.disease_id = disease_id;
        }

        public String getKinect_id() {
            return kinect_id;
        }

        public void setKinect_id(String kinect_id) {
            this.kinect_id = kinect_id;
        }

        public EaseMob getEasemob() {
            return easemob;
        }

        public void setEasemob(EaseMob easemob) {
            this.easemob = easemob;
        }

    }
}
