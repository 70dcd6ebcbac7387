/* Stand-in for the Qiniu upload SDK (its uploads go only to its maker's hosts): the storage region. */
package com.qiniu.android.common;

public final class Zone {
    public static final Zone zone1 = new Zone();
}
