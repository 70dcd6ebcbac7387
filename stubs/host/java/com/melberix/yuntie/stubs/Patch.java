/*
 * Stand-in for the therapy patch, played on Robolectric's Bluetooth shadows. A powered patch advertises
 * (flags, manufacturer data 6E 63 6D, its name) to every running LE scan; on connectGatt it serves its
 * services (write 1f1e…, notify 2f2e…, Device Information with model and software revision, the SPOTA
 * firmware-update service) and answers each frame the app writes as the app's Protocol expects: the user
 * check, acks for therapy, rename and power off, the usage record, and a status report after each command
 * and once a second of SystemClock (Robolectric's clock: reports and the countdown follow idleFor). Its state
 * is what the app wrote. It takes a firmware image block by block and,
 * after the reboot, reports the revision the image starts with. Several patches can run at once; they
 * share one "radio" thread, which also broadcasts the adapter's state changes, as the system does.
 */
package com.melberix.yuntie.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Patch {

    static final UUID SERVICE = UUID.fromString("0f0e0d0c-0b0a-0908-0706-050403020100");
    static final UUID NOTIFY = UUID.fromString("2f2e2d2c-2b2a-2928-2726-252423222120");
    static final UUID WRITE = UUID.fromString("1f1e1d1c-1b1a-1918-1716-151413121110");
    static final UUID CCCD = uuid16(0x2902);
    static final UUID SPOTA = uuid16(0xfef5);
    static final UUID MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    static final UUID GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    static final UUID MEM_INFO = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    static final UUID PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    static final UUID PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    static final UUID SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    /** SPOTA status values: image started, block or image complete, image check failed. */
    static final int IMG_STARTED = 0x10, CMP_OK = 0x02, CRC_ERROR = 0x04;

    private static final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "patch-radio");
        t.setDaemon(true);
        return t;
    });
    private static final List<Patch> patches = new CopyOnWriteArrayList<>();
    private static volatile int adapterState;
    private static BluetoothAdapter lastAdapter;
    private static boolean ticking;

    public final String mac;
    public volatile String name;
    public volatile String model = "YT-01";
    /** Software revision in Device Information; an update replaces it. */
    public volatile String revision = "2030";
    public volatile int rssi = -60;
    public volatile int battery = 80;
    /** Skin contact (status bit 1). */
    public volatile boolean skin = true;

    /** What the app set. */
    public volatile boolean running;
    public volatile int intensity;
    public volatile int defaultIntensity;
    public volatile int step = 50;
    public volatile long remainingMs;
    /** Status bit 2: a name was written by the app. */
    public volatile boolean named;
    /** Therapy table of the last complete sub 0x01 transfer, and of sub 0x02. */
    public volatile byte[] therapy, defaultTherapy;
    /** The user the patch accepted (0 = none yet); another user must be confirmed with pressButton(). */
    public volatile int owner;
    public volatile boolean connected;
    /** Image blocks the patch takes before it drops out of a firmware update (0: it never drops). */
    public volatile int blocksBeforeDrop;
    /** The app switched the status notifications on. */
    public volatile boolean notifying;

    private volatile boolean powered, spotaNotifying, checked;
    private volatile int pendingUser;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private long lastTick, lastReport, openTime, closeTime;
    private final ByteArrayOutputStream transfer = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private int blockLength;
    private boolean imageOk;

    private final BluetoothGattService main = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService info = new BluetoothGattService(uuid16(0x180a), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService spota = new BluetoothGattService(SPOTA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notifyChar, modelChar, revisionChar, statusChar;

    public Patch(String mac, String name) {
        this.mac = mac;
        this.name = name;
        notifyChar = add(main, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(main, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ);
        modelChar = add(info, uuid16(0x2a24), BluetoothGattCharacteristic.PROPERTY_READ);
        revisionChar = add(info, uuid16(0x2a28), BluetoothGattCharacteristic.PROPERTY_READ);
        for (UUID u : new UUID[]{MEM_DEV, GPIO_MAP, PATCH_LEN, PATCH_DATA}) add(spota, u, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(spota, MEM_INFO, BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[4]);
        statusChar = add(spota, SERV_STATUS, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** Switches the patch on: it advertises until the app connects. The phone has BLE. */
    public Patch powerOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        synchronized (Patch.class) {
            if (!patches.contains(this)) patches.add(this);
            if (!ticking) radio.scheduleWithFixedDelay(Patch::tick, 100, 100, TimeUnit.MILLISECONDS);
            ticking = true;
        }
        powered = true;
        return this;
    }

    /** Switches the patch off; an open link drops. */
    public void powerOff() {
        radio.execute(() -> {
            powered = false;
            if (gatt != null) shadow().notifyDisconnection(mac);
            disconnected();
        });
    }

    /** The user confirms on the patch a user check it did not know. */
    public void pressButton() {
        radio.execute(() -> {
            if (pendingUser != 0) {
                owner = pendingUser;
                pendingUser = 0;
                checked = true;
                report();
            }
        });
    }

    /** Switches every patch off and forgets them (between tests). */
    public static void removeAll() {
        for (Patch p : patches) p.powerOff();
        patches.clear();
    }

    /** A firmware image as the update carries it: the revision's text, a zero byte, then filler. */
    public static byte[] image(String revision) {
        byte[] b = Arrays.copyOf(revision.getBytes(StandardCharsets.US_ASCII), revision.length() + 496);
        for (int i = 0; i < 495; i++) b[revision.length() + 1 + i] = (byte) (i * 7 + 3);
        return b;
    }

    private static void tick() {
        try {
            BluetoothAdapter adapter = adapter();
            if (adapter != lastAdapter) {
                // Each test has a fresh adapter, which starts in state 0.
                lastAdapter = adapter;
                adapterState = 0;
            }
            if (adapter.getState() != adapterState) {
                Intent i = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
                i.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, adapterState);
                adapterState = adapter.getState();
                RuntimeEnvironment.getApplication().sendBroadcast(i.putExtra(BluetoothAdapter.EXTRA_STATE, adapterState));
            }
            long now = SystemClock.uptimeMillis();
            for (Patch p : patches) p.tick(now);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void tick(long now) {
        if (!powered) return;
        if (!connected) {
            advertise();
        } else {
            if (running && remainingMs > 0) {
                remainingMs = Math.max(0, remainingMs - (now - lastTick));
                if (remainingMs == 0) setRunning(false);
            }
            if (checked && now - lastReport >= 1000) report();
        }
        lastTick = now;
    }

    private void advertise() {
        if (!adapter().isEnabled()) return;
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06, 6, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x6e, 0x63, 0x6d}, 0, 10);
        adv.write(n.length + 1);
        adv.write(0x09);
        adv.write(n, 0, n.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), rssi, SystemClock.elapsedRealtimeNanos());
        new Handler(Looper.getMainLooper()).post(() -> {
            BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
            if (scanner == null || !powered || connected) return;
            for (ScanCallback c : shadowOf(scanner).getScanCallbacks()) c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        });
    }

    /** The app called connectGatt: serve the services, see what the app does, connect shortly. */
    private void onNewGatt(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        for (BluetoothGattService service : new BluetoothGattService[]{main, info, spota}) s.addDiscoverableService(service);
        s.allowCharacteristicNotification(notifyChar);
        s.allowCharacteristicNotification(statusChar);
        BluetoothGattCallback appCallback = s.getGattCallback();
        s.setGattCallback(new Air(appCallback));
        link(g, appCallback);
    }

    /** Connects shortly if the patch is on and free. */
    private void link(BluetoothGatt g, BluetoothGattCallback appCallback) {
        radio.schedule(() -> {
            if (!powered || connected) return;
            gatt = g;
            app = appCallback;
            modelChar.setValue(model);
            revisionChar.setValue(revision);
            connected = true;
            shadowOf(g).notifyConnection(mac);
        }, 100, TimeUnit.MILLISECONDS);
    }

    /** Sits between the shadow GATT and the app's callback: hands everything on and takes the writes. */
    private class Air extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Air(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) radio.execute(Patch.this::disconnected);
            // The shadow's gatt.connect() reports a link at once: the patch links only when it is on and free.
            if (newState == BluetoothProfile.STATE_CONNECTED && !connected) {
                link(g, app);
                return;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = shadowOf(g).getLatestWrittenBytes().clone();
            UUID u = c.getUuid();
            radio.execute(() -> received(u, value));
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            UUID u = d.getCharacteristic().getUuid();
            radio.execute(() -> {
                if (u.equals(NOTIFY)) notifying = on;
                if (u.equals(SERV_STATUS)) spotaNotifying = on;
            });
            app.onDescriptorWrite(g, d, status);
        }
    }

    private void disconnected() {
        connected = notifying = spotaNotifying = checked = false;
        gatt = null;
    }

    private void received(UUID u, byte[] v) {
        if (!connected) return;
        if (u.equals(WRITE)) {
            frame(v);
        } else if (u.equals(MEM_DEV)) {
            memDev(le(v, 0, 4));
        } else if (u.equals(PATCH_LEN)) {
            blockLength = le(v, 0, 2);
        } else if (u.equals(PATCH_DATA)) {
            block.write(v, 0, v.length);
            if (block.size() >= blockLength) {
                image.write(block.toByteArray(), 0, block.size());
                block.reset();
                if (--blocksBeforeDrop == 0) {
                    powerOff();
                    return;
                }
                spota(CMP_OK);
            }
        }
    }

    /** One frame of the app's protocol: 24, sub-command, length (data + 2), number, data, checksum. */
    private void frame(byte[] f) {
        if (f.length < 5 || (f[0] & 0xff) != 0x24 || (f[2] & 0xff) != f.length - 3 || f[f.length - 1] != sum(f, f.length - 1)) return;
        int sub = f[1], num = f[3];
        byte[] data = Arrays.copyOfRange(f, 4, f.length - 1);
        switch (sub) {
            case 0x01:
            case 0x02:
            case 0x04:
                if (num == 0) transfer.reset();
                transfer.write(data, 0, data.length);
                if (data.length < 15) transferDone(sub, transfer.toByteArray());
                break;
            case 0x05:
                intensity = le(data, 0, 2);
                break;
            case 0x06:
                defaultIntensity = le(data, 0, 2);
                break;
            case 0x07:
                if (le(data, 0, 2) > 0) step = le(data, 0, 2);
                break;
            case 0x08:
                remainingMs = le(data, 0, 4) & 0xffffffffL;
                break;
            case 0x09:
                setRunning(data.length > 0 && data[0] == 'R');
                break;
            case 0x0A:
                send(0x0A, 0x01);
                radio.schedule(this::powerOff, 200, TimeUnit.MILLISECONDS);
                return;
            case 0x0E:
                long now = System.currentTimeMillis() / 1000;
                send(0x0E, cat(le(openTime, 4), le(running ? now : closeTime, 4), le(intensity, 2), le(battery, 2)));
                break;
            case 0x0F:
                int user = le(data, 0, 4);
                if (owner == 0 || owner == user) {
                    owner = user;
                    checked = true;
                    send(0x0F, 0x01, 0x01);
                } else {
                    pendingUser = user;
                    send(0x0F, 0x01, 0x00);
                }
                break;
        }
        if (checked) report();
    }

    private void transferDone(int sub, byte[] payload) {
        if (sub == 0x04) {
            name = new String(payload, StandardCharsets.UTF_8);
            named = true;
            send(0x04, 0x01);
        } else if (sub == 0x02) {
            defaultTherapy = payload;
        } else {
            boolean ok = payload.length > 0 && payload.length % 16 == 0;
            if (ok) therapy = payload;
            send(0x01, ok ? 0x01 : 0x00);
        }
    }

    private void setRunning(boolean run) {
        if (run && !running) openTime = System.currentTimeMillis() / 1000;
        if (!run && running) closeTime = System.currentTimeMillis() / 1000;
        running = run;
    }

    /** Memory device write: start of an image, its end (check), or the reboot into the new image. */
    private void memDev(int v) {
        int command = v >>> 24;
        if (command == 0xFE) {
            byte x = 0;
            for (byte b : image.toByteArray()) x ^= b;
            imageOk = image.size() > 1 && x == 0;
            spota(imageOk ? CMP_OK : CRC_ERROR);
        } else if (command == 0xFD) {
            if (!imageOk) return;
            String text = new String(image.toByteArray(), StandardCharsets.US_ASCII);
            int digits = 0;
            while (digits < text.length() && Character.isDigit(text.charAt(digits))) digits++;
            if (digits > 0) revision = text.substring(0, digits);
            if (gatt != null) shadow().notifyDisconnection(mac);
            disconnected();
        } else {
            image.reset();
            block.reset();
            imageOk = false;
            spota(IMG_STARTED);
        }
    }

    private void report() {
        lastReport = SystemClock.uptimeMillis();
        int flags = (running ? 1 : 0) | (skin ? 2 : 0) | (named ? 4 : 0);
        send(0x0B, cat(new byte[]{(byte) flags, (byte) battery}, le(intensity, 2), le(step, 2), le(remainingMs, 4)));
    }

    private void send(int sub, int... data) {
        byte[] d = new byte[data.length];
        for (int i = 0; i < data.length; i++) d[i] = (byte) data[i];
        send(sub, d);
    }

    private void send(int sub, byte[] data) {
        byte[] f = new byte[data.length + 5];
        f[0] = 0x24;
        f[1] = (byte) sub;
        f[2] = (byte) (data.length + 2);
        System.arraycopy(data, 0, f, 4, data.length);
        f[f.length - 1] = sum(f, f.length - 1);
        notify(notifyChar, f, notifying);
    }

    private void spota(int status) {
        notify(statusChar, new byte[]{(byte) status}, spotaNotifying);
    }

    private void notify(BluetoothGattCharacteristic c, byte[] value, boolean enabled) {
        BluetoothGatt g = gatt;
        if (g == null || !enabled) return;
        c.setValue(value);
        app.onCharacteristicChanged(g, c);
    }

    private ShadowBluetoothGatt shadow() {
        return shadowOf(gatt);
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService s, UUID u, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u, properties, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return c;
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    private static byte sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) s += b[i] & 0xff;
        return (byte) s;
    }

    private static int le(byte[] b, int from, int n) {
        int v = 0;
        for (int i = 0; i < n && from + i < b.length; i++) v |= (b[from + i] & 0xff) << (8 * i);
        return v;
    }

    private static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
