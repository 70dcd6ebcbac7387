/*
 * Drives a firmware upgrade through the UpgradeManager singleton by relaying broadcasts. initView
 * registers the receiver; initData loads the image, sets the memory and pin parameters and
 * broadcasts step 1. The receiver feeds each "BluetoothGattUpdate" broadcast back into
 * processStep, moves the progress bar, and closes the screen on disconnect, 100 percent or
 * success. While ifForced is true the back key is blocked. onDestroy resets the manager's counters
 * so the next upgrade starts from the beginning.
 */
package com.melberix.yuntie.ui.person.widget;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bt.communicate.BluetoothManager;
import com.melberix.yuntie.bt.communicate.UpgradeManager;
import com.melberix.yuntie.utils.File;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

public class FirmwareUpdateActivity extends BaseActivity{
       private String[] constr;
       private String Content;
       public BluetoothManager bluetoothManager;
       public BroadcastReceiver bluetoothGattReceiver;
       private ProgressBar pb_fileware_update;
    /**
     * True for the forced upgrade taken from the intent. Cleared on a file read failure or an
     * "update_error" broadcast, which makes the back key work again.
     */
    private boolean ifForced = false;
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_firmware_update, null);
    }

    @Override
    protected void initView() {
        hideNavigationBar();
        // The extra key is spelled exactly as it is read here, so senders must use the same
        // spelling.
        ifForced = getIntent().getBooleanExtra("firmware_force_undate", false);
        bluetoothManager = UpgradeManager.getInstance(this);
        Content = getIntent().getStringExtra("Content");
        pb_fileware_update = (ProgressBar)findViewById(R.id.pb_fileware_update);

        bluetoothGattReceiver = new BluetoothGattReceiver();//广播

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // The receiver must already be registered for this action when startUpdate broadcasts step
        // 1; otherwise that broadcast never reaches processStep.
        intentFilter.addAction("BluetoothGattUpdate");
        intentFilter.addAction("ConnectionState");
        intentFilter.addAction("current_forced_upgrade_progress");
        intentFilter.addAction("upgrade_success");
        intentFilter.addAction("update_error");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(bluetoothGattReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(bluetoothGattReceiver, intentFilter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            if(ifForced){
                // A forced upgrade uses the image bundled in assets. Otherwise updatafile.img
                // under the data path is used. An IOException skips both the parameter setup and
                // startUpdate.
                InputStream mInputStream = getResources().getAssets().open("prox_reporter_2026.img");
                bluetoothManager.setFile(new com.melberix.yuntie.utils.File(mInputStream));
            }else{
                bluetoothManager.setFile(com.melberix.yuntie.utils.File.getByFileName(SDCardUtil.getDataPath() +"updatafile.img"));
            }
            initParameterSettings();
            startUpdate();
        } catch (IOException e1) {
            e1.printStackTrace();
            ifForced = false;
            ToastUtils.makeText(this, "固件文件读取失败");
        }
    }

    private void startUpdate() {
        Intent intent = new Intent();
        // Sets the file's block size to 240 before the first step is sent.
        bluetoothManager.getFile().setFileBlockSize(Integer.parseInt("240"));
        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", 1);
        sendBroadcast(intent);
    }

    private void initParameterSettings() {
        // Memory type, GPIO pin numbers and image bank handed to the manager before the file is
        // sent; the values are fixed here.
        bluetoothManager.setMemoryType(3);
        bluetoothManager.setMISO_GPIO(5);
        bluetoothManager.setMOSI_GPIO(6);
        bluetoothManager.setCS_GPIO(3);
        bluetoothManager.setSCK_GPIO(0);
        bluetoothManager.setImageBank(1);
    }

    /**
     * 用于接收连接广播BluetoothGattUpdate的类
     *
     */
    public class BluetoothGattReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("BluetoothGattUpdate")) {
            	bluetoothManager.processStep(intent);
            } else if (intent.getAction().equals("ConnectionState")) {
            	LogUtil.e("BluetoothLEClient", "连接状态----断开");
                // A missing "state" extra gives 100, which is not STATE_CONNECTED (2), so a
                // broadcast without the extra also closes the screen.
                int state = intent.getIntExtra("state", 100);
                if (state != BluetoothProfile.STATE_CONNECTED) {
                    finish();
                }
            } else if (intent.getAction().equals("current_forced_upgrade_progress")) {
                int mCurrentUpgradeProgress = intent.getIntExtra("current_upgrade_progress",0);
                // At 100 the screen closes instead of updating the bar; every other value is shown
                // as progress.
                if (mCurrentUpgradeProgress == 100) {
                    finish();
                } else {
                    pb_fileware_update.setProgress(intent.getIntExtra("current_upgrade_progress",0));
                }
            }else if(intent.getAction().equals("upgrade_success")){
                finish();
            }else if(intent.getAction().equals("update_error")){
                // An error only clears the forced flag, so the screen stays open but can now be
                // left with the back key.
                ifForced = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // If unregistering throws, the counter resets below are skipped, because they sit in the
        // same try block.
        try {
            unregisterReceiver(bluetoothGattReceiver);
            pb_fileware_update = null;
            // Resets the shared singleton's counters; without this the next upgrade in this
            // process would start from the old counts.
            UpgradeManager.getInstance(this).chunkCounter = -1;
            UpgradeManager.getInstance(this).blockCounter = 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While forced, every key, not only back, is consumed with a toast.
        if(ifForced){
            ToastUtils.makeText(FirmwareUpdateActivity.this,"正在配置设备，请稍后……");
            return false;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }
}
