package com.melberix.yuntie.bt.communicate;

import com.melberix.yuntie.bean.BluetoothDeviceBean;

import java.util.List;

/**
 * result: the patches found by a restart scan; deviceResult: the list of connected patches changed.
 * Both are called off the main thread.
 */
public interface BluetoothRestartScanDeviceListListener {
    void result(List<BluetoothDeviceBean> list);

    void deviceResult();
}
