/*
 * Implements the user requests on top of the shared HttpManager instance. Profile info and
 * feedback are sent as POSTs, and the message list is fetched with a GET whose query string is
 * built by hand. HttpManager parses each response into the class passed as its last argument. Each
 * anonymous IJSONCallback then casts the result and forwards success or failure to the caller's
 * callback.
 */
package com.melberix.yuntie.ui.person.model;

import android.content.Context;

import com.melberix.yuntie.bean.MessageListModel;
import com.melberix.yuntie.bean.UserInfo;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;

import java.util.List;
import java.util.Map;

public class UserInfoModelImpl implements UserInfoModel {
    @Override
    public void requestUserInfo(Context context, Map<String, String> params, final UserCallback.RequestUserInfoCallback callback) {
        String baseUrl = "https://api.service.example/v3/member/info";
        // The result is cast to UserInfo, matching the class given as the final argument.
        HttpManager.getInstance().post(context, baseUrl, true, params, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                callback.successCallback((UserInfo) json);
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                callback.errorCallback(errorCode, desc);
            }
        }, UserInfo.class);
    }


    @Override
    public void submitFeedback(Context context, Map<String, String> params, final UserCallback.RequestFeedbackCallback callback) {
        String baseUrl = "https://api.service.example/v3/public/feedback";
        // The response is parsed as a plain Object because the body is discarded; success only
        // signals that the request completed.
        HttpManager.getInstance().post(context, baseUrl, true, params, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                callback.successCallbak();
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                callback.errorCallback(errorCode,desc);
            }
        }, Object.class);
    }

    @Override
    public void requestMessageList(Context context, Map<String, String> params, final UserCallback.RequestMessageListCallback callback) {
        StringBuffer sb = new StringBuffer();
        sb.append("https://api.service.example/v3/membermessage/index").append("?");
        // Each entry is appended as key=value& in the map's iteration order. For example, {page=1,
        // size=10} gives ?page=1&size=10& before trimming.
        for (Map.Entry<String, String> entry: params.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // drop the trailing "&" (or "?" when there are no params)
        String url = sb.substring(0,sb.length()-1);
        HttpManager.getInstance().get(context, url, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                // Only the data list reaches the caller; the rest of the parsed model is dropped.
                MessageListModel model = (MessageListModel) json;
                List<MessageListModel.DataBean> data = model.getData();
                callback.onSuccessCallback(data);
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                callback.onErrorCallback(errorCode,desc);
            }
        }, MessageListModel.class);
    }
}
