package com.melberix.yuntie.bt.protocol;

/**
 * Receives the data part of each status frame that Package has checked.
 */
public interface ResolvePackageListener {
    void onResolvePackage(byte[] data, String address);
}
