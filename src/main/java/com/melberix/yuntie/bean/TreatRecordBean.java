package com.melberix.yuntie.bean;

/**
 * One day of the treatment record list: the date and the minutes of use on it.
 */
public class TreatRecordBean {
    private String date;
    private String time;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
