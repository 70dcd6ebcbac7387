/*
 * On every creation, onCreate removes all patch stubs, logs the chat client out and then walks
 * FRESH, putting each listed static field back to a starting value through reflection. Each row
 * names a class under com.melberix.yuntie, followed by its fields. A class or field that cannot be
 * found stops the app with an IllegalStateException, so the list cannot silently fall out of step
 * with the code it resets.
 */
package com.melberix.yuntie;

import android.app.Application;

import com.hyphenate.chat.EMClient;
import com.melberix.yuntie.stubs.Patch;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The application of every test (robolectric.properties). The tests share one JVM while the app keeps its
 * singletons, caches and flags in static fields: each test starts from a fresh app, as a new process does.
 */
public class TestApp extends Application {

    /**
     * Row format: the class path relative to com.melberix.yuntie, then one or more static field
     * names declared by that class.
     */
    private static final String[][] FRESH = {
            {"utils.SPUtil", "sp", "AcuParams", "isToleance", "isDeviceStatus"},
            {"ui.index.presenter.CloudPlasterBLL", "instance", "protocol"},
            {"bt.protocol.Protocol", "instance"},
            {"bt.data.DeviceData", "instance", "deviceList"},
            {"bt.communicate.BluetoothLeClass", "instance"},
            {"bt.communicate.BluetoothGattSingleton", "gatt", "spotaMemInfoCharacteristic"},
            {"bt.communicate.UpgradeManager", "instance"},
            {"socketclient.SessionManager", "mInstance"},
            {"utils.ActivityStack", "instance"},
            {"db.DbHelperSQLite", "instance"},
            {"db.DatabaseManager", "mDatabaseHelper"},
            {"ui.index.IndexFragment", "mPresenter"},
            {"ui.index.presenter.IndexPresenterImpl", "isTiemRun"},
            {"ui.person.widget.PersonalFragment", "mPersonFragment"},
            {"service.UpdateService", "IS_DOWNING"},
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Patch.removeAll();
        EMClient.getInstance().logout();
        try {
            for (String[] c : FRESH) {
                Class<?> type = Class.forName("com.melberix.yuntie." + c[0]);
                for (int i = 1; i < c.length; i++) {
                    Field f = type.getDeclaredField(c[i]);
                    // Most of these fields are private, so access must be forced before set.
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    // Booleans become false, except isTiemRun, which becomes true; ints become 0;
                    // fields typed exactly java.util.List get a new empty ArrayList; every other
                    // listed field, such as the singleton instances, becomes null.
                    f.set(null, t == boolean.class ? (Object) "isTiemRun".equals(c[i]) : t == int.class ? (Object) 0
                            : t == java.util.List.class ? new ArrayList<>() : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
