/*
 * Stand-in for the Weibo SDK's sign-in (no Weibo app or service here). authorize completes at once on the
 * main thread for this device's Weibo user (a uid made once per run) with a fresh token of its own making,
 * so the activity-result hook delivers nothing.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.open.utils.ThreadManager;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {

    private static final String UID = String.valueOf(1000000000L + new Random().nextInt(1000000000));

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", UID);
        values.putString("access_token", authInfo.getAppKey() + "." + UUID.randomUUID());
        values.putString("refresh_token", UUID.randomUUID().toString());
        values.putString("expires_in", "157679999");
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
