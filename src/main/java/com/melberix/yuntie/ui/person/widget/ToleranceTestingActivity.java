/*
 * Runs a tolerance test that raises a connected device's intensity step by step and records, over
 * three rounds, the level at which the user first feels pain and the level they can no longer
 * bear. Pressing the start button asks the presenter for acupoint data; getToleranceAcuSuccess
 * sends it to the device, and the "acu_pz_success" broadcast then starts the device and the
 * once-a-second handler that raises the gear and turns the pointer. The button's current label
 * decides what each press does, and the two buffers collect the readings until the third
 * "unbearable" press posts them. The result dialog, the back key and the title-bar back all end in
 * testFinish.
 */
package com.melberix.yuntie.ui.person.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.ToleranceBean;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.ui.index.IndexFragment;
import com.melberix.yuntie.ui.index.presenter.CloudPlasterBLL;
import com.melberix.yuntie.ui.index.presenter.IndexPresenterImpl;
import com.melberix.yuntie.ui.parts.PartsActivity;
import com.melberix.yuntie.ui.person.presenter.TolerancePresenter;
import com.melberix.yuntie.ui.person.presenter.TolerancePresenterImpl;
import com.melberix.yuntie.ui.person.view.ToleranceTestView;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 耐受度测试
 */

public class ToleranceTestingActivity extends BaseActivity implements ToleranceTestView {

    private ImageView iv_painter, iv_nextstep_sign;
    private Button mBtnStartTest, mDialogBtnKnow;
    private LinearLayout mllStepstart;
    private TextView mPainSize, mStepHint, mPart, mChangePart, mDialogResultSize;
    /**
     * Round counter, 0 to 2; the third "unbearable" press (number == 2) posts the results instead
     * of starting another round.
     */
    private int number = 0;
    private List<byte[]> acuData = new ArrayList<>();
    /**
     * Read again in each onResume, so a part picked in PartsActivity is in use on return; -1 means
     * no part is chosen.
     */
    private int partId;
    private TolerancePresenter tolerancePresenter;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private boolean istest;
    private MessageBroadcastReceiver receiver;
    //测试数据的保存
    StringBuffer unbearablebuffer = new StringBuffer();
    StringBuffer feelbuffer = new StringBuffer();
    private Dialog dialog;
    private int painType;
    private int painRate;
    private int painTime;

    /**
     * Pointer degrees per gear unit: 1000 units times 0.252 gives 252 degrees, the same limit
     * setAnimProgress clamps to.
     */
    private float itemDegress = 0.252f;
    private float valueDegress = 0.0f;
    private int valueGear = 0;


    //每次定时增加的强度
    private int speed = 10;
    //定时器是否开启
    private boolean openTimer;
    //定时的handler
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Each tick adds speed to the gear and posts the next tick 1000 ms later, so the chain
        // runs until openTimer is cleared and then stops without posting again.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.e("tag", "当前强度：" + valueGear);

            if (openTimer) {
                // Caps the gear at 1000: from 1000 it drops to 990 and the add brings it back to
                // 1000, while valueDegress keeps growing and is clamped only when drawn.
                if (valueGear >= 1000) {
                    valueGear = 1000 - speed;
                }
                valueGear += speed;
                valueDegress += itemDegress * speed;
                CloudPlasterBLL.getInstance(mContext).setGear(5, valueGear);
                mPainSize.setText(valueGear+"");
                setAnimProgress(valueDegress);
                handler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    };


    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_tolerance_testing, null);
    }

    @Override
    protected void initView() {
        super.initView();
        powerManager = (PowerManager) getSystemService(mContext.POWER_SERVICE);
        // Acquired in onResume and released in onPause, so each acquire has a matching release and
        // the screen stays on only while this screen is in front.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        setTitle(getResources().getString(R.string.tolerancetest));
        setLeftDrawable(R.drawable.selector_back);
        SPUtil.isToleance = false;
        receiver = new MessageBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("acu_pz_success");
        // On API 33 and above the receiver is registered as not exported; below that, senders must
        // hold the app's BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }

        iv_painter = (ImageView) findViewById(R.id.iv_tolerance_pointer);
        iv_nextstep_sign = (ImageView) findViewById(R.id.iv_tolerance_sign);
        mllStepstart = (LinearLayout) findViewById(R.id.linear_tolerance_part);
        mBtnStartTest = (Button) findViewById(R.id.btn_tolerance_step);
        mPainSize = (TextView) findViewById(R.id.tv_tolerance_size);
        mStepHint = (TextView) findViewById(R.id.tv_tolerance_step_hint);
        mPart = (TextView) findViewById(R.id.tv_tolerance_part);
        mChangePart = (TextView) findViewById(R.id.tv_tolerance_changepart);
        tolerancePresenter = new TolerancePresenterImpl(mContext, this);
        String part_name = SPUtil.getString(mContext, "part_name", "");

        mPart.setText("您当前选择的部位是" + part_name);
    }


    @Override
    protected void initData() {
        super.initData();
        mBtnStartTest.setOnClickListener(this);
        mChangePart.setOnClickListener(this);
        painType = getIntent().getIntExtra("pain_type", 0);
        painRate = getIntent().getIntExtra("pain_rate", 0);
        painTime = getIntent().getIntExtra("pain_time", 0);


    }

    @Override
    protected void onResume() {
        super.onResume();

        String partid = SPUtil.getString(this, "part_id", "-1");
        // Integer.parseInt throws NumberFormatException if the stored part_id is not numeric.
        partId = Integer.parseInt(partid);
        wakeLock.acquire();
        String partName = SPUtil.getString(mContext, "part_name", "");
        mPart.setText("您当前选择的部位是" + partName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        testFinish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();

        // With no part chosen, every click is redirected to the part picker, including a press on
        // the start button.
        if (partId == -1) {
            ToastUtils.makeText(this, "请选择您要检测的部位");
            vId = R.id.tv_tolerance_changepart;
        }
        switch (vId) {
            case R.id.btn_tolerance_step:
                if (SPUtil.getBoolean(mContext, "is_connect", false)) {
                    istest = true;
                    String text = mBtnStartTest.getText().toString();
                    LogUtil.e("tag", "text的值：" + text);
                    // These literals must match the text that feelPain and unbearablePain set from
                    // string resources, or a press matches no case and does nothing.
                    switch (text) {
                        case "开始检测":
                            SPUtil.isToleance = true;
                            tolerancePresenter.getToleranceAcu();
                            break;
                        case "感觉到痛":
                            unbearablePain();
                            break;
                        case "受不了了":
                            String feel = mPainSize.getText().toString();
                            unbearablebuffer.append(feel).append(",");
                            LogUtil.e("tag", "受不了了的值：" + unbearablebuffer.toString());
                            // number counts from 0, so this branch is reached on the third
                            // unbearable press, when each buffer holds three values.
                            if (number >= 2) {
                                String[] feel_value = feelbuffer.toString().split(",");
                                String[] unbearable_value = unbearablebuffer.toString().split(",");
                                tolerancePresenter.postToleranceInfo(
                                        partId, painType, painRate, painTime,
                                        feel_value, unbearable_value);
                                mBtnStartTest.setEnabled(false);
                                mBtnStartTest.setFocusable(false);
                                // Only clears the flag; the next tick sees it and stops
                                // re-posting.
                                cancelTimer();
                                CloudPlasterBLL.getInstance(mContext).pause();
                            } else {
                                number++;
                                // Resets the gear and the angle for the next round while the timer
                                // keeps running, so the gear climbs from 0 again; fromDegrees is
                                // not reset, so the pointer animates back from its last angle.
                                valueGear = 0;
                                valueDegress = 0;
                                feelPain();
                            }
                            break;
                    }

                } else {
                    ToastUtils.makeText(mContext, "请连接设备");
                }
                break;
            case R.id.tv_tolerance_changepart:
                Intent intent = new Intent(mContext, PartsActivity.class);
                intent.putExtra(PartsActivity.TYPE, true);
                startActivity(intent);
                break;
        }
    }


    /**
     * Sets the step hint for the current round and puts the button into its "feel pain" state;
     * called at the start of the test and again between rounds.
     */
    private void feelPain() {
        if (number == 0) {
            mStepHint.setText(getResources().getString(R.string.tolerance_stephint2));
        }
        if (number == 1) {
            mStepHint.setText(getResources().getString(R.string.tolerance_stephint4));
        }
        if (number == 2) {
            mStepHint.setText(getResources().getString(R.string.tolerance_stephint5));
        }
        mllStepstart.setVisibility(View.GONE);
        iv_nextstep_sign.setVisibility(View.VISIBLE);
        mBtnStartTest.setBackgroundResource(R.drawable.shape_toance_step2);
        mBtnStartTest.setText(getResources().getString(R.string.tolerance_steptest2));
    }

    /**
     * Saves the gear shown at this moment as this round's "feel" reading, then switches the button
     * to its "unbearable" state.
     */
    private void unbearablePain() {
        String feel = mPainSize.getText().toString();
        feelbuffer.append(feel).append(",");
        LogUtil.e("tag", "感觉到疼的值：" + feelbuffer.toString());
        if (number == 0) {
            mStepHint.setText(getResources().getString(R.string.tolerance_stephint3));
        }
        if (number == 1) {
            mStepHint.setText(getResources().getString(R.string.tolerance_stephint4));
        }
        if (number == 2) {
            mStepHint.setText(getResources().getString(R.string.tolerance_stephint5));
        }
        mBtnStartTest.setBackgroundResource(R.drawable.shape_toance_step3);
        mBtnStartTest.setText(getResources().getString(R.string.tolerance_steptest3));
    }

    private void showDialogResult(ToleranceBean.ValueBean toleranceBean) {
        View view = View.inflate(mContext, R.layout.dialog_tolerancetet_result_view, null);
        mDialogResultSize = (TextView) view.findViewById(R.id.tv_dialog_testresult);
        TextView tv_hint = (TextView) view.findViewById(R.id.tv_dialog_hint);
        mDialogBtnKnow = (Button) view.findViewById(R.id.btn_dialog_result_know);
        dialog = new Dialog(mContext, R.style.DialogNoTitleStyleTranslucentBg);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        String hint = getResources().getString(R.string.tolerance_hint);
        String OneStart = "我们将在15分钟内将您的";
        try {
            SpannableString ssqq = new SpannableString(hint);
            // The colour runs from the character count of OneStart to the end of the hint; if
            // setSpan throws, for example when the hint is shorter than that prefix, the catch
            // sets the plain hint instead.
            ssqq.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_3b88ee)), OneStart.length(), hint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_hint.setText(ssqq);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            dialog.getWindow().setAttributes(layoutParams);
            if (!dialog.isShowing()) {
                dialog.show();
            }


        } catch (Exception e) {
            tv_hint.setText(hint);
        }
        mDialogResultSize.setText(getResources().getString(R.string.tolerance_result) + toleranceBean.getUnbearable_value());
        mDialogBtnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // Any dismissal, whether by the button, a touch outside or cancel, closes the activity
        // through testFinish.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                testFinish();

            }
        });
    }


    @Override
    public void postToleranceSuccess(ToleranceBean.ValueBean toleranceBean) {
        showDialogResult(toleranceBean);
    }

    @Override
    public void getToleranceAcuSuccess(AcuLibraryBean.DataBean data) {
        mllStepstart.setVisibility(View.GONE);
        iv_nextstep_sign.setVisibility(View.VISIBLE);
        // Builds the device packets from the studied list through Acupuncture(1, 0, ...) and sends
        // them; the test itself starts only when the "acu_pz_success" broadcast arrives.
        SPUtil.AcuParams = 2;
        acuData.clear();
        List<AcuLibraryBean.DataBean.StudiedBean> Listdata = data.getStudied();
        acuData = CloudPlasterBLL.getInstance(mContext).Acupuncture(1, 0, Listdata);
        CloudPlasterBLL.getInstance(mContext).sendRemaining(acuData);
    }


    /**
     * The openTimer check stops a second broadcast from starting a second chain of ticks, which
     * would double the rate.
     */
    private void timerClock() {
        if (!openTimer) {
            openTimer = true;
            handler.sendEmptyMessageDelayed(0, 0);
        }
    }

    private void cancelTimer() {
        openTimer = false;
        LogUtil.e("xxtag", "关闭定时器");


    }


    private float fromDegrees = 0f;

    /**
     * Each animation starts from the angle where the last one ended, and fillAfter keeps the
     * pointer there; the pivot is the centre of the image.
     */
    private void setAnimProgress(float toDegrees) {
        if (toDegrees > 252) toDegrees = 252;
        RotateAnimation animation = new RotateAnimation(
                fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.50f,
                Animation.RELATIVE_TO_SELF, 0.50f);
        animation.setDuration(1195);
        animation.setFillAfter(true);
        iv_painter.startAnimation(animation);
        fromDegrees = toDegrees;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
        if (handler != null) {
            handler = null;
        }
        // unregisterReceiver throws if the receiver is not registered, so that case is swallowed
        // here.
        try {
            mBtnStartTest.setEnabled(true);
            mBtnStartTest.setFocusable(true);
            unregisterReceiver(receiver);

        } catch (Exception e) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            testFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * If a test was started while the device was connected, it announces "TestAcuSuccess";
     * otherwise it clears SPUtil.isToleance. Either way the screen closes.
     */
    private void testFinish() {
        if (istest) {
            Intent intent = new Intent();
            intent.setAction("TestAcuSuccess");
            mContext.sendBroadcast(intent);
            istest = false;
        } else {
            SPUtil.isToleance = false;
        }
        finish();
    }

    private class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Stores the index screen's current gear, time and device run status under the
                // init_* keys before the device is started for the test, then shows the first step
                // and starts the timer.
                case "acu_pz_success":
                    IndexFragment.getInstance();
                    IndexPresenterImpl.isTiemRun = false;
                    int gear = IndexFragment.getmAPGear();
                    int time = IndexFragment.getTime();
                    int runStatus = DeviceData.getInstance(context).getDeviceRunStatus();
                    SPUtil.putInt(context, "init_gear", gear);
                    SPUtil.putInt(context, "init_timer", time);
                    SPUtil.putInt(context, "init_run_status", runStatus);
                    SPUtil.isToleance = true;
                    CloudPlasterBLL.getInstance(context).run();
                    feelPain();
                    timerClock();
                    break;
            }
        }
    }
}
