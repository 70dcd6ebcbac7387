/*
 * Handles the bind-phone screen's code request and its binding call, posting forms through
 * HttpManager and answering through BindPhoneView. Asking for a code first registers the SMS
 * receiver, which writes the code into the view when the message comes. The receiver stays
 * registered until the binding succeeds or the code request fails. A successful binding reply is a
 * UserBean, which LoginPresenterImpl.saveLogin stores.
 */
package com.melberix.yuntie.ui.login.presenter;

import android.app.Activity;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.UserBean;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.login.view.BindPhoneView;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.Map;

/**
 * Drives the bind-phone screen: SMS code, then binding the phone to the third-party account (or
 * skipping it), which logs in like LoginPresenterImpl.
 */
public class BindPhonePresenterImpl implements BindPhonePresenter {
    private Activity mContext;
    private BindPhoneView mView;
    private SmsCodeReceiver smsReceiver;

    public BindPhonePresenterImpl(Activity context, BindPhoneView view) {
        mContext = context;
        mView = view;
        smsReceiver = new SmsCodeReceiver(context) {
            @Override
            void onCode(String code) {
                mView.setCode(code);
            }
        };
    }

    @Override
    public void onClick(int id, Map<String, String> params) {
        switch (id) {
            case R.id.tv_bindphone_getcode:
                // The receiver is registered before the request so that an early message is not
                // missed; a second tap does not register it twice, because the receiver keeps its
                // own flag.
                smsReceiver.register();
                mView.showProgress();
                HttpManager.getInstance().post(mContext, "https://api.example/v3/login/smscode", false, params, new IJSONCallback() {
                    @Override
                    public void onSuccess(Object json) {
                        mView.hideProgress();
                        mView.successCode();
                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {
                        // A failed request leaves no code to wait for, so the receiver is
                        // released.
                        smsReceiver.unRegister();
                        mView.hideProgress();
                        ToastUtils.makeText(mContext, desc);
                    }
                }, Object.class);
                break;
        }
    }

    @Override
    public void bindingLogin(Map<String, String> params) {
        mView.showProgress();
        HttpManager.getInstance().post(mContext, "https://api.example/v3/login/binding", false, params, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                // The login is stored before the view is told, so the success handler already
                // finds the token in SP.
                LoginPresenterImpl.saveLogin(mContext, (UserBean) json);
                smsReceiver.unRegister();
                mView.hideProgress();
                mView.onBindingLoginSuccess();
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                // On failure the receiver stays registered, so a code that arrives later is still
                // filled in for a retry.
                mView.hideProgress();
                mView.onBindingLoginFailure(errorCode, desc);
            }
        }, UserBean.class);
    }
}
