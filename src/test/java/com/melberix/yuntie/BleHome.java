/*
 * A test fixture for BLE tests. The constructor clears stored patches, preferences, device data,
 * and the BLE singletons, starts a local Backend, signs in the member, and saves the token and
 * user id where the app reads them. start() builds CloudPlasterBLL on a fresh Activity and
 * registers this object as both of its listeners, so callbacks land in the volatile fields and the
 * report map that tests poll through Async.until. The expected order is construct, start, then
 * stop.
 */
package com.melberix.yuntie;

import android.app.Activity;

import com.melberix.yuntie.bean.BluetoothDeviceBean;
import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.bt.communicate.BluetoothLeClass;
import com.melberix.yuntie.bt.communicate.BluetoothRestartScanDeviceListListener;
import com.melberix.yuntie.bt.communicate.ConnectStatus;
import com.melberix.yuntie.bt.communicate.UpgradeManager;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.bt.protocol.Protocol;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.ui.index.presenter.CloudPlasterBLL;
import com.melberix.yuntie.ui.index.presenter.IndexPresenter;
import com.melberix.yuntie.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * For the BLE tests: a member signed in at the backend stand-in, the BLE singletons fresh, and the
 * listeners that IndexPresenterImpl gives CloudPlasterBLL, recording what reaches them (and, as it
 * does, switching to the remaining patch when the current one drops).
 */
public final class BleHome implements IndexPresenter, BluetoothRestartScanDeviceListListener {

    public final Backend backend;
    public final int userId;
    public CloudPlasterBLL bll;
    public volatile ConnectStatus status;
    /**
     * Stays -1 until onFirstConnect delivers a result code.
     */
    public volatile int handshake = -1;
    /** Times the app switched to a remaining patch after the current one dropped. */
    public volatile int switched;
    public volatile List<BluetoothDeviceBean> scanned;
    /** Last report per patch address. */
    public final Map<String, DeviceMessage> reports = new ConcurrentHashMap<>();

    public BleHome() throws Exception {
        Patch.removeAll();
        SPUtil.clear(RuntimeEnvironment.getApplication());
        DeviceData.getInstance(RuntimeEnvironment.getApplication()).clear();
        // Clearing the singleton fields makes the next getInstance calls build fresh objects, so
        // no state carries over between tests.
        CloudPlasterBLL.instance = null;
        Protocol.instance = null;
        UpgradeManager.instance = null;
        // BluetoothLeClass's instance is cleared through reflection with setAccessible, unlike the
        // three fields assigned directly above.
        Field f = BluetoothLeClass.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        backend = new Backend().start();
        // Signs in with Member.PHONE, the same member the person-tab tests use.
        String token = backend.accounts.signIn(Member.PHONE);
        Backend.Request r = new Backend.Request();
        r.headers.put("token", token);
        // Reads the id back from the backend's account lookup using the token header, so userId
        // matches the backend's record.
        userId = backend.accounts.account(r).id;
        // Saved in SPUtil so the app's own requests use this member's token and id.
        SPUtil.putString(RuntimeEnvironment.getApplication(), SPUtil.TOKEN, token);
        SPUtil.putString(RuntimeEnvironment.getApplication(), SPUtil.USER_ID, String.valueOf(userId));
    }

    /** As IndexPresenterImpl.onBTStart, which hands CloudPlasterBLL its Activity. */
    public BleHome start() {
        bll = CloudPlasterBLL.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // The listeners are set before start so that callbacks raised while starting reach this
        // object.
        bll.setIndexListener(this);
        bll.setCallListListener(this);
        bll.start();
        return this;
    }

    /** Waits until the patch is connected, checked and has reported. */
    public void connected(Patch p) {
        // Waits up to 30 s for both a Connected status and a report keyed by this patch's address.
        Async.until(() -> status == ConnectStatus.Connected && reports.containsKey(p.mac), 30000);
    }

    public DeviceMessage report(Patch p) {
        return reports.get(p.mac);
    }

    public static String current() {
        // The address the app stored under "device_bt_address", or an empty string when none is
        // stored.
        return SPUtil.getString(RuntimeEnvironment.getApplication(), "device_bt_address", "");
    }

    public void stop() {
        if (CloudPlasterBLL.instance != null) {
            // Clears the listener before stopping so that callbacks raised during shutdown no
            // longer reach this fixture.
            CloudPlasterBLL.instance.setIndexListener(null);
            CloudPlasterBLL.instance.stop();
        }
        Patch.removeAll();
        backend.stop();
    }

    @Override
    public void onConnectStatusChanged(ConnectStatus status, String message) {
        this.status = status;
        // Only a Connected status carrying this exact message triggers the switch.
        // setOnChangeDevice asks the BLL to move to a remaining patch, and the counter lets tests
        // assert that this happened.
        if (status == ConnectStatus.Connected && "多设备连接且有设备断开".equals(message)) {
            bll.setOnChangeDevice();
            switched++;
        }
    }

    @Override
    public void onDeviceMessage(DeviceMessage deviceMessage) {
        // Keyed by patch address, so a later report replaces the earlier one from the same patch.
        reports.put(deviceMessage.getAddress(), deviceMessage);
    }

    @Override
    public void onFirstConnect(int resultcode) {
        handshake = resultcode;
    }

    @Override
    public void result(List<BluetoothDeviceBean> list) {
        // Keeps only the latest scan list.
        scanned = list;
    }

    @Override
    public void deviceResult() {
    }

    @Override
    public void onClick(int type) {
    }

    @Override
    public void reStartScan() {
    }

    @Override
    public void onBTStart() {
    }

    @Override
    public void onDestroy() {
    }
}
