package com.melberix.yuntie.socketclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the socket link while the app runs: ConnectionThread connects and authenticates, and
 * stopping the service closes the link.
 */
public class MinaService extends Service {

    private ConnectionThread thread;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new ConnectionThread("mina", getApplicationContext());
        thread.start();
    }

    @Override
    public void onDestroy() {
        thread.disConnect();
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
