/*
 * Listens for incoming SMS on behalf of a presenter and passes the code it finds to onCode.
 * register asks for the RECEIVE_SMS permission when it is missing and registers on the activity.
 * The registered flag makes repeated calls of register or unRegister do nothing. The receiver
 * unregisters itself right after it parses a code.
 */
package com.melberix.yuntie.ui.login.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;

import com.melberix.yuntie.utils.JStringKit;

/**
 * 短信验证码广播: reads the code (between "：" and "，") from an incoming SMS, hands it on and
 * unregisters itself.
 */
abstract class SmsCodeReceiver extends BroadcastReceiver {
    private final Activity mContext;
    private boolean registered;

    SmsCodeReceiver(Activity context) {
        mContext = context;
    }

    abstract void onCode(String code);

    void register() {
        // The permission request does not wait for the answer, and registration below goes ahead
        // anyway.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }
        // The flag keeps a second register from adding the same receiver twice. It also lets
        // unRegister skip unregisterReceiver when nothing is registered, a call that would
        // otherwise throw IllegalArgumentException.
        if (!registered) {
            mContext.registerReceiver(this, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            registered = true;
        }
    }

    void unRegister() {
        if (registered) {
            mContext.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        String body = null;
        // Each PDU overwrites body, so only the text of the last part is parsed.
        for (Object pdu : pdus) {
            body = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
        }
        if (!JStringKit.isEmpty(body)) {
            int index = body.indexOf("：");
            int last_index = body.indexOf("，");
            // The comma must come after the colon: "code：4821，valid" gives "4821", and adjacent
            // marks give an empty code. Without a match nothing happens and the receiver keeps
            // listening.
            if (index >= 0 && last_index >= index + 1) {
                onCode(body.substring(index + 1, last_index));
                unRegister();
            }
        }
    }
}
