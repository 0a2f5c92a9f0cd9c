package com.cylavik.im.paysdk.paybase.network;

import androidx.annotation.Keep;

/**
 * The pay service's answer inside RemoteResponse: code 0 is success; type is an order's state.
 */
@Keep
public class BaseRespData<T> {
    public int code;
    public String message;
    public String type;
    public T data;
}
