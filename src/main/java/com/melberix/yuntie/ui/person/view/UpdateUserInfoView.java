/*
 * Receives UpdateUserInfoPresenter's results; on success only the changed field is non-null, the
 * other is null.
 */
package com.melberix.yuntie.ui.person.view;

import com.melberix.yuntie.base.BaseView;

public interface UpdateUserInfoView extends BaseView {
    //修改个人信息成功回调
    void onUpdateUserInfoSuccess(String nickname, String avatar);

    //修改个人信息失败回调
    void onUpdateUserInfoFailure(int errorCode, String errorMsg);
}
