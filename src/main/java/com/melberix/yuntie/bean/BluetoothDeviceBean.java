/*
 * Mutable holder filled field by field from a scan result. Nothing is derived from
 * bluetoothDevice, so deviceAddress and deviceName hold only what callers set.
 */
package com.melberix.yuntie.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A patch found by a scan: its device, address, advertised name and signal strength.
 */
public class BluetoothDeviceBean {
    private BluetoothDevice bluetoothDevice;
    private String deviceAddress;
    private String deviceName;
    /**
     * Signal strength as the scan reports it, in dBm: values closer to zero mean a stronger
     * signal.
     */
    private int rssi;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
