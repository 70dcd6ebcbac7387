/*
 * Drives CloudPlasterBLL through BleHome against Patch objects, and checks what reaches the patch,
 * the broadcasts and the stored preferences. Each test gets a fresh BleHome in setUp, which
 * tearDown stops. A patch is powered on before home.start() so the scan can see it, and
 * home.connected(p) follows start, the same order connect() uses. Commands go out through
 * home.bll. Async.until then polls until the patch's report or state reflects them, so assertions
 * run only after the asynchronous Bluetooth path has settled.
 */
package com.melberix.yuntie.ui.index.presenter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.BleHome;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.bt.communicate.BluetoothLEClient;
import com.melberix.yuntie.bt.communicate.BluetoothLeClass;
import com.melberix.yuntie.bt.communicate.ConnectStatus;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.constant.ConstantValue;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patch jobs as IndexPresenterImpl and the screens drive CloudPlasterBLL, with the patch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlasterBLLTest {

    /**
     * Robolectric's application, used to read sent broadcasts and stored preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BleHome home;

    @Before
    public void setUp() throws Exception {
        home = new BleHome();
    }

    @After
    public void tearDown() {
        home.stop();
    }

    /**
     * Derives the advertised name from the last two MAC characters. For "C0:00:00:00:00:01" (17
     * characters), substring(15) is "01", giving "Cloud-plaste01".
     */
    private Patch connect(String mac) {
        Patch p = new Patch(mac, "Cloud-plaste" + mac.substring(15)).powerOn();
        home.start();
        home.connected(p);
        return p;
    }

    /**
     * Scans every broadcast sent since the test began, not only the new ones, so once an action is
     * sent this stays true for the rest of the test.
     */
    private boolean broadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void connectsThePatchThisAccountOwns() {
        // The stronger signal (-40 against -80) belongs to a patch the account does not own, so
        // the test shows ownership outranks signal strength.
        Patch strong = new Patch("C0:00:00:00:00:01", "Cloud-plaste01").powerOn();
        strong.rssi = -40;
        Patch mine = new Patch("C0:00:00:00:00:02", "Cloud-plaste02").powerOn();
        mine.rssi = -80;
        // Ownership is registered before start() so the scan's ownership lookup already sees it.
        home.backend.devices.own(home.userId, mine.mac);
        home.start();

        home.connected(mine);
        assertEquals(mine.mac, BleHome.current());
        assertEquals("Cloud-plaste02", SPUtil.getString(app, "device_name", ""));
        // Exactly one handshake, so the owned patch was not connected twice.
        assertEquals(1, home.handshake);
        assertEquals(home.userId, mine.owner);
        assertFalse(strong.connected);
    }

    @Test
    public void aReportReachesTheListenerAndDeviceData() {
        // Report fields are set before powerOn so the first report carries them.
        Patch p = new Patch("C0:00:00:00:00:01", "Cloud-plaste01");
        p.battery = 37;
        p.skin = false;
        p.intensity = 120;
        p.running = true;
        p.remainingMs = 600000;
        p.powerOn();
        home.start();
        home.connected(p);

        DeviceMessage m = home.report(p);
        assertEquals(37, m.getBattery());
        // skin=false shows as status 0 and running=true as runstatus 1.
        assertEquals(0, m.getStatus());
        assertEquals(1, m.getRunstatus());
        assertEquals(120, m.getQiangDu());
        assertEquals(50, m.getStepLength());
        // getMinute holds remaining milliseconds. The 590000–600000 window allows up to 10 s to
        // pass between powerOn and this report.
        assertTrue(m.getMinute() <= 600000 && m.getMinute() > 590000);
        DeviceData data = DeviceData.getInstance(app);
        assertEquals(37, data.getBattery());
        assertEquals(1, data.getDeviceRunStatus());
        // Advances the main looper two seconds, then waits for DeviceData's timer to fall at least
        // 2000 ms below the reported remaining time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Async.until(() -> data.getTimer() <= m.getMinute() - 2000);
    }

    @Test
    public void eachCommandReachesThePatchAndTheNextReportShowsIt() {
        Patch p = connect("C0:00:00:00:00:01");

        home.bll.setGear(5, 300);
        home.bll.run();
        // 90 minutes is 5,400,000 ms. The check below accepts anything above 89 minutes (5,340,000
        // ms), allowing a minute of countdown.
        home.bll.setRunTime(90 * 60000);
        Async.until(() -> home.report(p).getQiangDu() == 300 && home.report(p).getRunstatus() == 1
                && home.report(p).getMinute() > 89 * 60000);
        home.bll.pause();
        Async.until(() -> home.report(p).getRunstatus() == 0);
        assertEquals(300, p.intensity);

        // A non-ASCII name that updateDeviceName splits into two chunks. As in the therapy test,
        // only the chunks from index 1 on are passed to setComment.
        String name = "客厅的云贴一号";
        SPUtil.contect_device_name = name;
        List<byte[]> chunks = home.bll.updateDeviceName(0, name);
        assertEquals(2, chunks.size());
        home.bll.setComment(chunks.get(1));
        Async.until(() -> home.report(p).getDevicenamestatus() == 1 && name.equals(SPUtil.getString(app, "device_name", "")));
        assertEquals(name, p.name);
        assertEquals(name, DeviceData.getInstance(app).getDeviceList().get(0).getDeviceName());

        // Powering off must both send the firm_awre_upgrade broadcast and leave the link
        // DisConnected before the patch is checked.
        home.bll.powerOff("S");
        Async.until(() -> broadcast("firm_awre_upgrade") && home.status == ConnectStatus.DisConnected);
        assertFalse(p.connected);
    }

    @Test
    public void aTherapyIsSentInChunksAndAcknowledged() {
        Patch p = connect("C0:00:00:00:00:01");
        // One studied entry with time 600 and two identical waves. Its chunks, again from index 1,
        // must end in the acu_pz_success broadcast.
        String wave = "{\"ktype\":\"2\",\"type\":\"1\",\"shake\":60,\"start\":10,\"end\":20,\"time\":500}";
        List<AcuLibraryBean.DataBean.StudiedBean> studied = new Gson().fromJson("[{\"time\":600,\"list\":[" + wave + "," + wave + "]}]",
                new TypeToken<List<AcuLibraryBean.DataBean.StudiedBean>>() {}.getType());

        List<byte[]> chunks = home.bll.Acupuncture(1, 0, studied);
        for (int i = 1; i < chunks.size(); i++) home.bll.setComment(chunks.get(i));
        Async.until(() -> broadcast("acu_pz_success"));
        assertEquals(3, chunks.size());
        assertEquals(32, p.therapy.length);
        // The therapy's first two bytes hold the time little-endian. 600 is 0x0258, stored as
        // 0x58, 0x02, and 0x58 | 0x02 << 8 = 88 + 512 = 600.
        assertEquals(600, p.therapy[0] & 0xff | (p.therapy[1] & 0xff) << 8);
    }

    @Test
    public void aSecondPatchConnectsAndTheOtherStaysUsableWhenOneDrops() {
        Patch a = connect("C0:00:00:00:00:01");
        Patch b = new Patch("C0:00:00:00:00:02", "Cloud-plaste02").powerOn();
        // Rescans with home as the listener. Only b appears in scanned, since a is already
        // connected.
        home.bll.restartScan(home);
        Async.until(() -> home.scanned != null);
        assertEquals(1, home.scanned.size());
        assertEquals(b.mac, home.scanned.get(0).getDeviceAddress());
        home.bll.restartScanConnectDevice(b.mac, home.scanned.get(0).getDeviceName());
        home.connected(b);
        assertEquals(b.mac, BleHome.current());
        assertEquals(2, DeviceData.getInstance(app).getDeviceList().size());

        // Storing a's MAC and calling setOnChangeDevice points later commands at a, so b's
        // intensity stays 0.
        SPUtil.putString(app, "device_bt_address", a.mac);
        home.bll.setOnChangeDevice();
        home.bll.setGear(5, 200);
        Async.until(() -> a.intensity == 200);
        assertEquals(0, b.intensity);

        // When a drops, home.switched reaches 1 and commands move to b, the one patch still
        // linked.
        a.powerOff();
        Async.until(() -> home.switched == 1);
        assertEquals(b.mac, BleHome.current());
        home.bll.setGear(5, 400);
        Async.until(() -> b.intensity == 400 && home.report(b).getQiangDu() == 400);
    }

    /** Records the scanned MACs of each "which patches are mine" request; the server knows none of them. */
    private List<String> askedAbout(long replyAfterMs) {
        // A CopyOnWriteArrayList, because the route handler adds from the backend's thread while
        // the test reads.
        List<String> asked = new CopyOnWriteArrayList<>();
        home.backend.route("yuntiedevice/know", r -> {
            asked.add(r.param("macs"));
            // Holds the reply for replyAfterMs to mimic a slow server. The reply always lists no
            // owned patches.
            Thread.sleep(replyAfterMs);
            return Backend.ok(new ArrayList<>());
        });
        return asked;
    }

    /**
     * far's -95 signal keeps it from being taken. near, at default signal, must connect while far
     * stays unconnected.
     */
    private void inRangeBeforeOneOutOfRange() {
        Patch near = new Patch("C0:00:00:00:00:01", "Cloud-plaste01").powerOn();
        Patch far = new Patch("C0:00:00:00:00:02", "Cloud-plaste02").powerOn();
        far.rssi = -95;
        home.start();
        home.connected(near);
        assertFalse(far.connected);
    }

    @Test
    public void offlineThePatchInRangeIsTakenWhenTheLastFoundIsOutOfRange() {
        // A null active network makes the app see no connection, so the choice is made without
        // asking the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        inRangeBeforeOneOutOfRange();
    }

    @Test
    public void thePatchInRangeIsTakenWhenTheServerKnowsNoneAndTheLastFoundIsOutOfRange() {
        inRangeBeforeOneOutOfRange();
    }

    @Test
    public void aSlowServerIsAskedOnceForTheScan() {
        // Even with a 1000 ms reply delay, the scan must send a single ownership request.
        List<String> asked = askedAbout(1000);
        connect("C0:00:00:00:00:01");
        assertEquals(1, asked.size());
    }

    @Test
    public void aScanAfterTheAdapterRestartsComparesThePatchesItFinds() {
        List<String> asked = askedAbout(0);
        Patch a = connect("C0:00:00:00:00:01");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Moving the adapter to TURNING_OFF must drop the link to DisConnected before a is
        // power-cycled and b appears.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_TURNING_OFF);
        Async.until(() -> home.status == ConnectStatus.DisConnected);
        a.powerOff();
        Async.until(() -> !a.connected);
        a.powerOn();
        Patch b = new Patch("C0:00:00:00:00:02", "Cloud-plaste02").powerOn();
        b.rssi = -40;
        asked.clear();
        adapter.enable();
        home.connected(b);
        // After the restart, the one request lists both scanned MACs in order, each followed by a
        // comma, e.g. "C0:00:00:00:00:01,C0:00:00:00:00:02,".
        assertEquals(a.mac + "," + b.mac + ",", asked.get(0));
    }

    @Test
    public void aFirmwareStatusWithHexLettersIsPassedOn() {
        connect("C0:00:00:00:00:01");
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(ConstantValue.SPOTA_SERV_STATUS_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 0xa0 is 160. Its hex digits include a letter, and the error extra must carry 160
        // unchanged.
        status.setValue(new byte[]{(byte) 0xa0});
        ((BluetoothGattCallback) ReflectionHelpers.getField(BluetoothLeClass.getInstance(app), "mGattCallback")).onCharacteristicChanged(null, status);
        Intent update = null;
        // Keeps the last matching intent, so an earlier BluetoothGattUpdate cannot mask this one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("BluetoothGattUpdate".equals(i.getAction())) update = i;
        }
        assertEquals(0xa0, update.getIntExtra("error", -1));
    }

    /** Android below 5.0 scans through LeScanCallback. */
    @Test
    public void anOldScanIgnoresANamelessAdvertiserOfAnotherMaker() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        home.start();
        BluetoothLEClient client = ReflectionHelpers.getField(home.bll, "communication");
        // A 62-byte record whose only structure is a 2-byte flags entry. The rest is zero, so it
        // has no name and no maker data. The test passes if onLeScan returns without throwing.
        byte[] record = new byte[62];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        ((BluetoothAdapter.LeScanCallback) ReflectionHelpers.getField(client, "mLeScanCallback"))
                .onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:00:00:00:00:09"), -50, record);
    }

    @Test
    public void aRestartLetsGoOfTheEarlierClientsPatch() {
        Patch p = connect("C0:00:00:00:00:01");
        // After restart, the earlier patch must show up in a new scan (waiting up to 20 s), which
        // shows it was let go rather than kept linked.
        home.bll.restart();
        home.bll.restartScan(home);
        Async.until(() -> home.scanned != null && !home.scanned.isEmpty(), 20000);
        assertEquals(p.mac, home.scanned.get(0).getDeviceAddress());
    }
}
