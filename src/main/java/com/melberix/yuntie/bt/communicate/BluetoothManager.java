package com.melberix.yuntie.bt.communicate;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.melberix.yuntie.utils.File;

/**
 * Firmware update of a patch: the image and the settings the update screens give, and the steps
 * they pass on from the "BluetoothGattUpdate" broadcasts.
 */
public abstract class BluetoothManager {
    protected final Context context;
    private File file;
    protected int memoryType;
    protected int misoGpio;
    protected int mosiGpio;
    protected int csGpio;
    protected int sckGpio;
    protected int imageBank;

    protected BluetoothManager(Context context) {
        this.context = context;
    }

    /**
     * Turns the adapter on if it is off; false when there is no adapter or it cannot be turned on.
     */
    public static boolean turnOnBluetooth(Activity activity) {
        BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && (adapter.isEnabled() || adapter.enable());
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setMemoryType(int memoryType) {
        this.memoryType = memoryType;
    }

    public void setMISO_GPIO(int gpio) {
        misoGpio = gpio;
    }

    public void setMOSI_GPIO(int gpio) {
        mosiGpio = gpio;
    }

    public void setCS_GPIO(int gpio) {
        csGpio = gpio;
    }

    public void setSCK_GPIO(int gpio) {
        sckGpio = gpio;
    }

    public void setImageBank(int imageBank) {
        this.imageBank = imageBank;
    }

    /** Extras: step, error (a status code from the patch) and memDevValue. */
    public abstract void processStep(Intent intent);
}
