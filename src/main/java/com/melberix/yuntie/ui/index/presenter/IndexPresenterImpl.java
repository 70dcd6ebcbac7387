/*
 * Drives the home screen of a Bluetooth LE device app: it reacts to button clicks, starts scanning
 * and connecting through CloudPlasterBLL, and turns connection events and device status messages
 * into view updates and dialogs. Most CloudPlasterBLL callbacks move their work onto the UI thread
 * before touching views. Shared preference keys such as is_connect, device_bt_address and
 * steplenth carry the connection state and the selected device between callbacks, while DeviceData
 * holds the device list, run times and body part. Two main-looper handlers drive a one-second
 * run-time display and a once-a-minute pain-level evaluation; setTPStatus starts them and
 * onDestroy removes them. cloudPlasterBLL is set only by onBTStart or reStartScan, and the gear,
 * timing and on/off actions call it without a null check, so one of those must run first.
 */
package com.melberix.yuntie.ui.index.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.BluetoothDeviceBean;
import com.melberix.yuntie.bean.BottomListBean;
import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.bt.communicate.BluetoothRestartScanDeviceListListener;
import com.melberix.yuntie.bt.communicate.ConnectStatus;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.db.dao.AppInfoDao;
import com.melberix.yuntie.ui.index.adapter.DevicesAdapter;
import com.melberix.yuntie.ui.index.view.IndexView;
import com.melberix.yuntie.ui.main.ConnectHelpActivity;
import com.melberix.yuntie.ui.main.model.MainModel;
import com.melberix.yuntie.ui.parts.PartsActivity;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.JListKit;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ProgressDialog;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.view.BottomListDialog;
import com.melberix.yuntie.view.DialogMaker;
import com.melberix.yuntie.view.IndexdeviceListDialog;
import com.melberix.yuntie.view.InputDialog;
import com.tencent.open.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter, as the DialogMaker callback for alerts raised through showAlertDialog,
 * and as the scan-result and connection listener that is registered on CloudPlasterBLL.
 */
public class IndexPresenterImpl implements IndexPresenter, DialogMaker.DialogCallBack, BluetoothRestartScanDeviceListListener {
    /**
     * Holds a copy of the last scan result. It is filled only when a device is picked while
     * already connected, and position indexes into it.
     */
    List<BluetoothDeviceBean> mList = new ArrayList<BluetoothDeviceBean>();
    /**
     * Holds the chunks that updateDeviceName returns for the most recent rename.
     */
    public List<byte[]> deviceNameList = new ArrayList<byte[]>();
    public int position;
    /**
     * Is cleared the first time a message arrives for the selected device, so the rename prompt is
     * considered at most once per presenter.
     */
    private boolean flag = true;
    private Activity mContext;
    private IndexView mView;
    private TextView mTvIsConnect;
    private BottomListDialog mBottomDialog;
    private List<BottomListBean> mData;
    private CloudPlasterBLL cloudPlasterBLL;
    private ProgressDialog progressDialog;
    private Dialog dialog, deviceNameDialog, firstDialog, failDialog;
    private UpgradeReceiver upgradeReceiver;
    /**
     * Handles the two handshake dialogs built in initDialog and the skin-contact dialog. Every
     * button press and every cancel dismisses the dialog.
     */
    private DialogMaker.DialogCallBack dialogCallBack = new DialogMaker.DialogCallBack() {
        @Override
        public void onButtonClicked(Dialog dialog, int position, Object tag) {
            // If tag is null, equals throws, so every dialog that uses this callback must be given
            // a tag.
            if (tag.equals("firstHandshake")) {
                // Button 1 of the first-handshake dialog stops the handshake, which means a later
                // disconnect will not show failDialog. Button 0 keeps isHandShake true, so a
                // disconnect before any device message shows the failure dialog.
                if (position == 1) {
                    if (cloudPlasterBLL != null) {
                        cloudPlasterBLL.stopHandshake();
                    }
                    isHandShake = false;
                } else {
                    isHandShake = true;
                }
            } else if (tag.equals("failHandshake")) {
                // Button 0 of the failure dialog closes any open scan list first, so the help
                // screen does not open underneath it. The result comes back to the activity with
                // request code 2.
                if (position == 0) {
                    try {
                        if (deviceDialog != null) {
                            deviceDialog.cancle();
                        }
                    } catch (Exception e) {
                    }
                    mContext.startActivityForResult(new Intent(mContext, ConnectHelpActivity.class), 2);
                }
            }
            dialog.dismiss();
        }

        @Override
        public void onCancelDialog(Dialog dialog, Object tag) {
            dialog.dismiss();
        }
    };
    /**
     * Holds the scan-result list dialog. It is rebuilt on each result and is closed after a device
     * is picked.
     */
    private IndexdeviceListDialog deviceDialog;
    /**
     * Lets the first Timeout restart Bluetooth once. Later timeouts fall through to the ordinary
     * disconnected handling.
     */
    private boolean isFirstConnect = true;
    private String deviceName = "";
    private LinearLayoutManager llManager;
    private DevicesAdapter devicesAdapter;
    private Dialog popupWindow;
    private View deviceView;
    private RecyclerView hlv_devices;
    /**
     * isOnOfF mirrors the device's run/pause state for the toggle button. isHandShake is true
     * while a handshake prompt is unanswered.
     */
    private boolean isOnOfF = true, isHandShake;
    private Dialog deviceStatusDialog;

    /**
     * 更新界面时间
     */
    private Handler handler = new Handler();
    /**
     * Ticks every second once setTPStatus schedules it for the first time. Each tick advances
     * DeviceData's run time and always reschedules itself, but the text is redrawn only while
     * isTiemRun is true, so pausing freezes the display without stopping the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DeviceData.getInstance(mContext).changeRunTime();

            if (!isTiemRun) {
                handler.postDelayed(this, 1000);
            } else {
                setRunTime();
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Because this flag is static, every instance of this class in the process shares it. It is
     * set by the run, pause, device-message, contact-status and upgrade paths.
     */
    public static boolean isTiemRun = true;
    private int timer = 0;
    private CountDownTimer mCountDownTimer;
    /**
     * Holds the last gear shown. It starts at 11 so that the first setGrade call for any other
     * value updates the view, and it is also the divisor in the pain evaluation.
     */
    int nowGrade = 11;
    /**
     * 低电提醒
     */
    private boolean isPowerDialog = true;

    /**
     * 疼痛等级评估，每分钟执行一次
     */
    private Handler handlerJiDian = new Handler();
    /**
     * Collects readings for the current minute. The evaluation averages them and then empties the
     * list.
     */
    private List<Integer> mJiDians = JListKit.newArrayList();
    /**
     * t counts the minutes that have been evaluated, k is the average reading, and y is the
     * resulting pain score.
     */
    private int t = 0, k = 0, y = 0;
    private Runnable runnableJiDian = new Runnable() {
        @Override
        public void run() {
            // A minute with no readings only reschedules itself, so t does not advance.
            if (mJiDians.size() == 0) {
                handlerJiDian.postDelayed(this, 1000 * 60);
            } else {
                t = t + 1;
                for (int i = 0; i < mJiDians.size(); i++) {
                    k = k + mJiDians.get(i);
                }
                // Integer average: readings 3, 4 and 5 add to 12, and 12 divided by 3 is 3.
                k = k / mJiDians.size();
                mJiDians.clear();
                if (nowGrade != 0) {
                    // Evaluation is left to right in integers, and for the first four minutes the
                    // multiplier is fixed at 5. For example, k=20 and nowGrade=10 give 20*30=600,
                    // then 600/10=60, then 60*5=300. From minute 5 on, t is the multiplier: k=2,
                    // nowGrade=20 and t=6 give 60/20=3, then 3*6=18.
                    if (t < 5) {
                        y = k * 30 / nowGrade * 5;
                    } else {
                        y = k * 30 / nowGrade * t;
                    }
                }
                Log.e("jidian", "y=" + y + " k=" + k + " n=" + nowGrade + " t=" + t);
                try {
                    // Bands: below 5 is normal, 5 to 30 is mild, 31 to 90 is moderate, and
                    // anything higher is severe. So 18 is mild and 300 is severe.
                    if (y < 5) {
                        mView.setLevel(R.color.blue_b3, "正常疼痛");
                    } else if (y > 4 && y < 31) {
                        mView.setLevel(R.color.yellow_cc, "轻度疼痛");
                    } else if (y > 30 && y < 91) {
                        mView.setLevel(R.color.yellow_b3, "中度疼痛");
                    } else {
                        mView.setLevel(R.color.pink_ff, "重度疼痛");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mView.setLevel(R.color.blue_b3, "正常疼痛");
                }
                // y is reset so that a later minute skipped by the nowGrade check does not reuse
                // the old score.
                y = 0;
                handlerJiDian.postDelayed(this, 1000 * 60);
            }
        }
    };


    /**
     * Starts at 2, a value the status paths in this class never pass, so the first reported status
     * of 0 or 1 always counts as a change.
     */
    private int mTpStatus = 2;
    // 当前设备上报的步长，未保存 "steplenth" 时与显示档位用同一步长
    private int stepLength = 10;

    /**
     * Builds the timing list and all dialogs before any callback can arrive. It also clears the
     * persisted is_connect flag, so the scan-button logic starts from a disconnected state.
     */
    public IndexPresenterImpl(Activity context, IndexView view, TextView tv_is_connect) {
        this.mContext = context;
        this.mView = view;
        this.mTvIsConnect = tv_is_connect;
        initData();
        initDialog();
        isHandShake = false;
        SPUtil.putBoolean(context, "is_connect", false);
    }

    private void initData() {
        // Reuses the existing list when there is one. Clearing it drops any check mark left from
        // an earlier selection.
        if (JListKit.isEmpty(mData)) {
            mData = JListKit.newArrayList();
        }
        mData.clear();
        AppInfoDao dao = new AppInfoDao(mContext);
        // Database timings take the place of the built-in 60, 90 and 120 minute choices. The query
        // runs up to three times here.
        if (dao != null && dao.queryDefaultTime() != null && dao.queryDefaultTime().size() != 0) {
            List<MainModel.DataBean.AppTimingBean> list = dao.queryDefaultTime();
            for (int i = 0; i < list.size(); i++) {
                // getMinutes must be a decimal integer string, because otherwise Integer.parseInt
                // throws a NumberFormatException.
                mData.add(new BottomListBean(false, Integer.parseInt(list.get(i).getMinutes()), list.get(i).getName()));
            }
            // Both branches end with a zero-minute entry; setTiming treats a timer of 0 as turning
            // the timer off.
            mData.add(new BottomListBean(false, 0, "关闭定时"));
        } else {
            mData.add(new BottomListBean(false, 60, "60分钟"));
            mData.add(new BottomListBean(false, 90, "90分钟"));
            mData.add(new BottomListBean(false, 120, "120分钟"));
            mData.add(new BottomListBean(false, 0, "关闭定时"));
        }
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            // Sends the power-off command only if Bluetooth has been set up.
            case R.id.rel_home_BT_status:
                LogUtil.e("tag", "关闭设备");
                if (cloudPlasterBLL != null) {
                    cloudPlasterBLL.powerOff("S");
                }
                break;
            case R.id.rel_home_changedevice:
                // deviceResult stores the connected-device count under this key, so a scan is
                // refused once 4 devices are connected.
                int deviceNum = SPUtil.getInt(mContext, "connected_device_list", 0);
                if (deviceNum >= 4) {
                    ToastUtils.makeText(mContext, "连接设备数量已经到达上限");
                } else {
                    reStartScan();
                }
                break;
            case R.id.bt_sub:
                setAutoRun();
                // Lowers the gear by one but never below 0. The device receives the step length
                // times the gear: with the default step of 10, going from gear 3 gives 2, which is
                // sent as 20.
                int subGear = mView.getprogress();
                if (subGear <= 0) {
                    subGear = 0;
                } else {
                    subGear--;
                }
                cloudPlasterBLL.setGear(5, SPUtil.getInt(mContext, "steplenth", stepLength) * subGear);
                break;
            case R.id.bt_on_off:
                setOnOff();
                break;
            case R.id.bt_add:
                setAutoRun();
                // Raises the gear by one, up to a limit of 20. With a step of 10, going from gear
                // 3 gives 4, which is sent as 40, and gear 20 stays at 20, which is sent as 200.
                int addGear = mView.getprogress();
                if (addGear < 20) {
                    addGear++;
                } else {
                    addGear = 20;
                }
                cloudPlasterBLL.setGear(5, SPUtil.getInt(mContext, "steplenth", stepLength) * addGear);
                break;
            case R.id.rl_home_time:
                setTiming();
                break;
            case R.id.linear_home_part:
                mContext.startActivity(new Intent(mContext, PartsActivity.class));
                break;
            case R.id.rl_home_device:
                // The device picker is built once in initDialog and is only shown again here,
                // never rebuilt.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.show();
                }
                break;
        }
    }

    @Override
    public void reStartScan() {
       try{
           // Scanning needs BLE support. Without it the user sees a toast and no loading dialog is
           // shown.
           if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
               progressDialog.showLoadingDialog();
               // If onBTStart has not run yet, this sets up the BLL and its listeners before the
               // rescan.
               if (cloudPlasterBLL == null) {
                   LogUtil.e("BluetoothLEClient", "cloudPlasterBLL is null");
                   cloudPlasterBLL = CloudPlasterBLL.getInstance(mContext);
                   cloudPlasterBLL.setIndexListener(this);
                   cloudPlasterBLL.setCallListListener(this);
                   cloudPlasterBLL.restart();
               }
               // Passes this presenter as the restart listener, so the devices that are found come
               // back through result.
               cloudPlasterBLL.restartScan(this);
           } else {
               ToastUtils.show(mContext, "手机暂不支持ble 蓝牙通讯", Toast.LENGTH_SHORT);
           }
       }catch (Exception e){

       }

    }

    @Override
    public void result(final List<BluetoothDeviceBean> list) {
        // Hides the loading dialog shown by reStartScan before building the list dialog on the
        // main handler.
        LogUtil.e("tag", "搜索到返回设备列表：" + list.size());
        progressDialog.hideLoadingDialog();
        // Replaces deviceDialog on every result. Each click handler works with the list from its
        // own scan.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                deviceDialog = new IndexdeviceListDialog(mContext, list, new IndexdeviceListDialog.IndexDialogCallBack() {
                    @Override
                    public void onButtonClicked(String content) {
                        deviceName = content;
                        SPUtil.contect_device_name = deviceName;
                        setDeviceName(content);
                    }

                    @Override
                    public void onItemClick(int pos) {
                        // Both branches connect by address and name. When already connected, the
                        // scan list is also kept in mList so that position can refer to it later.
                        if (SPUtil.getBoolean(mContext, "is_connect", false)) {
                            mList.clear();
                            mList.addAll(list);
                            position = pos;
                            LogUtil.e("BluetoothLEClients", "重新连接设备名称：" + mList.get(position).getDeviceName() + "重新连接设备地址：" + mList.get(position).getDeviceAddress());
                            cloudPlasterBLL.restartScanConnectDevice(mList.get(position).getDeviceAddress(), mList.get(position).getDeviceName());
                        } else {
                            BluetoothDevice device = list.get(pos).getBluetoothDevice();
                            LogUtil.e("BluetoothLEClient", "未连接时点设备列表name：" + list.get(pos).getDeviceName() + "未连接时点设备列表address：" + device.getAddress());
                            cloudPlasterBLL.restartScanConnectDevice(device.getAddress(), list.get(pos).getDeviceName());
                        }
                        // Closes the list once a connection attempt has started.
                        deviceDialog.cancle();
                    }
                });
            }
        });
    }

    /**
     * 重命名设备
     *
     * @param content 新的设备名称
     */
    private void setDeviceName(String content) {
        // The returned list is sent as chunks starting at index 1; element 0 is not sent from
        // here. Each send waits 300 ms on a background thread first, so 4 chunks mean 3 sends.
        deviceNameList = cloudPlasterBLL.updateDeviceName(0, content);
        cloudPlasterBLL.sendRemaining(deviceNameList);
    }

    @Override
    public void deviceResult() {
        // All UI work is moved to the UI thread, because views and the adapter are touched.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // A null list leaves the stored count unchanged, so the 4-device limit in onClick
                // still uses the previous value.
                final List<DeviceMessage> list = DeviceData.getInstance(mContext).getDeviceList();
                if (list != null) {
                    SPUtil.putInt(mContext, "connected_device_list", list.size());
                }
                // The adapter and horizontal layout are created on the first call only. Later
                // calls just tell the existing adapter to redraw.
                if (devicesAdapter == null) {
                    llManager = new LinearLayoutManager(mContext);
                    llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    hlv_devices.setLayoutManager(llManager);
                    hlv_devices.setItemAnimator(new DefaultItemAnimator());
                    devicesAdapter = new DevicesAdapter(mContext, list);
                    hlv_devices.setAdapter(devicesAdapter);
                } else {
                    devicesAdapter.notifyDataSetChanged();
                }
                // The listener is set again on every call so that it refers to this call's list.
                devicesAdapter.onItemClicklistening(new DevicesAdapter.OnItemClicklistener() {
                    @Override
                    public void onItemClicklistening(int position) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // Makes the tapped device the selected one. onDeviceMessage only updates
                        // the screen for messages whose address matches device_bt_address.
                        SPUtil.putString(mContext, "device_bt_address", list.get(position).getAddress());
                        SPUtil.putString(mContext, "device_name", list.get(position).getDeviceName());
                        mView.setChangeData();
                        CloudPlasterBLL.getInstance(mContext).setOnChangeDevice();
                        setRunTime();
                        devicesAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onBTStart() {
        // Registers this presenter for connection and device callbacks before starting the BLL.
        cloudPlasterBLL = CloudPlasterBLL.getInstance(mContext);
        cloudPlasterBLL.setIndexListener(this);
        cloudPlasterBLL.setCallListListener(this);
        cloudPlasterBLL.start();
        // The receiver is registered once per presenter; onDestroy unregisters it.
        if (upgradeReceiver != null) {
            return;
        }
        upgradeReceiver = new UpgradeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("firm_awre_upgrade");
        // On API 33 and above the receiver is registered as not exported. Older versions instead
        // require senders to hold the app's BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(upgradeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(upgradeReceiver, intentFilter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }
    }

    /**
     * Removes the index listener before stopping, so no further index callbacks reach this
     * presenter.
     */
    private void onBTStop() {
        if (cloudPlasterBLL != null) {
            cloudPlasterBLL.setIndexListener(null);
            cloudPlasterBLL.stop();
        }
    }

    /**
     * deviceNameDialog is built in initDialog. Showing it is posted to the main handler and
     * skipped if it is already on screen.
     */
    private void changeDeviceName() {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!deviceNameDialog.isShowing()) {
                    deviceNameDialog.show();
                }
            }
        });
    }

    @Override

    public void onConnectStatusChanged(final ConnectStatus status, final String msg) {
        LogUtil.e("BluetoothLEClient", "当前连接的：" + msg + status);
        // Every status is handled on the UI thread. Each branch hides the loading dialog started
        // by a scan.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == ConnectStatus.ToastMsg) {
                    ToastUtils.show(mContext, msg, Toast.LENGTH_SHORT);
                    progressDialog.hideLoadingDialog();
                } else if (isFirstConnect && status == ConnectStatus.Timeout) {
                    onBTStop();
                    onBTStart();
                    isFirstConnect = false;
                    progressDialog.hideLoadingDialog();
                } else {
                    progressDialog.hideLoadingDialog();
                    if (msg != "多设备连接且有设备断开") {
                        ToastUtils.show(mContext, msg, Toast.LENGTH_SHORT);
                    }
                    // A Connected status updates the label and view and records is_connect, which
                    // onItemClick in result checks.
                    if (status == ConnectStatus.Connected) {
                        mTvIsConnect.setText("已连接");
                        mView.setBTConnectedStatus();
                        SPUtil.putBoolean(mContext, "is_connect", true);
                        // For this message with a Connected status, the view and BLL are refreshed
                        // for the selected device. The failure dialog is shown if a handshake is
                        // still pending.
                        if (msg == "多设备连接且有设备断开") {
                            mView.setChangeData();
                            mView.setPart();
                            CloudPlasterBLL.getInstance(mContext).setOnChangeDevice();
                            if (isHandShake && failDialog != null && !failDialog.isShowing()) {
                                failDialog.show();
                            }
                        }
                    } else {
                        // Every non-connected status first resets the gear, contact status,
                        // battery and label.
                        reInitial();
                        if (msg != "蓝牙已禁用") {
                            // If DeviceData still lists devices, is_connect stays true and the
                            // view is not switched to the not-connected state.
                            if (DeviceData.getInstance(mContext).getDeviceListSize() != 0) {
                                SPUtil.putBoolean(mContext, "is_connect", true);
                            } else {
                                SPUtil.putBoolean(mContext, "is_connect", false);
                                mView.setBTNotConnectedStatus();
                                if (firstDialog != null && firstDialog.isShowing()) {
                                    firstDialog.dismiss();
                                }
                                // The failure dialog is shown only for a DisConnected status and
                                // only while the handshake prompt has not been answered.
                                if (status == ConnectStatus.DisConnected) {
                                    if (isHandShake) {
                                        if (failDialog != null && !failDialog.isShowing()) {
                                            failDialog.show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // In the Bluetooth-disabled branch, the state is marked not connected
                            // no matter how many devices DeviceData lists.
                            SPUtil.putBoolean(mContext, "is_connect", false);
                            mView.setBTNotConnectedStatus();
                            try {
                                if (firstDialog != null && firstDialog.isShowing()) {
                                    firstDialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Passing 0 to setGrade and setTPStatus updates the view and, if the contact status had been
     * non-zero, stops the pain evaluation.
     */
    public void reInitial() {
        mTvIsConnect.setText("未连接");
        setGrade(0, 0);
        setTPStatus(0);
        mView.setPower(0);
        mView.setChangeData();
    }

    @Override
    public void onDeviceMessage(final DeviceMessage deviceMessage) {
        // A null message is ignored. Otherwise the work runs on the UI thread.
        if (deviceMessage != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any device message ends the handshake wait, so a later disconnect will
                        // not show failDialog.
                        isHandShake = false;
                        if (firstDialog != null && firstDialog.isShowing()) {
                            firstDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    mTvIsConnect.setText("已连接");
                    // Messages from devices other than the selected one only change the connection
                    // label.
                    if (deviceMessage.getAddress().equals(SPUtil.getString(mContext, "device_bt_address", ""))) {
                        mView.setBTConnectedStatus();
                        // The saved steplenth, if present, takes priority over the step the device
                        // reports. For example, a strength of 40 with a step of 10 shows gear 4.
                        stepLength = deviceMessage.getStepLength();
                        mView.setMaxprogress(SPUtil.getInt(mContext, "steplenth", deviceMessage.getStepLength()));
                        setGrade(deviceMessage.getQiangDu() / (SPUtil.getInt(mContext, "steplenth", deviceMessage.getStepLength())), 0);
                        if (deviceMessage.getMinute() > 0) {
                            LogUtil.e("BluetoothLEClient", "分钟" + (deviceMessage.getMinute() / (1000 * 60)));
                            // getMinute is in milliseconds. 90000 is 1 whole minute, which is
                            // under 2, so "90秒" is shown and a local countdown starts. 300000 is 5
                            // minutes and shows "5分" with no countdown.
                            if (deviceMessage.getMinute() / (1000 * 60) < 2) {
                                mView.setTime(deviceMessage.getMinute() / 1000 + "秒", R.drawable.home_dingshi_2, "#3b88ee");
                                StartCountTime(deviceMessage.getMinute());
                            } else {
                                if (mCountDownTimer != null) {
                                    mCountDownTimer.cancel();
                                    mCountDownTimer = null;
                                }
                                mView.setTime(deviceMessage.getMinute() / (1000 * 60) + "分", R.drawable.home_dingshi_2, "#3b88ee");
                            }
                        } else {
                            mView.setTime("定时", R.drawable.home_dingshi_1, "#b8daf2");
                        }
                        if (flag) {
                            if (deviceMessage.getDevicenamestatus() == 0) {
                                changeDeviceName();
                            }
                            flag = false;
                        }
                        // Run status 0 pauses the toggle and the run-time display and drops the
                        // countdown. Run status 1 resumes both.
                        if (deviceMessage.getRunstatus() == 0) {
                            isOnOfF = false;
                            isTiemRun = false;
                            mView.setOnOff(R.drawable.home_zt);
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                                mCountDownTimer = null;
                            }
                        } else if (deviceMessage.getRunstatus() == 1) {
                            isOnOfF = true;
                            isTiemRun = true;
                            mView.setOnOff(R.drawable.home_zt_pause);
                            // A countdown is restarted only if one exists, so resuming does not
                            // create a countdown for a long timer.
                            if (mCountDownTimer != null) {
                                StartCountTime(deviceMessage.getMinute());
                            }
                        }
                        setBattery(deviceMessage.getBattery());
                        setTPStatus(deviceMessage.getStatus());
                        // Contact status 0 shows the skin-contact warning. Any other status
                        // dismisses it if it is showing.
                        if (deviceMessage.getStatus() == 0) {
                            try {
                                deviceStatusDialog();
                                if (deviceStatusDialog != null && !deviceStatusDialog.isShowing()) {
                                    deviceStatusDialog.show();
                                }
                            } catch (Exception e) {
                                LogUtil.e("tag", "弹出框错误：" + e.getMessage());
                            }
                        } else {
                            try {
                                if (deviceStatusDialog != null && deviceStatusDialog.isShowing()) {
                                    deviceStatusDialog.dismiss();
                                }
                            } catch (Exception e) {
                                LogUtil.e("tag", "弹出框错误：" + e.getMessage());
                            }
                        }
                        if (flag) {
                            if (deviceMessage.getDevicenamestatus() == 0) {
                                changeDeviceName();
                            }
                            flag = false;
                        }

                        // A part already in DeviceData is shown. Otherwise, a part saved in
                        // preferences is restored into DeviceData and then shown.
                        if (DeviceData.getInstance(mContext).getPart() != null) {
                            mView.setPart();
                        }
                        if (DeviceData.getInstance(mContext).getPart() == null && !SPUtil.getString(mContext, "part_name", "").isEmpty()) {
                            DeviceData.getInstance(mContext).changeParts(SPUtil.getString(mContext, "part_name", ""));
                            DeviceData.getInstance(mContext).putPartInfo(SPUtil.getString(mContext, "part_id", ""), SPUtil.getString(mContext, "part_view_position", ""));
                            mView.setPart();
                        }

                        LogUtil.e("BluetoothLEClient", "收到推送数据：" + deviceMessage.toString());
                    }
                }
            });
        }
    }

    /**
     * Only one countdown runs at a time: any running countdown is cancelled before the new one
     * starts.
     */
    private void StartCountTime(int time) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Counts down time milliseconds in 1-second ticks and shows whole seconds. When it
        // finishes, the label goes back to the idle timing style.
        mCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.e("BluetoothLEClient", "onTick  " + millisUntilFinished);
                mView.setTime(millisUntilFinished / 1000 + "秒", R.drawable.home_dingshi_2, "#3b88ee");
            }

            @Override
            public void onFinish() {
                mCountDownTimer = null;
                mView.setTime("定时", R.drawable.home_dingshi_1, "#b8daf2");
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Status 0 means a handshake is being requested: the prompt is shown and isHandShake is set.
     * Any other status clears isHandShake without moving to the UI thread.
     */
    @Override
    public void onFirstConnect(int status) {
        LogUtil.e("tag", "握手：" + status);
        if (status == 0) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        isHandShake = true;
                        if (firstDialog != null && !firstDialog.isShowing()) {
                            firstDialog.show();
                        }
                        mView.setBatteryVisible();
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            isHandShake = false;
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.e("Tag", "清除缓存：----onDestroy()");
        DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.setQiangDu(0);
        // Teardown order: stop the countdown, clear the connected flag, stop Bluetooth, drop
        // device data, stop the one-second and pain-evaluation runnables, then unregister.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        SPUtil.putBoolean(mContext, "is_connect", false);
        onBTStop();
        DeviceData.getInstance(mContext).clear();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handlerJiDian.removeCallbacks(runnableJiDian);
        try {
            // If onBTStart never registered the receiver, unregisterReceiver throws, and the
            // exception is swallowed here.
            mContext.unregisterReceiver(upgradeReceiver);
        } catch (Exception e) {

        }
    }


    /**
     * Shows the timing choices. The chosen minutes are sent to the device and shown at once.
     */
    private void setTiming() {
        // 先按数据库重建列表，选中后的 initData 才与显示的列表一致
        initData();
        //从底部显示
        mBottomDialog = new BottomListDialog(mContext, mData);
        mBottomDialog.show();
        mBottomDialog.setOnGetPostion(new BottomListDialog.OnGetPostion() {
            @Override
            public void getPostion(int postion) {
                // Rebuilding the list before marking the choice leaves only the chosen entry
                // checked.
                initData();
                mData.get(postion).setCheck(true);
                timer = mData.get(postion).getTimer();
                mView.setTime(timer + "分", R.drawable.home_dingshi_2, "#3b88ee");
                // The minutes are sent as milliseconds: 90 becomes 5400000.
                cloudPlasterBLL.setRunTime(timer * (1000 * 60));
                // The zero-minute entry turns the timer off, so the countdown is dropped and the
                // label is reset.
                if (timer == 0) {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                    mView.setTime("定时", R.drawable.home_dingshi_1, "#b8daf2");
                }
            }
        });
    }

    /**
     * Switches the device between run and pause and keeps isTiemRun in step, so the one-second
     * display freezes while paused.
     */
    private void setOnOff() {
        if (isOnOfF) {
            isOnOfF = false;
            cloudPlasterBLL.pause();
            isTiemRun = false;
            mView.setOnOff(R.drawable.home_zt);
        } else {
            isOnOfF = true;
            cloudPlasterBLL.run();
            isTiemRun = true;
            mView.setOnOff(R.drawable.home_zt_pause);
        }
    }

    /**
     * Pressing plus or minus while paused resumes the device first. isOnOfF is left as it is here;
     * the next device message with run status 1 updates it.
     */
    private void setAutoRun() {
        if (!isOnOfF) {
            try {
                cloudPlasterBLL.run();
                isTiemRun = true;
                mView.setOnOff(R.drawable.home_zt_pause);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While a dialog from this helper is on screen it is returned unchanged, so a second alert is
     * dropped instead of stacked.
     */
    private Dialog showAlertDialog(String title, String msg, String[] buttons, boolean canceledOnTouchOutside, boolean isBlack, Object tag) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommonAlertDialog(mContext,
                    title, msg, buttons,
                    this,
                    canceledOnTouchOutside, isBlack, tag, true);
        }
        return dialog;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onButtonClicked(Dialog dialog, int position, Object tag) {
        if ("onDestroy".equals(tag) && position == 1) {
        }
        if ("Bluetooth_status".equals(tag) && position == 0) {
        }
        if ("Bluetooth_status".equals(tag) && position == 1) {
        }
        dialog.dismiss();
    }

    @Override
    public void onCancelDialog(Dialog dialog, Object tag) {

    }

    /**
     * 更新界面连接时间
     */
    public void setRunTime() {
        // Formats seconds as HH:MM:SS. For example, 75 gives "00:01:15" and 3725 gives "01:02:05".
        // Hours are not capped at 99.
        String runTimeText = null;
        int runTime = DeviceData.getInstance(mContext).getRunTime(SPUtil.getString(mContext, "device_bt_address", ""));
        if (runTime < 60) {
            String miao = String.format("%02d", runTime);
            runTimeText = "00:00:" + miao;
        }
        if (60 <= runTime && runTime < 3600) {
            String fen = String.format("%02d", runTime / 60);
            String miao = String.format("%02d", runTime % 60);
            runTimeText = "00:" + fen + ":" + miao;
        }
        if (runTime >= 3600) {
            String shi = String.format("%02d", runTime / 3600);
            String fen = String.format("%02d", runTime % 3600 / 60);
            String miao = String.format("%02d", runTime % 3600 % 60);
            runTimeText = shi + ":" + fen + ":" + miao;
        }
        mView.setCountDown(runTimeText);
    }

    public void showDeviceDialog() {
        // Builds the bottom device picker once. Its view also holds the RecyclerView that
        // deviceResult fills.
        popupWindow = new Dialog(mContext, R.style.dialog_camera_style);
        deviceView = View.inflate(mContext, R.layout.bottom_device, null);
        popupWindow.setContentView(deviceView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        Window window = popupWindow.getWindow();
        window.setWindowAnimations(R.style.AnimBottom); // 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The vertical offset is set to the display height, together with full width and wrapped
        // height.
        wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示位置
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow.onWindowAttributesChanged(wl);
    }

    /**
     * Only updates the view when the gear changes. The pain evaluation uses the stored value as
     * its divisor.
     */
    private void setGrade(int progress, int colorId) {
        if (nowGrade != progress) {
            nowGrade = progress;
            LogUtil.e("BluetoothLEClient", "档位：" + progress);
            mView.setGrade(progress, colorId);
        }
    }

    private void setBattery(int power) {
        // The low-battery alert appears once per presenter, the first time the level is below 11,
        // and isPowerDialog is never set back to true.
        if (power < 11 && isPowerDialog) {
            isPowerDialog = false;
            showAlertDialog("提醒", "云贴剩余电量低于10%，请及时充电，以免影响您的正常使用",
                    new String[]{"知道了"}, true, true, "powerDialog");
        }
        mView.setPower(power);
    }

    /**
     * Acts only when the contact status changes. Status 0 leaves no evaluation queued on
     * handlerJiDian and freezes the run-time display.
     */
    private void setTPStatus(int status) {
        if (mTpStatus != status) {
            mTpStatus = status;
            if (status == 0) {
                handlerJiDian.post(runnableJiDian);
                handlerJiDian.removeCallbacks(runnableJiDian);
                isTiemRun = false;
            } else {
                // A non-zero status schedules the first evaluation one minute later. The
                // one-second loop is started only the first time, and later changes just redraw
                // the time.
                handlerJiDian.postDelayed(runnableJiDian, 1000 * 60);
                if (isFirstAuto) {
                    isFirstAuto = false;
                    handler.postDelayed(runnable, 1000);
                } else {
                    setRunTime();
                }
            }
        }
    }

    /**
     * Guards the one-second runnable so that it is scheduled only once, because it reschedules
     * itself forever afterwards.
     */
    private boolean isFirstAuto = true;

    /**
     * showDeviceDialog must run first, because hlv_devices is looked up in the view it inflates.
     */
    private void initDialog() {
        showDeviceDialog();
        hlv_devices = (RecyclerView) deviceView.findViewById(R.id.hlv_devices);
        progressDialog = new ProgressDialog(mContext);
        deviceNameDialog = InputDialog.showCommonAlertDialog(mContext, "请输入设备名称", "修改设备名称",
                new InputDialog.DialogCallBack() {
                    @Override
                    public void onButtonClicked(String content) {
                        deviceName = content;
                        setDeviceName(content);
                        SPUtil.contect_device_name = deviceName;
                    }
                });
        // Both handshake dialogs go through dialogCallBack, whose tags choose the action. In each
        // of them, button 0 is the first entry of the array.
        firstDialog = DialogMaker.showCommonAlertDialog(mContext, "",
                mContext.getResources().getString(R.string.hand_shake_hint),
                new String[]{"知道了", "断开"}, dialogCallBack, true, true, "firstHandshake", false);
        failDialog = DialogMaker.showCommonAlertDialog(mContext, "连接确认失败", mContext.getResources().getString(R.string.hand_shake_fail_hint),
                new String[]{"连接帮助", "知道了"}, dialogCallBack, true, true, "failHandshake", false);
    }

    private void deviceStatusDialog() {
        if (deviceStatusDialog == null) {
            // Created lazily on the activity returned by FirstActivity. The dismiss listener
            // clears the field, so the next contact loss builds a new dialog.
            deviceStatusDialog = DialogMaker.showCommonAlertDialog(ActivityStack.getInstance().FirstActivity(), "", "检测不到设备与皮肤接触",
                    new String[]{"知道了"}, dialogCallBack, true, true, "deviceStatus", false);
        }
        deviceStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deviceStatusDialog = null;
            }
        });
    }

    class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A firmware-upgrade broadcast resets the label, battery, gear and run-time display.
            if (intent.getAction().equals("firm_awre_upgrade")) {
                mTvIsConnect.setText("未连接");
                mView.setPower(0);
                setGrade(0, 0);
                isTiemRun = false;
                // As in onConnectStatusChanged, is_connect stays true while DeviceData still lists
                // devices.
                if (DeviceData.getInstance(mContext).getDeviceListSize() != 0) {
                    SPUtil.putBoolean(mContext, "is_connect", true);
                } else {
                    SPUtil.putBoolean(mContext, "is_connect", false);
                    mView.setBTNotConnectedStatus();
                }
            }
        }
    }
}
