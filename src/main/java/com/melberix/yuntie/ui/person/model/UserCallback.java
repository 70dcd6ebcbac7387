/*
 * Groups the callback interfaces through which the user model reports request outcomes. Each has a
 * success method and an error method taking a code and a description.
 */
package com.melberix.yuntie.ui.person.model;

import com.melberix.yuntie.bean.MessageListModel;
import com.melberix.yuntie.bean.UserInfo;

import java.util.List;

public interface UserCallback {

    interface RequestUserInfoCallback{
        void successCallback(UserInfo userInfo);
        void errorCallback(int errorCode,String desc);
    }

    /**
     * Success carries no data; the response body is not passed on.
     */
    interface RequestFeedbackCallback{
        void successCallbak();
        void errorCallback(int errorCode,String desc);
    }

    interface RequestMessageListCallback{
        void onSuccessCallback(List<MessageListModel.DataBean> list);
        void onErrorCallback(int errorCode,String desc);
    }

    interface RequestCommentListCallBack{
        void onSuccessCallback(List<CommentListModel.DataBean> list);
        void onErrorCallback(int errorCode,String desc);

    }

}
