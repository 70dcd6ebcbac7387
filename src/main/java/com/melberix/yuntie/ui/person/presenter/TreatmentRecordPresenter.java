/*
 * Fetches the member's treatment records and passes the parsed TreatmentRecordList to a
 * TreatmentRecordView. Progress is hidden on both outcomes, and the no-network code goes to its
 * own view method. getRecords does not call showProgress itself.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;

import com.melberix.yuntie.bean.TreatmentRecordList;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.person.view.TreatmentRecordView;

public class TreatmentRecordPresenter {

    private Context mContext;
    private TreatmentRecordView mView;
    private int pageSize = 10;

    public TreatmentRecordPresenter(Context context, TreatmentRecordView view) {
        mContext = context;
        mView = view;
    }

    public void getRecords() {
        HttpManager.getInstance().get(mContext, "https://api.example/v3/memberusereport/list", new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                TreatmentRecordList treatmentRecordList = (TreatmentRecordList) json;
                // The whole list object is handed over as it is, without checking its contents.
                mView.onLoadRecordSuccess(treatmentRecordList);
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                // 650: no network
                if (errorCode == HttpManager.NO_NETWORK) {
                    mView.showNoNetwork();
                } else {
                    mView.onLoadRecodsFailure(errorCode, desc);
                }
            }
        }, TreatmentRecordList.class);
    }
}
