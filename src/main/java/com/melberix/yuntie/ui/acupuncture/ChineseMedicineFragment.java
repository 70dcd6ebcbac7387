/*
 * Shows a two-column, pull-to-refresh grid of medicine entries loaded through AcuLibraryPresenter,
 * and lets a connected user send an entry's studied data to the device through CloudPlasterBLL.
 * Tapping an item remembers its position and sends packets built from that entry. A later
 * "acu_pz_success" broadcast then highlights that position, records it in DeviceData and SPUtil,
 * logs usage to the server, sets run time and gear, and starts the device. The stored "is_connect"
 * flag gates both sending and the highlight. The receiver registered in initView is unregistered
 * in onDestroy.
 */
package com.melberix.yuntie.ui.acupuncture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseFragment;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.ui.acupuncture.adapter.ChineMedicineAdapter;
import com.melberix.yuntie.ui.acupuncture.presenter.AcuLibraryPresenter;
import com.melberix.yuntie.ui.acupuncture.presenter.AcuLibraryPresenterImpl;
import com.melberix.yuntie.ui.acupuncture.view.AcuLibraryView;
import com.melberix.yuntie.ui.acupuncture.view.SpacesItemDecoration;
import com.melberix.yuntie.ui.index.presenter.CloudPlasterBLL;
import com.melberix.yuntie.utils.AdapterListener;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 中药列表页面
 */
public class ChineseMedicineFragment extends BaseFragment implements AcuLibraryView, SwipeRefreshLayout.OnRefreshListener, AdapterListener.OnItemListener {
    /**
     * 中药列表
     */
    private RecyclerView xrv_medicine;
    private View mView;
    private AcuLibraryPresenter acuLibraryPresenter;
    private ChineMedicineAdapter chineMedicineAdapter;
    private List<AcuLibraryBean.DataBean> mList;
    private SwipeRefreshLayout swipe_layout_acu;
    private MessageBroadcastReceiver receiver;
    /**
     * Set in onItem and read only when "acu_pz_success" arrives, so the success handling always
     * applies to the most recently tapped entry.
     */
    private int mPosition;//当前发送的中药位置
    /**
     * Gear ramp timer; it is cancelled before a new ramp starts and in onDestroy.
     */
    private CountDownTimer timer;
    /**
     * Packets built for the tapped entry; cleared and replaced on each tap.
     */
    private List<byte[]> acuData = new ArrayList<>();


    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_medicine, container, false);
        return mView;
    }

    @Override
    public void initView() {
        super.initView();
        hideNavigationBar();
        // The presenter is given this fragment as its AcuLibraryView, so load results come back
        // through getSystemAcuSuccess or getSystemAcuFail.
        acuLibraryPresenter = new AcuLibraryPresenterImpl(getActivity(), this);
        xrv_medicine = (RecyclerView) mView.findViewById(R.id.xrv_medicine);
        swipe_layout_acu = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_layout_acu);

        xrv_medicine.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        xrv_medicine.addItemDecoration(new SpacesItemDecoration(getActivity(), 2, 70, true));
        mList = new ArrayList<>();
        // The adapter keeps the same mList reference, so refilling mList and calling
        // notifyDataSetChanged updates the grid without a new adapter.
        chineMedicineAdapter = new ChineMedicineAdapter(getActivity(), mList, this);
        xrv_medicine.setAdapter(chineMedicineAdapter);
        // Initial load; a pull-to-refresh repeats this same call in onRefresh.
        acuLibraryPresenter.GetMedicine();

        swipe_layout_acu.setOnRefreshListener(this);
        swipe_layout_acu.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipe_layout_acu.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        receiver = new MessageBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("therapy");
        filter.addAction("acu_pz_success");
        // From API 33 a runtime receiver must declare whether it is exported, and
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app; older releases instead
        // require senders to hold the app's BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }
    }


    /**
     * 获取数据
     *
     * @param data
     */
    @Override
    public void getSystemAcuSuccess(List<AcuLibraryBean.DataBean> data) {
        // data must not be null, because addAll would throw NullPointerException.
        mList.clear();
        mList.addAll(data);
        // Stops the spinner whether the load came from a pull or from initView.
        swipe_layout_acu.setRefreshing(false);
        if (mList != null) {
            chineMedicineAdapter.notifyDataSetChanged();
            // notifyDataSetChanged rebinds every row, so the device selection is applied again
            // after new data arrives.
            setCheckPosition();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible in a pager, the highlight is re-read because DeviceData
        // may have changed while another page was shown.
        if (isVisibleToUser) {
            setCheckPosition();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same refresh as setUserVisibleHint, for when the fragment is shown again by a show/hide
        // transaction rather than by paging.
        if (!hidden) {
            setCheckPosition();
        }
    }

    /**
     * 设置选中状态的中药
     */
    private void setCheckPosition() {
        // If no device is connected, the current highlight is left as it is.
        if (SPUtil.getBoolean(getContext(), "is_connect", false)) {
            if (chineMedicineAdapter != null) {
                Integer topCheckPosition = DeviceData.getInstance(getActivity()).getTopCheckPosition();
                Integer checkPosition = DeviceData.getInstance(getActivity()).getCheckPosition();
                if (topCheckPosition != null && checkPosition != null) {
                    // Both Integers are null-checked first because this comparison unboxes them.
                    // This fragment passes 1 as the last argument to changeAcu, so 1 marks a
                    // selection made from this list. Any other value, or a missing value, clears
                    // the highlight with -1.
                    if (topCheckPosition == 1) {
                        chineMedicineAdapter.setSelectItem(checkPosition);
                        chineMedicineAdapter.notifyDataSetChanged();
                    } else {
                        chineMedicineAdapter.setSelectItem(-1);
                        chineMedicineAdapter.notifyDataSetChanged();
                    }
                } else {
                    chineMedicineAdapter.setSelectItem(-1);
                    chineMedicineAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void getSystemAcuFail() {
        swipe_layout_acu.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        acuLibraryPresenter.GetMedicine();
    }

    @Override
    public void onItem(int position) {
        // Without a connection nothing is sent and only a toast is shown.
        if (SPUtil.getBoolean(getContext(), "is_connect", false)) {
            SPUtil.AcuParams = 0;
            mPosition = position;
            acuData.clear();
            if (mList != null && mList.size() > 0) {
                // position indexes mList directly; entries whose studied list is null or empty
                // send nothing.
                List<AcuLibraryBean.DataBean.StudiedBean> Listdata = mList.get(position).getStudied();
                if (Listdata != null && Listdata.size() > 0) {
                    acuData = CloudPlasterBLL.getInstance(getContext()).Acupuncture(1, 0, Listdata);
                    CloudPlasterBLL.getInstance(getContext()).sendRemaining(acuData);
                }
            }
        } else {
            ToastUtils.makeText(getContext(), "未连接设备");
        }
    }

    /**
     * 在给定秒数内将档位逐秒提升到目标档位
     *
     * @param time
     * @param context
     * @param gear
     */
    private void startCountDownTime(final int time, final Context context, final int gear) {
        // Starts the ramp at gear 100 before the first tick.
        CloudPlasterBLL.getInstance(context).setGear(5, 100);
        // Integer division: gear 800 over 10 s gives 80 per second. Gear 555 also gives 55 per
        // second, losing the remainder.
        final long miaogear = gear / time;
        timer = new CountDownTimer(time * 1000, 1000) {//毫秒，毫秒
            @Override
            public void onTick(long millisUntilFinished) {
                //每1000毫秒调用一次
                long gear = miaogear * (time - (millisUntilFinished / 1000));
                CloudPlasterBLL.getInstance(context).setGear(5, (int) gear);

            }

            @Override
            public void onFinish() {// 计时完毕时触发
                // Sets the exact target, which restores any remainder lost in the division, such
                // as 555 instead of 550.
                CloudPlasterBLL.getInstance(context).setGear(5, gear);
            }
        };
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions are swallowed, so an unregister of a receiver that is not registered, which
        // throws IllegalArgumentException, does not crash destruction.
        try {
            if (timer != null) {
                timer.cancel();
            }
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    private class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Broadcasts are ignored while this page is not the visible one.
            if (getUserVisibleHint()) {
                String action = intent.getAction();
                if (action.equals("therapy")) {
                    // A "therapy" broadcast carries a serialized DataBean, and only its id is
                    // logged to the server.
                    AcuLibraryBean.DataBean dataBean = (AcuLibraryBean.DataBean) intent.getSerializableExtra("therapy");
                    String params = ParamsUtils.UserAcuLog(dataBean.getId(), getActivity());
                    SessionManager.getInstance().writeToServer(params, context);
                } else if (action.equals("acu_pz_success")) {
                    // mPosition must still be a valid index into mList when this arrives.
                    if (mList != null && mList.size() > 0) {
                        chineMedicineAdapter.setSelectItem(mPosition);
                        chineMedicineAdapter.notifyDataSetChanged();
                        // The trailing 1 is the value setCheckPosition compares against to decide
                        // whether to restore this highlight.
                        DeviceData.getInstance(getContext()).changeAcu(mList.get(mPosition).getId(),
                                mList.get(mPosition).getName(),
                                mPosition,
                                1);
                        String params = ParamsUtils.UserAcuLog(mList.get(mPosition).getId(), getActivity());
                        SPUtil.putString(context, "acu_name", mList.get(mPosition).getName());
                        // The id is stored as a string and the type as the int 1.
                        SPUtil.putString(context, "acu_id", mList.get(mPosition).getId() + "");
                        SPUtil.putInt(context, "acu_type", 1);
                        LogUtil.e("tag", "使用记录：" + params);
                        SessionManager.getInstance().writeToServer(params, context);
                        String time = mList.get(mPosition).getTime();
                        if (!TextUtils.isEmpty(time)) {
                            // time must be numeric; otherwise Integer.parseInt throws
                            // NumberFormatException.
                            CloudPlasterBLL.getInstance(getContext()).setRunTime(Integer.parseInt(time));
                        }
                        if (timer != null) {
                            // Stops a ramp left running by an earlier success, so two timers never
                            // set the gear at once.
                            timer.cancel();
                        }
                        String defauatgear = mList.get(mPosition).getDefault_gear();
                        if (!TextUtils.isEmpty(defauatgear)) {
                            final int gear = Integer.parseInt(defauatgear);//string转int
                            //档位较高时逐步升档
                            if (gear >= 550 && gear <= 1000) {
                                startCountDownTime(10, context, gear);//其中10为定时时长
                            } else if (gear >= 300 && gear <= 500) {
                                startCountDownTime(6, context, gear);//其中6为定时时长
                            } else {
                                // A background thread is used so the 500 ms sleep does not block
                                // the main thread on which onReceive runs.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            Thread.currentThread().sleep(500);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        CloudPlasterBLL.getInstance(context).setGear(5, gear);
                                    }
                                }).start();
                            }
                        }
                        // This runs on every success regardless of the gear path. The run command
                        // is issued about 1 s later, so for ramped gears it arrives partway
                        // through the ramp.
                        new Thread(new Runnable() {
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
    }
}
