package com.cylavik.im.paysdk.paybase.network;

import androidx.annotation.Keep;

/**
 * The pay gateway's envelope: code 0 is success, msg the reason otherwise.
 */
@Keep
public class RemoteResponse<T> {
    public int code;
    public String msg;
    public T data;

    public String getMessage() {
        return msg;
    }
}
