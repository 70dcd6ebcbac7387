/*
 * Receives the nearby-use list, the treatment-plan list, or a bare failure notice.
 */
package com.melberix.yuntie.ui.acupuncture.view;

import com.melberix.yuntie.bean.AcuLibraryBean;

import java.util.List;

public interface MyAcuView {
    void getFail();

    void nearbyAcuSuccess(List<AcuLibraryBean.DataBean> list);

    void GetTreatmentPlanSuccess(List<AcuLibraryBean.DataBean> list);
}
