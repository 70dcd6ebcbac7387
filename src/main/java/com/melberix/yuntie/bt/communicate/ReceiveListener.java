package com.melberix.yuntie.bt.communicate;

/**
 * Frames from a patch: status reports (notified), reads of the write characteristic, and the user
 * check result (1 accepted, 0 to be confirmed on the patch).
 */
public interface ReceiveListener {
    void onReceive(byte[] value, String address);

    void onReceiveRead(byte[] value, String address);

    void OnReceiveWoshouInfo(int resultcode);
}
