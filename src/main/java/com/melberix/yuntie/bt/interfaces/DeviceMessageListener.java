/*
 * Callback that receives each status message parsed from a device frame.
 */
package com.melberix.yuntie.bt.interfaces;

import com.melberix.yuntie.bean.DeviceMessage;

/**
 * 设备信息回调接口
 */

public interface DeviceMessageListener {
    void onDeviceMessage(DeviceMessage deviceMessage);
}
