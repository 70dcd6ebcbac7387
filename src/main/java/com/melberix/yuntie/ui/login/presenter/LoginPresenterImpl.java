/*
 * Runs the login screen's actions and reports the results to LoginView. onClick checks the phone
 * number before asking for a code or logging in. Every login, by phone or by a third party, goes
 * through login, which posts the form through HttpManager and on success stores the reply with
 * saveLogin. The SMS receiver is registered when a code is asked for. It is released after a login
 * succeeds, after a code request fails, or when the screen calls unRegister. Third-party logins
 * report through the quick-login callbacks rather than a toast.
 */
package com.melberix.yuntie.ui.login.presenter;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.UserBean;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.login.view.LoginView;
import com.melberix.yuntie.utils.IsNumUtil;
import com.melberix.yuntie.utils.JStringKit;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives the login screen: requests the SMS code (filled in from the incoming message), logs in by
 * phone or by QQ/Weibo/WeChat, and stores the token, user id and chat login.
 */
public class LoginPresenterImpl implements LoginPresenter {
    private Activity mContext;
    private LoginView mView;
    private SmsCodeReceiver smsReceiver;

    public LoginPresenterImpl(Activity context, LoginView view) {
        mContext = context;
        mView = view;
        // One receiver instance serves every code request of this screen, and its callback puts
        // the parsed code into the view.
        smsReceiver = new SmsCodeReceiver(context) {
            @Override
            void onCode(String code) {
                mView.setCode(code);
            }
        };
    }

    /**
     * Keeps what a login reply gives: token and user id in SP, and the chat account signed in.
     */
    static void saveLogin(Context context, UserBean bean) {
        // Both callers pass the reply they get in onSuccess, whose data carries the token and the
        // member id.
        UserBean.DataBean data = bean.getData();
        SPUtil.putString(context, SPUtil.TOKEN, data.getToken());
        SPUtil.putString(context, SPUtil.USER_ID, data.getMember_id());
        // The chat login runs only when the reply has chat credentials; the token and the user id
        // are stored either way.
        if (data.getEasemob() != null) {
            EMClient.getInstance().login(data.getEasemob().getUsername(), data.getEasemob().getPassword());
        }
    }

    @Override
    public void onClick(int id, Map<String, String> params) {
        switch (id) {
            case R.id.tv_identifying_code:
                // checkPhone shows its own toast for a bad number, and then no request is sent.
                if (checkPhone(params.get("phone"))) {
                    codePost(params);
                }
                break;
            case R.id.bt_login:
                if (!checkPhone(params.get("phone"))) {
                    return;
                }
                // The code is only checked for being non-empty; whether it is right is left to the
                // server.
                if (JStringKit.isEmpty(params.get("code"))) {
                    ToastUtils.makeText(mContext, "验证码不能为空");
                    return;
                }
                login("https://api.example/v3/login/phone", params, false);
                break;
            // GO_BACK is a LoginView constant passed in as the id, so going back is routed through
            // the same switch as the view ids.
            case LoginView.GO_BACK:
                mView.success(LoginView.GO_BACK, null);
                break;
        }
    }

    /**
     * Returns false after a toast, one message for an empty number and another for a number that
     * IsNumUtil rejects; the empty check runs first so each case gets its own message.
     */
    private boolean checkPhone(String phone) {
        if (JStringKit.isEmpty(phone)) {
            ToastUtils.makeText(mContext, "手机号不能为空");
            return false;
        }
        if (!IsNumUtil.isMobile(phone)) {
            ToastUtils.makeText(mContext, "手机号格式不正确");
            return false;
        }
        return true;
    }

    /**
     * The receiver is registered before the request and is released again only if the request
     * fails.
     */
    private void codePost(Map<String, String> body) {
        smsReceiver.register();
        mView.showProgress();
        HttpManager.getInstance().post(mContext, "https://api.example/v3/login/smscode", false, body, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                mView.success(LoginView.CODE, null);
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                smsReceiver.unRegister();
                mView.hideProgress();
                ToastUtils.makeText(mContext, desc);
            }
        }, Object.class);
    }

    /**
     * third: a QQ/Weibo/WeChat login, answered through onQuickLoginSuccess/onQuickLoginFailure
     * (-1 with the raw reply when the account has no phone yet).
     */
    private void login(String url, Map<String, ?> params, final boolean third) {
        mView.showProgress();
        HttpManager.getInstance().post(mContext, url, false, params, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                saveLogin(mContext, (UserBean) json);
                // Once logged in the code is no longer needed, so the receiver is released; a
                // third-party login may never have registered it, and then unRegister does nothing
                // because of its flag.
                smsReceiver.unRegister();
                mView.hideProgress();
                if (third) {
                    mView.onQuickLoginSuccess();
                } else {
                    mView.success(LoginView.LOGIN, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                // The receiver stays registered here, so a code that comes later still reaches the
                // view for another try.
                mView.hideProgress();
                if (third) {
                    mView.onQuickLoginFailure(errorCode, desc);
                } else {
                    ToastUtils.makeText(mContext, desc);
                }
            }
        }, UserBean.class);
    }

    @Override
    public void loginThirdQQ(String accessToken, String openId) {
        // The three providers differ only in URL and form, and each goes through the same login
        // method with third set.
        login("https://api.example/v3/login/qq", ParamsUtils.thirdQQ(accessToken, openId), true);
    }

    @Override
    public void loginThirdSina(String accessToken, String uid) {
        login("https://api.example/v3/login/sina", ParamsUtils.thirdSina(accessToken, uid), true);
    }

    @Override
    public void loginThirdWechat(String code) {
        // Every new intent of the screen comes here; only WXEntryActivity's carries a code.
        if (JStringKit.isEmpty(code)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        // The code is sent as the only form field.
        login("https://api.example/v3/login/wechat", params, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SMS receiver is registered already; the grant only lets messages reach it.
    }

    @Override
    public void unRegister() {
        // Lets the screen release the receiver when it goes away; calling it while nothing is
        // registered does nothing.
        smsReceiver.unRegister();
    }
}
