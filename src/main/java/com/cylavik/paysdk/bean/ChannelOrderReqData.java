/*
 * Request body for PayRequest's getChannelOrder and getAppPrePay calls.
 */
package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

@Keep
public class ChannelOrderReqData {
    public String requestSn;
    public String deviceInfo;
    public int paymentType;
    public int switchDirectConn;
}
