/*
 * Loads the member's score balance and the paged score history for a ScoreInfoView. The two
 * requests are independent: getScroeAmount shows and hides progress itself, while getScoreList
 * only hides it, on failure. A failure of either request reaches the view through
 * onLoadScoreListFailure.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;

import com.melberix.yuntie.bean.ScoreAmountInfo;
import com.melberix.yuntie.bean.ScoreListModel;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.person.view.ScoreInfoView;

import java.util.List;

public class ScoreInfoPresenter {

    private ScoreInfoView mView;
    private Context mContext;
    private int pageSize = 10;

    public ScoreInfoPresenter(Context context, ScoreInfoView view) {
        mView = view;
        mContext = context;
    }

    public void getScroeAmount() {
        mView.showProgress();
        String url = "https://api.example/v3/memberfinance/info";
        HttpManager.getInstance().get(mContext, url, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                ScoreAmountInfo scoreAmountInfo= (ScoreAmountInfo) json;
                // Only the DataBean inside the response is passed on, and the envelope is
                // discarded.
                ScoreAmountInfo.DataBean dataBean=scoreAmountInfo.getData();
                mView.onLoadScoreAmount(dataBean);
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                // Unlike getScoreList, this path does not handle the no-network code separately.
                mView.onLoadScoreListFailure(errorCode, desc);
            }
        }, ScoreAmountInfo.class);
    }

    public void getScoreList(int page) {
        StringBuffer sb = new StringBuffer();
        // For page 3 this yields .../memberscorerecord/index?list_rows=10&page=3. pageSize is only
        // set at its declaration, so every page asks for 10 rows.
        sb.append("https://api.example/v3/memberscorerecord/index").append("?").append("list_rows").append("=")
                .append(String.valueOf(pageSize)).append("&").append("page=").append(String.valueOf(page));


        HttpManager.getInstance().get(mContext, sb.toString(), new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                ScoreListModel scoreListModel= (ScoreListModel) json;
                List<ScoreListModel.DataBean> list=scoreListModel.getData();
                mView.onLoadScoreListSuccess(list);
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                // 650: no network
                if (errorCode == HttpManager.NO_NETWORK) {
                    mView.showNoNetwork();
                } else {
                    mView.onLoadScoreListFailure(errorCode, desc);
                }
            }
        }, ScoreListModel.class);
    }


}
