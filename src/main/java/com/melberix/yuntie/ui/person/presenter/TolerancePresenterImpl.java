/*
 * Implements the tolerance test flow. postToleranceInfo packs the pain parameters and three
 * feel/unbearable value pairs into a ToleranceBean, serializes it with Gson, wraps the JSON
 * through ParamsUtils and posts it. getToleranceAcu fetches therapy data. Results reach
 * ToleranceTestView only when the returned status is 1, and a transport failure only toasts its
 * description.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.ToleranceBean;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.person.view.ToleranceTestView;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TolerancePresenterImpl implements TolerancePresenter {

    private Context mContext;
    private ToleranceTestView mView;

    public TolerancePresenterImpl(Context context, ToleranceTestView view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void postToleranceInfo(int parts_id, int pain_type, int pain_rate, int pain_time, String[] fell_value, String[] unbearable_value) {
        ToleranceBean bean = new ToleranceBean();
        List<ToleranceBean.ValueBean> valueBeanList = new ArrayList<>();
        bean.setParts_id(parts_id);
        bean.setPain_type(pain_type);
        bean.setPain_time(pain_time);
        bean.setPain_rate(pain_rate);
        // Reads exactly the first three entries of each array through Integer.valueOf, and extra
        // entries are ignored. Arrays shorter than three throw ArrayIndexOutOfBoundsException, and
        // non-numeric text throws NumberFormatException, before any request is sent.
        for (int i = 0; i < 3; i++) {
            ToleranceBean.ValueBean valueBean = new ToleranceBean.ValueBean();
            valueBean.setFell_value(Integer.valueOf(fell_value[i]));
            valueBean.setUnbearable_value(Integer.valueOf(unbearable_value[i]));
            valueBeanList.add(valueBean);
        }
        bean.setValue(valueBeanList);
        // The bean is serialized here and again for the log line below; both give the same JSON
        // because the bean does not change in between.
        Map<String, String> params = ParamsUtils.ToleranceParams(new Gson().toJson(bean));
        LogUtil.e("tag", "json：" + new Gson().toJson(bean));
        HttpManager.getInstance().post(mContext, "https://api.example/v3/memberendur/add", true, params, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                ToleranceBean toleranceBean = (ToleranceBean) json;
                // A status other than 1 is dropped silently, with no view call and no toast.
                if (toleranceBean.getStatus() == 1) {
                    mView.postToleranceSuccess(toleranceBean.getData());
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                ToastUtils.makeText(mContext, desc);
            }
        }, ToleranceBean.class);
    }

    @Override
    public void getToleranceAcu() {
        HttpManager.getInstance().get(mContext, "https://api.example/v3/memberendur/gettesttherapy", new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                AcuLibraryBean.DataBean acuBean = (AcuLibraryBean.DataBean) json;
                if (acuBean.getStatus() == 1) {
                    mView.getToleranceAcuSuccess(acuBean.getData());
                }

            }

            @Override
            public void onFailure(int errorCode, String desc) {
                ToastUtils.makeText(mContext, desc);
            }
        }, AcuLibraryBean.DataBean.class);

    }

    /**
     * Builds value pairs from a flat argument list read two at a time: initBean(3, 7, 4, 8) gives
     * (feel 3, unbearable 7) and (feel 4, unbearable 8). An odd trailing argument is ignored, and
     * zero or one argument gives an empty list.
     */
    public List<ToleranceBean.ValueBean> initBean(int... params) {
        List<ToleranceBean.ValueBean> valueBeanList = new ArrayList<>();
        for (int i = 0; i < params.length / 2; i++) {
            ToleranceBean.ValueBean valueBean = new ToleranceBean.ValueBean();
            valueBean.setFell_value(params[i * 2]);
            valueBean.setUnbearable_value(params[i * 2 + 1]);
            valueBeanList.add(valueBean);
        }
        return valueBeanList;
    }


}
