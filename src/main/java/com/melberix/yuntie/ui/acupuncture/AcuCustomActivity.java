/*
 * Screen for building a custom therapy. It inflates its layout, finds three wave-form rows, three
 * horizontal wheels and eight buttons, and routes every click to its own onClick. It creates an
 * AcuCustomPresenter and asks it for default pulse width, frequency and stall values. The setUI
 * methods load integer lists into the matching wheels, and setWaveForm highlights one of three
 * wave icons. Each of the eight buttons maps to a type string that is turned into a message and
 * written to the server through SessionManager. Any other click is passed to the presenter.
 */
package com.melberix.yuntie.ui.acupuncture;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.ui.acupuncture.presenter.AcuCustomImpl;
import com.melberix.yuntie.ui.acupuncture.presenter.AcuCustomPresenter;
import com.melberix.yuntie.ui.acupuncture.view.AcuCustomView;
import com.melberix.yuntie.ui.index.presenter.CloudPlasterBLL;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.view.horizontalwheel.AbstractWheel;
import com.melberix.yuntie.view.horizontalwheel.ListWheelAdapter;
import com.melberix.yuntie.view.horizontalwheel.OnHorizontalWheelChangeListener;
import com.melberix.yuntie.view.horizontalwheel.WheelHorizontalView;

import java.util.ArrayList;

/**
 * The class is marked as needing API level 18 (JELLY_BEAN_MR2) or higher.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AcuCustomActivity extends BaseActivity implements AcuCustomView {
    /**
     * The three clickable rows, with the icons inside them that setWaveForm swaps between pressed
     * and normal images.
     */
    private LinearLayout linear_hand_wave_1, linear_hand_wave_2, linear_hand_wave_3;
    private ImageView rb_hand_wave_1, rb_hand_wave_2, rb_hand_wave_3;
    private WheelHorizontalView whv_pluse_width, whv_frequency, whv_stall;

    private AcuCustomPresenter mPresenter;
    private Button btn_time, btn_close, btn_gear, btn_part,btn_default_gear,btn_default_step,btn_default_therapy;
    private Button btn_acu;

    /**
     * Backing lists for the three wheels. Each is created on first use and then only grows.
     */
    private ArrayList<Integer> pluseList;
    private ArrayList<Integer> frequencyList;
    private ArrayList<Integer> stallList;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // The layout is inflated with no parent. The base class places the returned view on the
        // screen.
        return View.inflate(this, R.layout.activity_acu_custom, null);
    }

    @Override
    protected void initView() {
        setTitle("自定义针法");
        setLeftDrawable(R.drawable.selector_back);

        linear_hand_wave_1 = (LinearLayout) findViewById(R.id.linear_hand_wave_1);
        linear_hand_wave_2 = (LinearLayout) findViewById(R.id.linear_hand_wave_2);
        linear_hand_wave_3 = (LinearLayout) findViewById(R.id.linear_hand_wave_3);
        rb_hand_wave_1 = (ImageView) findViewById(R.id.rb_hand_wave_1);
        rb_hand_wave_2 = (ImageView) findViewById(R.id.rb_hand_wave_2);
        rb_hand_wave_3 = (ImageView) findViewById(R.id.rb_hand_wave_3);

        linear_hand_wave_1.setOnClickListener(this);
        linear_hand_wave_2.setOnClickListener(this);
        linear_hand_wave_3.setOnClickListener(this);

        // The presenter receives this activity both as context and as its view, so it can call
        // setWaveForm and the setUI methods.
        mPresenter = new AcuCustomImpl(this, this);

        whv_pluse_width = (WheelHorizontalView) findViewById(R.id.whv_pluse_width);
        whv_frequency = (WheelHorizontalView) findViewById(R.id.whv_frequency);
        whv_stall = (WheelHorizontalView) findViewById(R.id.whv_stall);

        // The three wheels are looked up just above because the setUI methods use them directly.
        // Requesting the defaults before those lookups would leave the wheel fields null.
        mPresenter.setDefaultPulseWidth();
        mPresenter.setDefaultFrequency();
        mPresenter.setDefaultStall();

        btn_time = (Button) findViewById(R.id.btn_timely);
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_gear = (Button) findViewById(R.id.btn_gear);
        btn_part = (Button) findViewById(R.id.btn_part);
        btn_acu = (Button) findViewById(R.id.btn_acu);
        btn_default_step = (Button) findViewById(R.id.btn_default_step);
        btn_default_gear = (Button) findViewById(R.id.btn_default_gear);
        btn_default_therapy = (Button) findViewById(R.id.btn_default_therapy);

        btn_time.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btn_gear.setOnClickListener(this);
        btn_acu.setOnClickListener(this);
        btn_part.setOnClickListener(this);
        btn_default_step.setOnClickListener(this);
        btn_default_gear.setOnClickListener(this);
        btn_default_therapy.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // The base class gets the click first; then the id picks the server message type.
        super.onClick(v);
        // Ids with no case below, such as the three wave-form rows, go to the presenter, which
        // shows the chosen wave form, and send nothing to the server.
        String type = null;
        switch (v.getId()) {
            case R.id.btn_timely:
                type = "active_timing";
                break;
            case R.id.btn_acu:
                type = "active_therapy";
                break;
            case R.id.btn_part:
                type = "active_part";
                break;
            case R.id.btn_gear:
                type = "active_gear";
                // The gear button also sends setGear(1, 100) straight to the device, in addition
                // to the "active_gear" message sent below.
                CloudPlasterBLL.getInstance(mContext).setGear(1, 100);
                break;
            case R.id.btn_close:
                type = "active_close";
                break;
            case R.id.btn_default_therapy:
                type = "active_default_therapy";
                break;
            case R.id.btn_default_gear:
                type = "active_default_gear";
                break;
            case R.id.btn_default_step:
                type = "active_default_step";
                break;
            default:
                // The return skips the server write, so a null type never reaches
                // ParamsUtils.Test.
                mPresenter.onClick(v.getId());
                return;
        }
        // Each button above builds one message and writes it to the server.
        String params = ParamsUtils.Test(type, mContext);
        // ParamsUtils.Test builds the message text from the type and the context, and the session
        // manager writes it out.
        SessionManager.getInstance().writeToServer(params,mContext);
    }

    /**
     * 设置切换波形的样式
     */
    @Override
    public void setWaveForm(int i) {
        // Values 1 to 3 mark that wave as pressed and the other two as normal. Any other value
        // leaves all three icons as they were.
        switch (i) {
            case 1:
                rb_hand_wave_1.setImageResource(R.drawable.sdms_icon_b1_pressed);
                rb_hand_wave_2.setImageResource(R.drawable.sdms_icon_b2_nomal);
                rb_hand_wave_3.setImageResource(R.drawable.sdms_icon_b3_normal);
                break;
            case 2:
                rb_hand_wave_1.setImageResource(R.drawable.sdms_icon_b1_normal);
                rb_hand_wave_2.setImageResource(R.drawable.sdms_icon_b2_pressed);
                rb_hand_wave_3.setImageResource(R.drawable.sdms_icon_b3_normal);
                break;
            case 3:
                rb_hand_wave_1.setImageResource(R.drawable.sdms_icon_b1_normal);
                rb_hand_wave_2.setImageResource(R.drawable.sdms_icon_b2_nomal);
                rb_hand_wave_3.setImageResource(R.drawable.sdms_icon_b3_pressed);
                break;
        }
    }

    @Override
    public void setUIPluse(ArrayList<Integer> list) {
        // The list is created only once, and addAll appends to it. Calling this twice with 5
        // values gives the wheel 10 items, with the first five repeated.
        if (pluseList == null) {
            pluseList = new ArrayList<>();
            pluseList.clear();
        }
        pluseList.addAll(list);

        if (pluseList != null) {
            // Each call builds a new adapter over the whole list, so the wheel always shows
            // everything added so far.
            ListWheelAdapter<Integer> intList = new ListWheelAdapter<Integer>(this, pluseList);
            intList.setItemResource(R.layout.wheel_text_centered);
            intList.setItemTextResource(R.id.text);
            whv_pluse_width.setViewAdapter(intList);
            // A change listener is added on every call. The listener only logs the old and new
            // index.
            whv_pluse_width.addChangingListener(new OnHorizontalWheelChangeListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    LogUtil.i("change", ">>>>>>>>>>>>>>" + oldValue + ">>>" + newValue);
                }
            });
        }
    }

    @Override
    public void setUIfrequency(ArrayList<Integer> list) {
        // Same pattern as the pulse wheel: a repeated call appends to frequencyList rather than
        // replacing it.
        if (frequencyList == null) {
            frequencyList = new ArrayList<>();
            frequencyList.clear();
        }
        frequencyList.addAll(list);

        if (frequencyList != null) {
            // A new adapter is attached each time, and the frequency wheel only logs its changes.
            ListWheelAdapter<Integer> intList = new ListWheelAdapter<Integer>(this, frequencyList);
            intList.setItemResource(R.layout.wheel_text_centered);
            intList.setItemTextResource(R.id.text);
            whv_frequency.setViewAdapter(intList);
            whv_frequency.addChangingListener(new OnHorizontalWheelChangeListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    LogUtil.i("change", ">>>>>>>>>>>>>>" + oldValue + ">>>" + newValue);
                }
            });
        }
    }

    @Override
    public void setUIStall(ArrayList<Integer> list) {
        // Same append-only pattern for stall values. Repeated calls grow stallList, and the wheel
        // shows every value added so far.
        if (stallList == null) {
            stallList = new ArrayList<>();
            stallList.clear();
        }
        stallList.addAll(list);

        if (stallList != null) {
            // The stall wheel is rebuilt over the full list on each call and logs index changes
            // without acting on them.
            ListWheelAdapter<Integer> intList = new ListWheelAdapter<Integer>(this, stallList);
            intList.setItemResource(R.layout.wheel_text_centered);
            intList.setItemTextResource(R.id.text);
            whv_stall.setViewAdapter(intList);
            whv_stall.addChangingListener(new OnHorizontalWheelChangeListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    LogUtil.i("change", ">>>>>>>>>>>>>>" + oldValue + ">>>" + newValue);
                }
            });
        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }
}
