/*
 * Loads the disease list from the server and hands it to a SickTreatmentView as group names with
 * matching child lists. The progress indicator is shown before the request and hidden on both
 * success and failure. On success, dealSickData reshapes the reply for the view.
 */
package com.melberix.yuntie.ui.parts.presenter;

import android.content.Context;

import com.melberix.yuntie.bean.SickListModel;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.parts.view.SickTreatmentView;

import java.util.ArrayList;
import java.util.List;

public class SickTreatmentPresenter {

    private Context mContext;
    private SickTreatmentView mView;


    public SickTreatmentPresenter(Context context, SickTreatmentView view) {
        this.mContext = context;
        this.mView = view;
    }

    public void getSickList() {
        mView.showProgress();
        HttpManager.getInstance().get(mContext, "https://api.example/v3/partsdisease/index", new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                SickListModel model = (SickListModel) json;
                dealSickData(model.getData());
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                // NO_NETWORK (650) shows the no-network view instead of the generic failure.
                if (errorCode == HttpManager.NO_NETWORK) {
                    mView.showNoNetwork();
                } else {
                    mView.onLoadSickListFailure(errorCode, desc);
                }
            }
        }, SickListModel.class);
    }

    /**
     * Builds two parallel lists: groupList[i] is the name of data entry i and childList[i] is its
     * disease list. For example, three entries give three groups, each with its own children.
     * Empty data still reaches the view as two empty lists.
     */
    private void dealSickData(List<SickListModel.DataBean> data) {
        List<String> groupList = new ArrayList<>();
        List<List<SickListModel.DataBean.DiseaseBean>> childList = new ArrayList<>();

        for (SickListModel.DataBean d : data
                ) {
            groupList.add(d.getName());
            childList.add(d.getDisease());
        }

        mView.onLoadSickListSuccess(groupList, childList);
    }
}
