/*
 * Keeps a process-wide list of DeviceMessage entries, one per Bluetooth address, and lets callers
 * add, update, query and remove them. Entries are created by addDeviceMessage from a scan bean,
 * then refreshed by devicePushData with parsed status and by the part, acupoint and characteristic
 * setters. Most methods without an address argument act on the current device: the entry whose
 * address equals the string stored under the preference key device_bt_address. When no entry
 * matches, those methods do nothing or return a default. The list is static, so it outlives the
 * singleton and is emptied only by clear or subDeviceMessage.
 */
package com.melberix.yuntie.bt.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.melberix.yuntie.bean.BluetoothDeviceBean;
import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceData {
    /**
     * Static and shared by every caller; getDeviceList returns this same list object, so changes
     * made through that reference show up here too.
     */
    private static List<DeviceMessage> deviceList = new ArrayList<>();
    private Context context;
    private static DeviceData instance;

    /**
     * Lazy singleton. Only the first call's context is used, reduced to its application context;
     * contexts passed on later calls are ignored.
     */
    public static DeviceData getInstance(Context context) {
        if (null == instance) {
            instance = new DeviceData(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceData(Context context) {
        this.context =context;
    }

    public List<DeviceMessage> getDeviceList() {
        return deviceList;
    }
    //设备传输的数据
    public void devicePushData(DeviceMessage deviceMessage) {
        // Copies the parsed status fields onto the entry with the same address and stops at the
        // first match. A message for an address never added is dropped. The entry's part,
        // acupoint, characteristic and runTime fields are left alone.
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceMessage.getAddress().equals(deviceList.get(i).getAddress())) {
                    deviceList.get(i).setBattery(deviceMessage.getBattery());//电量
                    deviceList.get(i).setDevicenamestatus(deviceMessage.getDevicenamestatus());
                    deviceList.get(i).setRunstatus(deviceMessage.getRunstatus());
                    deviceList.get(i).setJiDian(deviceMessage.getJiDian());
                    deviceList.get(i).setStepLength(deviceMessage.getStepLength());//步长
                    deviceList.get(i).setMinute(deviceMessage.getMinute());//剩余时间
                    deviceList.get(i).setQiangDu(deviceMessage.getQiangDu());//强度
                    deviceList.get(i).setStatus(deviceMessage.getStatus());//状态
                    return;
                }
            }
        }
    }
    //累计运行时间
    public void changeRunTime(){
        // Each call adds 1 to runTime on every entry that is both connected (status 1) and running
        // (runstatus 1). runTime is therefore counted in whatever interval the caller calls this
        // at.
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getStatus()==1&&deviceList.get(i).getRunstatus()==1){//设备没连接为0，已连接为1 //设备没运行时为0，已运行时为1
                    deviceList.get(i).setRunTime(deviceList.get(i).getRunTime()+1);
                }
            }
        }
    }
    //更换部位
    public void changeParts(String partName) {
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                // Only the entry for the address stored under device_bt_address is changed; if
                // none matches, the call does nothing.
                if (SPUtil.getString(context,"device_bt_address","").equals(deviceList.get(i).getAddress())) {
                    deviceList.get(i).setPart(partName);
                    return;
                }
            }
        }
    }
    //更换部位信息
    public void putPartInfo(String partId, String partViewId) {
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                // Same current-device lookup as changeParts; both ids are set together on that
                // entry.
                if (SPUtil.getString(context,"device_bt_address","").equals(deviceList.get(i).getAddress())) {
                    deviceList.get(i).setPartId(partId);
                    deviceList.get(i).setPartViewId(partViewId);
                    return;
                }
            }
        }
    }
    //部位
    public String getPart(){
        // Returns "" when no entry matches the current device, unlike getPart(address), which
        // returns null. This overload returns null only when the list itself is null.
        String partName = "";
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (SPUtil.getString(context,"device_bt_address","").equals(deviceList.get(i).getAddress())) {
                    partName = deviceList.get(i).getPart();
                    break;
                }
            }
        } else {
            return null;
        }
        return partName;
    }
    //更换穴位
    public void changeAcu(Integer acuId,String acuName,Integer CheckPosition,Integer TopCheckPosition){
        // Sets all four acupoint fields on the current device in one step, so getCheckPosition and
        // getTopCheckPosition read back the values from the latest call.
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (SPUtil.getString(context,"device_bt_address","").equals(deviceList.get(i).getAddress())) {
                    deviceList.get(i).setAcuId(acuId);
                    deviceList.get(i).setAcuName(acuName);
                    deviceList.get(i).setCheckPosition(CheckPosition);
                    deviceList.get(i).setTopCheckPosition(TopCheckPosition);
                    return;
                }
            }
        }
    }
    //一级部位
    public Integer getTopCheckPosition(){
        // Stays null when no entry matches the current device address.
        Integer TopCheckPosition = null;
        for (DeviceMessage dMessage : deviceList) {
            if (dMessage.getAddress().equals(SPUtil.getString(context,"device_bt_address",""))) {
                TopCheckPosition = dMessage.getTopCheckPosition();
                break;
            }
        }
        return TopCheckPosition;
    }
    //二级部位信息
    public Integer getCheckPosition(){
        // Same lookup as getTopCheckPosition, for the second-level position.
        Integer CheckPosition = null;
        for (DeviceMessage dMessage : deviceList) {
            if (dMessage.getAddress().equals(SPUtil.getString(context,"device_bt_address",""))) {
                CheckPosition = dMessage.getCheckPosition();
                break;
            }
        }
        return CheckPosition;
    }
    public void addDeviceMessage(BluetoothDeviceBean bean) {
        // A fresh entry is built before the duplicate check. If an entry with that address already
        // exists, the new one is discarded, so the existing entry keeps its part, acupoint,
        // characteristic and run-time state.
        DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.setAddress(bean.getDeviceAddress());
        deviceMessage.setDeviceName(bean.getDeviceName());
        deviceMessage.setBluetoothDevice(bean.getBluetoothDevice());
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getAddress().equals(deviceMessage.getAddress())) {
                return;
            }
        }
        deviceList.add(deviceMessage);
    }
    /**
     * Removes only the first entry with that address; addDeviceMessage never adds a second entry
     * for the same address.
     */
    public void subDeviceMessage(String address) {
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getAddress().equals(address)) {
                    deviceList.remove(deviceList.get(i));
                    return;
                }
            }
        }
    }
    //剩余时间
    public int getTimer() {
        // Remaining minutes of the current device as last copied in by devicePushData; 0 when no
        // entry matches.
        int timer = 0;
        for (DeviceMessage dMessage : deviceList) {
            if (dMessage.getAddress().equals(SPUtil.getString(context,"device_bt_address",""))) {
                timer = dMessage.getMinute();
                break;
            }
        }
        return timer;
    }
    //部位
    public String getPart(String address) {
        // Lookups by an explicit address return null, not "", when nothing matches.
        String partName = null;
        for (DeviceMessage dMessage : deviceList) {
            if (dMessage.getAddress().equals(address)) {
                partName = dMessage.getPart();
                break;
            }
        }
        return partName;
    }
    //一级部位
    public String getPartId(String address) {
        String partId = null;
        for (DeviceMessage dMessage : deviceList) {
            if (dMessage.getAddress().equals(address)) {
                partId = dMessage.getPartId();
                break;
            }
        }
        return partId;
    }
    //二级部位
    public String getPartViewId(String address) {
        String partViewId = null;
        for (DeviceMessage dMessage : deviceList) {
            if (dMessage.getAddress().equals(address)) {
                partViewId = dMessage.getPartViewId();
                break;
            }
        }
        return partViewId;
    }
    //穴位name
    public String getAcuName(String address) {
        String acuName = null;
        for (DeviceMessage dMessage : deviceList) {
            if (dMessage.getAddress().equals(address)) {
                acuName = dMessage.getAcuName();
                break;
            }
        }
        return acuName;
    }
    //运行时间
    public int getRunTime(String address) {
        // Reads the count built up by changeRunTime; 0 for an address with no entry.
        int runTime=0;
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getAddress().equals(address)) {
                runTime= deviceList.get(i).getRunTime();
                break;
            }
        }
        return runTime;
    }

    //获取deviceList的size
    public Integer getDeviceListSize() {
        if (deviceList == null)
            return 0;
        else
            return deviceList.size();
    }

    //保存蓝牙的全局写入特征
    public void saveWriteCharacteristic(BluetoothGattCharacteristic characteristic){
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                // The characteristic is stored on the current device's entry, while
                // getWriteCharacteristic looks it up by an explicit address. A stored value is
                // found only when that address is the current one.
                if (SPUtil.getString(context,"device_bt_address","").equals(deviceList.get(i).getAddress())) {
                    deviceList.get(i).setCharacteristic(characteristic);
                    return;
                }
            }
        }
    }
    //获取蓝牙写入特征
    public BluetoothGattCharacteristic getWriteCharacteristic(String address){
        BluetoothGattCharacteristic characteristic = null;
        // Any exception during the search is printed and swallowed, leaving the result null, the
        // same as when no entry matches.
        try{
            if (deviceList != null) {
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getAddress().equals(address)) {
                        characteristic = deviceList.get(i).getCharacteristic();
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return characteristic;
    }
    //档
    public int getDeviceStall() {
        int deviceStall = 0;
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getAddress().equals(SPUtil.getString(context,"device_bt_address",""))) {
                    // The gear is intensity divided by the int stored under steplenth (the call
                    // passes 50 as its default), using integer division. For example, intensity
                    // 120 with step 50 gives gear 2.
                    deviceStall= deviceList.get(i).getQiangDu()/SPUtil.getInt(context,"steplenth",50);
                    break;
                }
            }
        }else {
            return deviceStall;
        }
        return deviceStall;
    }
    public int getDeviceRunStatus() {
        // Run status of the current device, 1 for running and 0 for not, as decoded from the
        // status bits in Protocol; also 0 when no entry matches.
        int deviceStatus = 0;
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getAddress().equals(SPUtil.getString(context,"device_bt_address",""))) {
                    deviceStatus= deviceList.get(i).getRunstatus();
                    break;
                }
            }
        }else {
            return deviceStatus;
        }
        return deviceStatus;
    }
    //电池
    public int getBattery(){
        int dianChi = 0;
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getAddress().equals(SPUtil.getString(context,"device_bt_address",""))) {
                    // Clamps the reported battery to 0..100: a raw 120 reads as 100, a raw -5 as
                    // 0, and 63 stays 63.
                    if (deviceList.get(i).getBattery()>=100){
                        dianChi = 100;
                    }else if (deviceList.get(i).getBattery()<=0) {
                        dianChi = 0;
                    }else {
                        dianChi = deviceList.get(i).getBattery();
                    }
                    break;
                }
            }
        }else {
            return dianChi;
        }
        return dianChi;
    }

    public void clear(){
        // Empties the shared static list, dropping every device's entry along with its stored
        // characteristic and run time.
        if(deviceList!=null){
            deviceList.clear();
        }
    }
}
