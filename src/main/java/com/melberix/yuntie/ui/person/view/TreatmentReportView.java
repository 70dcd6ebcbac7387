/*
 * View callbacks for loading a treatment report: its data on success, or a failure code and
 * message.
 */
package com.melberix.yuntie.ui.person.view;

import com.melberix.yuntie.base.BaseView;
import com.melberix.yuntie.bean.TreatmentReport;

public interface TreatmentReportView extends BaseView {
    void onLoadReportSuccess(TreatmentReport.DataBean data);

    void onLoadReportFailure(int errorCode, String errorMsg);
}
