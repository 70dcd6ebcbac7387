/*
 * Declares the tolerance test actions: submitting pain test results and fetching acupoint therapy
 * data.
 */
package com.melberix.yuntie.ui.person.presenter;

public interface TolerancePresenter {

    void postToleranceInfo(int parts_id, int pain_type, int pain_rate, int pain_time, String[] fell_value, String[] unbearable_value);

    /*
        获取穴位
     */
    void getToleranceAcu();
}
