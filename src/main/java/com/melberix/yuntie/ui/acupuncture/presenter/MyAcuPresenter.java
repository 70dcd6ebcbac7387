/*
 * Presenter contract for the user's acupoint screen: tab clicks, two list loads, and deleting a
 * part.
 */
package com.melberix.yuntie.ui.acupuncture.presenter;

public interface MyAcuPresenter {

    /**
     * 我的穴位item等点击
     * @param id
     */

    void onClick(int id);

    /**
     * 附近穴位
     */
    void GetNearByAcu();
    /**
     * 我的理疗方案
     */
    void GetTreatmentPlan();

    void DeleteAcu(int partid);

}
