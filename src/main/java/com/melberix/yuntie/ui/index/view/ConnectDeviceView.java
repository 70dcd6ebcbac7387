/*
 * Callbacks through which a screen receives the outcome of a device-list request: a failure with
 * an error code and description, or a success with a DeviceInfoBean.
 */
package com.melberix.yuntie.ui.index.view;

import com.melberix.yuntie.bean.DeviceInfoBean;

public interface ConnectDeviceView {
    void onGetDeviceListInfoFailure(int errorCode, String desc);

    void onGetDeviceListInfoSuccess(DeviceInfoBean deviceInfoBean);
}
