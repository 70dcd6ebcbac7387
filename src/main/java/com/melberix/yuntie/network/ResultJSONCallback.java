/*
 * Callback base: success delivers an object; failure delivers an integer code and an object.
 */
package com.melberix.yuntie.network;

public abstract class ResultJSONCallback {

    public abstract void onSuccess(Object obj);

    public abstract void onFailure(int code, Object obj);
}
