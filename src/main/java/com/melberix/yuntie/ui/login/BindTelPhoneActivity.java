/*
 * Screen that links a phone number to an account before login finishes, started with account_id
 * and type extras. Asking for a code first checks the phone, then sends it to the presenter keyed
 * by the clicked view id. Binding checks the phone and the code, then sends account_id, type, code
 * and phone through ParamsUtils.BindPhone to bindingLogin. Skip makes the same call with an empty
 * code and phone and a final "1". On success it returns result 2000 with login=true and closes; on
 * failure it shows the description and stays open.
 */
package com.melberix.yuntie.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.ui.login.presenter.BindPhonePresenter;
import com.melberix.yuntie.ui.login.presenter.BindPhonePresenterImpl;
import com.melberix.yuntie.ui.login.view.BindPhoneView;
import com.melberix.yuntie.utils.IsNumUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.TimeCount;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机 进行登录
 */
public class BindTelPhoneActivity extends BaseActivity implements BindPhoneView {

    private Button mBindPhone;
    private TextView mGetCode;
    private EditText mEtPhone;
    private EditText mEtCode;
    /**
     * Filled from intent extras in initData and passed unchanged to every bind request, the skip
     * request included; they are null if the starter left the extras out.
     */
    private String account_id;
    private String type;
    private BindPhonePresenter mPresenter;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_bind_tel_phone, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("绑定手机号");
        setLeftDrawable(R.drawable.selector_back);
        setRightTitle("跳过");
        //presenter
        mPresenter = new BindPhonePresenterImpl(this, this);
        //findViewById
        mEtPhone = (EditText) findViewById(R.id.et_bindphone_phone);
        mEtCode = (EditText) findViewById(R.id.et_bindphone_code);
        mBindPhone = (Button) findViewById(R.id.btn_bindphone);
        mGetCode = (TextView) findViewById(R.id.tv_bindphone_getcode);


    }

    @Override
    protected void initData() {
        super.initData();
        //获取传回的Id和类型
        account_id = getIntent().getStringExtra("account_id");
        type = getIntent().getStringExtra("type");
        //点击事件
        mBindPhone.setOnClickListener(this);
        // Both clicks arrive in onClick, which tells them apart by view id.
        mGetCode.setOnClickListener(this);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        // Closes without setting a result, so the caller never sees the 2000 result that it treats
        // as a finished login.
        finish();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        //访问跳过的接口
        Map<String, String> params = ParamsUtils.BindPhone(account_id, type, "", "", "1");
        // Skip differs from the bind button only in its arguments: an empty code and phone, and
        // "1" as the last argument where binding passes "".
        mPresenter.bindingLogin(params);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        //此处获取phone并且访问接口code
        String phone = mEtPhone.getText().toString();
        // The phone is read once before the switch, so both branches validate the same text: first
        // that it is not empty, then its format, and each failed check returns after a toast.
        switch (v.getId()) {
            case R.id.tv_bindphone_getcode:
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.makeText(mContext, "手机号不能为空");
                    return;
                }
                if (!IsNumUtil.isMobile(phone)) {
                    ToastUtils.makeText(mContext, "手机号格式不正确");
                    return;
                }
                // The code request carries only the phone; the presenter also receives the clicked
                // view id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                mPresenter.onClick(v.getId(), params);
                break;
            case R.id.btn_bindphone:
                // The code is read and checked only for binding, and only after the phone has
                // passed both checks.
                String code = mEtCode.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.makeText(mContext, "手机号不能为空");
                    return;
                }
                if (!IsNumUtil.isMobile(phone)) {
                    ToastUtils.makeText(mContext, "手机号格式不正确");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.makeText(mContext, "验证码不能为空");
                    return;
                }
                //此处应该获取手机号+验证码绑定了之后回掉成功页面
                Map<String, String> params1 = ParamsUtils.BindPhone(account_id, type, code, phone, "");
                // Arguments go in the order account_id, type, code, phone, "", the same order the
                // skip call uses.
                mPresenter.bindingLogin(params1);
                break;
            default:
                break;

        }
    }

    @Override
    public void successCode() {
        // TimeCount is given the get-code view, a total of 60000 and a step of 1000, which makes
        // 60 one-second steps.
        TimeCount timeCount = new TimeCount(mGetCode, 60000, 1000);
        timeCount.start();
    }

    @Override
    public void onBindingLoginSuccess() {
        Intent intent = new Intent();
        intent.putExtra("login", true);
        // LoginActivity treats result 2000 on its request 1002 as a finished login and completes
        // its own success path.
        setResult(2000, intent);
        finish();
    }

    @Override
    public void onBindingLoginFailure(int errorCode, String desc) {
        // Only a toast is shown, so the user can correct the input and try again.
        ToastUtils.makeText(this, desc);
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
        // Fills the code field from outside the screen, so the user need not type it.
        mEtCode.setText(code);
    }
}
