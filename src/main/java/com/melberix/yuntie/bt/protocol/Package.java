/*
 * Builds outgoing command frames and reassembles incoming Bluetooth bytes into frames. create lays
 * out a 0x24 header, sub-command, a length byte equal to data length plus 2, a packet number, the
 * data and a one-byte additive checksum. CompoundCreate builds a 0xA1-headed frame with a two-byte
 * checksum. resolve appends each chunk to a 512-byte buffer and keeps an incomplete frame for the
 * next chunk. It passes the data of each frame with sub-command 11 and a matching checksum to the
 * listener set by setResolvePackageListener.
 */
package com.melberix.yuntie.bt.protocol;

import android.util.Log;

import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.UtilDataConvert;

import java.nio.ByteBuffer;

/**
 * 报文：
 * //    1byte   1btye     1btye      nbtye          1byte
 * //包头$    |子指令    ｜   长度   ｜  数据    |校验和
 *
 */

public class Package {
    private static final String tag = "Package";
    private static final boolean DEBUG = true;

    private ByteBuffer byteBuffer = null;
    private ResolvePackageListener resolvePackageListener;

    public Package() {
        // Fixed 512-byte receive buffer; in resolve, a chunk too big for the space left clears it
        // first.
        byteBuffer = ByteBuffer.allocate(512);
    }

    /**
     * Only clears the buffer. Protocol calls this on connect and freeBuffer on disconnect, so
     * bytes from an earlier link are never joined to new ones.
     */
    public void allocBuffer() {
        byteBuffer.clear();
        if (DEBUG) Log.i(tag, "分配接收缓冲区");
    }

    public void freeBuffer() {
        byteBuffer.clear();
        if (DEBUG) Log.i(tag, "回收接收缓冲区");
    }

    public void setResolvePackageListener(ResolvePackageListener resolvePackageListener) {
        this.resolvePackageListener = resolvePackageListener;
    }

    /**
     * Example: sub_cmd 9 with one data byte gives six bytes: 0x24, 9, length 3, cmd_num, the data
     * byte, then the low 8 bits of the sum of those five. Null or empty data gives five bytes with
     * length byte 2.
     */
    public static byte[] create(int sub_cmd, int cmd_num, byte[] data) {
        byte[] command;
        int checksum = 0x00;

        int pacLenOffset = 2;

        int bagLen;
        if ((data == null) || (data.length == 0))
            bagLen = 5;
        else
            bagLen = data.length + 5;

        command = new byte[bagLen];
        command[0] = 0x24;
        command[1] = (byte) sub_cmd;
        if (data != null)
            command[pacLenOffset] = (byte) (data.length + 2);
        else
            command[pacLenOffset] = 0x02;
        command[pacLenOffset + 1] = (byte) cmd_num;
        if ((data != null) && (data.length > 0)) {
            for (int i = 0; i < data.length; i++) {
                command[i + 4] = data[i];
            }
        }

        // The checksum covers every byte before it, header included, and only the low byte of the
        // sum is kept.
        for (int i = 0; i < (bagLen - 1); i++) {
            checksum += (command[i] & 0xff);
        }
        command[bagLen - 1] = (byte) (checksum & 0xff);
        if (DEBUG) Log.d(tag, "发送指令：" + UtilDataConvert.Bytes2HexString(command, true));
        return command;
    }

    /**
     * Data is copied in from index 2. The frame is 10 bytes whenever data is non-empty, whatever
     * its length, and 5 bytes otherwise.
     */
    public static byte[] CompoundCreate(int cmd, byte[] data) {
        byte[] command;
        int checksum = 0x00;
        int offset = 0;

        int bagLen;
        if ((data == null) || (data.length == 0))
            bagLen = 5;
        else
            bagLen = 10;

        command = new byte[bagLen];
        command[offset] = (byte) 0xA1;
        command[offset + 1] = (byte) cmd;
        if ((data != null) && (data.length > 0)) {
            for (int i = 0; i < data.length; i++) {
                command[i + 2] = data[i];
            }
        }

        // The sum includes index bagLen-2, which is still 0 at this point, so only header, cmd and
        // data add to it. The sum is stored low byte first in the last two bytes.
        for (int i = 0; i < (bagLen - 1); i++) {
            checksum += (command[i] & 0xff);
        }

        command[bagLen - 2] = (byte) (checksum & 0xff);
        command[bagLen - 1] = (byte) ((checksum >> 8) & 0xff);

        if (DEBUG) Log.d(tag, "发送指令：" + UtilDataConvert.Bytes2HexString(command, true));

        return command;
    }

    //解析蓝牙数据
    public void resolve(byte[] in, String address) {
        if ((in == null) || (byteBuffer == null))
            return;
        int len = in.length;

        // A chunk that does not fit discards all buffered bytes, including any partly received
        // frame, before the chunk is stored.
        if (len > byteBuffer.remaining()) {    //1.缓冲区剩余空间放得下?在循环中就不去处理......
            LogUtil.e("缓冲区溢出....");
            byteBuffer.clear();
        }
        // After put and flip the buffer is readable over everything held so far, with a leftover
        // partial frame first.
        byteBuffer.put(in, 0, len);
        byteBuffer.flip();
        if (byteBuffer.remaining() < len)    //2.能接收完全这批数据吗?不能接收，源数据包弃之
            return;
        // Bytes other than 0x24 are consumed and dropped, as is the byte after a 0x24 when it is
        // not 11.
        while (byteBuffer.hasRemaining()) {     //3.循环读，发现未知数据，但又需要与后续数据拼接处理时，退出
            int tag1 = byteBuffer.get() & 0xff;
            if (0x24 == tag1) {    //Package 标签1
                if (!byteBuffer.hasRemaining()) {    //缓冲区没有可用数据了，把包头退回
                    System.out.print("缓冲区没有数据了");
                    byteBuffer.position(byteBuffer.position() - 1);
                    byteBuffer.compact();    //压缩剩下未处理的数据
                    return;    //没有可用数据了
                }
                int tag2 = byteBuffer.get() & 0xff;
                if (11 == tag2) {    //Package 标签2（子指令）
                    int tempPos = byteBuffer.position();
                    // Frame length from its length byte (data + 2), plus header, sub-command and checksum.
                    len = byteBuffer.hasRemaining() ? (byteBuffer.get(tempPos) & 0xff) + 3 : Integer.MAX_VALUE;
                    // len counts the whole frame, but header and sub-command are already read, so
                    // the frame is complete only when len - 2 bytes remain. A 10-byte status
                    // payload has length byte 12, so len is 15 and 13 bytes must remain. Rewinding
                    // to tempPos - 2 and compacting keeps the header, and the next put appends
                    // after it.
                    if (len > (byteBuffer.remaining() + 2)) {    //未完全到这包，把包头+前面的数据退回，后面的数据后续来继续处理
                        byteBuffer.position(tempPos - 2);
                        byteBuffer.compact();
                        return;
                    }
                    // Sums header, sub-command, length byte, packet number and data, the same
                    // bytes create sums; the checksum byte sits at tempPos + len - 3.
                    int checksum = tag1 + tag2;
                    for (int i = 0; i < len - 3; i++) {
                        checksum += byteBuffer.get(tempPos + i) & 0xff;
                    }
                    checksum &= 0xff;
                    int check = byteBuffer.get(tempPos + len - 3) & 0xff;
                    // A length byte below 2 leaves no room for the packet number and cannot be a frame.
                    if (len < 5 || check != checksum) {
                        LogUtil.e(tag, "校验失败");
                        // On failure the position is still just after the sub-command, so scanning
                        // resumes from the length byte, looking for the next 0x24.
                        continue;
                    }
                    byteBuffer.position(tempPos + 2);    //头、指令、长度、包序号 丢弃
                    // The payload is len - 5 bytes: the frame minus header, sub-command, length,
                    // packet number and checksum.
                    byte[] data = new byte[len - 5];
                    byteBuffer.get(data, 0, len - 5);  //数据部分
                    byteBuffer.get();    //检验和丢弃

                    LogUtil.e(tag, "byte/////////;" + UtilDataConvert.Bytes2HexString(data, true));
                    if (null != resolvePackageListener)
                        resolvePackageListener.onResolvePackage(data, address);
                }
            }
        }
        // Once every byte has been consumed the buffer is emptied for the next chunk; the early
        // returns above instead leave compacted leftovers in place.
        byteBuffer.clear();
    }

}
