package com.melberix.yuntie.utils;

/**
 * Byte conversions for the device frames.
 */
public class UtilDataConvert {

    /**
     * Upper-case hex of the bytes, e.g. "24 0B" when spaced, "240B" when not.
     */
    public static String Bytes2HexString(byte[] data, boolean spaced) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (spaced && i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * The 8 bits of b, highest first: 0x05 gives "00000101".
     */
    public static String byteToBit(byte b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            sb.append((b >> i) & 1);
        }
        return sb.toString();
    }
}
