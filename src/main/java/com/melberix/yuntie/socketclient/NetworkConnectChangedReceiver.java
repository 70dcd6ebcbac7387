/*
 * Reacts to two broadcasts. When connectivity changes and a network is present, it restarts
 * MinaService. On the app's own "TestAcuSuccess" action it first restores the saved gear, run
 * state and timer to the device through CloudPlasterBLL, spaced by short sleeps on worker threads.
 * After one second it posts a therapy-detail request and turns a successful reply into byte
 * packets for CloudPlasterBLL. Both "TestAcuSuccess" steps set IndexPresenterImpl.isTiemRun to
 * true before doing anything else.
 */
package com.melberix.yuntie.socketclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.index.IndexFragment;
import com.melberix.yuntie.ui.index.presenter.CloudPlasterBLL;
import com.melberix.yuntie.ui.index.presenter.IndexPresenterImpl;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.NetworkConnectedUtils;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        //网络监听广播
        LogUtil.e("tag", "广播接收器：" + intent.getAction());
        String action = intent.getAction();
        // Switching on a String calls its hashCode, so an intent with no action throws here. Any
        // action other than the two cases is logged and otherwise ignored.
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION://网络连接改变
                if (NetworkConnectedUtils.isNetworkConnect(context)) {
                    LogUtil.e("tag", "网络连接");
                    // The service is stopped before the start request is sent, so a running
                    // instance is not simply kept as it was when the network comes back.
                    Intent intents = new Intent(context, MinaService.class);
                    context.stopService(intents);
                    context.startService(intents);
                } else {
                    LogUtil.e("tag", "网络断开");
                }
                break;
            // Custom action name, matched exactly against what the sender puts in the intent.
            case "TestAcuSuccess":
                // setDefault returns at once and leaves its device commands on threads that fire
                // at 200 ms and 500 ms. The 1000 ms wait below lets those go out before the
                // therapy request starts.
                setDefault(context);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        testAcuFinish(context);
                    }
                }).start();
                break;
        }

    }

    /**
     * Loads the saved therapy id and type, posts them to the detail endpoint and hands the studied
     * list to CloudPlasterBLL. It runs on a worker thread, not the main thread.
     */
    private void testAcuFinish(final Context context) {
        IndexFragment.getInstance();
        IndexPresenterImpl.isTiemRun = true;
        String id = SPUtil.getString(context,"acu_id","0");
        int type = SPUtil.getInt(context,"acu_type",0);
        int mId = 0;
        // TextUtils.isEmpty is true for both null and an empty string, and both map to id 0. Any
        // other non-numeric value makes parseInt throw NumberFormatException on this thread.
        if(TextUtils.isEmpty(id)){
            mId = 0;
        }else{
            mId = Integer.parseInt(id);
        }
        Map<String, String> params = ParamsUtils.AcuParams(mId,type);
        HttpManager.getInstance().post(context, "https://yuntie1.ncmapi.com/v3/therapysystem/get_detail", true, params, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                final AcuLibraryBean.DataBean sharebean = (AcuLibraryBean.DataBean) json;
                // Only status 1 goes on. Any other status ends the success path silently, with no
                // toast and no flag change.
                if (sharebean.getStatus() == 1) {
                    SPUtil.AcuParams = 4;
                    final List<AcuLibraryBean.DataBean.StudiedBean> ListData = sharebean.getData().getStudied();
                    // The studied entries are encoded into byte packets with the arguments 1 and
                    // 0. The log then prints how many packets came back.
                    final List<byte[]> acuDataDetail = CloudPlasterBLL.getInstance(context).Acupuncture(1, 0, ListData);
                    LogUtil.e("tag", "针法长度：" + acuDataDetail.size());
                    // Only entries 1 to size-1 are sent, 300 ms apart on a background thread; entry 0
                    // is not. A list of 0 or 1 items sends nothing. For 5 entries this gives 4 sends.
                    CloudPlasterBLL.getInstance(context).sendRemaining(acuDataDetail);
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                // On failure the server's description is shown, and the shared SPUtil.isToleance
                // flag is cleared.
                ToastUtils.makeText(context, desc);
                SPUtil.isToleance = false;
            }
        }, AcuLibraryBean.DataBean.class);
    }

    /**
     * Restores the pre-test device settings from preferences: the gear is sent at once, the run
     * state 200 ms later and the timer 500 ms later, each on its own thread.
     */
    private void setDefault(final Context context) {
        IndexFragment.getInstance();
        IndexPresenterImpl.isTiemRun = true;
        int step = SPUtil.getInt(context, "init_gear", 2);
        final int time = SPUtil.getInt(context, "init_timer", 0);
        LogUtil.e("BluetoothLEClient", "检测前的强度：" + step);
        LogUtil.e("BluetoothLEClient", "检测前的定时：" + time);
        // The gear value is the saved gear times the step length. With the defaults, 2 × 50 = 100
        // is sent with the first argument 5.
        CloudPlasterBLL.getInstance(context).setGear(5, (step * SPUtil.getInt(context, "steplenth", 50)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The run state is read inside the thread after the delay, not when setDefault is
                // called. A value of 0 pauses the device and any other value runs it.
                int run = SPUtil.getInt(context, "init_run_status", 0);
                LogUtil.e("BluetoothLEClient", "检测前的运行状态：" + run);
                if (run == 0) {
                    CloudPlasterBLL.getInstance(context).pause();
                } else {
                    CloudPlasterBLL.getInstance(context).run();
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A time of 0 sends no timer. Otherwise minutes become milliseconds, for example
                // 30 × 60 × 1000 = 1,800,000.
                if (time != 0) {
                    CloudPlasterBLL.getInstance(context).setRunTime(time * 60 * 1000);
                }
            }
        }).start();
    }
}
