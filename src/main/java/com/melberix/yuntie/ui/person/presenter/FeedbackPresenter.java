/*
 * Submits user feedback through UserInfoModelImpl and reflects the result on a FeedbackView.
 * submitFeedback shows progress and sends member_id, content and an optional contact. The model
 * reports back to this presenter, whose callbacks hide progress and then report success, no
 * network or another failure.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.ui.person.model.UserCallback;
import com.melberix.yuntie.ui.person.model.UserInfoModel;
import com.melberix.yuntie.ui.person.model.UserInfoModelImpl;
import com.melberix.yuntie.ui.person.view.FeedbackView;
import com.melberix.yuntie.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackPresenter implements UserCallback.RequestFeedbackCallback {
    private Context mContext;
    private UserInfoModel mModel;
    private FeedbackView mView;

    public FeedbackPresenter(Context context, FeedbackView view){
        mContext = context;
        mModel = new UserInfoModelImpl();
        mView = view;
    }
    
    public void submitFeedback(String content, String connect){
        mView.showProgress();
        Map<String, String> params = new HashMap<>();
        // member_id is read under the user_id key on every submit rather than kept in a field.
        params.put("member_id", SPUtil.getString(mContext, "user_id", ""));
        params.put("content", content);
        // TextUtils.isEmpty is true for both null and empty text, so contact is sent only when
        // something was entered.
        if (!TextUtils.isEmpty(connect)){
            params.put("contact", connect);
        }
        mModel.submitFeedback(mContext, params, this);
    }

    @Override
    public void successCallbak() {
        mView.hideProgress();
        mView.onSubmitSuccess();
    }

    @Override
    public void errorCallback(int errorCode, String desc) {
        mView.hideProgress();
        // 650: no network
        if (errorCode == HttpManager.NO_NETWORK){
            mView.showNoNetwork();
        }else{
            mView.onSubmitFailure(errorCode, desc);
        }
    }
}
