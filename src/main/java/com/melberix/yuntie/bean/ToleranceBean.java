/*
 * Carries a tolerance response: status and msg, a single ValueBean in data and a list of ValueBean
 * in value. It also holds parts_id and three pain fields as plain ints. Each accessor touches only
 * one field.
 */
package com.melberix.yuntie.bean;

import java.util.List;

public class ToleranceBean {

    /**
     * status is a boxed Integer and may be null, unlike the primitive int fields below, which read
     * as 0 when unset.
     */
    private Integer status;
    private String msg;
    private ValueBean data;
    private int parts_id;
    private int pain_type;
    private int pain_rate;
    private int pain_time;
    /**
     * This is set explicitly to null, which is also the default, so getValue returns null rather
     * than an empty list until set. Iterate over it only after a null check.
     */
    private List<ValueBean> value=null;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getPain_type() {
        return pain_type;
    }

    public void setPain_type(int pain_type) {
        this.pain_type = pain_type;
    }

    public int getPain_rate() {
        return pain_rate;
    }

    public void setPain_rate(int pain_rate) {
        this.pain_rate = pain_rate;
    }

    public int getPain_time() {
        return pain_time;
    }

    public void setPain_time(int pain_time) {
        this.pain_time = pain_time;
    }


    public List<ValueBean> getValue() {
        return value;
    }

    public void setValue(List<ValueBean> value) {
        this.value = value;
    }

    public ValueBean getData() {
        return data;
    }

    public void setData(ValueBean data) {
        this.data = data;
    }

    public int getParts_id() {
        return parts_id;
    }

    public void setParts_id(int parts_id) {
        this.parts_id = parts_id;
    }

    /**
     * A static nested class, so it holds no reference to ToleranceBean. Its values are nullable
     * Integers, while PartInfo.AverageBean keeps the same two names as strings.
     */
    public static class ValueBean {

        private Integer fell_value;
        private Integer unbearable_value;

        public Integer getFell_value() {
            return fell_value;
        }

        public void setFell_value(Integer fell_value) {
            this.fell_value = fell_value;
        }

        public Integer getUnbearable_value() {
            return unbearable_value;
        }

        public void setUnbearable_value(Integer unbearable_value) {
            this.unbearable_value = unbearable_value;
        }
    }
}
