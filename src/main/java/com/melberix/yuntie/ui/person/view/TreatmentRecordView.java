/*
 * View callbacks for loading treatment records, receiving either the whole record list or a
 * failure code and message.
 */
package com.melberix.yuntie.ui.person.view;

import com.melberix.yuntie.base.BaseView;
import com.melberix.yuntie.bean.TreatmentRecordList;

public interface TreatmentRecordView extends BaseView{

    void onLoadRecodsFailure(int errorCode, String errorMsg);

    void onLoadRecordSuccess(TreatmentRecordList data);
}
