/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not served and its service cannot run
 * here). Registration records the push service and the app's intent service; deliver() hands a message
 * to the intent service as the SDK's push channel would, and a message's feedback comes back as a
 * FeedbackCmdMessage.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public Class<?> pushService;
    public Class<?> intentService;
    final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        pushService = pushServiceClass;
        context.startService(new Intent(context, pushServiceClass));
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        intentService = intentServiceClass;
    }

    /** Delivers a GTTransmitMessage or a GTCmdMessage to the registered intent service; false when none. */
    public boolean deliver(Context context, Serializable message) {
        if (intentService == null) return false;
        if (message instanceof GTTransmitMessage) {
            GTTransmitMessage m = (GTTransmitMessage) message;
            m.appid = context.getPackageName();
            m.pkgName = context.getPackageName();
            m.clientId = clientId;
        }
        context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA, message));
        return true;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return deliver(context, new FeedbackCmdMessage(context.getPackageName(), taskId, String.valueOf(actionId),
                "success", System.currentTimeMillis(), clientId));
    }
}
