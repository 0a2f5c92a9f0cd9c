/*
 * Serializable order result carrying requestSn, orderId, money and channel strings.
 */
package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ResultInfo implements Serializable {
    public String requestSn;
    public String orderId;
    public String money;
    public String channel;
}
