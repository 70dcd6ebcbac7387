/*
 * Drives profile edits for an UpdateUserInfoView. A nickname change goes straight to the member
 * update request. An avatar change first fetches an upload token without auth, then uploads the
 * local file to Qiniu storage, then sends the resulting key in that same update request. Every
 * path shown calls showProgress first and, at each point where it stops, calls hideProgress before
 * reporting success or failure to the view.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melberix.yuntie.base.QiNiuToken;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.person.view.UpdateUserInfoView;
import com.melberix.yuntie.utils.SDCardUtil;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateUserInfoPresenter {
    private UpdateUserInfoView mView;
    private Context mContext;

    public UpdateUserInfoPresenter(Context context, UpdateUserInfoView view) {
        this.mContext = context;
        this.mView = view;
    }

    /**
     * 修改头像
     *
     * @param filePath 本地文件的路径
     */
    public void updateAvatar(final String filePath) {
        // Progress stays visible across both network hops of the avatar flow and is hidden only
        // where the chain ends: on token failure, on upload failure, or after the final update.
        mView.showProgress();

        // 获取七牛token
        HttpManager.getInstance().getNoAuth(mContext, "https://api.app.example/v3/public/getqntoken", new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                QiNiuToken qiNiuToken = (QiNiuToken) json;

                String token = qiNiuToken.getData().getToken();
                String domain = qiNiuToken.getData().getDomain();
                // An empty token ends the flow with error code 0 and no upload is attempted.
                if (TextUtils.isEmpty(token)) {
                    mView.hideProgress();
                    mView.onUpdateUserInfoFailure(0, "获取token失败");
                    return;
                }

                submitFileToQiNiu(token, domain, filePath);
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                mView.onUpdateUserInfoFailure(errorCode, desc);
            }
        }, QiNiuToken.class);
    }

    /**
     * 修改昵称
     *
     * @param nickname 昵称
     */
    public void updateNickname(String nickname) {
        mView.showProgress();

        // Passing null for the key and URL means the request carries only the nickname parameter.
        updateUserInfo(nickname, null, null);
    }

    /**
     * 上传文件到七牛云存储
     *
     * @param token    七牛token
     * @param domain   七牛域名
     * @param filePath 文件路径
     */
    private void submitFileToQiNiu(String token, String domain, String filePath) {
        // Uploads target Qiniu's zone1 region; a token issued for a bucket in another region would
        // not match.
        Configuration config = new Configuration.Builder()
                .zone(Zone.zone1)
                .build();

        UploadManager uploadManager = new UploadManager(config);
        // The key keeps the file's extension, e.g. "/sdcard/a.jpg" at millis 1234 becomes
        // "avatar_1234.jpg". filePath must contain a dot, because lastIndexOf returns -1 otherwise
        // and substring(-1, ...) throws.
        String imageKey = "avatar_" + System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf("."), filePath.length());
        uploadManager.put(filePath, imageKey, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.e("tag", "七牛返回---" + res);
                // A failed upload reports code 0, so the view cannot tell it apart from a token
                // failure by code alone.
                if (!info.isOK()) {
                    mView.hideProgress();
                    mView.onUpdateUserInfoFailure(0, "图片上传失败");
                    return;
                }

                //图片地址
                StringBuffer imageUrl = new StringBuffer();
                // No separator is inserted between domain and key, so the domain string must carry
                // its own trailing slash.
                imageUrl.append(domain).append(key);

                // 清除本地的临时或原始图片
                SDCardUtil.deleteTempAndRaw();

                // The server receives only the key as the avatar parameter; the full URL is just
                // handed back to the view.
                updateUserInfo(null, key, imageUrl.toString());
            }
        }, new UploadOptions(null, "test-type", true, null, null));
    }

    /**
     * 修改用户个人信息
     *
     * @param nickname 昵称
     * @param imageKey 图片在七牛的key
     * @param imageUrl 图片在七牛的访问地址
     */
    private void updateUserInfo(final String nickname, String imageKey, final String imageUrl) {
        // Only non-empty fields are sent, so each request updates either the nickname or the
        // avatar, never both, given the two callers.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(imageKey)) {
            params.put("avatar", imageKey);
        }
        HttpManager.getInstance().post(mContext, "https://api.app.example/v3/member/update", true, params, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                // Exactly one of nickname and imageUrl is non-null here, depending on which flow
                // started the request.
                mView.onUpdateUserInfoSuccess(nickname, imageUrl);
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                mView.onUpdateUserInfoFailure(errorCode, desc);
            }
        }, Object.class);
    }
}
