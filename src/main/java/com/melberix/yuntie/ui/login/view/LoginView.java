/*
 * Callbacks a login screen implements for progress display, received codes, quick-login results
 * and a success notice carrying a flag and an id.
 */
package com.melberix.yuntie.ui.login.view;

/**
 * 登录活动View
 */
public interface LoginView {

    int CODE = 1;
    int LOGIN = 2;
    int THIRD = 3;
    int GO_BACK = 250;

    void showProgress();

    void setCode(String c);

    void hideProgress();

    void onQuickLoginSuccess();

    void success(int flag, String openId);

    void onQuickLoginFailure(int code, String msg);
}
