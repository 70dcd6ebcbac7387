/*
 * Presenter for body-part treatment. It reacts to taps on part views and to two app broadcasts,
 * records the chosen part in shared preferences and DeviceData, and asks the server for that
 * part's therapy. The therapy reply is turned into byte packets that CloudPlasterBLL sends, and
 * later run. The list filled by onRequestPartData gates onClick and selectPart, so until it holds
 * rows a click only shows a toast. The receiver registered in the constructor reads this
 * presenter's fields; its "acu_pz_success" branch uses acuModel, which only a successful
 * onRequestPartAcu sets, so that request has to succeed first. onDestory unregisters the receiver.
 */
package com.melberix.yuntie.ui.parts.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.PartInfo;
import com.melberix.yuntie.bean.PartsTreatmentModel;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.db.dao.PartTreatmentDao;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.ui.index.presenter.CloudPlasterBLL;
import com.melberix.yuntie.ui.parts.view.PartsTreatmentView;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartTreatmentPresentImpl implements PartTreatPresenter {

    private Activity mContext;
    private PartsTreatmentView mView;
    private PartBroadcastReceiver partBroadcastReceiver;
    /**
     * Part rows used only as a gate here: clicks do nothing beyond a toast while it is empty.
     */
    private List<PartInfo> list;
    /**
     * Last therapy reply, set by onRequestPartAcu and read when "acu_pz_success" arrives.
     */
    private AcuLibraryBean.DataBean acuModel;
    private PartsTreatmentModel model;
    /**
     * When true, selectPart skips the therapy request and "acu_pz_success" skips setting the run
     * time; the "part" broadcast still requests therapy either way.
     */
    private boolean type;

    /**
     * Registers the receiver on the given activity; onDestory unregisters it through the same
     * mContext, so both calls act on one context.
     */
    public PartTreatmentPresentImpl(Activity context, PartsTreatmentView view, boolean types) {
        this.mContext = context;
        this.mView = view;
        list = new ArrayList<>();
        type = types;

        partBroadcastReceiver = new PartBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("part");
        filter.addAction("acu_pz_success");
        // The exported flag only exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, as the signature permission does before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(partBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(partBroadcastReceiver, filter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }

    }

    @Override
    public void onClick(int id) {
        // A click before the part list is loaded only shows a toast, even for ids the switch would
        // ignore.
        if (list == null || list.size() == 0) {
            ToastUtils.makeText(mContext, "没有部位数据");
            return;
        }
        // Maps each view id to a view position and a part id, and several views share a part id.
        // For example, part_12 gives ("12", "5"), while part_13 and part_14 both give part id "4".
        // Ids not listed fall to default and do nothing.
        switch (id) {
            case R.id.part_7:
                selectPart("7", "18");
                break;
            case R.id.part_8:
                selectPart("8", "1");
                break;
            case R.id.part_9:
                selectPart("9", "1");
                break;
            case R.id.part_10:
                selectPart("10", "2");
                break;
            case R.id.part_11:
                selectPart("11", "3");
                break;
            case R.id.part_12:
                selectPart("12", "5");
                break;
            case R.id.part_13:
                selectPart("13", "4");
                break;
            case R.id.part_14:
                selectPart("14", "4");
                break;
            case R.id.part_15:
                selectPart("15", "8");
                break;
            case R.id.part_16:
                selectPart("16", "8");
                break;
            case R.id.part_20:
                selectPart("20", "9");
                break;
            case R.id.part_18:
                selectPart("18", "9");
                break;
            case R.id.part_19:
                selectPart("19", "11");
                break;
            case R.id.part_17:
                selectPart("17", "11");
                break;
            case R.id.part_22:
                selectPart("22", "12");
                break;
            case R.id.part_23:
                selectPart("23", "12");
                break;
            case R.id.part_0:
                selectPart("0", "19");
                break;
            case R.id.part_1:
                selectPart("1", "7");
                break;
            case R.id.part_2:
                selectPart("2", "7");
                break;
            case R.id.part_3:
                selectPart("3", "6");
                break;
            case R.id.part_4:
                selectPart("4", "6");
                break;
            case R.id.part_5:
                selectPart("5", "10");
                break;
            case R.id.part_6:
                selectPart("6", "10");
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the part in the view, saves part_id and part_view_position, and records the pair
     * in DeviceData. It then requests therapy for the part unless type is true. Any exception in
     * these steps ends the method without a trace.
     */
    public void selectPart(String viewPosition, String partId) {
        LogUtil.e("BluetoothLEClient", ">>>>>>>>>>>" + partId);
        try {
            // Repeats onClick's guard so that direct callers also need a loaded list.
            if (list == null || list.size() == 0) {
                return;
            }

            mView.selectPart(viewPosition, partId);

            SPUtil.putString(mContext, "part_id", partId);
            SPUtil.putString(mContext, "part_view_position", viewPosition);

            DeviceData.getInstance(mContext).putPartInfo(partId, viewPosition);

            // The therapy request body carries only the part id, under the key "id".
            Map<String, String> map = new HashMap<>();
            map.put("id", partId);

            LogUtil.e("tag", "请求部位：" + type);

            if (!type) {
                onRequestPartAcu(map);
            }
        } catch (Exception e) {

        }
    }

    /**
     * On success, back and face parts are saved to the database and the list is refilled from the
     * stored rows; on failure only the stored rows are used.
     */
    public void onRequestPartData() {
        HttpManager.getInstance().get(mContext, "https://api.example/v3/memberparts/index/", new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                model = (PartsTreatmentModel) json;
                // Back entries go in before face entries, and both are appended to whatever the
                // list already holds.
                list.addAll(model.getData().getBack());
                list.addAll(model.getData().getFace());
                PartTreatmentDao dao = new PartTreatmentDao(mContext);
                dao.insertPartTreatment(list); //存部位信息
                // Cleared before reloading, so afterwards the list holds only the stored rows and
                // not the network rows as well.
                list.clear();
                list.addAll(dao.queryPartTreament()); //查出所有部位信息
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                try {
                    PartTreatmentDao dao = new PartTreatmentDao(mContext);
                    // On failure the stored rows are appended without clearing the list first.
                    list.addAll(dao.queryPartTreament());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, PartsTreatmentModel.class);
    }

    /**
     * Posts the part id. On success it keeps the reply in acuModel and sets SPUtil.AcuParams to 3.
     * It then replaces acuData with the packets CloudPlasterBLL builds from the reply's studied
     * data and sends them.
     */
    public void onRequestPartAcu(Map<String, String> map) {
        HttpManager.getInstance().post(mContext, "https://api.example/v3/memberparts/get_therapy/", true, map, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                acuModel = (AcuLibraryBean.DataBean) json;

                SPUtil.AcuParams = 3;

                acuData.clear();

                // The assignment replaces the list cleared just above with a new one from
                // Acupuncture.
                acuData = CloudPlasterBLL.getInstance(mContext).Acupuncture(1, 0,
                        acuModel.getData().getStudied());


                // Sends every entry after the first, 300 ms apart; e.g. 4 entries give 3 sends
                // over about 0.9 s, on a background thread rather than this callback's main thread.
                CloudPlasterBLL.getInstance(mContext).sendRemaining(acuData);

            }

            @Override
            public void onFailure(int errorCode, String desc) {
            }
        }, AcuLibraryBean.DataBean.class);
    }

    @Override
    public void onDestory() {
        try {
            // Unregistering a receiver that is not registered, for example on a second call,
            // throws, and the exception is ignored here.
            mContext.unregisterReceiver(partBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Packets from the latest therapy reply.
     */
    private List<byte[]> acuData = new ArrayList<>();

    /**
     * Inner class, so it reads and writes the presenter's list, acuModel and type directly.
     */
    private class PartBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A "part" broadcast carries a serialized PartInfo under "part". It saves the part's
            // id and name and requests therapy without checking type or whether the list is
            // loaded.
            if (action.equals("part")) {
                PartInfo partInfo = (PartInfo) intent.getSerializableExtra("part");
                Map<String, String> map = new HashMap<>();
                map.put("id", partInfo.getId());
                SPUtil.putString(mContext, "part_id", partInfo.getId());
                SPUtil.putString(mContext, "part_name", partInfo.getName());
                onRequestPartAcu(map);
            } else if (action.equals("acu_pz_success")) {
                SPUtil.putString(context, "acu_name", acuModel.getData().getName());
                SPUtil.putString(mContext, "acu_id", acuModel.getData().getId() + "");
                SPUtil.putInt(context, "acu_type", 1);
                String str = ParamsUtils.UserAcuLog(acuModel.getData().getId(), context);

                LogUtil.e("tag", "使用记录：" + str);

                SessionManager.getInstance().writeToServer(str, mContext);

                String time = acuModel.getData().getTime();

                // The run time is set only when type is false and the reply has a time, e.g. "30"
                // gives setRunTime(30).
                if (!type && !TextUtils.isEmpty(time)) {
                    CloudPlasterBLL.getInstance(context).setRunTime(Integer.parseInt(time));
                }


                // Waits about one second on a separate thread and then calls run, so onReceive
                // returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.currentThread().sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        CloudPlasterBLL.getInstance(context).run();

                    }
                }).start();


            }
        }
    }


}
