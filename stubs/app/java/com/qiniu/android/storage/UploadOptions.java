/* Stand-in for the Qiniu upload SDK (its uploads go only to its maker's hosts): options of one upload. */
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {

    final String mimeType;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc, Object progressHandler,
                         Object cancellationSignal) {
        this.mimeType = mimeType;
    }
}
