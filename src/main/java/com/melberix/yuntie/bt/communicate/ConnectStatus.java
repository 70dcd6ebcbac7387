package com.melberix.yuntie.bt.communicate;

/**
 * States of the link to the patch that BluetoothLEClient reports to its listeners.
 */
public enum ConnectStatus {
    UnSupport, Init, Timeout, Connecting, Setting, Connected, DisConnected, ToastMsg
}
