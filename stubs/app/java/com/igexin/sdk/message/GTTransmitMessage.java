/*
 * Stand-in for the Getui SDK's pass-through message (see PushManager.deliver).
 */
package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * Ids and payload are fixed at construction; appid, pkgName and clientId stay null until assigned.
 */
public class GTTransmitMessage implements Serializable {

    public String appid;
    public String pkgName;
    public String clientId;
    private final String taskId;
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
