package com.melberix.yuntie.ui.login.presenter;

import java.util.Map;

/**
 * Login screen: SMS code, phone login, QQ/Weibo/WeChat login and leaving the screen.
 */
public interface LoginPresenter {
    void onClick(int id, Map<String, String> params);

    void loginThirdQQ(String accessToken, String openId);

    void loginThirdSina(String accessToken, String uid);

    void loginThirdWechat(String code);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void unRegister();
}
