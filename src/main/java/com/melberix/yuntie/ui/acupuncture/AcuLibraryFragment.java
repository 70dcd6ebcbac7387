/*
 * Lists acupoint programs fetched by the presenter and, when the device is connected, sends a
 * tapped program's data to the device through CloudPlasterBLL. The device's reply arrives as the
 * "acu_pz_success" broadcast, and only then does the fragment highlight the item. On that reply it
 * also records the choice in DeviceData and SPUtil, uploads a usage log and sets the run time and
 * gear. It then starts the device. The tapped index is held in mPosition between the tap and the
 * broadcast, and the highlight is restored from DeviceData whenever the page becomes visible.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseFragment;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.ui.acupuncture.adapter.AcupunctureAdapter;
import com.melberix.yuntie.ui.acupuncture.presenter.AcuLibraryPresenter;
import com.melberix.yuntie.ui.acupuncture.presenter.AcuLibraryPresenterImpl;
import com.melberix.yuntie.ui.acupuncture.view.AcuLibraryView;
import com.melberix.yuntie.ui.index.presenter.CloudPlasterBLL;
import com.melberix.yuntie.utils.AdapterListener;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 穴位库
 */
public class AcuLibraryFragment extends BaseFragment implements AcuLibraryView, SwipeRefreshLayout.OnRefreshListener, AdapterListener.OnItemListener {
    private AcuLibraryPresenter acuLibraryPresenter;

    private RecyclerView xrv_aculibrary;

    private SwipeRefreshLayout swipe_layout_acu;

    private AcupunctureAdapter acupunctureAdapter;

    private List<AcuLibraryBean.DataBean> mList;

    /**
     * Packets built from the tapped item's studied list; it is cleared on each tap and then
     * replaced by the list CloudPlasterBLL returns.
     */
    private List<byte[]> acuData = new ArrayList<byte[]>();

    /**
     * Gear ramp timer from startCountDownTime; it is kept so a new configuration or onDestroy can
     * cancel a ramp still running.
     */
    private CountDownTimer timer;

    private ImageView ivIcon;

    /**
     * Index of the last tapped item, read later by the "acu_pz_success" handler, so the highlight
     * and log refer to the tap that sent the data.
     */
    private int mPosition;

    private MessageBroadcastReceiver receiver;//穴位监听广播

    private View mView;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_aculibrary, container, false);
        return mView;
    }

    @Override
    public void initView() {
        super.initView();
        hideNavigationBar();
        acuLibraryPresenter = new AcuLibraryPresenterImpl(getActivity(), this);
        xrv_aculibrary = (RecyclerView)mView.findViewById(R.id.xrv_aculibrary);
        swipe_layout_acu = (SwipeRefreshLayout)mView.findViewById(R.id.swipe_layout_acu);
        xrv_aculibrary.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mList = new ArrayList<>();
        acupunctureAdapter = new AcupunctureAdapter(getActivity(), mList, this);
        xrv_aculibrary.setAdapter(acupunctureAdapter);
        // The first load starts here; pull-to-refresh repeats the same call through onRefresh, and
        // both end in getSystemAcuSuccess or getSystemAcuFail.
        acuLibraryPresenter.GetAcuLibrary();
        swipe_layout_acu.setOnRefreshListener(this);
        swipe_layout_acu.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipe_layout_acu.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        receiver = new MessageBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("therapy");
        filter.addAction("acu_pz_success");
        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it; older versions instead require senders to hold the app's BROADCAST
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }
    }

    @Override
    public void getSystemAcuSuccess(List<AcuLibraryBean.DataBean> data) {
        mList.clear();
        mList.addAll(data);
        swipe_layout_acu.setRefreshing(false);
        if (mList != null) {
            acupunctureAdapter.notifyDataSetChanged();
            setCheckPosition();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            setCheckPosition();
        }
    }

    /**
     * Restores the highlight from DeviceData, but only while the "is_connect" flag is set;
     * otherwise the adapter is left unchanged. A top position of 2 is the value this fragment
     * writes through changeAcu, so any other value, or a missing one, clears the selection with
     * -1.
     */
    private void setCheckPosition() {
        if(SPUtil.getBoolean(getContext(), "is_connect", false)) {
            if (acupunctureAdapter != null) {
                Integer topCheckPosition = DeviceData.getInstance(getActivity()).getTopCheckPosition();
                Integer checkPosition = DeviceData.getInstance(getActivity()).getCheckPosition();
                if(topCheckPosition != null && checkPosition != null) {
                    if (topCheckPosition.intValue() == 2) {
                        acupunctureAdapter.setSelectItem(checkPosition);
                        acupunctureAdapter.notifyDataSetChanged();
                    } else {
                        acupunctureAdapter.setSelectItem(-1);
                        acupunctureAdapter.notifyDataSetChanged();
                    }
                }else {
                    acupunctureAdapter.setSelectItem(-1);
                    acupunctureAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setCheckPosition();
            }
        }


    @Override
    public void getSystemAcuFail() {
        swipe_layout_acu.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        acuLibraryPresenter.GetAcuLibrary();
    }

    @Override
    public void onItem(final int position) {
        if(SPUtil.getBoolean(getContext(), "is_connect", false)) {
            SPUtil.AcuParams = 0;
            mPosition = position;
            acuData.clear();
            if (mList!= null && mList.size() > 0) {
                List<AcuLibraryBean.DataBean.StudiedBean> Listdata = mList.get(position).getStudied();
                if (Listdata != null && Listdata.size() > 0) {
                    acuData = CloudPlasterBLL.getInstance(getContext()).
                            Acupuncture(1, 0, Listdata);
                    CloudPlasterBLL.getInstance(getContext()).sendRemaining(acuData);
                }
            }
        }else {
            ToastUtils.makeText(getContext(),"未连接设备");
        }
    }


    /**
     * 广播
     */
    private class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getUserVisibleHint()) {
                String action = intent.getAction();
                if(action.equals("therapy")){
                // A "therapy" broadcast carries its own DataBean and only uploads a usage log for
                // it, without touching the device.
                AcuLibraryBean.DataBean dataBean = (AcuLibraryBean.DataBean) intent.getSerializableExtra("therapy");
                String params = ParamsUtils.UserAcuLog(dataBean.getId(),getActivity());
                SessionManager.getInstance().writeToServer(params, context);
                }else if(action.equals("acu_pz_success")){
                    //穴位配置成功后
                     if( mList!= null && mList.size() > 0 ){
                         // mPosition is the item from the most recent onItem, so this assumes the
                         // confirmation belongs to that tap.
                         acupunctureAdapter.setSelectItem(mPosition);//设置选中item
                         acupunctureAdapter.notifyDataSetChanged();//刷新
                         //记录当前选中的位置
                         DeviceData.getInstance(getContext()).changeAcu(
                                 mList.get(mPosition).getId(),
                                 mList.get(mPosition).getName(),
                                 mPosition,
                                 2);
                         //记录使用日志
                          String params = ParamsUtils.UserAcuLog(mList.get(mPosition).getId(),getActivity());
                            // Saves the item name and id and sets "acu_type" to 1, while
                            // DeviceData above receives 2 as its top position.
                            SPUtil.putString(context,"acu_name",mList.get(mPosition).getName());
                            SPUtil.putString(context,"acu_id",mList.get(mPosition).getId()+"");
                            SPUtil.putInt(context,"acu_type",1);
                         LogUtil.e("tag","使用记录："+params);
                        SessionManager.getInstance().writeToServer(params, context);
                         //设置时间 和  档位
                        String time = mList.get(mPosition).getTime();
                        // The item's time string is parsed as an integer and becomes the run time;
                        // an empty value keeps whatever run time is already set.
                        if (!TextUtils.isEmpty(time)) {
                            CloudPlasterBLL.getInstance(getContext()).setRunTime(Integer.parseInt(time));
                        }
                        // A ramp left from an earlier configuration is cancelled so two timers
                        // cannot send gear values at once.
                        if (timer != null) {
                            timer.cancel();
                        }
                        String defauatgear = mList.get(mPosition).getDefault_gear();
                        if (!TextUtils.isEmpty(defauatgear)) {
                            final int gear = Integer.parseInt(defauatgear);
                            // Gears from 550 to 1000 ramp up over 10 seconds and gears from 300 to
                            // 500 over 6 seconds. Any other value, such as 200 or 520, is sent
                            // directly after a 500 ms pause.
                            if(gear >= 550 && gear <=1000){//判断档位值是否是大气压档位，这个档位需要倒计时
                                startCountDownTime(10,context,gear);
                            }else if(gear >= 300 && gear <= 500){//小气压
                                startCountDownTime(6,context,gear);
                            }else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Thread.sleep(500);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        CloudPlasterBLL.getInstance(context).setGear(5, gear);
                                    }
                                }).start();
                            }
                        }
                        //设置完成后执行
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // The device is started one second after the settings, on a
                                    // separate thread; a ramp of 6 or 10 seconds is still raising
                                    // the gear while it runs.
                                    Thread.sleep(1000);
                                }catch(Exception e){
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

    /**
     *
     * @param time  倒计时时间，秒
     * @param context
     * @param gear 档位
     */
    private void startCountDownTime(final int time, final Context context, final int gear) {
        // Sends 100 first as a starting gear before the ramp begins.
        CloudPlasterBLL.getInstance(context).setGear(5, 100);
        // The per-second step uses integer division. For gear 800 over 10 seconds it is 80; for
        // gear 500 over 6 seconds it is 83, so the ticks climb by 83 and onFinish sends the exact
        // 500.
        final long miaogear = gear / time;
        timer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds elapsed times the step: with 800 over 10 seconds and 7000 ms
                // remaining, 80 × (10 − 7) = 240.
                long gear =  miaogear * (time - (millisUntilFinished/1000));
                CloudPlasterBLL.getInstance(context).setGear(5, (int)gear);
            }

            @Override
            public void onFinish() {
                // The final tick sends the requested gear exactly, covering any remainder lost to
                // the integer step.
                CloudPlasterBLL.getInstance(context).setGear(5, gear);
            }
        };
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from cancelling the timer or unregistering the receiver is caught and
        // ignored.
        try {
            if (timer != null) {
                timer.cancel();
            }
            getActivity().unregisterReceiver(receiver);
        }catch (Exception ex){}
    }
}
