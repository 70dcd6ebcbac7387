/*
 * Declares the user-related requests of the model layer; each takes a context, string parameters
 * and a callback that receives the outcome.
 */
package com.melberix.yuntie.ui.person.model;

import android.content.Context;

import java.util.Map;

public interface UserInfoModel {

    // 获取用户信息
    void requestUserInfo(Context context, Map<String,String> params, UserCallback.RequestUserInfoCallback callback);

    // 提交用户反馈
    void submitFeedback(Context context,Map<String,String> params,UserCallback.RequestFeedbackCallback callback);

    // 请求用户消息
    void requestMessageList(Context context,Map<String,String> params,UserCallback.RequestMessageListCallback callback);

}
