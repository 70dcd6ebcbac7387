/*
 * View callbacks for the score screen, which receives the balance and the record list separately;
 * only the list request has a failure callback.
 */
package com.melberix.yuntie.ui.person.view;

import com.melberix.yuntie.base.BaseView;
import com.melberix.yuntie.bean.ScoreAmountInfo;
import com.melberix.yuntie.bean.ScoreListModel;

import java.util.List;

public interface ScoreInfoView extends BaseView {
    //获取积分余额
    void onLoadScoreAmount(ScoreAmountInfo.DataBean data);

    //获取积分列表数据
    void onLoadScoreListSuccess(List<ScoreListModel.DataBean> list);

    //获取积分列表失败
    void onLoadScoreListFailure(int errorCode, String msg);
}
