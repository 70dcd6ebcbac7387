/*
 * Shows a feedback form whose submit button checks the text and writes a UserFeedBack request
 * through SessionManager. The result arrives through the FeedbackView callbacks: success toasts
 * and closes the screen, failure shows the given description. The last created activity is stored
 * in the static instance field.
 */
package com.melberix.yuntie.ui.person.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.ui.person.view.FeedbackView;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.ToastUtils;

/**
 * 类说明：意见反馈
 */

public class FeedbackActivity extends BaseActivity implements FeedbackView {
    private EditText etFeedback, etContact;
    private Button btnSubmit;
    private String content, phone;
    /**
     * Set in initView and never cleared in this class, so it keeps pointing at the last created
     * activity even after finish.
     */
    public static FeedbackActivity instance = null;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_feedback, null);
    }

    @Override
    protected void initView() {
        instance = this;
        super.initView();
        setTitle("意见反馈");
        setLeftDrawable(R.drawable.selector_back);

        etFeedback = (EditText) findViewById(R.id.et_feedback);
        etContact = (EditText) findViewById(R.id.et_contact);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                submitFeedback();
                break;
        }
    }

    // 提交反馈信息
    private void submitFeedback() {
        // The trimmed values are what gets sent, so text made only of whitespace counts as empty.
        content = etFeedback.getText().toString().trim();
        phone = etContact.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            ToastUtils.makeText(this, "请输入反馈内容");
        }else if(etFeedback.getText().toString().length()>140) {
            ToastUtils.makeText(this, "反馈内容超出140字");
        }else{
            // The contact field is sent as typed, even when empty. The reply is handled by
            // onSubmitSuccess or onSubmitFailure, not here.
            String params = ParamsUtils.UserFeedBack(content,phone,mContext);
            SessionManager.getInstance().writeToServer(params, mContext);
        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void onSubmitSuccess() {
        ToastUtils.makeText(this, "提交成功！");
        finish();
    }

    @Override
    public void onSubmitFailure(int errorCode, String desc) {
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
    public void showNoNetwork() {
        ToastUtils.makeText(this, R.string.error_no_network);
    }
}
