/*
 * Request body booking an online-bank channel order for the chosen bankCode.
 */
package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

@Keep
public class EBankOrderReqData {
    public String requestSn;
    public String deviceInfo;
    public String paymentType;
    public String spbillCreateIp;
    public String bankCode;
}
