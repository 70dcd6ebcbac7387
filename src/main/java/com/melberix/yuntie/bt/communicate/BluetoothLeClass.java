/*
 * Keeps one GATT per patch address in a concurrent map and sends every patch's events through one
 * shared callback. Call initialize() first, because connect does nothing while no adapter is
 * known. connect opens or reuses a GATT. On STATE_CONNECTED the callback stores the GATT, tells
 * the listener and starts service discovery. A successful discovery records that GATT for
 * getSupportedGattServices. disconnect only drops links and keeps the GATT objects, so a later
 * connect reconnects the same object. close and clearBLE remove the GATT from the map and release
 * it, so the next connect for that address opens a fresh GATT.
 */
package com.melberix.yuntie.bt.communicate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.melberix.yuntie.constant.ConstantValue;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GATT side of the patches: one connection per address, several at once. Calls without an address
 * act on the patch stored under "device_bt_address"; characteristic operations go to the GATT that
 * owns the characteristic. Every GATT callback is handed to the listeners.
 */
public class BluetoothLeClass {
    private static final String TAG = "BluetoothLeClass";
    /**
     * Created lazily and holds the application context, never the caller's.
     */
    private static BluetoothLeClass instance;

    private final Context context;
    /**
     * Null until initialize() finds an adapter; connect returns false while it is null.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Keyed by device address. connect and the connected callback add entries; only close(address)
     * and clearBLE remove them. The map is used both from the GATT callback and from callers on
     * other threads.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /** The GATT whose services were discovered last. */
    private BluetoothGatt discoveredGatt;

    /**
     * Each kind has at most one listener. A new setter call replaces the old one, and null
     * silences that kind.
     */
    private OnConnectListener mOnConnectListener;
    private OnDisconnectListener mOnDisconnectListener;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
    }

    /**
     * The context passed on later calls is ignored, because the instance is kept after the first
     * call.
     */
    public static synchronized BluetoothLeClass getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothLeClass(context.getApplicationContext());
        }
        return instance;
    }

    private BluetoothLeClass(Context context) {
        this.context = context;
    }

    public void setOnConnectListener(OnConnectListener l) {
        mOnConnectListener = l;
    }

    public void setOnDisconnectListener(OnDisconnectListener l) {
        mOnDisconnectListener = l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    /**
     * Shared by every GATT; the gatt argument tells which patch the event came from.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.e(TAG, "连接状态：" + gatt.getDevice().getAddress() + " " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatts.put(gatt.getDevice().getAddress(), gatt);
                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnect(gatt);
                }
                // Discovery starts after the connect listener has run, so that listener sees a
                // GATT whose services are not yet known; the services arrive in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnected GATT stays in the map and is not closed here; releasing it is
                // left to close.
                if (mOnDisconnectListener != null) {
                    mOnDisconnectListener.onDisconnect(gatt);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery calls no listener, and discoveredGatt keeps whatever GATT it held
            // before.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                discoveredGatt = gatt;
                if (mOnServiceDiscoverListener != null) {
                    mOnServiceDiscoverListener.onServiceDiscover(gatt);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Status is passed on unchecked, so listeners must test it for GATT_SUCCESS
            // themselves.
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onDescriptorWrite(gatt, descriptor, status);
            }
        }
    };

    public boolean initialize() {
        // Returns false when the system has no Bluetooth service or no adapter; connect needs this
        // to have returned true.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * A known address reconnects its GATT; a new one opens a GATT. The result comes through
     * OnConnectListener.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        BluetoothGatt gatt = gatts.get(address);
        // An address already in the map reconnects the same GATT object instead of opening a
        // second one.
        if (gatt != null) {
            return gatt.connect();
        }
        // autoConnect is false, so this is a direct connection attempt; the outcome comes later
        // through onConnectionStateChange.
        gatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(context, false, mGattCallback);
        // Stored before the link is up, so a second connect for the same address takes the
        // reconnect path above.
        gatts.put(address, gatt);
        return gatt != null;
    }

    private BluetoothGatt current() {
        // Null when the address saved in preferences has no GATT in the map.
        return gatts.get(SPUtil.getString(context, "device_bt_address", ""));
    }

    private BluetoothGatt gattOf(BluetoothGattCharacteristic characteristic) {
        for (BluetoothGatt gatt : gatts.values()) {
            // Matches by the service object the characteristic belongs to. For example, with
            // patches A and B connected, a characteristic taken from B's getServices() resolves to
            // B. When nothing matches, the GATT under the saved address is used.
            if (gatt.getServices().contains(characteristic.getService())) {
                return gatt;
            }
        }
        return current();
    }

    /** Disconnects every patch; each one reports through OnDisconnectListener. */
    public void disconnect() {
        // Iterates a copy of the values. Entries stay in the map, so connect(address) can later
        // revive each one.
        for (BluetoothGatt gatt : new ArrayList<>(gatts.values())) {
            gatt.disconnect();
        }
    }

    /** Drops the current patch, whose user check was refused, and keeps the others. */
    public void disconnectHandshake() {
        BluetoothGatt gatt = current();
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        // After this, connect for the saved address opens a new GATT, because the old one is
        // removed and closed.
        close(SPUtil.getString(context, "device_bt_address", ""));
    }

    public void close(String address) {
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }

    /** Forgets every GATT, e.g. when the adapter turns off. */
    public void clearBLE() {
        // Works on a copy of the keys, because close(address) removes entries during the loop.
        for (String address : new ArrayList<>(gatts.keySet())) {
            close(address);
        }
    }

    public void refreshDeviceCache() {
        BluetoothGatt gatt = current();
        if (gatt != null) {
            refreshDeviceCache(gatt);
        }
    }

    /** Calls the hidden BluetoothGatt.refresh() so that services are discovered afresh. */
    public void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // Reached through reflection because refresh() is not public API; any failure, such as
            // the method being absent, is only logged.
            gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            LogUtil.e(TAG, "refresh: " + e);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Services of the last successfully discovered GATT, which need not be the saved patch;
        // null before any discovery succeeds.
        return discoveredGatt == null ? null : discoveredGatt.getServices();
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = gattOf(characteristic);
        if (gatt != null) {
            // Does nothing when no GATT is found; the outcome arrives in onCharacteristicWrite,
            // and the boolean this call returns is not used.
            gatt.writeCharacteristic(characteristic);
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = gattOf(characteristic);
        if (gatt != null) {
            // The value arrives later through onCharacteristicRead, not as a return value.
            gatt.readCharacteristic(characteristic);
        }
    }

    /** Also writes the client configuration descriptor, which answers through onDescriptorWrite. */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGatt gatt = gattOf(characteristic);
        if (gatt == null) {
            return;
        }
        // This only turns on local delivery of notifications. The descriptor write below is what
        // asks the patch to send them; without that descriptor, only the local part happens.
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ConstantValue.SPOTA_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }
}
