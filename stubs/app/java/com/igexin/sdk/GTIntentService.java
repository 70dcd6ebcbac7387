/*
 * Stand-in for the Getui SDK's GTIntentService: the Service the SDK starts with each message for the app
 * (see PushManager.deliver); it calls the callback for the message's kind.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    static final String EXTRA = "gt_message";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object m = intent == null ? null : intent.getSerializableExtra(EXTRA);
        if (m instanceof GTTransmitMessage) {
            onReceiveMessageData(this, (GTTransmitMessage) m);
        } else if (m instanceof GTCmdMessage) {
            onReceiveCommandResult(this, (GTCmdMessage) m);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
