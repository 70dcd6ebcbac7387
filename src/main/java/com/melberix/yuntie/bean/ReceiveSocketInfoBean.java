package com.melberix.yuntie.bean;

/**
 * Envelope of every line from the socket server: errCode 0 answers a request (msgId), -1 is an
 * error (errMsg), 999 is a server command (type).
 */
public class ReceiveSocketInfoBean {
    private int errCode;
    private int msgId;
    private String errMsg;
    private String type;

    public int getErrCode() {
        return errCode;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getType() {
        return type;
    }
}
