package com.melberix.yuntie.ui.index.presenter;

import java.util.Map;

/**
 * 已连接设备信息
 */

public interface ConnectDeviceInfoPresenter {

    /**
     * 已连接设备信息
     */
    void GetdeviceListInfo(Map<String, String> params);

    /**
     * 设备重命名
     */
    void deviceRename(Map<String, String> params);


}
