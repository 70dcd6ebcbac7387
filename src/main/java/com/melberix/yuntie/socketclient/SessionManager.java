package com.melberix.yuntie.socketclient;

import android.content.Context;

import com.melberix.yuntie.utils.LogUtil;

import org.apache.mina.core.session.IoSession;

/**
 * Holds the socket session that ConnectionManager opened; every screen writes its lines through it.
 */
public class SessionManager {

    private static SessionManager mInstance;
    private IoSession mSession;

    public static synchronized SessionManager getInstance() {
        if (mInstance == null) {
            mInstance = new SessionManager();
        }
        return mInstance;
    }

    public void setSeesion(IoSession session) {
        this.mSession = session;
    }

    /**
     * Writes one line when a session is open; otherwise the line is dropped.
     */
    public void writeToServer(String msg, Context context) {
        if (mSession != null && mSession.isConnected()) {
            mSession.write(msg);
        } else {
            LogUtil.e("tag", "未连接服务器，消息未发送");
        }
    }
}
