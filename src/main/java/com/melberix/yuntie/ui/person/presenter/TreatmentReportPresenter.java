/*
 * Fetches one treatment report by type and hands its DataBean to a TreatmentReportView. Progress
 * is shown before the request and hidden in both callbacks. A missing data field is turned into a
 * failure, so the view handles it the same way as a server error.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;
import android.util.Log;

import com.melberix.yuntie.bean.TreatmentReport;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.person.view.TreatmentReportView;

public class TreatmentReportPresenter {
    private static final String TAG = "TreatmentReportPresenter";
    private Context mContext;
    private TreatmentReportView mView;
    public TreatmentReportPresenter(Context context, TreatmentReportView view){
        mContext = context;
        mView = view;
    }

    public void getReport(String type){
        mView.showProgress();
        StringBuffer sb = new StringBuffer();
        // The type goes in as a path segment, not a query parameter: type 2 gives
        // .../memberusereport/report/type/2.
        sb.append("https://api.example/v3/memberusereport/report").append("/").append("type").append("/").append(type);
        String url = sb.toString();
        Log.e("tag", "url：" + url);
        HttpManager.getInstance().get(mContext, url, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                TreatmentReport treatmentReport = (TreatmentReport) json;
                TreatmentReport.DataBean dataBean = treatmentReport.getData();
                if (dataBean == null){
                    // Code 0 with a fixed message marks a response that parsed but carried no
                    // report.
                    mView.onLoadReportFailure(0, "数据出错了");
                }else{
                    mView.onLoadReportSuccess(dataBean);
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                // 650: no network
                if (errorCode == HttpManager.NO_NETWORK){
                    mView.showNoNetwork();
                }else{
                    mView.onLoadReportFailure(errorCode, desc);
                }
            }
        }, TreatmentReport.class);
    }
}
