/*
 * Binds or changes the user's phone number using a verification code. The title depends on whether
 * a non-empty "phone" extra was passed. The get-code link and the submit button each check the
 * typed number with IsNumUtil.isMobile before handing it to UpdatePhonePresenterImpl. The link
 * sends a map holding the phone; the button sends ParamsUtils.UpdatePhone(phone, code) with the
 * number. The UpdatePhoneView methods start a 60-second countdown on the link, fill in the code,
 * and show or hide the loading dialog.
 */
package com.melberix.yuntie.ui.person.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.ui.person.presenter.UpdatePhonePresenterImpl;
import com.melberix.yuntie.ui.person.view.UpdatePhoneView;
import com.melberix.yuntie.utils.IsNumUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.TimeCount;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdatePhoneActivity extends BaseActivity implements UpdatePhoneView {

    private EditText et_phone;
    private EditText et_code;
    private Button btn_update;
    private TextView tv_getcode;
    /**
     * This starts as the "phone" extra and only picks the title. Each click then overwrites it
     * with the typed number.
     */
    private String phone;
    private UpdatePhonePresenterImpl mPresenter;
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_update_phone, null);
    }

    @Override
    protected void initView() {
        super.initView();
        et_phone = (EditText) findViewById(R.id.et_updatephone);
        et_code = (EditText) findViewById(R.id.et_updatephone_code);
        btn_update = (Button) findViewById(R.id.btn_updatephone);
        phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)){
            setTitle("绑定手机号");
        } else {
            setTitle("修改手机号");
        }
        setLeftDrawable(R.drawable.selector_back);
        tv_getcode = (TextView) findViewById(R.id.tv_updatephone_getcode);
    }

    @Override
    protected void initData() {
        super.initData();
        // Listeners are attached only after the presenter is created, so a click always finds it
        // set.
        mPresenter=new UpdatePhonePresenterImpl((Activity) mContext,this);
        tv_getcode.setOnClickListener(this);
        btn_update.setOnClickListener(this);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_updatephone_getcode:
                // The text is read untrimmed. An empty box gets one toast, a bad format gets
                // another, and only a valid number reaches the presenter.
                phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.makeText(mContext, "手机号不能为空");
                } else {
                    if (!IsNumUtil.isMobile(phone)) {
                        ToastUtils.makeText(mContext, "手机号格式不正确");
                        return;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", phone);
                    // The clicked view's id is passed along with a map that holds only "phone".
                    mPresenter.onClick(v.getId(),params);
                }
                break;
            case R.id.btn_updatephone:
                phone = et_phone.getText().toString();
                // The checks run in order (phone empty, phone format, code empty), and each stops
                // at its toast. Only when all three pass is the update sent with the number as
                // typed.
                String code = et_code.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.makeText(mContext, "手机号不能为空");
                } else {
                    if (!IsNumUtil.isMobile(phone)) {
                        ToastUtils.makeText(mContext, "手机号格式不正确");
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.makeText(mContext, "验证码不能为空");
                    } else {
                        Map<String, String> params = ParamsUtils.UpdatePhone(phone, code);
                        mPresenter.updatephone(params,phone);
                    }
                }
                break;
        }
    }

    @Override
    public void successCode() {
        // Counts down 60000 ms in 1000 ms steps on the get-code link, which is 60 ticks. A new
        // TimeCount is made each time a code is sent.
        TimeCount timeCount=new TimeCount(tv_getcode,60000L,1000L);
        timeCount.start();
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void setCode(String code) {
        // Writes the supplied code into the box that the submit button reads.
        et_code.setText(code);
    }
}
