/*
 * View callbacks reporting whether a feedback submission succeeded or failed.
 */
package com.melberix.yuntie.ui.person.view;

import com.melberix.yuntie.base.BaseView;

public interface FeedbackView extends BaseView {
    //提交成功回调
    void onSubmitSuccess();

    //提交失败回调
    void onSubmitFailure(int errorCode, String msg);
}
