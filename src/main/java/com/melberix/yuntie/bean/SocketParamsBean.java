/*
 * One object serves both directions: setters fill the outgoing fields, and only data has a getter
 * for reading replies. msgId, ages and gender are boxed Integers, so they stay null until set and
 * are left out of the output rather than sent as 0. The other outgoing fields are Strings that
 * follow the same rule.
 */
package com.melberix.yuntie.bean;

import java.util.List;

/**
 * Socket message in both directions: ParamsUtils fills the outgoing fields (Gson writes them by
 * field name and leaves unset ones out), and replies and server commands carry their values in data.
 */
public class SocketParamsBean {
    private String action;
    /**
     * Boxed so that an unset id is null, not 0.
     */
    private Integer msgId;
    private String use_data;
    private String type;
    private String num;
    private String phoneType;
    /**
     * The list of num and mac pairs is sent as it is given; its entries are not copied.
     */
    private List<GrepBean> grep;
    private String version_num;
    private String screen;
    private String channel;
    private String os;
    private String model;
    private String content;
    private String contact;
    private String name;
    private String mac;
    private String modelStr;
    private String firmware_revision;
    private String old_version;
    private String new_version;
    private String nickname;
    private Integer ages;
    private Integer gender;
    private String jobs;
    private String birthday_year;
    private String birthday_mday;
    /**
     * Only filled when a reply or server command is read; no setter exists.
     */
    private DataBean data;

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The int argument is autoboxed, after which the field is no longer null and is sent.
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setUse_data(String use_data) {
        this.use_data = use_data;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setGrep(List<GrepBean> grep) {
        this.grep = grep;
    }

    public void setVersion_num(String version_num) {
        this.version_num = version_num;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModelStr(String modelStr) {
        this.modelStr = modelStr;
    }

    public void setFirmware_revision(String firmware_revision) {
        this.firmware_revision = firmware_revision;
    }

    public void setOld_version(String old_version) {
        this.old_version = old_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Like setMsgId, this makes ages non-null so it is written.
     */
    public void setAges(int ages) {
        this.ages = ages;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setJobs(String jobs) {
        this.jobs = jobs;
    }

    public void setBirthday_year(String birthday_year) {
        this.birthday_year = birthday_year;
    }

    public void setBirthday_mday(String birthday_mday) {
        this.birthday_mday = birthday_mday;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Write-only pair: it has setters and no getters.
     */
    public static class GrepBean {
        private String num;
        private String mac;

        public void setNum(String num) {
            this.num = num;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }

    /**
     * Read-only payload; its fields are primitives, so a missing key leaves 0 and a missing image
     * leaves null.
     */
    public static class DataBean {
        private String image;
        private int gear;
        private int step;
        private int minutes;

        public String getImage() {
            return image;
        }

        public int getGear() {
            return gear;
        }

        public int getStep() {
            return step;
        }

        public int getMinutes() {
            return minutes;
        }
    }
}
