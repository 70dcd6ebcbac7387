/*
 * Sends device-info and device-rename requests through HttpManager. HttpManager is given the
 * response class, and onSuccess casts its result to that class. The device-info outcome goes to
 * the ConnectDeviceView. The rename outcome is shown only as a toast.
 */
package com.melberix.yuntie.ui.index.presenter;

import android.content.Context;

import com.melberix.yuntie.base.BaseBean;
import com.melberix.yuntie.bean.DeviceInfoBean;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.index.view.ConnectDeviceView;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.Map;

/**
 * 已经连接的设备信息
 */

public class ConnectDeviceInfoPresenterImpl implements ConnectDeviceInfoPresenter {
    private ConnectDeviceView mView;
    private Context context;


    public ConnectDeviceInfoPresenterImpl(Context context, ConnectDeviceView mView) {
        this.context = context;
        this.mView = mView;
    }

    /**
     * Leaves mView null. GetdeviceListInfo reports to mView, so it needs the two-argument
     * constructor, while deviceRename does not use mView.
     */
    public ConnectDeviceInfoPresenterImpl(Context context) {
        this.context = context;
    }
    @Override
    public void GetdeviceListInfo(Map<String, String> params) {

        HttpManager.getInstance().postNoToast(context, "https://api.example/v3/yuntiedevice/know", true,
                params, new IJSONCallback() {
                    @Override
                    public void onSuccess(Object json) {
                        DeviceInfoBean deviceInfoBean = (DeviceInfoBean) json;
                        // Both outcomes go to mView, so the view decides how to present failures.
                        mView.onGetDeviceListInfoSuccess(deviceInfoBean);
                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {
                        mView.onGetDeviceListInfoFailure(errorCode,desc);
                    }
                }, DeviceInfoBean.class);

    }

    @Override
    public void deviceRename(Map<String, String> params) {
        HttpManager.getInstance().post(context, "https://api.example/v3/yuntiedevice/rename", true, params, new IJSONCallback() {
            @Override
            public void onSuccess(Object bean) {
                BaseBean baseBean = (BaseBean) bean;
                // Shows a toast only for status 1. Any other status on a successful call shows
                // nothing.
                if (baseBean.getStatus() == 1) {
                    ToastUtils.makeText(context, baseBean.getMsg());
                }
            }

            @Override
            public void onFailure(int i, String s) {
                ToastUtils.makeText(context, s);
            }
        }, BaseBean.class);
    }
}
