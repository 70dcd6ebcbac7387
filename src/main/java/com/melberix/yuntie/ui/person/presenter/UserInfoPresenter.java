/*
 * Loads the signed-in user's profile through UserInfoModelImpl, with this presenter acting as the
 * model's callback. On success, the view gets the data and each field is cached under a fixed key
 * via SPUtil. On a no-network error, a UserInfo is rebuilt from those same keys so the view still
 * shows the last cached profile. Logout is a separate post whose outcome goes to onLogoutCallback.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;

import com.hyphenate.easeui.utils.EaseSPUtils;
import com.melberix.yuntie.bean.UserInfo;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.person.model.UserCallback;
import com.melberix.yuntie.ui.person.model.UserInfoModel;
import com.melberix.yuntie.ui.person.model.UserInfoModelImpl;
import com.melberix.yuntie.ui.person.view.UserInfoView;
import com.melberix.yuntie.utils.SPUtil;

public class UserInfoPresenter implements UserCallback.RequestUserInfoCallback {
    private Context mContext;
    private UserInfoView mView;
    private UserInfoModel mModel;

    public UserInfoPresenter(Context context, UserInfoView view) {
        this.mContext = context;
        this.mView = view;
        this.mModel = new UserInfoModelImpl();
    }

    /**
     * 获取用户个人信息
     */
    public void getUserInfo() {
        mModel.requestUserInfo(mContext, null, this);
    }

    @Override
    public void successCallback(UserInfo model) {
        mView.hideProgress();
        // The view receives the model even when its data is null; only the caching below is
        // skipped in that case.
        mView.loadUserInfo(model);
        if (model.getData() == null) return;

        //保存个人信息
        SPUtil.putString(mContext, "phone", model.getData().getPhone());
        SPUtil.putString(mContext, "nickname", model.getData().getNickname());
        SPUtil.putString(mContext, "avatar", model.getData().getAvatar());
        // The avatar is written twice, once to EaseSPUtils' store, so that store keeps its own
        // copy in step with each refresh.
        EaseSPUtils.putString(mContext, "avatar", model.getData().getAvatar());
        SPUtil.putString(mContext, "gender", model.getData().getGender());
        // Key names do not always match getter names ("age" holds getAges, "use_count" holds
        // getHealth_evaluate_count). errorCallback reads back by these exact keys, so a renamed
        // key must change in both places.
        SPUtil.putString(mContext, "age", model.getData().getAges());
        SPUtil.putString(mContext, "jobs", model.getData().getJobs());
        SPUtil.putString(mContext, "message_count", model.getData().getMessage_count());
        SPUtil.putString(mContext, "integral", model.getData().getIntegral());
        SPUtil.putString(mContext, "use_count", model.getData().getHealth_evaluate_count());
        SPUtil.putString(mContext, "birthday_year", model.getData().getBirthday_year());
        SPUtil.putString(mContext, "birthday_mday", model.getData().getBirthday_mday());
        SPUtil.putInt(mContext, "exchange", model.getData().getExchange());
        SPUtil.putInt(mContext, "avatar_update_time", model.getData().getUpdate_time());
    }

    @Override
    public void errorCallback(int errorCode, String desc) {
        mView.hideProgress();

        // Only NO_NETWORK falls back to the cache; any other error just hides progress and the
        // view gets no data or message.
        if (errorCode == HttpManager.NO_NETWORK) {
            //获取缓存的数据
            UserInfo userInfo = new UserInfo();
            // Arguments are positional and must follow the DataBean constructor's order. With
            // nothing cached, fields default to "", exchange to -1 and avatar_update_time to 0.
            UserInfo.DataBean dataBean = new UserInfo.DataBean(
                    SPUtil.getString(mContext, "phone", ""),
                    SPUtil.getString(mContext, "nickname", ""),
                    SPUtil.getString(mContext, "avatar", ""),
                    SPUtil.getString(mContext, "message_count", ""),
                    SPUtil.getString(mContext, "integral", ""),
                    SPUtil.getString(mContext, "use_count", ""),
                    SPUtil.getInt(mContext, "exchange", -1),
                    SPUtil.getString(mContext, "gender", ""),
                    SPUtil.getString(mContext, "age", ""),
                    SPUtil.getString(mContext, "jobs", ""),
                    SPUtil.getInt(mContext, "avatar_update_time", 0),
                    SPUtil.getString(mContext, "birthday_year", ""),
                    SPUtil.getString(mContext, "birthday_mday", "")
            );
            userInfo.setData(dataBean);
            mView.loadUserInfo(userInfo);
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        mView.showProgress();
        HttpManager.getInstance().post(mContext, "https://api.app.example/v3/login/logout", true, null, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                // Success is reported through the same callback as failure, using the fixed code
                // 1.
                mView.onLogoutCallback(1, "成功");
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                mView.onLogoutCallback(errorCode, desc);
            }
        }, Object.class);
    }
}
