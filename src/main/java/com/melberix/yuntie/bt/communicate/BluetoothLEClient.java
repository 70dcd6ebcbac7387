/*
 * Runs a Bluetooth LE session. It scans for peripherals whose manufacturer data or advertised name
 * matches a configured prefix, then picks one to connect to: through a server lookup of the
 * scanned MACs, the stored address, or the strongest signal. After connecting it discovers GATT
 * services, enables notifications, and routes each incoming frame by its leading bytes. As a
 * BroadcastReceiver it restarts scanning when the adapter turns on and tears everything down when
 * it turns off. Status goes out through onConnectStatusChanged and the listeners. Connection state
 * is shared through SPUtil keys such as device_bt_address, device_name and is_connect, and through
 * the DeviceData singleton.
 */
package com.melberix.yuntie.bt.communicate;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.melberix.yuntie.bean.BluetoothDeviceBean;
import com.melberix.yuntie.bean.DeviceInfoBean;
import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.bt.protocol.Protocol;
import com.melberix.yuntie.constant.ConstantValue;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.ui.index.presenter.ConnectDeviceInfoPresenterImpl;
import com.melberix.yuntie.ui.index.view.ConnectDeviceView;
import com.melberix.yuntie.ui.main.ForcedUpdateDialogActivity;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.NetworkConnectedUtils;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.utils.UtilDataConvert;
import com.tencent.open.utils.ThreadManager;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Implements ConnectDeviceView so that the presenter built in the constructor can deliver the
 * server's device-info reply to onGetDeviceListInfoSuccess or onGetDeviceListInfoFailure, which
 * completes the automatic connection choice.
 */
@SuppressLint("NewApi")
public class BluetoothLEClient extends BroadcastReceiver implements ConnectDeviceView {
    /**
     * Comes from BluetoothLeClass.getInstance in initBluetoothLeClass. On teardown it is set to
     * null only when the status was neither Connected nor Setting; otherwise the same instance is
     * kept and only disconnected.
     */
    private BluetoothLeClass bluetoothLeClass;
    /**
     * Target of write and read. Service discovery sets it when a characteristic matches
     * writeCharacteristicUUID, and changeDevice replaces it with the one DeviceData stored for the
     * current address.
     */
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    private Context context;
    /**
     * MAC of the first entry in the server's device-info reply, matched against deviceList to find
     * the bean to connect.
     */
    private String CurrentBluetoothDeviceMac = null;

    /**
     * Set while the adapter reports STATE_TURNING_OFF. While it is set, disconnect callbacks
     * return early, because onReceive has already cleared the connection state.
     */
    private boolean isTurningOff;
    /**
     * Loop condition of the scan watcher thread: setting it false ends that thread on its next
     * pass.
     */
    private boolean isScanning;
    /**
     * Gate for write and read, recomputed in onConnectStatusChanged from the new status and the
     * size of the DeviceData list.
     */
    private boolean isConnected;
    
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Last status handed to onConnectStatusChanged. unInitBluetoothLeClass and stop use it to
     * decide whether to keep or release the BLE helper.
     */
    private ConnectStatus connectStatus;
    private ConnectStatusListener statusListener = null;
    private String sMsg;
    private ReceiveListener receiveListener = null;
    private static final String tag = "BluetoothLEClient";// 调试输出TAG
    private static final boolean DEBUG = true;// 调试开关
    private String info_UnSupportBluetooth;
    private String info_Search;
    private String info_NotFound;
    private String info_Communication;
    private String info_Disconnected;
    private String info_Connected;
    private String info_Reconnecting;
    private String info_Connecting;
    private String info_Disabled;
    private String info_ChangeDevice;
    private String info_RestartScanNotDevice;

    private BluetoothDevice currentDevice = null;
    private boolean restartScan;

    private long startScanningTime;
    /**
     * Measured from startScanningTime. Past 15 000 ms the watcher thread ends, and it reports
     * Timeout when no device was chosen.
     */
    private final long SCAN_PERIOD = 15 * 1000;
    /**
     * Set by every connectDevice call. onConnect uses it to choose the source of device_name: the
     * passed name when switching, the scanned bean otherwise.
     */
    private boolean isSwitchDevice=false;
    /**
     * Starts true. start() sets it false once an adapter is obtained. While it is true, onReceive,
     * write and read do nothing, and start() runs its full setup path.
     */
    private boolean isStop = true;
    /**
     * Both collections are emptied at the start of every scan. scannedDevices is keyed by address,
     * so deviceList keeps one bean per address in discovery order.
     */
    private List<BluetoothDeviceBean> deviceList = new ArrayList<BluetoothDeviceBean>();
    private HashMap<String, BluetoothDevice> scannedDevices = new HashMap<String, BluetoothDevice>();

    /**
     * Compared as a prefix of the hex text of the advertised manufacturer data, in the spaced form
     * produced by Bytes2HexString with its second argument true.
     */
    private static String mManufacturer = "6E 63 6D";

    private String searchBluetoothName;
    private String deviceName;
    /**
     * These UUID strings are compared case-insensitively against UUID.toString(); they stay empty
     * until setInfo fills them.
     */
    private String serviceUUID = "";
    private String notifyCharacteristicUUID = "";
    private String writeCharacteristicUUID = "";
    /**
     * Holds the ScanCallback registered on Lollipop and later, so that stopScanDevice can pass the
     * same instance to stopScan. It stays null until such a scan has started.
     */
    private Object scanCallback;
    /**
     * Characteristics waiting to be read one at a time. Service discovery fills it,
     * readNextCharacteristic drains it, and each connect or disconnect empties it.
     */
    private Queue<BluetoothGattCharacteristic> characteristicQueue;
    private Protocol mProtocol;
    private ConnectDeviceInfoPresenterImpl mPresenter;
    private BluetoothRestartScanDeviceListListener restartScanDeviceListListener;
    /**
     * Scanned bean chosen for the connection. onConnect reads its name when the connection was not
     * a device switch.
     */
    private BluetoothDeviceBean currentBluetoothBean;
    /**
     * Values captured in onCharacteristicRead. The first 24 0B notification after a read sends
     * them to the server as the DeviceConnet message.
     */
    String Modelnum;
    String software;
    String postdevicename;
    String address;
    /**
     * Only stores the context, loads the status texts and builds the protocol and presenter; no
     * Bluetooth API is touched until start().
     */
    public BluetoothLEClient(Context context) {

        this.context = context;

        initInfo();
        mProtocol = Protocol.getInstance();
        mPresenter=new ConnectDeviceInfoPresenterImpl(context,this);
    }

    /**
     * Status texts passed to the ConnectStatusListener together with each ConnectStatus.
     */
    private void initInfo() {
        info_UnSupportBluetooth = "系统不支持蓝牙功能";

        info_Search = "正在搜索可用设备";
        info_NotFound = "没有发现设备";

        info_Communication = "正在通信中...";
        info_Disconnected = "连接断开";
        info_Connected = "连接成功";
        info_Reconnecting = "重连中...";
        info_Connecting = "连接中...";
        info_Disabled = "蓝牙已禁用";

        info_RestartScanNotDevice = "没有搜索到新设备";
        info_ChangeDevice = "多设备连接且有设备断开";
    }

    /**
     * Expects at least four elements, in order: name prefix, service UUID, notify UUID and write
     * UUID, each read through toString. A shorter non-null array still creates the read queue but
     * leaves the prefix null, so start() keeps returning early.
     */
    public void setInfo(Object[] objs) {
        if (objs != null) {
            if (objs.length >= 4) {
                searchBluetoothName = objs[0].toString();
                serviceUUID = objs[1].toString();
                notifyCharacteristicUUID = objs[2].toString();
                writeCharacteristicUUID = objs[3].toString();
            }
            characteristicQueue = new ArrayDeque<>();
        }
    }

    public void setReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void setStatusListener(ConnectStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Points the write target at the characteristic DeviceData holds for the stored
     * device_bt_address, then sends a status request through write(). Any exception is only
     * printed.
     */
    public void changeDevice() {

        try {
            writeBluetoothGattCharacteristic = DeviceData.getInstance(context).getWriteCharacteristic(SPUtil.getString(context, "device_bt_address", ""));
            write(mProtocol.statusRequest());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context arg0, Intent intent) {
        // Broadcasts are ignored until start() has succeeded and after stop(), except that
        // stop(true) can leave the client active.
        if (isStop) {
            return;
        }
        final String action = intent.getAction();
        // Only adapter state changes are handled, and only once start() has fetched an adapter.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && bluetoothAdapter != null) {
            LogUtil.e("BluetoothLEClient","蓝牙广播状态===12"+"\n"+"蓝牙广播状态："+bluetoothAdapter.getState());


            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                Log.e(tag, "蓝牙已打开");
                isTurningOff = false;

                // If no scan is running, a new thread waits 1 s, rebuilds the BLE helper and
                // scans, so onReceive itself returns at once.
                if (!isScanning) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                             initBluetoothLeClass();
                            scanLeDevice(true);
                        }
                    }).start();
                }
            } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                Log.e(tag, "蓝牙已禁用");
                isTurningOff = true;

                if (isScanning) {
                    scanLeDevice(false);
                }
                // Teardown runs only when a BLE helper exists. It clears the helper and
                // DeviceData, resets is_connect, device_bt_address and device_name, releases the
                // helper, and then reports DisConnected.
                if (bluetoothLeClass != null) {


                    bluetoothLeClass.clearBLE();

                    removeAllDevice();
                    bluetoothLeClass.refreshDeviceCache();
                    deviceName="";
                    SPUtil.putBoolean(context,"is_connect",false);
                    SPUtil.putString(context, "device_bt_address", "");
                    SPUtil.putString(context, "device_name", "");
                    unInitBluetoothLeClass();
                    onConnectStatusChanged(ConnectStatus.DisConnected, info_Disabled);
                }
            }

        }
    }

    /**
     * Has two paths. If already started, it only begins a new scan. Otherwise it fetches the
     * adapter, registers this receiver for ACTION_STATE_CHANGED, and either enables the adapter or
     * scans at once.
     */
    public void start() {

        if (searchBluetoothName == null) {
            if (DEBUG) {
                Log.e(tag, "请先初始化参数");
            }
            return;
        }

        LogUtil.e(tag, "isStop:" + isStop);

        // A null prefix has already returned above, so both paths need setInfo to have been called
        // first.
        if (!isStop) {
            scanLeDevice(true);
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            // 在Android 4.3中，必须要确定设备确实支持BLE using， 然后获取BluetoothAdapter。
            if (bluetoothAdapter == null) {
                onConnectStatusChanged(ConnectStatus.UnSupport, info_UnSupportBluetooth);
                return;
            } else {
                isStop = false;
            }

            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(this, intent);
            // enable() returns before the adapter is on; scanning then starts from onReceive when
            // STATE_ON arrives.
            if (!bluetoothAdapter.isEnabled()) {

                bluetoothAdapter.enable();
            } else {
                initBluetoothLeClass();
                scanLeDevice(true);

            }
        }
    }

    /**
     * The four callbacks are bound only when initialize() succeeds. On failure the instance is
     * kept but receives no events.
     */
    private void initBluetoothLeClass() {
        bluetoothLeClass = BluetoothLeClass.getInstance(context);
        bluetoothLeClass.refreshDeviceCache();


        if (!bluetoothLeClass.initialize()) {
            LogUtil.e(tag, "初始化BLE失败");
        } else {
            bluetoothLeClass.setOnConnectListener(mOnConnectListener);
            bluetoothLeClass.setOnDisconnectListener(mOnDisconnectListener);
            bluetoothLeClass.setOnServiceDiscoverListener(mOnServiceDiscover);
            bluetoothLeClass.setOnDataAvailableListener(mOnDataAvailable);
        }
    }

    /**
     * While Connected or Setting, only disconnect is called and the instance is kept. In any other
     * state it is also closed and dropped, and the next initBluetoothLeClass fetches it again.
     */
    private void unInitBluetoothLeClass() {
        if (bluetoothLeClass != null) {
            if(connectStatus==ConnectStatus.Connected||connectStatus==ConnectStatus.Setting) {

                bluetoothLeClass.disconnect();
            }else{
                bluetoothLeClass.disconnect();
                bluetoothLeClass.close();
                bluetoothLeClass=null;
            }

        }
    }

    /**
     * Keeps only the first listener given here; restartScan overwrites it unconditionally.
     */
    public void setCallListListener(BluetoothRestartScanDeviceListListener restartScanDeviceListListener) {
        if (this.restartScanDeviceListListener == null) {
            this.restartScanDeviceListListener = restartScanDeviceListListener;
        }
    }
    /**
     * Mark of the 3 s collection window read by the scan thread. 0 means no mark yet and a
     * positive value is a timestamp; ConnectDevice() sets it to -1 once the server has been asked.
     */
    private long firstTime = 0;
    /**
     * Puts the next scan window into restart mode, so the scan thread reports the found list
     * instead of connecting. A running scan gets a fresh window from now; otherwise start() begins
     * a scan, and scanLeDevice keeps this mark because restartScan is true.
     */
    public void restartScan(BluetoothRestartScanDeviceListListener restartScanDeviceListListener) {
        this.restartScanDeviceListListener = restartScanDeviceListListener;

        this.restartScan = true;
        if (isScanning) {
       
            firstTime = System.currentTimeMillis();
        } else {
            firstTime = System.currentTimeMillis();
            start();
        }
    }

    /**
     * Starting sets isScanning, launches the platform scan and spawns a watcher thread; stopping
     * only halts the platform scan. currentDevice is cleared on start so that the automatic
     * connection paths may choose again.
     */
    private void scanLeDevice(final boolean enable) {
        isScanning = enable;
        if (enable) {

            if (DEBUG) {
                Log.e(tag, "开始搜索设备.....");
            }

            startScanDevice();

            startScanningTime = System.currentTimeMillis();
            currentDevice = null;
            // Each scan starts its own window; a restart scan keeps the mark restartScan set.
            if (!restartScan) {
                firstTime = 0;
            }

            // Example: the scan starts at t=0 and the first match arrives at 1.2 s. From about 4.2
            // s each 200 ms pass calls ConnectDevice() until a choice is made; with no match at
            // all, the loop ends at 15 s with Timeout.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isScanning) {
                    	 // The window is 3 000 ms from firstTime. firstTime stays 0 until the
                    	 // first matching result or a restartScan call. Outside restart mode,
                    	 // ConnectDevice() runs on every 200 ms pass after the mark until
                    	 // isScanning turns false or it has asked the server, which sets
                    	 // firstTime to -1.
                    	 if (firstTime > 0 && System.currentTimeMillis() - firstTime > 1000 * 3) {
                            if (restartScan) {
                                // With results, or with none while is_connect is stored true, the
                                // list goes to the listener (possibly empty); otherwise a ToastMsg
                                // status is sent. Either way the scan stops and restart mode ends.
                                if (deviceList != null && deviceList.size() > 0) {
                                    if (restartScanDeviceListListener != null) {
                                        restartScanDeviceListListener.result(deviceList);
                                    }
                                }else if (SPUtil.getBoolean(context,"is_connect",false)){
                                    if (restartScanDeviceListListener != null) {
                                        restartScanDeviceListListener.result(deviceList);
                                    }
                                } else {
                                    onConnectStatusChanged(ConnectStatus.ToastMsg, info_RestartScanNotDevice);
                                }
                                scanLeDevice(false);
                                restartScan = false;
                                return;
                            } else {
                                ConnectDevice();
                            }
                        }

                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // ConnectDevice(address, name) stops the scan, which sets isScanning
                        // false, so a connection attempt usually ends this loop before the 15 s
                        // limit.
                        if (System.currentTimeMillis() - startScanningTime > SCAN_PERIOD) {
                            if (currentDevice != null) {
                                Log.e(tag, "搜索到蓝牙设备，退出搜索线程....");

                                isScanning = false;
                            } else {
                                isScanning = false;
                                stopScanDevice();

                                Log.e(tag, "搜索蓝牙设备超时....");

                                onConnectStatusChanged(ConnectStatus.Timeout, info_NotFound);
                            }
                            break;
                        }
                    }
                }
            }).start();
        } else {
            if (DEBUG) {
                Log.e(tag, "停止搜索设备.....");
            }
            stopScanDevice();
        }
    }

    /**
     * Clears the previous results before scanning. Without an adapter it returns after clearing,
     * and no scan or watcher result follows.
     */
    private void startScanDevice() {
        LogUtil.e("tag", "列表清空");
        deviceList.clear();
        scannedDevices.clear();
        if (bluetoothAdapter == null) {
            LogUtil.e(tag, "设备adapter是空");
            return;
        }
        // A restart scan sends no Init status, so listeners only see the restart outcome.
        if (!restartScan) {
            onConnectStatusChanged(ConnectStatus.Init, info_Search);
        }
        //兼容5.0蓝牙搜索模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A result is accepted when the first manufacturer-specific entry, as hex text, starts
            // with mManufacturer, or when the device name starts with the search prefix.
            ScanCallback mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    if (result != null) {
                        //判断是否不为空，不为空的才加进来
                        BluetoothDevice device = result.getDevice();
                        if (device != null) {
                            try {
                                SparseArray<byte[]> manufacturerData = result.getScanRecord().getManufacturerSpecificData();
                                String ble_name = result.getScanRecord().getDeviceName();//广播的名字


                                // Any exception while reading the record, such as a missing scan
                                // record, or a null name when the manufacturer prefix fails, drops
                                // that result silently.
                                String manufacturer = UtilDataConvert.Bytes2HexString(manufacturerData.get(manufacturerData.keyAt(0)), true);
                                LogUtil.e(tag, "设备名称5.0以上名称：" + ble_name);
                                LogUtil.e(tag, "设备名称5.0Mac地址：" + device.getAddress());
                                if (manufacturer != null && (manufacturer.startsWith(mManufacturer) || device.getName().startsWith(searchBluetoothName))) {

                                    afterSearchBLEDevice(device, result.getDevice().getAddress(), ble_name, result.getRssi());
                                }
                            } catch (Exception e) {
                                // 广播数据不完整时忽略该结果
                            }
                        }

                    }
                }
            };

            BluetoothLeScanner bluetoothLeScanner =
                    bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .build();
                // The null filter list asks for every nearby device; the callback above does the
                // filtering.
                bluetoothLeScanner.startScan(null, scanSettings, mScanCallback);

                scanCallback = mScanCallback;
            }
        } else {
            // Before Lollipop the legacy scan uses mLeScanCallback, which parses the raw
            // advertisement bytes itself.
            bluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    //停止搜索5.0模式
    private void stopScanDevice() {
        // Both branches stop the scan with the same callback object that started it; without an
        // adapter nothing is stopped.
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (scanCallback != null) {
                    BluetoothLeScanner bluetoothLeScanner =
                            bluetoothAdapter.getBluetoothLeScanner();
                    if (bluetoothLeScanner != null) {
                        bluetoothLeScanner.stopScan((ScanCallback) scanCallback);
                    }
                }
            } else {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }


    /**
     * A null address changes only isSwitchDevice. Otherwise there are two modes. Direct mode
     * records the matching scanned bean for onConnect and connects at once; switch mode stores the
     * name and connects after 200 ms on a new thread.
     */
    public void connectDevice(final String address, boolean isSwitch, final String name) {

       this.isSwitchDevice=isSwitch;
        LogUtil.e("BluetoothLEClients",">>>>>>>>>>>>>>>>"+address+isSwitch);
        if (address != null) {
           // If no scanned bean has this address, currentBluetoothBean keeps its earlier value,
           // and onConnect reads that name.
           if (!isSwitch) {
                for (BluetoothDeviceBean deviceBean:deviceList){
                    if (deviceBean.getDeviceAddress().equals(address)){

                        currentBluetoothBean=deviceBean;
                        break;
                    }
                }
               if (bluetoothLeClass != null) {
                   bluetoothLeClass.connect(address);
               }
           }else {
               // In switch mode onConnect takes device_name from this field instead of from a
               // scanned bean.
               deviceName=name;
               if (bluetoothLeClass != null) {
                   new Thread(new Runnable() {
                       @Override
                       public void run() {

                           try {
                               Thread.sleep(200);
                               bluetoothLeClass.connect(address);
                           } catch (InterruptedException e) {
                               e.printStackTrace();
                           }


                       }
                   }).start();
               }
            LogUtil.e("BluetoothLEClients","设备名称11："+name+"设备地址11："+address);
               LogUtil.e("BluetoothLEClients","设备名称重连："+ SPUtil.getString(context,"device_name","")+"设备地址11："+ SPUtil.getString(context,"device_bt_address",""));
           }
        }
    }

    /**
     * Unregisters the receiver only while started, marks the client stopped and disconnected, and
     * stops any scan. Releasing the BLE helper depends on isHandshake and on connectStatus.
     */
    public void stop(boolean isHandshake) {

        List<DeviceMessage> messageList = DeviceData.getInstance(context).getDeviceList();

        Log.e(tag, "stop()");

        if (!isStop) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; any exception here is ignored.
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {

            }
        }
        isStop = true;
        isConnected = false;
        LogUtil.e(tag, "isStop..................." + isConnected);
        currentDevice = null;

        if (isScanning) {
            scanLeDevice(false);
        }

        // With isHandshake, the client stays active (isStop back to false) unless DeviceData holds
        // exactly one device, and the helper's handshake disconnect is used in place of the
        // keep-or-release rule below.
        if (isHandshake) {
            if (messageList != null && messageList.size() != 1) {
                isStop = false;
            }

            bluetoothLeClass.disconnectHandshake();
        } else {

            if (bluetoothLeClass != null) {
                if(connectStatus==ConnectStatus.Connected||connectStatus==ConnectStatus.Setting) {

                    bluetoothLeClass.disconnect();
                }else{
                    bluetoothLeClass.disconnect();
                    bluetoothLeClass.close();
                    bluetoothLeClass=null;
                }
            }
        }
    }

    /**
     * Silently drops the data when stopped, given null, not connected, or with no write
     * characteristic found yet.
     */
    public void write(byte[] data) {

        if (isStop || data == null) {
            return;
        }

        if (!isConnected) {
            if (DEBUG) {
                Log.e(tag, "蓝牙未连接，不能发送");
            }
            return;
        }

        // The bytes are set on the shared characteristic object, which is then passed to the
        // helper; the result arrives in onCharacteristicWrite.
        if (writeBluetoothGattCharacteristic != null) {
            Log.e(tag, "发送：指令----" + UtilDataConvert.Bytes2HexString(data, true));
            writeBluetoothGattCharacteristic.setValue(data);
            bluetoothLeClass.writeCharacteristic(writeBluetoothGattCharacteristic);
        }
    }

    /**
     * Reads the write characteristic under the same gates as write; the value arrives in
     * onCharacteristicRead, which passes it to ReceiveListener.onReceiveRead.
     */
    public void read() {
        if (isStop) {
            return;
        }
        if (!isConnected) {
            if (DEBUG) {
                Log.e(tag, "蓝牙未连接，不能读");
            }

            return;
        }
        // Silently skipped when no write characteristic has been found yet.
        if (writeBluetoothGattCharacteristic != null) {
            bluetoothLeClass.readCharacteristic(writeBluetoothGattCharacteristic);
        }
    }

    public ConnectStatus getStatus() {
        return connectStatus;
    }

    /**
     * Records the status and message, derives isConnected, then notifies the status listener on
     * whatever thread called it.
     */
    private void onConnectStatusChanged(ConnectStatus status, String msg) {

        Log.e(tag, "蓝牙状态：" + msg);
        connectStatus = status;
        sMsg = msg;

        // Connected sets isConnected, ToastMsg leaves it, and any other status takes it from
        // DeviceData. Example: one of two devices drops, so DisConnected is reported while one
        // entry remains, and isConnected stays true.
        if (status == ConnectStatus.Connected) {
            isConnected = true;
        } else if (status == ConnectStatus.ToastMsg) {

        } else {

            if (DeviceData.getInstance(context).getDeviceListSize() == null || DeviceData.getInstance(context).getDeviceListSize() == 0) {
                isConnected = false;
                LogUtil.e(tag, "isConnected..................." + isConnected);
            } else {
                isConnected = true;
            }
        }

        if (statusListener != null) {
            statusListener.onConnectStatusChanged(connectStatus, sMsg);
        }

    }

   

    /**
     * After a disconnect, the DeviceData entry matching the stored address, or else the last one,
     * becomes the stored current device.
     */
    private void deviceChange() {
        List<DeviceMessage> messageList = DeviceData.getInstance(context).getDeviceList();
        if (messageList == null || messageList.size() == 0) {
            return;
        }

        for (int i = 0; i < messageList.size(); i++) {
            // Example: with stored address B and list [A, B, C], B is picked. If the stored
            // address is absent, the loop reaches C on the last index and picks it.
            if (messageList.get(i).getAddress().equals(SPUtil.getString(context, "device_bt_address", "")) || i == messageList.size() - 1) {
                SPUtil.putString(context, "device_bt_address", messageList.get(i).getAddress());
                SPUtil.putString(context, "device_name", messageList.get(i).getDeviceName());
                break;
            }
        }
    }
    /**Gatt连接回调*/
    private BluetoothLeClass.OnConnectListener mOnConnectListener = new BluetoothLeClass.OnConnectListener() {
        @Override
        public void onConnect(BluetoothGatt gatt) {

            Log.e(tag, "收到状态事件：连接");
            if (characteristicQueue != null) {
                characteristicQueue.clear();

            }
            // Stored before addDevice, which reads device_name back from SPUtil, so the name saved
            // on the next lines becomes the name of the list entry.
            SPUtil.putString(context, "device_bt_address", gatt.getDevice().getAddress());
            if (isSwitchDevice){
                SPUtil.putString(context, "device_name", deviceName);
            }else {
                     LogUtil.e(tag,"当前连接的名称："+currentBluetoothBean.getDeviceName());
                    SPUtil.putString(context, "device_name", currentBluetoothBean.getDeviceName());
            }

            addDevice(gatt);
            onConnectStatusChanged(ConnectStatus.Setting,info_Communication);
        }
    };
    /**断开返回事件*/
    private BluetoothLeClass.OnDisconnectListener mOnDisconnectListener = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt) {

            Log.e(tag, "收到状态事件：断开");
            // The cache refresh and queue clearing run even during adapter shutdown; only the
            // steps after the isTurningOff check are skipped.
            bluetoothLeClass.refreshDeviceCache(gatt);
            if (characteristicQueue != null) {
                characteristicQueue.clear();

            }

            // onReceive already cleared DeviceData and the stored keys during shutdown, so
            // repeating that here is skipped.
            if (isTurningOff) {
                return;
            }
            //断开后删除设备列表
            removeDevice(gatt);
            //广播断开状态
            Intent intents = new Intent();
            intents.setAction("ConnectionState");
            intents.putExtra("state", 0);
            context.sendBroadcast(intents);
              // A device other than the stored current one is closed by its address; for the
              // current one the helper's no-argument close is used.
              if (gatt.getDevice().getAddress() != null && !gatt.getDevice().getAddress().equals(SPUtil.getString(context, "device_bt_address", ""))) {
                bluetoothLeClass.close(gatt.getDevice().getAddress());
            } else {
                bluetoothLeClass.close();
            }

            // Runs after removeDevice, so the new current device comes from the devices that are
            // still connected.
            deviceChange();
            // After 300 ms DisConnected is always reported. If DeviceData still holds devices,
            // Connected with the multi-device text follows, so listeners see both in turn.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    	Thread.sleep(300);

                        onConnectStatusChanged(ConnectStatus.DisConnected, info_Disconnected);
                       
                        if (DeviceData.getInstance(context).getDeviceListSize() != 0) {
                            onConnectStatusChanged(ConnectStatus.Connected,info_ChangeDevice);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        }
    };
    /**设置通知*/
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(final BluetoothGatt gatt) {
            // If the helper returns no services, nothing is set up and the status stays Setting.
            if (bluetoothLeClass.getSupportedGattServices() != null) {

                BluetoothGattSingleton.setGatt(gatt);
                LogUtil.e(tag, ">>>>>>>>>>>>>>>>>>" + gatt.getDevice().getAddress());
                for (BluetoothGattService service : bluetoothLeClass.getSupportedGattServices()) {

                    List<BluetoothGattCharacteristic> characteristics1 = service.getCharacteristics();
                    for (BluetoothGattCharacteristic bgc : characteristics1) {
                        //获取蓝牙固件版本
                        if (bgc.getUuid().equals(ConstantValue.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING)) {
                            characteristicQueue.add(bgc);
                        }
                        //获取设备类型
                        if (bgc.getUuid().equals(ConstantValue.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)) {
                            characteristicQueue.add(bgc);
                            // The model number is both queued and read at once. Further reads come
                            // from the queue: one at the end of discovery, then one each time a
                            // model-number read completes.
                            bluetoothLeClass.readCharacteristic(bgc);
                        }

                        if (bgc.getUuid().equals(ConstantValue.SPOTA_MEM_INFO_UUID)) {
                            BluetoothGattSingleton.setSpotaMemInfoCharacteristic(bgc);
                        }
                        Log.e(tag, "全部的UUID:" + bgc.getUuid());

                    }
                    //收发的特征
                    if (service.getUuid().toString().equalsIgnoreCase(serviceUUID)) {

                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

                        for (final BluetoothGattCharacteristic characteristic : characteristics) {
                            if (characteristic.getUuid().toString().equalsIgnoreCase(writeCharacteristicUUID)) {
                                Log.e(tag, "---->可写 UUID: " + characteristic.getUuid());

                                // DeviceData keeps the write characteristic per device, which
                                // changeDevice later restores.
                                writeBluetoothGattCharacteristic = characteristic;

                                DeviceData.getInstance(context).saveWriteCharacteristic(writeBluetoothGattCharacteristic);
                            }

                            if (characteristic.getUuid().toString().equalsIgnoreCase(notifyCharacteristicUUID)) {
                                Log.e(tag, "---->可通知 UUID: " + characteristic.getUuid());
                                //打开特征通知
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                        // Notifications are enabled 1 s later on a separate
                                        // thread, and not at all while if_firmware_update is
                                        // stored true.
                                        if (!SPUtil.getBoolean(context, "if_firmware_update", false)) {
                                            Log.e("BluetoothLEClient", "---->打开通知: " + characteristic.getUuid() + "升级状态:" + SPUtil.getBoolean(context, "if_firmware_update", false));
                                            bluetoothLeClass.setCharacteristicNotification(characteristic, true);

                                        }

                                    }
                                }).start();

                                // Connected is reported as soon as the notify characteristic is
                                // found, before notifications are enabled; this sets isConnected,
                                // which write needs.
                                onConnectStatusChanged(ConnectStatus.Connected, info_Connected);
                            }
                        }
                    }
                }
                //获取蓝牙版本号会进读取固件判断是否需要升级
                readNextCharacteristic();
            }
        }
    };
    /**接听通知*/
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
    	
        // Starts true. It allows one DeviceConnet server message on the next 24 0B frame; every
        // characteristic read sets it true again.
        boolean flag = true;

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {

        flag = true;
            // Stores the model number and continues the queue. A firmware revision read does not
            // continue it, so the queue advances only through model-number reads.
            if (characteristic.getUuid().equals(ConstantValue.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)) {

                Modelnum=new String(characteristic.getValue());
                LogUtil.e(tag, "读取到的设备型号是：" + Modelnum);
                SPUtil.putString(context, "deviceinfo",Modelnum);
                readNextCharacteristic();
            }
            if (characteristic.getUuid().equals(ConstantValue.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING)) {

                software=new String(characteristic.getValue());
                LogUtil.e(tag, "读取到的固件内部版本结果是：" + software);

               SPUtil.putString(context, "software_revision",software);
                // Forces an update when the revision equals this literal or parses below 2030. A
                // non-numeric revision parses to Integer.MIN_VALUE and also forces it; setting
                // if_firmware_update blocks a later enable of notifications.
                if (software.equals("v_3.20.6.25")||parseFirmwareRevision(software)<2030){

                    Intent intent=new Intent(context,ForcedUpdateDialogActivity.class).putExtra("firmware_force_undate",true);
                    context.startActivity(intent);
                    SPUtil.putBoolean(context,"if_firmware_update",true);
                    LogUtil.e(tag,"-----------------"+SPUtil.getBoolean(context,"if_firmware_update",true));
                }else{
                    // Example: "2045" parses to 2045, which is at least 2030, so the revision and
                    // address are sent to the server from the main thread.
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            FirmwareUpdate(software,gatt.getDevice().getAddress());
                        }
                    });
                }

            }
            // Captured on every read, whatever the characteristic, for the DeviceConnet message
            // built on the next 24 0B frame.
            postdevicename=SPUtil.getString(context,"device_name","");
            address=gatt.getDevice().getAddress();
            if (characteristic.getUuid().toString().equalsIgnoreCase(writeCharacteristicUUID)) {
                Log.e(tag, "读 特征: " + UtilDataConvert.Bytes2HexString(characteristic.getValue(), true));

                if (receiveListener != null) {
                     receiveListener.onReceiveRead(characteristic.getValue(),gatt.getDevice().getAddress());
                }
            }
        }

        // Successful writes on upgrade characteristics become step numbers broadcast as
        // BluetoothGattUpdate: GPIO map gives 4, patch length gives 5 when the UpgradeManager type
        // is 1 and 7 otherwise. Memory-device and other writes broadcast nothing.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().toString().equalsIgnoreCase(writeCharacteristicUUID)) {

                    LogUtil.e(tag, "写 特征: " + UtilDataConvert.Bytes2HexString(characteristic.getValue(), true));
                }


                int step = -1;

                if (characteristic.getUuid().equals(ConstantValue.SPOTA_GPIO_MAP_UUID)) {
                    step = 4;
                } else if (characteristic.getUuid().equals(ConstantValue.SPOTA_PATCH_LEN_UUID)) {
                    LogUtil.e(tag, "第五步：" + UpgradeManager.getInstance(context).type);
                    if (UpgradeManager.getInstance(context).type == 1) {
                        step = 5;
                    } else {
                        step = 7;
                    }

                } else if (characteristic.getUuid().equals(ConstantValue.SPOTA_MEM_DEV_UUID)) {
                } else if (characteristic.getUuid().equals(ConstantValue.SPOTA_PATCH_DATA_UUID)) {


                    // Each acknowledged data write sends the next block, so blocks go out one per
                    // write completion until chunkCounter is -1.
                    if (UpgradeManager.getInstance(context).chunkCounter != -1) {
                        UpgradeManager.getInstance(context).sendBlock();

                    }
                }

                // Only a positive step leads to a broadcast, so patch-data and other writes send
                // no intent.
                if (step > 0) {
                    Intent intents = new Intent();
                    intents.setAction("BluetoothGattUpdate");
                    intents.putExtra("step", step);
                    context.sendBroadcast(intents);
                }
            } else {
                LogUtil.e(tag, "写 失败：" + status);
            }
        }

        // Frames on the notify characteristic are matched by the hex text of their first two
        // bytes. In the split text, index 4 is the fifth byte, and length > 5 needs at least six
        // bytes.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().toString().equalsIgnoreCase(notifyCharacteristicUUID)) {
                Log.e(tag, "接收: " + UtilDataConvert.Bytes2HexString(characteristic.getValue(), true));
                // On a 24 04 frame whose fifth byte is 01, the pending name in
                // SPUtil.contect_device_name becomes device_name. The DeviceData entry is renamed
                // and the change is sent to the server.
                if (UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).startsWith("24 04")) {

                    final String[] bleUid = UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).split(" ");
                    if (bleUid != null && bleUid.length > 5) {
                        if (bleUid[4].equals("01")) {

                            ToastUtils.show(context, "改名成功", Toast.LENGTH_SHORT);
                            // changeListName sets SPUtil.contect_device_name to null, so the name
                            // is copied into device_name before that call.
                            SPUtil.putString(context, "device_name", SPUtil.contect_device_name);

                            changeListName(gatt.getDevice().getAddress(), SPUtil.contect_device_name);

                            String devicenamechange = ParamsUtils.Devicename(gatt.getDevice().getAddress(), SPUtil.getString(context, "device_name", ""), context);
                            SessionManager.getInstance().writeToServer(devicenamechange, context);

                        }
                    }
                }
                // On a 24 01 frame, fifth byte 01 shows a success toast unless isToleance is set;
                // any other value shows the failure toast. When AcuParams is 4 either result
                // clears isToleance; otherwise success broadcasts acu_pz_success.
                if (UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).startsWith("24 01")) {

                    final String[] bleUid = UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).split(" ");
                    if (bleUid != null && bleUid.length > 5) {
                        if (bleUid[4].equals("01")) {

                            LogUtil.e(tag, "配置针法成功");
                            if (!SPUtil.isToleance) {
                                ThreadManager.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(context, "治疗方案配置成功", Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                            if (SPUtil.AcuParams == 4) {
                                SPUtil.isToleance = false;
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("acu_pz_success");
                                context.sendBroadcast(intent);
                            }
                        } else {
                            ThreadManager.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(context, "治疗方案配置失败", Toast.LENGTH_SHORT);
                                }
                            });
                            if (SPUtil.AcuParams == 4) {
                                SPUtil.isToleance = false;
                            }
                        }
                    }
                }

                // A 24 0B frame is always forwarded with its address. Only the first one after a
                // read also sends DeviceConnet, built from postdevicename, Modelnum and software.
                if (UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).startsWith("24 0B")) {

                    if (receiveListener != null) {
                    	LogUtil.e(tag,"接收的地址gatt："+gatt.getDevice().getAddress());
                         receiveListener.onReceive(characteristic.getValue(),gatt.getDevice().getAddress());
                    }

                    if (flag){
                        String connectParams= ParamsUtils.DeviceConnet(gatt.getDevice().getAddress(),postdevicename,Modelnum,software,context);

                        SessionManager.getInstance().writeToServer(connectParams,context);
                        flag=false;
                    }


                }
               

                // A 24 0E frame is turned into a text record by userlogData and sent to the
                // server, unless isToleance is set.
                if (UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).startsWith("24 0E")) {

					LogUtil.e("tag","设备上报：" + UtilDataConvert.Bytes2HexString(characteristic.getValue(), true));
                    byte[] devicelog=characteristic.getValue();
                    LogUtil.e("tag", "设备：" +SPUtil.isToleance);
                    if (!SPUtil.isToleance){
                        String userLogparams=ParamsUtils.UserReportLog(userlogData(devicelog,gatt.getDevice().getAddress()),context);
                        SessionManager.getInstance().writeToServer(userLogparams,context);
                    }


                   
                }
                // A 24 0A frame with fifth byte 01 broadcasts firm_awre_upgrade; any other value
                // is ignored.
                if (UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).startsWith("24 0A")) {
                    final String[] bleUid = UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).split(" ");
                    if (bleUid != null && bleUid.length > 5) {
                        if (bleUid[4].equals("01")) {
                            Intent intent=new Intent();
                            intent.setAction("firm_awre_upgrade");
                            context.sendBroadcast(intent);
                        }
                    }
                }

                  // A 24 0F frame with fifth byte 01 reports 1 to OnReceiveWoshouInfo when its
                  // sixth byte is 01, and 0 otherwise.
                  if (UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).startsWith("24 0F")) {
                    final String[] bleUid = UtilDataConvert.Bytes2HexString(characteristic.getValue(), true).split(" ");
                    if (bleUid != null && bleUid.length > 5) {
                        if (bleUid[4].equals("01")) {
                            if (bleUid[5].equals("01")) {
                                if (receiveListener != null) {
                                    receiveListener.OnReceiveWoshouInfo(1);
                                }
                            }else{
                                if (receiveListener != null) {
                                	receiveListener.OnReceiveWoshouInfo(0);
                                }
                            }
                        }
                    }
                }
            }
            

            // BigInteger reads the bytes as an unsigned big-endian number, and "%#10x" pads the hex
            // text with spaces to width 10, which is why every comparison trims it. For example, a
            // value of 16 formats as "      0x10" and gives step 3.
            if (characteristic.getUuid().equals(ConstantValue.SPOTA_SERV_STATUS_UUID)) {
                BigInteger bcSpotaStatValue = new BigInteger(1, characteristic.getValue());
                int value = bcSpotaStatValue.intValue();
                String hex = String.format("%#10x", value);

                Log.d("changed", hex);

                int step = -1;
                int error = -1;
                int memDevValue = -1;

                if (hex.trim().equals("0x10")) {
                    step = 3;
                } else if (hex.trim().equals("0x2")) {
                    if (UpgradeManager.getInstance(context).type == 1) {
                        step = 5;
                    } else {
                        step = 8;
                    }
                } else if (hex.trim().equals("0x3") || hex.trim().equals("0x1")) {
                    // Status values 0x3 and 0x1 are passed on unchanged as memDevValue, with step
                    // and error left at -1.
                    memDevValue = value;
                } else {
                    // Any other status has its hex digits parsed as hex, so 0x11 gives error 17
                    // and 0x1a gives 26.
                    error = Integer.parseInt(hex.trim().replace("0x", ""), 16);
                }

                // The receiver tells the cases apart by which of step, error and memDevValue is
                // not -1.
                if (step >= 0 || error >= 0 || memDevValue >= 0) {
                    Intent intents = new Intent();
                    intents.setAction("BluetoothGattUpdate");
                    intents.putExtra("step", step);
                    intents.putExtra("error", error);
                    intents.putExtra("memDevValue", memDevValue);
                    context.sendBroadcast(intents);
                }
            }
        }

        // After a descriptor write succeeds: the SPOTA status descriptor broadcasts step 2, and
        // any other descriptor may trigger the user check.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            LogUtil.e(tag, "打开Indacate/notify状态:" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor.getCharacteristic().getUuid().equals(ConstantValue.SPOTA_SERV_STATUS_UUID)) {
                    int step = 2;
                    Intent intents = new Intent();
                    intents.setAction("BluetoothGattUpdate");
                    intents.putExtra("step", step);
                    context.sendBroadcast(intents);
                } else {
                    // Without a stored token nothing is sent; with one, the user check also needs
                    // a stored user_id and a firmware revision that did not force an update.
                    if (!SPUtil.getString(context, "token", "").equals("")){
                        String userid = SPUtil.getString(context, "user_id", "");
                        // Example: software "2045" and user_id "17" send userCheck(17). A revision
                        // that was never read leaves software null, and then nothing is sent.
                        if (software != null && !software.equals("v_3.20.6.25")&&parseFirmwareRevision(software)>=2030&&!userid.equals("")){
                        	write(mProtocol.userCheck(Integer.parseInt(userid)));

                        }
                    } else
                        return;
                }
            } else {
                LogUtil.e(tag, "打开Indacate/notify失败");
            }
        }
    };

    /**
     * Scan callback before Lollipop: it works on the raw advertisement bytes, since no parsed scan
     * record is available there.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

			if (device != null) {

                Log.e(tag, "设备地址：" + device.getAddress());

                String ble_name = this.getDeviceName(scanRecord);
                Log.e(tag, "设备名称：" + ble_name);

                // Bytes at offsets 7, 8 and 9 of the raw advertisement are compared, as hex text,
                // with mManufacturer.
                String manufacturer = UtilDataConvert.Bytes2HexString(Arrays.copyOfRange(scanRecord, 7, 10), true);

                if (manufacturer != null) {
                    // A device is rejected only when neither the manufacturer bytes nor the name
                    // prefix match; a null name counts as no match.
                    if (!manufacturer.startsWith(mManufacturer) && (device.getName() == null || !device.getName().startsWith(searchBluetoothName))) {
                        return;
                    }
                    afterSearchBLEDevice(device, device.getAddress(), ble_name, rssi);
                }
                // This check runs after afterSearchBLEDevice and only logs, so a match found after
                // the timeout is still recorded.
                if (connectStatus == ConnectStatus.Timeout) {
                    Log.e(tag, "搜索到设备， 但是已超时：" + device.getName());
                    return;
                }


            }
        }

        // Walks the advertisement's length-type-value fields and returns the value of the last
        // type 0x09 field, the complete local name; it returns null when there is none.
        private String getDeviceName(byte[] advData) {
            if (advData == null) {
                return null;
            } else {

                String name = null;
                try {
                    int i = 0;
                    while (i < advData.length) {
                        // A zero length byte marks the end of the data. Example: bytes 05 09 then
                        // four value bytes give valueLen 4, and the next field starts at index 6.
                        int fieldLen = advData[i++] & 0xFF;
                        if (fieldLen == 0) {

                            break;
                        }
                        int type = advData[i++] & 0xFF;
                        int valueLen = fieldLen - 1;
                        switch (type) {
                            case 0x09:// 广播设备名称
                                name = new String(extractBytes(advData, i, valueLen));
                                break;
                        }

                        // A field that runs past the end of the array makes extractBytes throw;
                        // the catch then returns whatever name was found so far.
                        i += valueLen;
                    }

                } catch (Exception e) {

                }

                return name;
            }
        }

        // Copies length bytes from start; the copy throws when the range exceeds the array.
        private byte[] extractBytes(byte[] scanRecord, int start, int length) {
            byte[] bytes = new byte[length];
             System.arraycopy(scanRecord, start, bytes, 0, length);
            return bytes;
        }
    };

   
    /**
     * Reads the head of the queue if there is one; an empty queue does nothing.
     */
    public void readNextCharacteristic() {
        if (characteristicQueue.size() > 0) {
            final BluetoothGattCharacteristic characteristic = characteristicQueue.poll();
            bluetoothLeClass.readCharacteristic(characteristic);
            LogUtil.e(tag, "readNextCharacteristic");
        }

    }

    private static int parseFirmwareRevision(String revision) {
        try {
            return Integer.parseInt(revision);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Wraps the version and the address in one-element arrays for AppnoticeParams with code 6,
     * then sends the result to the server.
     */
    private void FirmwareUpdate(String firmwareversion,String address){
        String[] firmwarenum={firmwareversion};
        String[] mac={address};
    	String Devicefirmwareversion= ParamsUtils.AppnoticeParams(6,"firmware_num", "",firmwarenum,mac,context);
    	SessionManager.getInstance().writeToServer(Devicefirmwareversion,context);
    }

    /**
     * Builds "part_id#0#a#b#c#d#address", where a and b are 4-byte and c and d are 2-byte values
     * read with bytesToIntLittle. A frame too short for these reads is caught and gives an empty
     * string.
     */
    private String userlogData(byte[] data,String address){
    String userData = "";
        try {
            // The payload starts after the four header bytes, as cut by Protocol.subBytes, and
            // fields sit at offsets 0, 4, 8 and 10 inside it.
            byte[] userdata=Protocol.subBytes(data,4,data.length-5);

            LogUtil.e("tag",UtilDataConvert.Bytes2HexString(userdata,true));
            byte[] opendata={ userdata[0], userdata[1], userdata[2], userdata[3]};
            byte[] closedata={ userdata[4], userdata[5], userdata[6], userdata[7]};
            byte[] zfdata={  userdata[8], userdata[9]};
            byte[] dcdata = {userdata[10], userdata[11]};
            String userID = SPUtil.getString(context, "part_id", "0");
            userData = userID + "#0#"+Protocol.bytesToIntLittle(4, opendata, 0)+"#"+ Protocol.bytesToIntLittle(4, closedata, 0)+"#"+ Protocol.bytesToIntLittle(2, zfdata, 0)+"#"+
                    Protocol.bytesToIntLittle(2, dcdata, 0)+"#"+address;
        } catch (Exception e) {
        	return userData;
        }

        return userData;
    }
    private void afterSearchBLEDevice(BluetoothDevice device, String address, String name, int rssi) {


       // The first accepted result of a scan opens the 3 s window. A value of -1 is left as is, so
       // once the server has been asked no new window starts.
       if (firstTime == 0) {
            firstTime = System.currentTimeMillis();
        }

        // Duplicate addresses are ignored, so the first name and RSSI seen in a scan are kept.
        if (!scannedDevices.containsKey(address)) {
            scannedDevices.put(device.getAddress(), device);

            BluetoothDeviceBean bluetoothDeviceBean = new BluetoothDeviceBean();
            bluetoothDeviceBean.setBluetoothDevice(device);
            bluetoothDeviceBean.setDeviceAddress(address);
            bluetoothDeviceBean.setDeviceName(name);
            bluetoothDeviceBean.setRssi(rssi);
            deviceList.add(bluetoothDeviceBean);
        }
    }
    
    @Override
	public void onGetDeviceListInfoSuccess(DeviceInfoBean deviceInfoBean) {

        // With server entries, the first entry's MAC is connected, using the name of the matching
        // scanned bean; with none, the strongest signal is chosen locally.
        if (deviceInfoBean.getData()!=null&&deviceInfoBean.getData().size()>0){
    	      CurrentBluetoothDeviceMac=deviceInfoBean.getData().get(0).getMac();

             for (BluetoothDeviceBean deviceBean:deviceList){
                 if (deviceBean.getDeviceAddress().equals(CurrentBluetoothDeviceMac)){

                     currentBluetoothBean=deviceBean;
                     break;
                 }
             }

        ConnectDevice(CurrentBluetoothDeviceMac,currentBluetoothBean.getDeviceName());
        }else {
            autoConnectSignalStrengthDevice(deviceList);
        }
	}
	/**
	 * A failed lookup falls back to the local choice: the stored address first, then the strongest
	 * signal.
	 */
	@Override
	public void onGetDeviceListInfoFailure(int code, String msg) {
		autoConnectDevice();
	}
	
    /**
     * Called from the scan thread on each pass after the window. Without a network or a login
     * token the device is chosen locally at once; otherwise the server is asked.
     */
    private void ConnectDevice() {

         if (!NetworkConnectedUtils.isNetworkConnect(context)) {
            autoConnectDevice();
        }else {
            if (!TextUtils.isEmpty(SPUtil.getString(context,"token",""))){
                // Every scanned MAC is followed by a comma, so two devices A and B give "A,B,".
                StringBuffer deviceMacs = new StringBuffer();
                for (int i = 0; i < deviceList.size(); i++) {
                    deviceMacs.append(deviceList.get(i).getBluetoothDevice().getAddress() + ",");
                }
                Map<String, String> params = new HashMap<>();
                params.put("macs",deviceMacs.toString());


                mPresenter.GetdeviceListInfo(params);
                // One request per scan: its reply makes the choice.
                firstTime = -1;
            }else {
            	LogUtil.e("tag","没有登录");
                autoConnectDevice();
            }

        }
     }

     /**
      * Scratch list reused by both local choosers; it is cleared at the start of each.
      */
     private List<BluetoothDeviceBean> rssiList=new ArrayList<>();
	/**
	 * Prefers the stored device_bt_address, matched case-insensitively: on reaching it, that
	 * device is connected at once. When the last index is reached without it, the strongest
	 * candidate is connected. An already set currentDevice stops both paths.
	 */
	private void autoConnectDevice() {
		String address=SPUtil.getString(context,"device_bt_address","");
		rssiList.clear();
		 for (int i = 0; i < deviceList.size(); i++) {
             // Candidates need an RSSI strictly between -88 and -1. Example: -70, -60 and -95 keep
             // -70 and -60, and -60 is chosen.
             if (!deviceList.get(i).getBluetoothDevice().getAddress().equalsIgnoreCase(address)) {
                if (deviceList.get(i).getRssi() > -88 && deviceList.get(i).getRssi() < -1) {
                     rssiList.add(deviceList.get(i));
                }
                if (i == deviceList.size() - 1) {
                    if (rssiList != null && rssiList.size() > 0) {
                        int temp = rssiList.get(0).getRssi();
                        int position = 0;
                        // Only a strictly stronger RSSI replaces the best, so on ties the earliest
                        // candidate wins.
                        for (int k = 0; k < rssiList.size(); k++) {
                            if (temp < rssiList.get(k).getRssi()) {
                                temp = rssiList.get(k).getRssi();
                                position = k;
                            }
                        }

                        // currentDevice is cleared when a scan starts, so this stops a second
                        // choice within the same scan.
                        if (currentDevice != null) {
                            Log.e(tag, "已搜到设备，不再连接...");
                            break;
                        }
                      currentBluetoothBean=rssiList.get(position);
                        currentDevice = rssiList.get(position).getBluetoothDevice();

                        ConnectDevice(currentDevice.getAddress(),currentBluetoothBean.getDeviceName());
                    }
                }

                continue;
            }
            if (currentDevice != null) {
                Log.e(tag, "已搜到设备，不再连接...");
                break;
            }

              // Reached only for the entry whose address equals the stored one, which wins over
              // any stronger signal.
              currentBluetoothBean=deviceList.get(i);
              currentDevice = currentBluetoothBean.getBluetoothDevice();
              ConnectDevice(currentDevice.getAddress(),currentBluetoothBean.getDeviceName());
            break;
        }
		
	}
	/**
	 * Chooses by signal strength alone, with the same -88 to -1 range and tie rule as
	 * autoConnectDevice, once the loop reaches the last entry.
	 */
	private void autoConnectSignalStrengthDevice(List<BluetoothDeviceBean> deviceList) {
		 rssiList.clear();
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getRssi() > -88 && deviceList.get(i).getRssi() < -1) {
                rssiList.add(deviceList.get(i));
            }
            if (i == deviceList.size() - 1) {
                if (rssiList != null && rssiList.size() > 0) {
                    int temp = rssiList.get(0).getRssi();
                    int position = 0;
                    for (int k = 0; k < rssiList.size(); k++) {
                        if (temp < rssiList.get(k).getRssi()) {
                            temp = rssiList.get(k).getRssi();
                            position = k;
                        }
                    }

                    // Skipped when a device was already chosen in this scan.
                    if (currentDevice != null) {
                        Log.e(tag, "已搜到设备，不再连接...");
                        break;
                    }
                    currentDevice = rssiList.get(position).getBluetoothDevice();

                    ConnectDevice(currentDevice.getAddress(), deviceList.get(position).getDeviceName());
                }
            }
        }

	}
	

    /**
     * On a new thread it stops the scan, which also ends the watcher loop, reports Connecting, and
     * then connects in direct mode.
     */
    private void ConnectDevice(final String address,final String devicename) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                scanLeDevice(false);

                if (DEBUG) {
                    Log.e(tag, "开始连接设备.....");
                }

                onConnectStatusChanged(ConnectStatus.Connecting, info_Connecting);


                // With an empty address the scan still stops and Connecting is reported, but no
                // connection is started.
                if (!TextUtils.isEmpty(address)) {
                    connectDevice(address,false,devicename);
                }
            }
        }).start();
    }


    /**添加设备列表*/
    private void addDevice(BluetoothGatt gatt) {
        // The name comes from device_name, which onConnect has just stored; it falls back to the
        // device's own name only when the key is missing.
        LogUtil.e("BluetoothLEClient", "ble_name........................" + gatt.getDevice());
        BluetoothDeviceBean deviceBean = new BluetoothDeviceBean();    //设备
        deviceBean.setDeviceName(SPUtil.getString(context, "device_name",gatt.getDevice().getName()));
        deviceBean.setBluetoothDevice(gatt.getDevice());
        deviceBean.setDeviceAddress(gatt.getDevice().getAddress());
        // A null list shows an error toast and returns before the listener is notified.
        if (DeviceData.getInstance(context).getDeviceList() == null)
        {
            ToastUtils.makeText(context, "DeviceData.class error");
            return;
        } else {
            // Adds the device only if no entry has this address: the loop breaks on a match, or
            // appends when it reaches the last index.
            if (DeviceData.getInstance(context).getDeviceList().size() != 0) {
                for (int i = 0; i < DeviceData.getInstance(context).getDeviceList().size(); i++) {
                    if (DeviceData.getInstance(context).getDeviceList().get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                        break;
                    } else {
                        if (i == DeviceData.getInstance(context).getDeviceList().size() - 1) {
                            DeviceData.getInstance(context).addDeviceMessage(deviceBean);
                            break;
                        }
                    }
                }
            } else {
                DeviceData.getInstance(context).addDeviceMessage(deviceBean);
            }
            // The list listener is notified after an add and also when the address was already
            // present.
            restartScanDeviceListListener.deviceResult();
        }
    }


    /**真实移除设别*/
    private void removeDevice(BluetoothGatt gatt){
        // Removes the first entry with this address through subDeviceMessage, then always notifies
        // the list listener.
        List<DeviceMessage> deviceMessageList = DeviceData.getInstance(context).getDeviceList();
        for(int i = 0; i < deviceMessageList.size(); i++){
            //地址一致并且删除
            if (deviceMessageList.get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                DeviceData.getInstance(context).subDeviceMessage(gatt.getDevice().getAddress());
                break;
            }
        }
        restartScanDeviceListListener.deviceResult();
    }
    /**
     * Clears DeviceData and notifies the listener only when the list held devices; an empty or
     * null list leaves both untouched.
     */
    public void removeAllDevice() {
        List<DeviceMessage> deviceMessageList = DeviceData.getInstance(context).getDeviceList();
        if (deviceMessageList != null && deviceMessageList.size() != 0) {
            DeviceData.getInstance(context).clear();
            restartScanDeviceListListener.deviceResult();
        }
    }

    /**改名后把表内的名字也命名了*/
    public void changeListName(String ble_uid,String blueName) {
        // Renames the first entry with this address in place, then notifies the listener and
        // clears SPUtil.contect_device_name. A null list skips all three steps.
        List<DeviceMessage> deviceMessageList = DeviceData.getInstance(context).getDeviceList();
        if (deviceMessageList != null) {
            for (int i = 0; i < deviceMessageList.size(); i++) {
                if (ble_uid.equals(deviceMessageList.get(i).getAddress())) {
                    deviceMessageList.get(i).setDeviceName(blueName);
                    break;
                }
            }
            restartScanDeviceListListener.deviceResult();
            SPUtil.contect_device_name=null;
        }
    }
}
