/*
 * Collects the state of one Bluetooth patch device in a mutable object. It holds identity
 * (address, name, the BluetoothDevice and a GATT characteristic), numeric readings such as
 * intensity, step length, battery and remaining time, the acupoint it is assigned to, and the
 * positions of two tabs. Every accessor reads or writes a single field with no checks or
 * synchronization, so any sharing across threads is up to the caller. toString gives a one-line
 * summary of seven of the readings.
 */
package com.melberix.yuntie.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public class DeviceMessage {
    private String address;//蓝牙地址
    private String deviceName;//设备名称
    private BluetoothDevice bluetoothDevice;//蓝牙对象
    /**
     * The primitive int fields start at 0, so an unset reading cannot be told apart from a real
     * zero.
     */
    private int minute;//剩余时长
    private int stepLength;//步长
    private int runstatus;//运行状态
    private int devicenamestatus;//是否改名
    private int jiDian;//极点
    private int battery;//电量
    private int qiangDu;//强度
    private int status;//贴片状态
    private String part;//穴位
    /**
     * The assigned point has two id fields of different types: partId as a String and acuId as an
     * Integer. Nothing here keeps them in step, so a caller that sets one must also set the other
     * if both are read later.
     */
    private String partId;//穴位id
    private String partViewId;//穴位位置id
    private int runTime;//贴片运行时间
    private Integer acuId;//穴位id
    private String acuName;//穴位名称
    private BluetoothGattCharacteristic characteristic;
    /**
     * CheckPosition, TopCheckPosition and acuId are boxed Integers that stay null until set.
     * Assigning their getters to an int unboxes them and throws NullPointerException while they
     * are unset.
     */
    private Integer CheckPosition;//tab当前位置
    private Integer TopCheckPosition;//顶部tab当前位置



    /**
     * Concatenates intensity, step length, battery, run status, patch status, the rename flag and
     * remaining minutes, each with a label. Address, name, acupoint and tab fields are left out,
     * so two devices with the same readings print identically.
     */
    @Override
    public String toString() {
        return "强度："+qiangDu+"---步长："+stepLength+"---电量："+battery+"---运行状态："+runstatus+"---贴片状态："+status+"---是否改名："+devicenamestatus +"----剩余时长："+minute;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }


    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getStepLength() {
        return stepLength;
    }

    public void setStepLength(int stepLength) {
        this.stepLength = stepLength;
    }

    public int getRunstatus() {
        return runstatus;
    }

    public void setRunstatus(int runstatus) {
        this.runstatus = runstatus;
    }

    public int getDevicenamestatus() {
        return devicenamestatus;
    }

    public void setDevicenamestatus(int devicenamestatus) {
        this.devicenamestatus = devicenamestatus;
    }

    public int getJiDian() {
        return jiDian;
    }

    public void setJiDian(int jiDian) {
        this.jiDian = jiDian;
    }

    public int getQiangDu() {
        return qiangDu;
    }

    public void setQiangDu(int qiangDu) {
        this.qiangDu = qiangDu;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getPartViewId() {
        return partViewId;
    }

    public void setPartViewId(String partViewId) {
        this.partViewId = partViewId;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public Integer getAcuId() {
        return acuId;
    }

    public void setAcuId(Integer acuId) {
        this.acuId = acuId;
    }

    public String getAcuName() {
        return acuName;
    }

    public void setAcuName(String acuName) {
        this.acuName = acuName;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public Integer getCheckPosition() {
        return CheckPosition;
    }

    public void setCheckPosition(Integer checkPosition) {
        CheckPosition = checkPosition;
    }

    public Integer getTopCheckPosition() {
        return TopCheckPosition;
    }

    public void setTopCheckPosition(Integer topCheckPosition) {
        TopCheckPosition = topCheckPosition;
    }
}
