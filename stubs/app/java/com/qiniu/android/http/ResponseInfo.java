/* Stand-in for the Qiniu upload SDK (its uploads go only to its maker's hosts): how an upload ended. */
package com.qiniu.android.http;

public final class ResponseInfo {

    public final int statusCode;

    public ResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isOK() {
        return statusCode == 200;
    }
}
