/*
 * Runs a Bluetooth firmware upgrade inside a dialog-sized screen. initView sizes the dialog, takes
 * an UpgradeManager as the BluetoothManager, splits the "Content" extra into lines and registers
 * BluetoothGattReceiver for five actions. It then calls initData, which loads the firmware image
 * and sets the memory and GPIO parameters. When the "firmware_force_undate" extra is true, the
 * image comes from the bundled asset and the upgrade starts at once by broadcasting step 1. Each
 * "BluetoothGattUpdate" broadcast is passed back to processStep, so this receiver carries the step
 * sequence. Progress, success, error and disconnect broadcasts update the bar or close the screen.
 * In forced mode, key presses are swallowed until the screen closes.
 */
package com.melberix.yuntie.ui.main;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bt.communicate.BluetoothManager;
import com.melberix.yuntie.bt.communicate.UpgradeManager;
import com.melberix.yuntie.utils.DisplayUtil;
import com.melberix.yuntie.utils.File;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

public class ForcedUpdateDialogActivity extends Activity {

    private RelativeLayout rl_content_dialog;
    private Context mContext;
    /**
     * Set to true on a connected state broadcast and to false on any other state.
     */
    private boolean flag = true;
    private String Content;//更新内容
    private String[] constr;//数据内容分割
    public BluetoothManager bluetoothManager;
    public ProgressBar pb_fileware_update;
    public BroadcastReceiver bluetoothGattReceiver;
    public boolean ifForced = false;
    /**
     * Holds the most recently created instance, set in initView and cleared in onDestroy.
     */
    static ForcedUpdateDialogActivity instance;
    public static ForcedUpdateDialogActivity getInstance() {
        return instance;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forced_update);
        mContext = this;
        initView();
    }

    private void initView() {
        instance = this;
        ifForced = getIntent().getBooleanExtra("firmware_force_undate",false);
        rl_content_dialog = (RelativeLayout) findViewById(R.id.rl_content_dialog);
        DisplayUtil.getScreenW(this);
        ViewGroup.LayoutParams params = rl_content_dialog.getLayoutParams();
        // The dialog takes 544/720 of the screen width and keeps a 544:640 width-to-height ratio;
        // for a 1080 px wide screen, width = 1080*544/720 = 816 and height = 816*640/544 = 960.
        params.width = (DisplayUtil.getScreenW(this) * 544) / 720;
        params.height = (params.width * 640) / 544;
        rl_content_dialog.setLayoutParams(params);
        pb_fileware_update = (ProgressBar) findViewById(R.id.pb_fileware_update);
        bluetoothManager = UpgradeManager.getInstance(this);
        Content = getIntent().getStringExtra("Content");
        if (Content != null) {
            // The match is on the two characters backslash and n, not on a newline; for example
            // "a\\nb" becomes "a&#&b" and splits into ["a", "b"]. Text without that sequence is
            // kept as a single line.
            if (Content.contains("\\n")) {
                Content = Content.replace("\\n", "&#&");
                constr = Content.split("&#&");
            } else {
                constr = new String[]{Content};
            }
        }

        //注册广播
        bluetoothGattReceiver = new BluetoothGattReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BluetoothGattUpdate");
        filter.addAction("ConnectionState");
        filter.addAction("current_forced_upgrade_progress");
        filter.addAction("upgrade_success");
        filter.addAction("update_error");
        // From API 33, receivers registered at runtime must declare an export flag, and
        // NOT_EXPORTED limits delivery to this app's own broadcasts. On older versions, the
        // app-defined BROADCAST permission is required of senders instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bluetoothGattReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bluetoothGattReceiver, filter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }
        // This runs after registration so that the step 1 broadcast sent by startUpdate in forced
        // mode already has a receiver.
        initData();
    }

    public void initData() {
        //读取升级固件文件：强制升级用资产目录下的文件，否则用本地存储中下载的文件
        try {
            if(ifForced){
               InputStream inputStream = getResources().getAssets().open("prox_reporter_2030.img");
                bluetoothManager.setFile(new File(inputStream));
           }else {
               bluetoothManager.setFile(File.getByFileName(SDCardUtil.getDataPath() + "updatafile" + ".img"));
           }
            // In non-forced mode, the file and parameters are prepared here but no step is
            // broadcast.
            initParameterSettings();
            if(ifForced){
                startUpdate();
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            ToastUtils.makeText(this, "固件文件读取失败");
        }
    }

    private void startUpdate() {
        Intent intent = new Intent();
        // The file is split into 240-byte blocks; this must be set before step 1 is broadcast.
        bluetoothManager.getFile().setFileBlockSize(Integer.parseInt("240"));
        intent.setAction("BluetoothGattUpdate");
        // This broadcast reaches BluetoothGattReceiver, which passes it to processStep to begin
        // the sequence.
        intent.putExtra("step", 1);
        sendBroadcast(intent);
    }

    /**
     * 初始化升级参数
     */
    private void initParameterSettings() {
        // Fixed values handed to the manager before any step runs; initData sets them after the
        // file and before startUpdate.
        bluetoothManager.setMemoryType(3);
        bluetoothManager.setMISO_GPIO(5);
        bluetoothManager.setMOSI_GPIO(6);
        bluetoothManager.setCS_GPIO(3);
        bluetoothManager.setSCK_GPIO(0);
        bluetoothManager.setImageBank(1);
    }

    @Override
    protected void onDestroy() {
        try {
            bluetoothManager = null;
            UpgradeManager.instance = null;
            instance = null;
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; catching it still lets super.onDestroy run.
            unregisterReceiver(bluetoothGattReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean superState;
        // In forced mode, returning false without calling super keeps the back key from closing
        // the screen while the device is being configured.
        if (ifForced) {
            ToastUtils.makeText(this,"正在配置设备，请稍后……");
            return false;
        } else {
            superState = super.onKeyDown(keyCode, event);
            return superState;
        }
    }

    public class BluetoothGattReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BluetoothGattUpdate")) {
                bluetoothManager.processStep(intent);
            } else if (intent.getAction().equals("ConnectionState")) {
                LogUtil.e("BluetoothLEClient", "连接状态----断开");
                // The default of 100 matches no BluetoothProfile state, so a broadcast without
                // "state" counts as a disconnect and closes the screen.
                if (intent.getIntExtra("state",100) == BluetoothProfile.STATE_CONNECTED) {
                    flag = true;
                } else {
                    flag = false;
                    finish();
                }
            }else if(intent.getAction().equals("current_forced_upgrade_progress")){
                // A value of 100 is not drawn; the "upgrade_success" broadcast closes the screen
                // instead.
                if(intent.getIntExtra("current_upgrade_progress",0)!=100) {
                    pb_fileware_update.setProgress(intent.getIntExtra("current_upgrade_progress",0));
                }
            }else if(intent.getAction().equals("upgrade_success")){
                finish();
            }else if(intent.getAction().equals("update_error")){
                // ifForced is cleared so that key presses are no longer blocked while the screen
                // finishes after an error.
                ifForced = false;
                finish();
                ToastUtils.makeText(context,intent.getStringExtra("update_error_details"));
            }
        }
    }


}
