/*
 * Shows two lists of acupuncture plans in one RecyclerView, picked by two radio-button tabs:
 * custom treatment plans (tab 0, AcupunctureListAdapter) and recently used items (tab 1,
 * AcupunctureAdapter). Both lists are loaded through MyAcuPresenter, which reports back through
 * the MyAcuView methods. Tapping a row while the "is_connect" preference is true builds byte
 * packets from that row's studied entries, sends them through CloudPlasterBLL and remembers the
 * row in itemPosition. When an "acu_pz_success" broadcast later arrives, the receiver highlights
 * that row, records the choice in SPUtil and DeviceData, logs the use to the server, then sets run
 * time and level before starting the device. mList, mPosition and itemPosition are shared by all
 * these steps, so a row index only has meaning against the list of the current tab.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseFragment;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.ui.acupuncture.adapter.AcupunctureAdapter;
import com.melberix.yuntie.ui.acupuncture.adapter.AcupunctureListAdapter;
import com.melberix.yuntie.ui.acupuncture.presenter.MyAcuPresenter;
import com.melberix.yuntie.ui.acupuncture.presenter.MyAcuPresenterImpl;
import com.melberix.yuntie.ui.acupuncture.view.MyAcuView;
import com.melberix.yuntie.ui.index.presenter.CloudPlasterBLL;
import com.melberix.yuntie.ui.person.widget.ToleranceProblemActivity;
import com.melberix.yuntie.utils.AdapterListener;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the listener for pull-to-refresh, tab and button clicks, row clicks and row
 * deletion, and it is passed as the listener to whichever adapter is built.
 */
public class MyAcupunctureFragment extends BaseFragment implements MyAcuView, SwipeRefreshLayout.OnRefreshListener,
        AdapterListener.OnItemListener, View.OnClickListener,
        AcupunctureListAdapter.OnClickCallBack {

    private View mView;

    /**
     * 0 定制方案 1 近期使用
     */
    private int mPosition = R.id.rb_myAcu_TailorPlan;

    // 定制方案
    private RadioButton rb_TailorPlan;
    // 近期使用
    private RadioButton rb_NearUse;
    /**
     * Indexed by tab number (0 plan, 1 recent) in step with selectStr, where setSelected keeps the
     * value 0 for the chosen tab and 1 for the other.
     */
    private RadioButton[] radioButtons;
    private int[] selectStr;
    private MyAcuPresenter mPresenter;
    /**
     * Holds the rows of whichever tab loaded last; each successful load clears and refills this
     * same list object and hands it to a new adapter, and the receiver reads it by itemPosition.
     */
    private List<AcuLibraryBean.DataBean> mList = new ArrayList<>();
    private AcupunctureListAdapter myacupunctureAdapter;

    private RecyclerView recyclerView;
    private AcupunctureAdapter acupunctureAdapter;
    private CountDownTimer timer;
    private SwipeRefreshLayout swipe_layout_myacu;
    private Button btn_myacup_test;
    private RelativeLayout ly_acu_load_emply;
    private MessageBroadcastReceiver receiver;
    private TextView tv_hint_text;

    /**
     * The row tapped in onItem, read back when the confirmation broadcast arrives.
     */
    private int itemPosition;
    /**
     * Static, so it outlives the fragment and is shared through getAcuData; onItem empties it and
     * then replaces it with the packets built for the tapped row.
     */
    private static List<byte[]> acudata = new ArrayList<byte[]>();

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_myacupuncture, container, false);
        return mView;
    }

    @Override
    public void initView() {
        super.initView();
        hideNavigationBar();
        // The presenter answers through this fragment's MyAcuView methods, so the success and
        // failure callbacks below are its only outputs.
        mPresenter = new MyAcuPresenterImpl(getActivity(), this);
        rb_TailorPlan = (RadioButton) mView.findViewById(R.id.rb_myAcu_TailorPlan);
        rb_NearUse = (RadioButton) mView.findViewById(R.id.rb_myAcu_NearUse);
        radioButtons = new RadioButton[]{
                rb_TailorPlan,
                rb_NearUse
        };
        // 0 marks the selected tab; setSelected(0) at the end of initView also replaces
        // mPosition's initial resource-id value with 0 before any switch reads it.
        selectStr = new int[]{0, 1};

        recyclerView = (RecyclerView) mView.findViewById(R.id.recy_list_myacu);
        swipe_layout_myacu = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_layout_myacu);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        btn_myacup_test = (Button) mView.findViewById(R.id.btn_myacup_test);
        ly_acu_load_emply = (RelativeLayout) mView.findViewById(R.id.ly_acu_load_emply);
        tv_hint_text = (TextView) mView.findViewById(R.id.tv_load_empty);
        swipe_layout_myacu.setOnRefreshListener(this);

        swipe_layout_myacu.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipe_layout_myacu.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        receiver = new MessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("acu_pz_success");
        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it; earlier versions instead require the sender to hold the app's
        // BROADCAST permission. The matching unregister is in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }
        btn_myacup_test.setOnClickListener(this);
        rb_NearUse.setOnClickListener(this);
        rb_TailorPlan.setOnClickListener(this);
        // Starts on the plan tab and loads it at once, so GetTreatmentPlanSuccess or getFail is
        // the first result to arrive.
        setSelected(0);
        mPresenter.GetTreatmentPlan();
    }

    /**
     * Deselects whichever tab holds 0, then marks checkId; for example, from {0,1}, setSelected(1)
     * turns index 0 into 1 and deselects it, then sets selectStr[1] to 0, selects the recent tab
     * and makes mPosition 1. checkId must be 0 or 1, or the array index fails.
     */
    private void setSelected(int checkId) {
        for (int i = 0; i < selectStr.length; i++) {
            if (selectStr[i] == 0) {
                selectStr[i] = 1;
                radioButtons[i].setSelected(false);
            }
        }
        selectStr[checkId] = 0;
        radioButtons[checkId].setSelected(true);
        mPosition = checkId;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void nearbyAcuSuccess(List<AcuLibraryBean.DataBean> data) {
        // Result path for the recent tab: stop the spinner, show the list, hide the empty view,
        // and bind a fresh AcupunctureAdapter to the refilled mList.
        swipe_layout_myacu.setRefreshing(false);
        swipe_layout_myacu.setVisibility(View.VISIBLE);
        ly_acu_load_emply.setVisibility(View.GONE);
        mList.clear();
        mList.addAll(data);
        if (mList != null) {
            acupunctureAdapter = new AcupunctureAdapter(getActivity(), mList, this);
            recyclerView.setAdapter(acupunctureAdapter);
            // A row is highlighted only while connected and when DeviceData says the active choice
            // came from this tab (topCheckPosition 4, which the receiver writes for tab 1); any
            // other value or a missing position clears the highlight with -1.
            if (SPUtil.getBoolean(getContext(), "is_connect", false)) {
                Integer topCheckPosition = DeviceData.getInstance(getActivity()).getTopCheckPosition();
                Integer checkPosition = DeviceData.getInstance(getActivity()).getCheckPosition();
                if (acupunctureAdapter != null) {
                    if (topCheckPosition != null && checkPosition != null) {
                        if (topCheckPosition == 4) {
                            acupunctureAdapter.setSelectItem(checkPosition);
                            acupunctureAdapter.notifyDataSetChanged();
                        } else {
                            acupunctureAdapter.setSelectItem(-1);
                            acupunctureAdapter.notifyDataSetChanged();
                        }
                    } else {
                        acupunctureAdapter.setSelectItem(-1);
                        acupunctureAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void GetTreatmentPlanSuccess(List<AcuLibraryBean.DataBean> data) {
        swipe_layout_myacu.setRefreshing(false);
        swipe_layout_myacu.setVisibility(View.VISIBLE);
        ly_acu_load_emply.setVisibility(View.GONE);
        mList.clear();
        mList.addAll(data);
        // Same flow as nearbyAcuSuccess but for the plan tab, whose rows are matched by
        // topCheckPosition 3.
        myacupunctureAdapter = new AcupunctureListAdapter(getActivity(), mList, this, this);
        recyclerView.setAdapter(myacupunctureAdapter);
        if (SPUtil.getBoolean(getContext(), "is_connect", false)) {
            Integer topCheckPosition = DeviceData.getInstance(getActivity()).getTopCheckPosition();
            Integer checkPosition = DeviceData.getInstance(getActivity()).getCheckPosition();
            if (myacupunctureAdapter != null) {
                if (topCheckPosition != null && checkPosition != null) {
                    if (topCheckPosition == 3) {
                        myacupunctureAdapter.setSelectItem(checkPosition);
                        myacupunctureAdapter.notifyDataSetChanged();
                    } else {
                        myacupunctureAdapter.setSelectItem(-1);
                        myacupunctureAdapter.notifyDataSetChanged();
                    }
                } else {
                    myacupunctureAdapter.setSelectItem(-1);
                    myacupunctureAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-syncs the highlight each time the fragment becomes visible, since the active choice
        // in DeviceData can change while it is off screen.
        if (isVisibleToUser) {
            setCheckPosition();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers visibility changes made by show and hide, which do not go through
        // setUserVisibleHint.
        if (!hidden) {
            setCheckPosition();
        }
    }

    /**
     * Applies the same 3-or-4 rule as the load callbacks, but only to the current tab's adapter;
     * it does nothing while disconnected or before that tab's adapter exists.
     */
    private void setCheckPosition() {
        if (SPUtil.getBoolean(getContext(), "is_connect", false)) {
            Integer topCheckPosition = DeviceData.getInstance(getActivity()).getTopCheckPosition();
            Integer checkPosition = DeviceData.getInstance(getActivity()).getCheckPosition();
            switch (mPosition) {
                case 0:
                    if (myacupunctureAdapter != null) {
                        if (topCheckPosition != null && checkPosition != null) {
                            if (topCheckPosition == 3) {
                                myacupunctureAdapter.setSelectItem(checkPosition);
                                myacupunctureAdapter.notifyDataSetChanged();
                            } else {
                                myacupunctureAdapter.setSelectItem(-1);
                                myacupunctureAdapter.notifyDataSetChanged();
                            }
                        } else {
                            myacupunctureAdapter.setSelectItem(-1);
                            myacupunctureAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1:
                    if (acupunctureAdapter != null) {
                        if (topCheckPosition != null && checkPosition != null) {
                            if (topCheckPosition == 4) {
                                acupunctureAdapter.setSelectItem(checkPosition);
                                acupunctureAdapter.notifyDataSetChanged();
                            } else {
                                acupunctureAdapter.setSelectItem(-1);
                                acupunctureAdapter.notifyDataSetChanged();
                            }
                        } else {
                            acupunctureAdapter.setSelectItem(-1);
                            acupunctureAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void getFail() {
        // On failure the shared list is emptied and hidden, and the empty view shows a hint chosen
        // by tab; notifying the old adapter keeps it in step with the now-empty mList.
        swipe_layout_myacu.setRefreshing(false);
        mList.clear();
        swipe_layout_myacu.setVisibility(View.GONE);
        ly_acu_load_emply.setVisibility(View.VISIBLE);
        switch (mPosition) {
            case 0:
                if (myacupunctureAdapter != null) {
                    myacupunctureAdapter.notifyDataSetChanged();
                }
                tv_hint_text.setText("申请个性化专属治疗方案，缓解疼痛效率提升30%");
                break;
            case 1:
                if (acupunctureAdapter != null) {
                    acupunctureAdapter.notifyDataSetChanged();
                }
                tv_hint_text.setText("暂无近期使用记录");
                break;
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * 下拉刷新
     */

    private void refresh() {

        // Reloads only the current tab; the result arrives through the success or failure
        // callbacks above.
        switch (mPosition) {
            case 0:
                mPresenter.GetTreatmentPlan();
                break;
            case 1:
                mPresenter.GetNearByAcu();
                break;
        }
    }

    private void colorrefresh(int pos) {
        // Unlike setCheckPosition there is no null check here, so this relies on the current tab's
        // adapter having been created by a successful load.
        switch (mPosition) {
            case 0:
                myacupunctureAdapter.setSelectItem(pos);
                myacupunctureAdapter.notifyDataSetChanged();
                break;
            case 1:
                acupunctureAdapter.setSelectItem(pos);
                acupunctureAdapter.notifyDataSetChanged();
                break;
        }
    }

    // recycerView item点击回调
    @Override
    public void onItem(int position) {
        // Packets are built and sent only while connected; otherwise a toast is shown and neither
        // itemPosition nor acudata changes.
        if (SPUtil.getBoolean(getContext(), "is_connect", false)) {
            // Resets the shared parameter counter and remembers the row before the send, so the
            // broadcast handler can find it later.
            SPUtil.AcuParams = 0;
            itemPosition = position;

            acudata.clear();


            if (mList != null && mList.size() > 0) {
                // Only rows with at least one studied entry produce packets; an empty row sends
                // nothing, yet itemPosition has already been updated and acudata emptied.
                List<AcuLibraryBean.DataBean.StudiedBean> Listdata = mList.get(position).getStudied();

                if (Listdata != null && Listdata.size() > 0) {
                    // The returned list becomes acudata, and that same list is what sendRemaining
                    // receives.
                    acudata = CloudPlasterBLL.getInstance(getContext()).Acupuncture(1, 0, Listdata);
                    CloudPlasterBLL.getInstance(getContext()).sendRemaining(acudata);
                }
            }
        } else {
            ToastUtils.makeText(getContext(), "未连接设备");
        }
    }

    /**
     * Returns the current static list itself; a caller keeping the reference sees it emptied by
     * the next onItem, while the replacement list reaches only later calls.
     */
    public static List<byte[]> getAcuData() {
        return acudata;
    }


    //    0 定制方案  1 近期使用
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_myAcu_TailorPlan:
                // Tapping the tab that is already selected does nothing, so no second load is
                // started.
                if (mPosition != 0) {
                    setSelected(0);
                    mPresenter.GetTreatmentPlan();
                }
                break;
            case R.id.rb_myAcu_NearUse:
                if (mPosition != 1) {
                    setSelected(1);
                    mPresenter.GetNearByAcu();
                }
                break;
            // 公差测试题
            case R.id.btn_myacup_test:

                // The tolerance test screen opens only while connected; otherwise a short toast
                // asks for a connection.
                if (SPUtil.getBoolean(getActivity(), "is_connect", false))
                    startActivity(new Intent(getActivity(), ToleranceProblemActivity.class));
                else ToastUtils.show(getActivity(), "请连接设备", Toast.LENGTH_SHORT);

                break;
        }
    }

    @Override
    public void ondelete(AcuLibraryBean.DataBean dataBean) {
        LogUtil.e("tag", "删除的id：" + dataBean.getParts_id());
        // Deletion is keyed by parts_id, the same field the receiver stores as acu_id for plan
        // rows.
        mPresenter.DeleteAcu(dataBean.getParts_id());
    }


    /**
     * 启动倒计时，逐秒将档位升至 gear
     */
    private void startCountDownTime(int time, final Context context, final int gear) {

        // The level is first set to 100, then raised on each one-second tick by a whole-number
        // step gear/time: for gear 600 and time 10 the step is 60, and a tick reporting 7000 ms
        // left sets 60*(10-7)=180.
        CloudPlasterBLL.getInstance(context).setGear(5, 100);
        final long miaogear = gear / time;
        timer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.e("tag", "onTick  " + millisUntilFinished / 1000);

                // With a target not divisible by time, such as 555 over 10 s, the step is 55 and
                // the ticks stop short of the target.
                long currentgear = miaogear * (time - millisUntilFinished / 1000);
                CloudPlasterBLL.getInstance(context).setGear(5, (int) currentgear);


            }

            @Override
            public void onFinish() {

                LogUtil.e("tag", "onTick -- 倒计时结束");
                // Sets the exact target, covering the remainder that the whole-number step leaves
                // out.
                CloudPlasterBLL.getInstance(context).setGear(5, gear);

            }
        };
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so no level changes are issued after the fragment is gone; an
        // exception from unregistering, as for a receiver that is not registered, is ignored.
        try {
            if (timer != null) {
                timer.cancel();
            }
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Handles the confirmation broadcast that follows a send from onItem.
     */
    private class MessageBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(final Context context, Intent intent) {
            // Acts only while the fragment is visible to the user and rows are loaded;
            // itemPosition is taken to still index the current mList.
            if (getUserVisibleHint() && intent.getAction().equals("acu_pz_success") && mList != null && mList.size() > 0) {

                colorrefresh(itemPosition);
                Integer topCheck = null;
                SPUtil.putString(context, "acu_name", mList.get(itemPosition).getName());
                // The two tabs store different values: plan rows save parts_id with type 2 and
                // topCheck 3, recent rows save id with type 1 and topCheck 4; the load callbacks
                // and setCheckPosition later compare that topCheck to restore the highlight.
                switch (mPosition) {
                    case 0:
                        topCheck = 3;
                        SPUtil.putString(context, "acu_id", "" + mList.get(itemPosition).getParts_id());
                        SPUtil.putInt(context, "acu_type", 2);
                        break;
                    case 1:
                        topCheck = 4;
                        SPUtil.putString(context, "acu_id", "" + mList.get(itemPosition).getId());
                        SPUtil.putInt(context, "acu_type", 1);
                        break;
                }
                DeviceData.getInstance(getContext()).changeAcu(mList.get(itemPosition).getId(), mList.get(itemPosition).getName(), itemPosition, topCheck);
                // 保存使用记录
                String params = ParamsUtils.UserAcuLog(mList.get(itemPosition).getId(), getActivity());
                LogUtil.e("tag", "使用记录：" + params);
                SessionManager.getInstance().writeToServer(params, context);
                // A non-empty time string sets the run time; an empty or null one leaves it
                // unchanged.
                String time = mList.get(itemPosition).getTime();
                if (!TextUtils.isEmpty(time))
                    CloudPlasterBLL.getInstance(getContext()).setRunTime(Integer.parseInt(time));

                // A ramp still running from an earlier confirmation is stopped before a new level
                // is chosen.
                if (timer != null) {
                    timer.cancel();
                }
                final String defauatgear = mList.get(itemPosition).getDefault_gear();
                if (!TextUtils.isEmpty(defauatgear)) {

                    final int gear = Integer.parseInt(defauatgear);

                    // Ramp length depends on the target: 550 to 1000 ramps over 10 s and 300 to
                    // 500 over 6 s. Any other value (below 300, 501 to 549, above 1000) is set in
                    // one step after 500 ms on a background thread. A missing default_gear leaves
                    // the level untouched.
                    if (gear >= 550 && gear <= 1000) {
                        startCountDownTime(10, context, gear);

                    } else if (gear >= 300 && gear <= 500) {
                        startCountDownTime(6, context, gear);
                    } else {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CloudPlasterBLL.getInstance(context).setGear(5, gear);

                            }
                        }).start();


                    }

                }

                // run() is called one second after the broadcast on its own thread, after the 500
                // ms single-step level change; in the ramped cases the timer is still rising when
                // run() is called.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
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
