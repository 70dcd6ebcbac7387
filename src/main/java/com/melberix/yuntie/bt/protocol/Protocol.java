/*
 * Turns device frames into DeviceMessage status objects and builds the command frames sent to the
 * device. Incoming bytes go through resolve into one shared Package, which calls onResolvePackage
 * for each complete status frame. That method decodes the fields and hands a new DeviceMessage to
 * the listener from setDeviceMessageListener. Outgoing methods pick a sub-command number and pack
 * their arguments little-endian, mostly through createinfo, before Package.create adds header,
 * length, packet number and checksum. Connection changes reset the receive buffer through
 * onConnectStatusChanged.
 */
package com.melberix.yuntie.bt.protocol;

import android.text.TextUtils;

import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.bt.communicate.ConnectStatus;
import com.melberix.yuntie.bt.communicate.ConnectStatusListener;
import com.melberix.yuntie.bt.interfaces.DeviceMessageListener;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.UtilDataConvert;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Protocol implements ResolvePackageListener, ConnectStatusListener {

    private Package mPackage = null;
    private DeviceMessageListener deviceMessageListener;
    /**
     * Lazily created singleton, so every caller shares the same Package and therefore one receive
     * buffer, whatever the address.
     */
    public static Protocol instance;

    private Protocol() {
        mPackage = new Package();
        mPackage.setResolvePackageListener(this);
    }
    public static Protocol getInstance(){
        if(null==instance){
            instance=new Protocol();
        }
        return instance;
    }

    public void resolve(byte[] data, String address) {
        mPackage.resolve(data, address);
    }

    @Override
    public void onResolvePackage(byte[] data, String address) {
        // Frames are decoded only while a listener is set; without one they are dropped.
        if(null!=deviceMessageListener){
            // the status payload is read up to data[9]
            if (null == data || data.length < 10)
                return;
            // The last three characters of the bit string for data[0] give run, connection and
            // rename status, with the rightmost being run status.
            String devicestatus=UtilDataConvert.byteToBit((byte) (0xff & data[0]));
            LogUtil.e("BluetoothLEClient", "设备状态：" + devicestatus);
            int runstatus=digitAt(devicestatus,devicestatus.length()-1);//设备运行状态：0:设备没运行，1设备已在运行
            int status=digitAt(devicestatus,devicestatus.length()-2);//设备连接状态：0:设备没连接，1设备已经连接
            int changename=digitAt(devicestatus,devicestatus.length()-3);//设备更改名字状态：0:名字没改,1已更改成功
            // Multi-byte fields are little-endian: intensity bytes 0x2C 0x01 decode to 300.
            int battery = (0xff & data[1]);//电池电量
            byte qiangdu[] = {data[2], data[3]};//设备强度
            byte buchang[] = {data[4], data[5]};//步长
            byte time[] = {data[6], data[7], data[8], data[9]};//运行剩余时间，单位：分（剩余多少分钟）
            int steplenth = bytesToIntLittle(2, buchang, 0);//步长
            int qingdu = bytesToIntLittle(2, qiangdu, 0);//强度
            int minute = bytesToIntLittle(4, time, 0);//剩余时间
            LogUtil.e("BluetoothLEClient", "剩余时间：" + minute);
            // A fresh message holding only the decoded fields; DeviceData.devicePushData copies
            // such a message onto a stored entry without touching part, acupoint or run-time data.
            DeviceMessage bean = new DeviceMessage();
            bean.setAddress(address);
            bean.setBattery(battery);
            bean.setStatus(status);
            bean.setDevicenamestatus(changename);
            bean.setRunstatus(runstatus);
            bean.setStepLength(steplenth);
            bean.setMinute(minute);
            bean.setQiangDu(qingdu);
            deviceMessageListener.onDeviceMessage(bean);
        }
    }
    /**
     * Parses the single character at index i as a digit; a non-digit throws NumberFormatException.
     */
    public int digitAt(String text,int i){
        return Integer.parseInt(text.substring(i,i+1));
    }
    //高字节在低地址
    public static int bytesToIntBig(int byteCount, byte[] byte_integer, int start) {
        int value = 0;
        if (byteCount == 2) {
            value = (byte_integer[start] & 0xff) << 8 | (byte_integer[start + 1] & 0xff);

        } else {
            value = (byte_integer[start] & 0xff) << 24 | (byte_integer[start + 1] & 0xff) << 16
                    | (byte_integer[start + 2] & 0xff) << 8 | (byte_integer[start + 3] & 0xff);
        }
        return value;
    }
    //高字节在高地址
    public static int bytesToIntLittle(int byteCount, byte[] byte_integer, int start) {
        int value = 0;
        if (byteCount == 2) {
            value = (byte_integer[start] & 0xff) | (byte_integer[start + 1] & 0xff) << 8;

        } else {
            value = (byte_integer[start] & 0xff) | (byte_integer[start + 1] & 0xff) << 8
                    | (byte_integer[start + 2] & 0xff) << 16 | (byte_integer[start + 3] & 0xff) << 24;
        }
        return value;
    }

    public byte[] powerOff(String instruction) {//关机
        // Sends the instruction's bytes, in the platform default charset, under sub-command 10.
        return Package.create(10, 0, instruction.getBytes());
    }

    public byte[] pause() {//暂停
        // Pause and run share sub-command 9 and differ only in the one-character payload.
        return Package.create(9, 0, "P".getBytes());
    }

    public byte[] run() {//运行
        return Package.create(9, 0, "R".getBytes());
    }

    public byte[] runtime(int time) {//运行时间
        // Sub-command 8 carrying a 4-byte little-endian value.
        return Package.create(8, 0, createinfo(4, time));
    }

    public byte[] setgear(int type, int gear) {//设置档位
        // The caller picks the sub-command; the gear is sent as 2 little-endian bytes.
        return Package.create(type, 0, createinfo(2, gear));
    }


    //设置针法
    public List<byte[]> setAcupuncture(int type, int cmd_num, List<AcuLibraryBean.DataBean.StudiedBean> studiedBean) {
        // Frames hold at most 15 payload bytes and are numbered from cmd_num upward. Under 15
        // bytes, one frame is sent. Otherwise 15-byte chunks follow, and if the last chunk is
        // exactly 15 bytes an empty frame is appended, so the sequence always ends on a frame
        // shorter than 15. For example, 30 bytes gives 15, 15 and an empty frame; 20 bytes gives
        // 15 and 5.
        List<byte[]> mlist = new ArrayList<>();
        byte[] acudata = Acudata(studiedBean);
        if (acudata.length < 15) {
            mlist.add(Package.create(type, cmd_num, acudata));
        } else {
            for (int i = 0; i < acudata.length; i = i + 15) {
                byte[] b = subBytes(acudata,i,15);
                mlist.add(Package.create(type, cmd_num++, b));
                if ((i + 15 >= acudata.length) && (b.length == 15))
                    mlist.add(Package.create(type, cmd_num++, null));
            }
            LogUtil.e("tag", "针法：" + mlist.size());
        }
        return mlist;
    }

    /**
     * Each list item becomes a 16-byte record: the step's 4-byte time, 1 byte ktype, 1 trend byte,
     * 2 bytes shake, start and end as 2 bytes each, and the item's 4-byte time. Records of all
     * steps are concatenated in order.
     */
    public static byte[] Acudata(List<AcuLibraryBean.DataBean.StudiedBean> studiedBean) {
        byte[] result = {};
        LogUtil.e("tag", "配置针法：" + studiedBean.size());
        for (AcuLibraryBean.DataBean.StudiedBean ss : studiedBean) {
            //时间
            byte[] time = createinfo(4, ss.getTime());
            for (AcuLibraryBean.DataBean.StudiedBean.ListBean listdata : ss.getList()) {
                byte[] pzlx = {(byte) Integer.parseInt(listdata.getKtype())};//频闭类型
                byte[] qushi = {};
                String type = listdata.getType();//波形趋势
                // An empty trend type is sent as byte 0, "1" as '-', and any other value as '~'.
                if (TextUtils.isEmpty(type))
                    qushi = new byte[]{0};
                else if (type.equals("1"))
                    qushi = "-".getBytes();
                else
                    qushi = "~".getBytes();
                byte[] ddfw = createinfo(2, listdata.getShake());//断点幅值
                // Start and end are written low byte first, the same layout createinfo(2, ...)
                // gives.
                byte[] lxz = {(byte) (listdata.getStart() & 0xff), (byte) ((listdata.getStart() >> 8) & 0xff), (byte) (listdata.getEnd() & 0xff), (byte) ((listdata.getEnd() >> 8) & 0xff)};
                byte[] changetime = createinfo(4, listdata.getTime());//连续时间
                byte[] data = {};
                data = byteMerger(time, pzlx, qushi, ddfw, lxz, changetime);
                result = byteMerger(result, data);
            }
        }
        return result;
    }

    public static byte[] createinfo(int l, int data) {
        byte[] time = new byte[l];
        for (int t = 0; t < l; t++) {
            // Little-endian: createinfo(2, 300) gives {0x2C, 0x01}. Bytes above the first l are
            // dropped.
            time[t] = (byte) (data >> (t * 8) & 0xff);
        }
        return time;
    }

    /**
     * Concatenates the arrays in argument order; returns null if writing throws.
     */
    public static byte[] byteMerger(byte[]... bytes) {
        byte[] result = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            for (byte[] b : bytes) {
                byteArrayOutputStream.write(b, 0, b.length);
            }
            result = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies up to count bytes from begin, cutting the result short at the end of src. For an
     * empty src, or begin past the end, it returns count zero bytes.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        if (src.length > 0) {
            if (begin < src.length) {
                if ((begin + count) > src.length) {
                    count = src.length - begin;
                    bs = new byte[src.length - begin];
                }
                System.arraycopy(src, begin, bs, 0, count);
            }
        }
        return bs;
    }

    /**
     * Same 15-byte chunking and trailing empty frame as setAcupuncture, under sub-command 4, with
     * the name encoded as UTF-8. Returns null if that encoding is unsupported.
     */
    public List<byte[]> updateDeviceName(int cmd_num, String devicename) {
        List<byte[]> mlist = null;
        try {
            mlist = new ArrayList<>();
            byte[] namedata = devicename.getBytes("utf-8");
            if (namedata.length < 15) {
                mlist.add(Package.create(4, cmd_num, namedata));
            } else {
                for (int i = 0; i < namedata.length; i = i + 15) {
                    byte[] b = subBytes(namedata, i, 15);
                    mlist.add(Package.create(4, cmd_num++, b));
                    if ((i + 15 >= namedata.length) && (b.length == 15))
                        mlist.add(Package.create(4, cmd_num++, null));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mlist = null;
        }
        return mlist;
    }

    public byte[] DeviceNameRequest() {
        return Package.create(3, 0, null);
    }

    public byte[] EmgSignal(int time) {
        // Only the low 8 bits of time are sent.
        return Package.create(13, 0, new byte[]{(byte) time});
    }

    public byte[] RunNoteReport() {
        return Package.create(14, 0, null);
    }

    public byte[] userCheck(int id) {
        // The id is sent as 4 bytes, low byte first.
        return Package.create(15, 0, new byte[]{(byte) (id & 0xff), (byte) ((id >> 8) & 0xff), (byte) ((id >> 16) & 0xff), (byte) ((id >> 24) & 0xff)});
    }

    public byte[] statusRequest() {
        // Asks for a status frame; sub-command 11 is the only one Package.resolve decodes and
        // passes to onResolvePackage.
        return Package.create(11, 0, null);
    }

    @Override
    public void onConnectStatusChanged(ConnectStatus status, String msg) {
        // Both connecting and disconnecting clear the receive buffer; any other status leaves it
        // unchanged.
        if (status == ConnectStatus.Connected)
            mPackage.allocBuffer();
        else if (status == ConnectStatus.DisConnected)
            mPackage.freeBuffer();
    }

    public void setDeviceMessageListener(DeviceMessageListener deviceMessageListener) {
        this.deviceMessageListener = deviceMessageListener;
    }

}
