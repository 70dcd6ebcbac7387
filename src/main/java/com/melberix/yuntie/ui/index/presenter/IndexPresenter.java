/*
 * Callbacks the index screen's presenter receives from CloudPlasterBLL, such as status changes,
 * parsed device messages and handshake results, plus UI actions for clicks, rescans, Bluetooth
 * start and teardown.
 */
package com.melberix.yuntie.ui.index.presenter;

import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.bt.communicate.ConnectStatus;

public interface IndexPresenter {


    /**
     * 更改连接设备此时的状态
     */
    void onConnectStatusChanged(ConnectStatus status, String message);


    /**
     * 数据包回调
     */
    void onDeviceMessage(DeviceMessage deviceMessage);

    void onClick(int type);

    /**
     * 重新扫描
     */
    void reStartScan();


   //显示握手成功提示
    void onFirstConnect(int resultcode);

    void onBTStart();

    void onDestroy();
}
