/*
 * Each "BluetoothGattUpdate" broadcast calls processStep once on the singleton. The block, chunk
 * and flag fields carry progress from one call to the next, and step 1 resets them. Every write
 * goes through the GATT held by BluetoothGattSingleton. If that GATT lacks the SPOTA service, the
 * update ends with an error broadcast. Step 5 repeats: it sends the image chunk by chunk, sends
 * the shorter last block's length when needed, then the end signal, and finally the reboot signal.
 */
package com.melberix.yuntie.bt.communicate;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import com.melberix.yuntie.bt.protocol.Protocol;
import com.melberix.yuntie.constant.ConstantValue;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SPUtil;

import java.util.UUID;

/**
 * Writes a firmware image to the patch over its SPOTA service, one step per "BluetoothGattUpdate":
 * 1 status notifications on, 2 memory device, 3 GPIO map, 4 block length, 5 (type 1) the next block,
 * the last block's length, the end signal or, once the patch took the end, the reboot. Progress,
 * success and errors go out as broadcasts to the update screens.
 */
public class UpgradeManager extends BluetoothManager {
    private static final String TAG = "UpgradeManager";
    /**
     * Written to the memory-device characteristic after the last block; REBOOT_SIGNAL follows once
     * the patch answers the end signal.
     */
    private static final int END_SIGNAL = 0xFE000000;
    private static final int REBOOT_SIGNAL = 0xFD000000;

    public static UpgradeManager instance;
    /** 1: the patch answers each block with a status notification (step 5). */
    public int type = 1;
    /** Index of the chunk last sent in the current block; -1 once the block is out. */
    public int chunkCounter = -1;
    /**
     * Index of the next block to send; it also drives the progress figure.
     */
    public int blockCounter = 0;
    /**
     * Set once the shorter length of the last block has been written, so the following step 5
     * sends that block itself.
     */
    private boolean lastBlockLengthSent;
    private boolean endSignalSent;

    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeManager(context.getApplicationContext());
        }
        return instance;
    }

    private UpgradeManager(Context context) {
        super(context);
    }

    @Override
    public void processStep(Intent intent) {
        int step = intent.getIntExtra("step", -1);
        // A missing extra reads as -1. Any value of 0 or more, 0 included, ends the update as a
        // failure.
        int error = intent.getIntExtra("error", -1);
        LogUtil.e(TAG, "step " + step + " error " + error + " memDev " + intent.getIntExtra("memDevValue", -1));
        if (error >= 0) {
            finishUpdate("update_error", "固件升级失败，错误码：" + error);
            return;
        }
        switch (step) {
            case 1:
                // Reset here so that a second update on the same singleton starts again at block
                // 0.
                blockCounter = 0;
                chunkCounter = -1;
                lastBlockLengthSent = false;
                endSignalSent = false;
                BluetoothGattCharacteristic status = characteristic(ConstantValue.SPOTA_SERV_STATUS_UUID);
                if (status != null) {
                    BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
                    gatt.setCharacteristicNotification(status, true);
                    BluetoothGattDescriptor descriptor = status.getDescriptor(ConstantValue.SPOTA_DESCRIPTOR_UUID);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
                break;
            case 2:
                // Packs memoryType into the top byte and imageBank into the low bits. For example,
                // memoryType 3 with imageBank 1 gives 0x03000001, which is written as 4 bytes.
                write(ConstantValue.SPOTA_MEM_DEV_UUID, Protocol.createinfo(4, (memoryType << 24) | imageBank));
                break;
            case 3:
                // Each GPIO number takes one byte, MISO highest and SCK lowest; values above 255
                // would spill into the neighbouring byte. For example, 5, 6, 3, 0 gives
                // 0x05060300.
                write(ConstantValue.SPOTA_GPIO_MAP_UUID, Protocol.createinfo(4, (misoGpio << 24) | (mosiGpio << 16) | (csGpio << 8) | sckGpio));
                break;
            case 4:
                write(ConstantValue.SPOTA_PATCH_LEN_UUID, Protocol.createinfo(2, getFile().getFileBlockSize()));
                break;
            case 5:
                // Trace with 3 blocks, the last one shorter. Blocks 0 and 1 go out chunk by chunk.
                // When blockCounter reaches 2, the short length is written first, then block 2 is
                // sent. At 3 the end signal goes out, and the step after that sends success and
                // the reboot signal.
                int last = getFile().getNumberOfBlocks() - 1;
                if (endSignalSent) {
                    finishUpdate("upgrade_success", null);
                    write(ConstantValue.SPOTA_MEM_DEV_UUID, Protocol.createinfo(4, REBOOT_SIGNAL));
                } else if (blockCounter > last) {
                    endSignalSent = true;
                    write(ConstantValue.SPOTA_MEM_DEV_UUID, Protocol.createinfo(4, END_SIGNAL));
                } else if (blockCounter == last && !lastBlockLengthSent
                        && getFile().getBlockLength(last) != getFile().getFileBlockSize()) {
                    lastBlockLengthSent = true;
                    write(ConstantValue.SPOTA_PATCH_LEN_UUID, Protocol.createinfo(2, getFile().getBlockLength(last)));
                } else {
                    sendBlock();
                }
                break;
        }
    }

    /** Sends the next chunk of the current block; the write callback asks for the following one. */
    public void sendBlock() {
        byte[][] block = getFile().getBlock(blockCounter);
        // Pre-incrementing from -1 picks chunk 0 at the start of each block.
        byte[] chunk = block[++chunkCounter];
        if (chunkCounter == block.length - 1) {
            chunkCounter = -1;
            blockCounter++;
            Intent intent = new Intent("current_forced_upgrade_progress");
            // Dividing by blocks+1 keeps block progress below 100. With 4 blocks it reads 20, 40,
            // 60 and 80; finishUpdate broadcasts the 100.
            intent.putExtra("current_upgrade_progress", blockCounter * 100 / (getFile().getNumberOfBlocks() + 1));
            context.sendBroadcast(intent);
        }
        write(ConstantValue.SPOTA_PATCH_DATA_UUID, chunk);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattService service = gatt == null ? null : gatt.getService(ConstantValue.SPOTA_SERVICE_UUID);
        if (service == null) {
            finishUpdate("update_error", "设备不支持固件升级");
            return null;
        }
        // May return null when the service lacks that UUID; write then silently skips, with no
        // error broadcast.
        return service.getCharacteristic(uuid);
    }

    private void write(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(uuid);
        if (characteristic != null) {
            characteristic.setValue(value);
            BluetoothGattSingleton.getGatt().writeCharacteristic(characteristic);
        }
    }

    /** Ends the update: the patch link may be used again (see "if_firmware_update"). */
    private void finishUpdate(String action, String details) {
        // Cleared on success and on error alike.
        SPUtil.putBoolean(context, "if_firmware_update", false);
        if (details == null) {
            // Only success, where details is null, reports 100 percent progress.
            context.sendBroadcast(new Intent("current_forced_upgrade_progress").putExtra("current_upgrade_progress", 100));
        }
        context.sendBroadcast(new Intent(action).putExtra("update_error_details", details));
    }
}
