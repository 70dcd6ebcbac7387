/*
 * Holds a user profile response: status and msg beside a DataBean. The DataBean carries contact
 * details, nickname, avatar, counters, demographics, birthday parts and an EaseMob object. Both
 * classes implement Serializable, so a whole UserInfo can be written with Java serialization as
 * long as every non-null field value is serializable too. A DataBean can be built empty and filled
 * with setters, or created in one step with the thirteen-argument constructor, which leaves
 * my_therapy and easemob unset.
 */
package com.melberix.yuntie.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * status is a primitive int, so an absent value reads as 0.
     */
    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private String phone;
        private String nickname;
        private String avatar;
        /**
         * Counters such as message_count, integral and health_evaluate_count are strings, so
         * arithmetic on them needs parsing. By contrast, exchange, update_time and my_therapy are
         * ints.
         */
        private String message_count;
        private String integral;
        private String health_evaluate_count;
        private int exchange;
        private String ages;
        private String gender;
        private String jobs;
        private int update_time;
        /**
         * The birthday is split into two string fields, birthday_year and birthday_mday, with no
         * check that together they form a valid date.
         */
        private String birthday_year;
        private String birthday_mday;

        private int my_therapy;

        /**
         * If EaseMob does not implement Serializable, serializing a DataBean whose easemob is
         * non-null throws NotSerializableException.
         */
        private EaseMob easemob;

        public EaseMob getEasemob() {
            return easemob;
        }

        public void setEasemob(EaseMob easemob) {
            this.easemob = easemob;
        }

        public int getMy_therapy() {
            return my_therapy;
        }

        public void setMy_therapy(int my_therapy) {
            this.my_therapy = my_therapy;
        }



        /**
         * The parameter order puts gender before ages, the reverse of the field order. Both are
         * strings, so swapped arguments compile and silently store each value in the other field.
         * my_therapy stays 0 and easemob stays null after this constructor.
         */
        public DataBean(String phone, String nickname, String avatar, String message_count, String integral, String health_evaluate_count, int exchange, String gender, String ages, String jobs, int update_time, String birthday_year, String birthday_mday) {
            this.phone = phone;
            this.nickname = nickname;
            this.avatar = avatar;
            this.message_count = message_count;
            this.integral = integral;
            this.health_evaluate_count = health_evaluate_count;
            this.exchange = exchange;
            this.ages = ages;
            this.gender = gender;
            this.jobs = jobs;
            this.update_time = update_time;
            this.birthday_year = birthday_year;
            this.birthday_mday = birthday_mday;
        }

        /**
         * Declaring the thirteen-argument constructor removes the implicit no-argument one. This
         * constructor keeps empty construction available for code that creates the object first
         * and fills it with setters.
         */
        public DataBean() {
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMessage_count() {
            return message_count;
        }

        public void setMessage_count(String message_count) {
            this.message_count = message_count;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getHealth_evaluate_count() {
            return health_evaluate_count;
        }

        public void setHealth_evaluate_count(String health_evaluate_count) {
            this.health_evaluate_count = health_evaluate_count;
        }

        public int getExchange() {
            return exchange;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAges() {
            return ages;
        }

        public void setAges(String ages) {
            this.ages = ages;
        }

        public String getJobs() {
            return jobs;
        }

        public void setJobs(String jobs) {
            this.jobs = jobs;
        }

        public void setExchange(int exchange) {
            this.exchange = exchange;
        }

        public String getBirthday_year() {
            return birthday_year;
        }

        public void setBirthday_year(String birthday_year) {
            this.birthday_year = birthday_year;
        }

        public String getBirthday_mday() {
            return birthday_mday;
        }

        public void setBirthday_mday(String birthday_mday) {
            this.birthday_mday = birthday_mday;
        }

        public int getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(int update_time) {
            this.update_time = update_time;
        }
    }
}
