/*
 * Runs a connect loop on its own HandlerThread that retries every 3 s until a session opens. Once
 * connected, it sends an AES-encrypted authentication message carrying the stored token. The
 * constructor builds the ConnectionManager from the server IP and port saved in SPUtil, so those
 * values must be stored before the thread is created. disConnect() tears the manager down.
 */
package com.melberix.yuntie.socketclient;

import android.content.Context;
import android.os.HandlerThread;

import com.melberix.yuntie.utils.AES;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SPUtil;

public class ConnectionThread extends HandlerThread {
    ConnectionManager mManager;
    boolean isConnection;
    private Context context;

    public ConnectionThread(String name, Context context) {
        super(name);
        this.context = context;
        ConnectionConfig config = new ConnectionConfig.Builder(context)
                .setIp(SPUtil.getString(context, "swoole_ip", ""))
                .setPort(SPUtil.getInt(context, "swoole_port", 0))
                .setReadBufferSize(10240)
                .setConnectionTimeout(10000)
                .builder();
        mManager = new ConnectionManager(config);
    }

    @Override
    protected void onLooperPrepared() {
        // Loops until connected with no attempt limit; an interrupt only cuts one 3 s wait short,
        // and the loop then retries.
        while (true) {
            isConnection = mManager.connnect();
            if (isConnection) {
                String token = "{\"token\":\"" + SPUtil.getString(context, "token", "") +
                        "\",\"action\":\"authentication\"}";
                LogUtil.e("tag", "连接成功");
                token = AES.encrypt(token, "AES_KEY_PLACEHOLDER");
                SessionManager.getInstance().writeToServer(token, context);
                break;
            } else {
                try {
                    LogUtil.e("tag", "尝试重新连接");
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void disConnect() {
        mManager.disContect();
    }

}
