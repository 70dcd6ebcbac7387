/*
 * Requests a firmware version check for the given num value and passes the parsed
 * CheckFirmWareBean to the ResultView. Each outcome is tagged with the caller's Type so one view
 * can tell several requests apart. Failures always reach loadFail, and the toast is shown only
 * when toasttype was 1 at construction.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;

import com.melberix.yuntie.bean.CheckFirmWareBean;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.score.Type;
import com.melberix.yuntie.ui.score.presenter.CommonPresenter;
import com.melberix.yuntie.ui.score.view.ResultView;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.Map;

public class CheckFirmwareUpgradePresenter implements CommonPresenter {

    private static final String NUM = "num";
    private Context mContext;
    private ResultView mView;
    /**
     * Fixed for the presenter's lifetime; any value other than 1 keeps a failure silent apart from
     * loadFail.
     */
    private int toasttype;

    public CheckFirmwareUpgradePresenter(Context context, ResultView view, int toasttype) {
        mContext = context;
        mView = view;
        this.toasttype=toasttype;
    }


    @Override
    public void operate(Map<String, String> params, final Type type) {
        StringBuffer sb = new StringBuffer();
        // Only the num entry of params is read. For example, num=12 gives
        // .../sysversion/checkfirmware?num=12, and a missing key appends the text null.
        sb.append("https://api.example/v3/").append("sysversion/checkfirmware").append("?").append(NUM)
                .append("=")
                .append(params.get(NUM));
        String url = sb.toString();
        HttpManager.getInstance().get(mContext, url, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
               // A null result produces no view call at all.
               if (json!=null){
                   mView.loadSuccess(json, type);
               }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.loadFail(type);
                // only toast the error when requested by the caller
                if (toasttype==1){
                    ToastUtils.makeText(mContext, desc);
                }
            }
        }, CheckFirmWareBean.class);
    }
}
