/*
 * Coordinates the app with the BLE device through one shared instance. It owns the
 * BluetoothLEClient, passes received bytes to the shared Protocol for parsing, and turns each
 * command method into Protocol-built bytes that it writes to the device. Connection status changes
 * go to Protocol, then to the optional status listener, then to the IndexPresenter. Parsed
 * DeviceMessages return through onDeviceMessage. Callers get the instance through getInstance,
 * register listeners, then call start. Writes go out only while the client reports Connected or
 * ToastMsg.
 */
package com.melberix.yuntie.ui.index.presenter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.bt.communicate.BluetoothLEClient;
import com.melberix.yuntie.bt.communicate.BluetoothRestartScanDeviceListListener;
import com.melberix.yuntie.bt.communicate.ConnectStatus;
import com.melberix.yuntie.bt.communicate.ConnectStatusListener;
import com.melberix.yuntie.bt.communicate.ReceiveListener;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.bt.interfaces.DeviceMessageListener;
import com.melberix.yuntie.bt.protocol.Protocol;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.UtilDataConvert;

import java.util.ArrayList;
import java.util.List;

public class CloudPlasterBLL implements ReceiveListener, ConnectStatusListener, DeviceMessageListener {

    /**
     * Created on the first getInstance call using that call's context. Contexts passed in later
     * calls are ignored.
     */
    public static CloudPlasterBLL instance;

    /**
     * Filled in by getInstance. Because the constructor is private, start and restart always run
     * after protocol is set.
     */
    private static Protocol protocol = null;

    public static CloudPlasterBLL getInstance(Context context) {
        if (instance == null) {
            instance = new CloudPlasterBLL(context);
        }

        if (protocol == null) {
            protocol = Protocol.getInstance();
        }

        return instance;
    }

    private BluetoothLEClient communication = null;

    private int currentLv = 3;

    /**
     * Reflects the most recent connection state, updated at the end of onConnectStatusChanged.
     */
    private boolean isConnect = false;
    private IndexPresenter indexPresenter;
    private Context context;
    private ConnectStatusListener connectStatusListener;
    private DeviceMessageListener deviceMessageListener;
    /**
     * Passed to the client inside start and restart, so it must be set through setCallListListener
     * before those calls for the client to receive it.
     */
    private BluetoothRestartScanDeviceListListener listener;

    private CloudPlasterBLL(Context context) {
        this.context = context;
    }

    /**
     * A client is built only when the device reports BLE support, after any earlier one is stopped.
     * Otherwise communication stays null and every send below does nothing.
     */
    public void start() {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Stops the previous client with stop(false) before it is replaced, so only one client
            // is ever active.
            stop();
            communication = new BluetoothLEClient(context);
            // 设备名称、服务 UUID、写入 UUID、接收 UUID
            String[] objectParam = {"Cloud-plaste", "0f0e0d0c-0b0a-0908-0706-050403020100",
                    "2f2e2d2c-2b2a-2928-2726-252423222120", "1f1e1d1c-1b1a-1918-1716-151413121110"};
            communication.setInfo(objectParam);
            communication.setStatusListener(this);
            communication.setReceiveListener(this);
            communication.setCallListListener(listener);
            communication.start();
        }
        // Runs whether or not BLE is supported, so Protocol always reports parsed messages back to
        // this object.
        protocol.setDeviceMessageListener(this);
    }


    /**
     * 再次扫描
     */
    public void restart() {
        // Stops any existing client and replaces it with a new one. Unlike start, it does not call
        // communication.start().
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            stop();
            communication = new BluetoothLEClient(context);
            String[] objectParam = {"Cloud-plaste", "0f0e0d0c-0b0a-0908-0706-050403020100",
                    "2f2e2d2c-2b2a-2928-2726-252423222120", "1f1e1d1c-1b1a-1918-1716-151413121110"};
            communication.setInfo(objectParam);
            communication.setStatusListener(this);
            communication.setReceiveListener(this);
            communication.setCallListListener(listener);
        }
        protocol.setDeviceMessageListener(this);
    }

    public void setCallListListener(BluetoothRestartScanDeviceListListener listener) {
        this.listener = listener;
    }

    public void setOnChangeDevice() {
        // Needs a client built by start or restart first.
        communication.changeDevice();
    }

    /**
     * 重新扫描
     */
    public void restartScan(BluetoothRestartScanDeviceListListener listListener) {
        LogUtil.e("tag", "communication:" + communication);
        // communication stays null when BLE is unsupported or start has not been called yet, and
        // in that case the scan is skipped.
        if (communication != null) {
            communication.restartScan(listListener);
        }
    }

    /**
     * 扫描后连接
     */
    public void restartScanConnectDevice(String address, String name) {
        LogUtil.e("BluetoothLEClients", "restartScanConnectDevice设备名称：" + name+"设备地址："+address);
        if (communication != null) {
            communication.connectDevice(address, true,name);
        }
    }


    public void stop() {
        if (communication != null) {
            communication.stop(false);
        }
    }

    public void stopHandshake() {
        if (communication != null) {
            communication.stop(true);
        }
    }


    @Override
    public void onConnectStatusChanged(ConnectStatus status, String msg) {
        // Protocol is notified first, then the extra listener, then the presenter. The isConnect
        // flag is updated only after all three have been called.
        if (protocol != null) {
            protocol.onConnectStatusChanged(status, msg);
        }

        if (connectStatusListener != null) {
            connectStatusListener.onConnectStatusChanged(status, msg);
        }

        if (indexPresenter != null) {
            indexPresenter.onConnectStatusChanged(status, msg);
        }

// 更新设备连接标识
        if (status == ConnectStatus.Connected) {
            isConnect = true;
        } else if (status != ConnectStatus.ToastMsg) {
            isConnect = false;
        }

    }


    @Override
    public void onReceive(byte[] value, String address) {

        // Notifications and read results both go to the same resolve call, so Protocol handles
        // them the same way.
        if (protocol != null) {
            protocol.resolve(value, address);
        }
    }

    @Override
    public void onReceiveRead(byte[] value, String address) {


        if (protocol != null) {
            protocol.resolve(value, address);
        }
    }

    /**
     * 接收握手结果
     */
    @Override
    public void OnReceiveWoshouInfo(int resultcode) {
        if (indexPresenter != null) {
            indexPresenter.onFirstConnect(resultcode);
        }
    }

    public void setConnectStatusListener(ConnectStatusListener connectStatusListener) {
        this.connectStatusListener = connectStatusListener;
    }

    public void setDeviceMessageListener(DeviceMessageListener deviceMessageListener) {
        this.deviceMessageListener = deviceMessageListener;
    }

    public void setIndexListener(IndexPresenter indexPresenter) {
        this.indexPresenter = indexPresenter;
    }

    public void setComment(byte[] value) {

        // Drops the write when there is no client, or when the client is in any status other than
        // Connected or ToastMsg.
        if (communication != null && protocol != null
                && (communication.getStatus() == ConnectStatus.Connected
                || communication.getStatus() == ConnectStatus.ToastMsg)) {
            communication.write(value);
        }
    }

    /**
     * Sends every packet after the first (Acupuncture or updateDeviceName has sent that one),
     * 300 ms apart, from a background thread, so the caller's thread never sleeps. The thread sends
     * its own copy, so a later clear of the caller's list cannot cut it short.
     */
    public void sendRemaining(List<byte[]> packets) {
        final List<byte[]> copy = new ArrayList<>(packets);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts at the packet at index 1. With 4 packets, packets 1 to 3 go out at about
                // 300, 600 and 900 ms. A list of one or zero packets sends nothing. An interrupted
                // sleep skips only that packet's write, and the loop goes on.
                for (int i = 0; i < copy.size() - 1; i++) {
                    try {
                        Thread.sleep(300);
                        setComment(copy.get(i + 1));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    //关机
    public void powerOff(String instruction) {
        setComment(protocol.powerOff(instruction));
    }

    //更改设备名字
    public List<byte[]> updateDeviceName(int i, String name) {
        // Writes only the packet at index i. The full list is returned so the caller can pass it
        // to sendRemaining.
        List<byte[]> mlist = protocol.updateDeviceName(i, name);
        for (int j = 0; j < mlist.size(); j++) {
            LogUtil.e("tag", "设备改名数组：" + UtilDataConvert.Bytes2HexString(mlist.get(j), true));
        }
        setComment(mlist.get(i));
        return mlist;

    }

    //获取名称
    public void DeviceNameRequest() {
        setComment(protocol.DeviceNameRequest());
    }

    /**
     * 设置档位
     */
    public void setGear(int sub_cmd, int qiangdu) {
        setComment(protocol.setgear(sub_cmd, qiangdu));
    }

    //设置时间
    public void setRunTime(int time) {
        setComment(protocol.runtime(time));
    }

    //设置暂停
    public void pause() {
        setComment(protocol.pause());
    }

    //设置运行
    public void run() {
        setComment(protocol.run());
    }

    //数据上报
    public void RunNoteReport() {
        setComment(protocol.RunNoteReport());
    }

    /**
     * 用户选定穴位
     */
    public List<byte[]> Acupuncture(int clear_flag, int packageNum, List<AcuLibraryBean.DataBean.StudiedBean> studiedBean) {
        // Writes the packet at index packageNum now and returns every packet for the caller to
        // continue with.
        List<byte[]> mlist = protocol.setAcupuncture(clear_flag, packageNum, studiedBean);
        for (int i = 0; i < mlist.size(); i++) {
            LogUtil.e("tag", "针法数组：" + UtilDataConvert.Bytes2HexString(mlist.get(i), true));
        }
        setComment(mlist.get(packageNum));
        return mlist;
    }

    // 状态请求
    public void statusRequest() {
        setComment(protocol.statusRequest());
    }

    // 诊察
    public void EmgSignal(int state) {
        setComment(protocol.EmgSignal(state));
    }

    /**
     * 运行记录上报
     */
    public void runNoteReport() {
        setComment(protocol.RunNoteReport());
    }

    public void userCheck(int userId) {
            setComment(protocol.userCheck(userId));
    }

    @Override
    public void onDeviceMessage(DeviceMessage deviceMessage) {
        // Null messages are dropped. The DeviceData push happens only when an IndexPresenter is
        // registered, even if the other listener is set.
        if (deviceMessage != null) {
            if (deviceMessageListener != null) {
                deviceMessageListener.onDeviceMessage(deviceMessage);
            }
            if (indexPresenter != null) {
                indexPresenter.onDeviceMessage(deviceMessage);
                DeviceData.getInstance(context).devicePushData(deviceMessage);
            }
        }
    }

    public synchronized void setCurrentLv(int currentLv) {
        this.currentLv = currentLv;
    }
}
