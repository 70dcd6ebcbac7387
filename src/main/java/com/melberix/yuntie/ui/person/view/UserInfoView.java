/*
 * Receives UserInfoPresenter's profile, fresh or rebuilt from cache, and the logout result, where
 * code 1 means success.
 */
package com.melberix.yuntie.ui.person.view;

import com.melberix.yuntie.base.BaseView;
import com.melberix.yuntie.bean.UserInfo;

public interface UserInfoView extends BaseView {
    //加载个人信息
    void loadUserInfo(UserInfo userInfo);

    //登出回调
    void onLogoutCallback(int errorCode, String errorMsg);
}
