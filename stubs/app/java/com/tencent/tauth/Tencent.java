/*
 * Stand-in for the QQ SDK client (no QQ app or service here). Sign-in completes at once on the main thread
 * for this device's QQ user (an openid made once per run) with a fresh token of its own making; a share
 * completes likewise (an image share only when its local file exists). Results go straight to the listener,
 * so the activity-result hooks deliver nothing.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

public class Tencent {

    private static final String OPEN_ID = UUID.randomUUID().toString().replace("-", "").toUpperCase();

    private final String appId;
    private String accessToken;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject result = new JSONObject();
        try {
            result.put("access_token", appId + "." + UUID.randomUUID());
            result.put("expires_in", "7776000");
            result.put("openid", OPEN_ID);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, result);
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final String image = params.getString("imageLocalUrl");
        if (image == null || !new File(image).isFile()) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-6, "图片不存在", image));
                }
            });
            return;
        }
        complete(listener, new JSONObject());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, new JSONObject());
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static void complete(final IUiListener listener, final Object response) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
