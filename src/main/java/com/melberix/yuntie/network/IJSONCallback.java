/*
 * Callback base: success delivers an object; failure delivers an integer code and error text.
 */
package com.melberix.yuntie.network;

public abstract class IJSONCallback {

    public abstract void onSuccess(Object obj);

    public abstract void onFailure(int code, String errorInfo);
}
