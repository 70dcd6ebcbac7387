/*
 * View contract for the disease list: success delivers group names with parallel child lists, and
 * failure gives the error code and text. Progress and no-network calls come from BaseView.
 */
package com.melberix.yuntie.ui.parts.view;

import com.melberix.yuntie.base.BaseView;
import com.melberix.yuntie.bean.SickListModel;

import java.util.List;

public interface SickTreatmentView extends BaseView {
    void onLoadSickListSuccess(List<String> groupList, List<List<SickListModel.DataBean.DiseaseBean>> childList);

    void onLoadSickListFailure(int errorCode, String desc);
}
