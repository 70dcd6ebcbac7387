/*
 * Home screen for a Bluetooth-controlled device. It shows the gear, symptom level, battery,
 * countdown and timer, and forwards button presses to an IndexPresenter, which calls back through
 * the IndexView setters to repaint. Before any scan it runs a location chain: the runtime
 * permission on Android M and later, then the system location switch. Each step may leave the
 * screen and come back through onRequestPermissionsResult or onActivityResult, and the chain ends
 * in isChangeDevice. Connection state comes from the "is_connect" preference, and part and
 * acupoint names come from DeviceData for the stored "device_bt_address". The presenter, the gear
 * arc and the timer label sit in static fields so other classes can read the current gear and
 * timer value through static getters.
 */
package com.melberix.yuntie.ui.index;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bt.communicate.BluetoothManager;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.ui.index.presenter.IndexPresenter;
import com.melberix.yuntie.ui.index.presenter.IndexPresenterImpl;
import com.melberix.yuntie.ui.index.view.IndexView;
import com.melberix.yuntie.ui.person.widget.ChatEaseActivity;
import com.melberix.yuntie.ui.person.widget.ToleranceProblemActivity;
import com.melberix.yuntie.utils.AndroidUtil;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.NetworkConnectedUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.view.ArcProgress;
import com.melberix.yuntie.view.CustomPopupWindow;
import com.melberix.yuntie.view.DialogMaker;
import com.melberix.yuntie.view.GuideDialog;
import com.melberix.yuntie.view.WaveHelper;
import com.melberix.yuntie.view.WaveView;

/**
 * Serves as the presenter's view and as the single click listener for every button, plugin tile
 * and popup entry; onClick tells them apart by view id.
 */
public class IndexFragment extends Fragment implements IndexView, View.OnClickListener {

    //顶部标题栏 相关的内容

    private LinearLayout mTitleLayout;

    private RelativeLayout rel_BT_status;
    private LinearLayout mRelChangeDevice;
    //首页插件
    private LinearLayout mLinearPart;    //首页插件中的 部位 插件


    private View topPopView;

    private TextView tv_pop_contact;
    private TextView tv_pop_opinion;
    private TextView tv_pop_test;


    private View mView;

    // 电量
    private ImageView mIvBattery;  //电池图标
    public TextView mTvBattery; //电量值
    private RelativeLayout rel_home_right;//首页右上角连接按钮
    private CustomPopupWindow popupWindow;  //弹出控件


    private ProgressBar progress_bar_battery;//电池图标
    // 圆形进度条
    private ArcProgress mAPLevel;//病症等级进度条
    private TextView mTvPain;//病症等级
    private RelativeLayout rl_home_device;//首页插件中的 设备 插件
    private ImageView iv_pain_icon;//病症图标
    //首页插件中的按钮
    private TextView tv_device;//设备插件文字
    private TextView mTvParts;



    /**
     * Static so getInstance, backScan and other classes can reach the presenter built in initView;
     * each new view creation replaces it with a presenter bound to the newest fragment.
     */
    public static IndexPresenter mPresenter;
    /**
     * Static so getmAPGear can report the gear from outside; its max starts at 20 and
     * setMaxprogress recomputes it.
     */
    public static ArcProgress mAPGear;// 档位进度条

    private  LinearLayout linear_index_battery;
    private TextView mTvIsConnect;//标题连接状态文字
    private TextView mTVAcupunctureName;//穴位名称
    private RelativeLayout rl_home_time;//定时插件的布局

    /**
     * Static so getTime can parse it; it holds either the fixed default label or a number followed
     * by one unit character.
     */
    public static TextView tv_timely;//定时插件的文字
    private ImageView iv_timely;//定时插件的图标

    private ImageView iv_part;//首页插件中的部位插件图标
    private TextView tv_part;//首页插件中的部位插件文字

    private ImageView iv_device;//设备插件图标



    //首页圆形，药水波纹的参数
    private int mBorderColor = Color.parseColor("#44FFFFFF");
    private int mBorderWidth = 0;

    private WaveHelper mWaveHelper1;//波纹的帮助类
    private WaveHelper mWaveHelper2;

    private WaveView mWaveView1;
    private WaveView mWaveView2;
    private Button mBtSub;
    private Button mBtAdd;
    private Button mBtOnOff;
    /**
     * Set only by a change-device click and never reset here; isChangeDevice compares it to decide
     * whether a finished permission check ends in a scan or in the presenter's change-device
     * action.
     */
    private int onClickId;//根据方法判断执行哪个函数

    private Dialog guideDialog;
    /**
     * Gates only the scale animation on mAPLevel; the repeating runnable keeps rescheduling itself
     * while this is false.
     */
    private boolean isRunAnim = true;



    /**
     * The first code pairs requestPermissions with onRequestPermissionsResult, the second pairs
     * the location settings screen with onActivityResult; the call-phone request uses the literal
     * 123.
     */
    private static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 0X00;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 0x02;

    private Handler handler = new Handler();
    /**
     * After the first post in initAnim it reposts itself every 6000 ms until onDestroyView removes
     * it, so the level arc pulses every six seconds while connected.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //每隔6s循环执行run方法
            if (isRunAnim) {
                mAPLevel.startAnimation(scale);
            }

            handler.postDelayed(this, 6000);
        }
    };

    /**
     * Loaded in initAnim before the first post, so the runnable never sees it unset.
     */
    private Animation scale;

    public IndexFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static IndexFragment newInstance() {
        Bundle args = new Bundle();
        IndexFragment fragment = new IndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mView must be assigned before initView runs, because every $ lookup searches it.
        mView = inflater.inflate(R.layout.fragment_index, container, false);
        initView();

        return mView;
    }

    /**
     * Unchecked cast: the assignment target decides T, so binding an id to the wrong view type
     * fails with ClassCastException at that assignment.
     */
    protected <T extends View> T $(int id) {
        return (T) mView.findViewById(id);
    }

    /**
     * Fragments switched with show and hide get no onResume, so the part and acupoint labels are
     * refreshed here from the stored address; this runs on both hiding and showing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String device_bt_address = SPUtil.getString(getContext(), "device_bt_address", "");
        mTvParts.setText(DeviceData.getInstance(getContext()).getPart(device_bt_address));
        mTVAcupunctureName.setText(DeviceData.getInstance(getContext()).getAcuName(device_bt_address));


    }

    public void initView() {
        mIvBattery = $(R.id.iv_battery);
        mTvBattery = $(R.id.tv_battery);
        mAPGear = $(R.id.arc_pg_gear);
        mAPLevel = $(R.id.arc_pg_level);
        mTvPain = $(R.id.tv_home_pain);

        iv_pain_icon = $(R.id.iv_home_pain_icon);
        mTvIsConnect = $(R.id.tv_title_mid);
        mTVAcupunctureName = $(R.id.tv_home_acupuncture_name);
        mTvParts = $(R.id.tv_home_acupuncture_part);
        rl_home_time = $(R.id.rl_home_time);

        rl_home_device = $(R.id.rl_home_device);
        mLinearPart = $(R.id.linear_home_part);

        iv_timely = $(R.id.iv_home_timely);

        iv_part = $(R.id.iv_home_part);
        iv_device = $(R.id.iv_home_device);

        tv_timely = $(R.id.tv_home_timely);
        tv_part = $(R.id.tv_home_parts);

        tv_device = $(R.id.tv_home_device);
        rel_BT_status = $(R.id.rel_home_BT_status);
        mTitleLayout = $(R.id.linear_title_bar);
        linear_index_battery = $(R.id.linear_index_battery);
        // Default scale of 20 steps, used until the presenter calls setMaxprogress.
        mAPGear.setMax(20);
        // Pushes the title bar down by the status bar height by replacing its layout params with a
        // copy that carries a top margin.
        int statusBarHeight = getStatusBarHeight(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mTitleLayout.getLayoutParams());
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        mTitleLayout.setLayoutParams(layoutParams);
        progress_bar_battery = $(R.id.progress_bar_battery);
        mRelChangeDevice = $(R.id.rel_home_changedevice);
        rel_home_right = $(R.id.rel_home_right);

        mWaveView1 = $(R.id.wave1);
        // Two overlapping waves with different levels (0.8 and 0.75) and amplitudes give a layered
        // surface; their helpers start in onResume and are cancelled in onPause.
        mWaveView1.setBorder(mBorderWidth, mBorderColor);
        mWaveView1.setWaterLevelRatio(0.8f);
        mWaveView1.setAmplitudeRatio(0.04f);

        mWaveHelper1 = new WaveHelper(mWaveView1);

        mWaveView2 = $(R.id.wave2);
        mWaveView2.setBorder(mBorderWidth, mBorderColor);
        mWaveView2.setWaterLevelRatio(0.75f);
        mWaveView2.setAmplitudeRatio(0.02f);



        mWaveHelper2 = new WaveHelper(mWaveView2);
        mBtSub = $(R.id.bt_sub);
        mBtAdd = $(R.id.bt_add);
        mBtOnOff = $(R.id.bt_on_off);

        mBtSub.setOnClickListener(this);
        mBtAdd.setOnClickListener(this);
        mBtOnOff.setOnClickListener(this);

        // 添加对应的点击监听
        rl_home_time.setOnClickListener(this);
        rel_BT_status.setOnClickListener(this);
        mRelChangeDevice.setOnClickListener(this);
        rel_home_right.setOnClickListener(this);
        rl_home_time.setOnClickListener(this);
        mLinearPart.setOnClickListener(this);
        rl_home_device.setOnClickListener(this);

//      创建对应的下拉列表对象
        topPopView = View.inflate(getActivity(), R.layout.home_pop_view, null);

        tv_pop_contact = topPopView.findViewById(R.id.tv_home_right_contact);
        tv_pop_opinion = topPopView.findViewById(R.id.tv_home_right_Opinion);
        tv_pop_test = topPopView.findViewById(R.id.tv_home_right_test);

        tv_pop_contact.setOnClickListener(this);
        tv_pop_opinion.setOnClickListener(this);
        tv_pop_test.setOnClickListener(this);


        // Must come before checkBluetoothPermission, which can reach mPresenter.onBTStart
        // synchronously when permission and location are already on.
        mPresenter = new IndexPresenterImpl(getActivity(), this, mTvIsConnect);

        checkBluetoothPermission();


        // Starts the six-second pulse timer.
        initAnim();
        guideDialog = GuideDialog.showGuideDialog(getActivity());

        // The guide shows when the stored version code differs from the installed one; with
        // nothing stored, 0 is compared, so a first launch shows it unless the app's version code
        // is 0. Any failure while showing is swallowed.
        int guild_code = SPUtil.getInt(getActivity(), "guide_dialog", 0);//引导图需要显示的版本
        if (guild_code != AndroidUtil.getVersionCode(getActivity())) {
            try{
                if(guideDialog != null && !guideDialog.isShowing()){
                   guideDialog.show();
                }
            }catch (Exception e){}

        }
    }

    /**
     * Casts to the implementation class. Returns null before any view has been created, and throws
     * ClassCastException if mPresenter holds another IndexPresenter type.
     */
    public static IndexPresenterImpl getInstance() {
        return (IndexPresenterImpl) mPresenter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Wave animations run only while the fragment is resumed; onResume restarts them.
        mWaveHelper1.cancel();
        mWaveHelper2.cancel();

    }

    @Override
    public void onResume() {
        super.onResume();
        mWaveHelper1.start();
        mWaveHelper2.start();
        // Re-reads the part and acupoint names on every resume so they follow the saved device
        // address.
        String device_bt_address = SPUtil.getString(getContext(), "device_bt_address", "");
        mTvParts.setText(DeviceData.getInstance(getContext()).getPart(device_bt_address));
        mTVAcupunctureName.setText(DeviceData.getInstance(getContext()).getAcuName(device_bt_address));


    }

    @Override
    public void onClick(View v) {

        // The popup and change-device clicks are handled here; every other registered view falls
        // through to default.
        switch (v.getId()) {

            // A new full-screen popup is built on each open and anchored below the tapped view.
            case R.id.rel_home_right:
                // 点击右上角的下拉列表
                TopPopupWindow();

                //在点击的控件下方显示
                popupWindow.showAsDropDown(v);

                break;
            case R.id.rel_home_changedevice://点击重新换一换设备


                LogUtil.e("tag", "更换设备");

                try {
                    // The id is stored before Bluetooth is requested so that the permission chain,
                    // which may finish asynchronously, ends in the change-device action. The chain
                    // starts only when turnOnBluetooth returns true, and exceptions are swallowed.
                    onClickId = v.getId();
                    if(BluetoothManager.turnOnBluetooth(getActivity())) {
                        checkBluetoothPermission();
                    }
                } catch (Exception e) {

                }
                break;
            case R.id.tv_home_right_contact:
                // Below Android M the permission is granted at install, so the call is placed
                // directly. Otherwise a missing permission is requested with code 123 and the call
                // continues in onRequestPermissionsResult; the popup closes either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE);
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 123);

                    } else {
                        callPhone();
                    }
                } else {
                    callPhone();
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.tv_home_right_Opinion:
                //跳转到在线咨询的页面
                Intent intent = new Intent(getActivity(), ChatEaseActivity.class);
                // Opens the chat screen with a fixed userId extra, then closes the popup.
                intent.putExtra("userId", "1000000");
                startActivity(intent);
                if (popupWindow != null) {
                    popupWindow.dismiss();

                }

                break;
            case R.id.tv_home_right_test:
                // The test screen opens only when the stored connection flag is set; otherwise a
                // toast asks the user to connect.
                if (SPUtil.getBoolean(getActivity(), "is_connect", false)) {
                    Intent feedbackIntent = new Intent(getActivity(), ToleranceProblemActivity.class);
                    startActivity(feedbackIntent);
                } else {
                    ToastUtils.show(getActivity(), "请连接设备", Toast.LENGTH_SHORT);

                }


                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                break;

            default:
                // Covers the plus, minus and on/off buttons, the Bluetooth status area and the
                // timer, part and device tiles. Clicks are dropped while the connection flag is
                // false, so the presenter receives them only when connected.
                if (SPUtil.getBoolean(getActivity(), "is_connect", false)) {
                    mPresenter.onClick(v.getId());
                }
                break;

        }


    }

    /**
     * ACTION_CALL needs CALL_PHONE; if startActivity throws, a toast tells the user to allow
     * calling in settings.
     */
    public void callPhone() {
        try {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_CALL);
            it.setData(Uri.parse("tel:" + "400-0000000"));
            startActivity(it);
        } catch (Exception e) {
            ToastUtils.makeText(getActivity(), "请在设置里面打开拨打电话的权限");
        }
    }


    /**
     * Reads the static arc, so it reflects whichever fragment created its view last; it throws
     * NullPointerException before the first initView.
     */
    public static int getmAPGear() {

        return mAPGear.getProgress();
    }

    public static int getTime() {

        // Worked example: "30" plus one unit character drops the last character and parses 30, and
        // the default label yields 0. Any other text must be digits followed by exactly one
        // character, or parseInt throws NumberFormatException.
        String times = tv_timely.getText().toString();
        int time = 0;
        if (!times.equals("定时")) {
            time = Integer.parseInt(times.substring(0, times.length() - 1));
        }
        return time;

    }


    /**
     * colorId is ignored; only the progress is applied to the gear arc.
     */
    @Override
    public void setGrade(int progress, int colorId) {
        mAPGear.setProgress(progress);//进度条
        LogUtil.e("BluetoothLEClient",">>>>>>>>>>>"+progress);
    }

    @Override
    public void setLevel(int colorId, String text) {
        //病症等级
        try {
            // If resolving the given colour throws, for example when getActivity returns null
            // after detaching, the arc falls back to the fixed blue_b3 read through its own
            // resources.
            mAPLevel.setUnfinishedStrokeColor(getActivity().getResources().getColor(colorId));//完成去病症颜色

        } catch (Exception e) {
            mAPLevel.setUnfinishedStrokeColor(mAPLevel.getResources().getColor(R.color.blue_b3));//完成去病症颜色

        }
        mTvPain.setText(text);
        // The icon is chosen by exact label text. The first two labels share one drawable, and any
        // other text leaves the previous icon in place.
        switch (text) {
            case "正常疼痛":
                iv_pain_icon.setImageResource(R.drawable.home_qingdu);
                break;
            case "轻度疼痛":
                iv_pain_icon.setImageResource(R.drawable.home_qingdu);
                break;
            case "中度疼痛":
                iv_pain_icon.setImageResource(R.drawable.home_zhongdu);
                break;
            case "重度疼痛":
                iv_pain_icon.setImageResource(R.drawable.home_zd);
                break;
        }
    }

    @Override
    public void setCountDown(String timeSpan) {

        // Drawn as the gear arc's bottom text; setBTNotConnectedStatus resets it to zeros.
        mAPGear.setBottomText(timeSpan);
    }

    @Override
    public void setPower(int power) {
        mTvBattery.setText(power + "%");

//先把10以下显示h红色
        if (power < 11) {
            mIvBattery.setVisibility(View.VISIBLE);
            progress_bar_battery.setVisibility(View.GONE);
        } else {
            mIvBattery.setVisibility(View.GONE);
            progress_bar_battery.setVisibility(View.VISIBLE);
            progress_bar_battery.setProgress(power);
        }
    }

    @Override
    public void setTime(String tvTime, int imgId, String colorId) {
        // colorId is a colour string for Color.parseColor, which throws IllegalArgumentException
        // on an unknown format. A blank or whitespace-only time falls back to the default label,
        // which getTime reads as 0.
        iv_timely.setImageResource(imgId);
        tv_timely.setTextColor(Color.parseColor(colorId));
        tv_timely.setText(tvTime.trim().isEmpty() ? "定时" : tvTime);
    }

    @Override
    public void setOnOff(int imgId) {
        mBtOnOff.setBackgroundResource(imgId);
    }

    @Override
    public void setMaxprogress(int steplenth) {

        // Integer division: a step length of 50 gives a max of 20, matching the initial setMax,
        // and 300 gives 3. A step length of 0 throws ArithmeticException.
        mAPGear.setMax(1000/steplenth);
    }

    @Override
    public void setChangeData() {
        // Clears both labels, loads the gear from DeviceData, then refills the labels from the
        // saved address. The timer label returns to its default only when connected and DeviceData
        // reports a timer of 0.
        mTvParts.setText("");//清楚设备数据
        mAPGear.setProgress(DeviceData.getInstance(getContext()).getDeviceStall());//设备档位
        mTVAcupunctureName.setText("");//设备病症
        String device_bt_address = SPUtil.getString(getContext(), "device_bt_address", "");
        mTvParts.setText(DeviceData.getInstance(getContext()).getPart(device_bt_address));
        mTVAcupunctureName.setText(DeviceData.getInstance(getContext()).getAcuName(device_bt_address));
        int timer = DeviceData.getInstance(getContext()).getTimer();
        if(SPUtil.getBoolean(getContext(), "is_connect", false) && timer == 0){
            setTime("定时", R.drawable.home_dingshi_1, "#b8daf2");
        }

    }

    @Override
    public void setPart() {
        // Refreshes only the part label; the acupoint name stays as it is.
        String device_bt_address = SPUtil.getString(getContext(), "device_bt_address", "");
        mTvParts.setText(DeviceData.getInstance(getContext()).getPart(device_bt_address));
    }

    @Override
    public int getprogress() {

        // Same value as the static getmAPGear, exposed through IndexView for the presenter.
        return mAPGear.getProgress();

    }

    @Override
    public void setBatteryVisible() {
        // Only reveals the battery row; setPower fills its content.
        linear_index_battery.setVisibility(View.VISIBLE);
    }


    /**
     * 会根据不同的手机分辨率适配
     *
     * @param context
     * @return
     */
    private static int getStatusBarHeight(Context context) {
        //获取状态栏高度的资源id
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        //根据资源id获取状态栏高度
        return context.getResources().getDimensionPixelSize(resourceId);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the six-second loop. Without this the runnable keeps rescheduling itself and holds
        // the fragment after its view is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("Tag", "杀死了：");
        // Hands teardown to whatever presenter the static field currently holds.
        mPresenter.onDestroy();

    }

    // 蓝牙连接完成之后的文档显示
    @Override
    public void setBTConnectedStatus() {
        //房间按钮界面
        mBtSub.setBackgroundResource(R.drawable.home_jian);
        mBtAdd.setBackgroundResource(R.drawable.home_jia);
        mBtOnOff.setBackgroundResource(R.drawable.home_zt_pause);
        // Enabling matters as much as the images: disabled buttons deliver no clicks to onClick.
        mBtOnOff.setEnabled(true);
        mBtSub.setEnabled(true);
        mBtAdd.setEnabled(true);

        //插件界面的布局
        initPluginsConnected();

        //动画开始
        isRunAnim = true;

        //电池显示
        linear_index_battery.setVisibility(View.VISIBLE);


    }

    @Override
    public void setBTNotConnectedStatus() {
        SPUtil.putString(getActivity(), "acu_id", "");
        //房间按钮界面
        mBtSub.setBackgroundResource(R.drawable.home_jian_bkd);
        mBtAdd.setBackgroundResource(R.drawable.home_jia_bkd);
        mBtOnOff.setBackgroundResource(R.drawable.home_zt_bkd);
        mBtOnOff.setEnabled(false);
        mBtSub.setEnabled(false);
        mBtAdd.setEnabled(false);


        //插件界面不可点击
        initPluginsDisconnected();
        //动画停止
        isRunAnim = false;
        //电池影藏
        linear_index_battery.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the battery row's space; the countdown text set by
        // setCountDown is reset to zeros.
        mAPGear.setBottomText("00:00:00");

    }

    //重新连接之后的界面设置
    private void initPluginsConnected() {
        //定时
        iv_timely.setImageResource(R.drawable.home_dingshi_1);
        // Reconnecting resets the timer label to its default, so any earlier timer text is
        // dropped.
        tv_timely.setTextColor(getResources().getColor(R.color.blue_b8));
        tv_timely.setText("定时");
        iv_timely.setEnabled(true);
        tv_timely.setEnabled(true);
        // The three containers carry the click listeners, so enabling them is what restores tile
        // clicks.
        rl_home_time.setEnabled(true);

        //部位
        iv_part.setImageResource(R.drawable.home_buwei_btm);
        tv_part.setTextColor(getResources().getColor(R.color.blue_b8));
        iv_part.setEnabled(true);
        tv_part.setEnabled(true);
        mLinearPart.setEnabled(true);

        //设备
        iv_device.setImageResource(R.drawable.home_shebei_1);
        tv_device.setTextColor(getResources().getColor(R.color.blue_3b88ee));
        iv_device.setEnabled(true);
        tv_device.setEnabled(true);
        rl_home_device.setEnabled(true);
    }

    //没有链接界面
    private void initPluginsDisconnected() {
        //定时
        iv_timely.setImageResource(R.drawable.home_dingshi_3);
        // Disabled containers block tile clicks before onClick's connection check is ever reached.
        tv_timely.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
        iv_timely.setEnabled(false);
        tv_timely.setEnabled(false);
        tv_timely.setText("定时");
        rl_home_time.setEnabled(false);

        //部位
        iv_part.setImageResource(R.drawable.home_buwei_bkd);
        tv_part.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
        iv_part.setEnabled(false);
        tv_part.setEnabled(false);
        mLinearPart.setEnabled(false);

        //设备
        iv_device.setImageResource(R.drawable.home_shebei_2);
        tv_device.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
        iv_device.setEnabled(false);
        tv_device.setEnabled(false);
        rl_home_device.setEnabled(false);
    }

    private void initAnim() {

        // Schedules the first run six seconds out; each run then schedules the next.
        scale = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);
        handler.postDelayed(runnable, 6000);


    }


    /**
     * 检查蓝牙的权限
     */

    private void checkBluetoothPermission(){
        // Below Android M there is no runtime location permission and no location switch check;
        // the chain goes straight to isChangeDevice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有定位权限


            int checkLocationPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkLocationPermission != PackageManager.PERMISSION_GRANTED) {

                // The rationale toast appears only when the system asks for one, which on Android
                // usually follows an earlier denial; the request is sent either way.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 提示用户如何打开权限
                    Toast.makeText(getActivity(), "申请定位权限", Toast.LENGTH_SHORT).show();
                }

                // The answer arrives in onRequestPermissionsResult under code 0 and continues to
                // GpsIsOPen on grant.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_ACCESS_FINE_LOCATION);


            } else {

                GpsIsOPen();


            }
        } else {
            isChangeDevice();

        }
    }

    /**
     * 判断当前的手机是否打开了gps定位
     */

    private void GpsIsOPen() {
        // If location is on, the chain continues at once. Otherwise a two-button dialog appears,
        // and only the second button (position 1) opens location settings, whose return is handled
        // in onActivityResult. The first button or a cancel ends the chain with no scan.
        boolean isOPen = NetworkConnectedUtils.isOPen(getActivity());

        if (isOPen) {
            isChangeDevice();

        } else {
            DialogMaker.showCommonAlertDialog(getActivity(), "温馨提示", "请打开定位权限来搜索设备", new String[]{"取消", "确定"}, new DialogMaker.DialogCallBack() {
                @Override
                public void onButtonClicked(Dialog dialog, int position, Object tag) {
                    if(position == 1) {
                        Intent myintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                        startActivityForResult(myintent, REQUEST_CODE_LOCATION_SETTINGS);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onCancelDialog(Dialog dialog, Object tag) {
                    dialog.dismiss();
                }
            }, true, true, "", true);


            LogUtil.e("tag", "Gpsda没打开----");

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles code 123 for calling and 0 for location. A denied or empty result, which an
        // interrupted request produces, only shows a toast.
        switch (requestCode) {
            case 123:
                LogUtil.e("tag", "拒绝打电话");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //同意的话直接开启客服
                    callPhone();
                } else {
                    ToastUtils.makeText(getActivity(), "申请打电话权限失败");
                }
                break;
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.e("tag", "用户允许使用定位权限");

                    GpsIsOPen();

                } else {
                    LogUtil.e("tag", "用户不允许使用定位权限");
                    Toast.makeText(getActivity(), "请在设置里面打开定位权限，否则设备无法连接", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_CODE_LOCATION_SETTINGS:
                // Location state is read again instead of using resultCode, so the chain continues
                // only if location was actually turned on in settings.
                if (NetworkConnectedUtils.isOPen(getActivity())){
                    isChangeDevice();
                }else{
                    Toast.makeText(getActivity(), "请打开定位权限来搜索设备", Toast.LENGTH_LONG).show();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void isChangeDevice(){
        // End of the permission chain: a plain check starts a scan through onBTStart, while a
        // chain begun from the change-device tile replays that click into the presenter. Because
        // onClickId stays set, later checks after a change-device click also take the second
        // branch.
        if (onClickId != R.id.rel_home_changedevice) {
            mPresenter.onBTStart();
        } else {
            //赋值相关的数值
            mPresenter.onClick(onClickId);


        }
    }

    /**
     * Assigns popupWindow, which onClick shows right after this returns and which each popup entry
     * dismisses.
     */
    private void TopPopupWindow(){

        // Built again on every click around the same topPopView. The background drawable is
        // set so outside touches can dismiss it.
        popupWindow = new CustomPopupWindow(topPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        /**
         * 设置点击外部消失
         */
        popupWindow.setOutsideTouchable(true);
        /**
         * 设置背景透明
         */
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        /**
         * 给弹出视图注册触摸事件，点击列表下方区域时关闭
         */

        topPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /**
                 * 获取pop中id为linear_pop的底部位置
                 */
                int height = topPopView.findViewById(R.id.linear_pop).getBottom();
                // Worked example: if linear_pop ends at 400 px, a release at y 520 dismisses the
                // window and a release at 300 does not. Returning true consumes every touch that
                // reaches the root.
                int y= (int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y>height){

                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * 重新开始扫描设备
     */
    public void backScan() {

        // mPresenter is static and set only in initView, so it is null until a view has been
        // created; the restart is skipped then.
        if(mPresenter != null){
            mPresenter.reStartScan();
        }

    }



}
