/*
 * Single-method listener receiving each ConnectStatus with a text message.
 */
package com.melberix.yuntie.bt.communicate;

/**
 * 连接状态回调
 */
public interface ConnectStatusListener {
    void onConnectStatusChanged(ConnectStatus status, String msg);
}
