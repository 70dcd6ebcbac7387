/*
 * Drives the message list screen: it fetches pages of messages through UserInfoModelImpl and marks
 * single messages as read with a direct POST. Both flows show progress first and hide it in
 * whichever callback arrives. List results come back through this presenter's
 * RequestMessageListCallback methods, and read results go straight to onSetMessageRead.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;

import com.melberix.yuntie.bean.MessageListModel;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.person.model.UserCallback;
import com.melberix.yuntie.ui.person.model.UserInfoModel;
import com.melberix.yuntie.ui.person.model.UserInfoModelImpl;
import com.melberix.yuntie.ui.person.view.MessageListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListPrsenter implements UserCallback.RequestMessageListCallback{
    private Context mContext;
    private MessageListView mView;
    private UserInfoModel mModel;
    /**
     * Page size stays at 10; the page number comes from the caller, and the model receives both
     * values as strings.
     */
    private int pageSize = 10;

    public MessageListPrsenter(Context context, MessageListView view){
        mContext = context;
        mModel = new UserInfoModelImpl();
        mView = view;
    }

    public void getMessageList(int page){
        mView.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("list_rows", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        mModel.requestMessageList(mContext, params, this);
    }


    @Override
    public void onSuccessCallback(List<MessageListModel.DataBean> list) {
        mView.hideProgress();
        mView.onLoadMessageList(list);
    }

    @Override
    public void onErrorCallback(int errorCode, String desc) {
        mView.hideProgress();
        // 650: no network
        if (errorCode == HttpManager.NO_NETWORK){
            mView.showNoNetwork();
        }else{
            mView.onLoadMessageFailure(errorCode, desc);
        }
    }

    /**
     * Posts the message's id to membermessage/read. Both outcomes go through onSetMessageRead.
     */
    public void setMessageRead(String msgId){
        mView.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("id", msgId);
        StringBuffer sb = new StringBuffer();
        sb.append("https://api.example/v3/").append("membermessage").append("/").append("read");
        String url = sb.toString();
        // The body carries only id. The reply is requested as a plain Object and is ignored on
        // success.
        HttpManager.getInstance().post(mContext, url, true, params, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                // Code 1 signals success to the view, the same value that the status checks
                // elsewhere in this package treat as success. Failures pass on the HTTP layer's
                // own code and description.
                mView.onSetMessageRead(1, "设置成功");
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                mView.onSetMessageRead(errorCode, desc);
            }
        }, Object.class);

    }

}
