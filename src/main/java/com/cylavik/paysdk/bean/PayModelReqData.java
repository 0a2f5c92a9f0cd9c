/*
 * Request body of PayRequest.getPayMode, the cashier's order and pay modes.
 */
package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

@Keep
public class PayModelReqData {
    public String requestSn;
    public String sdkVersion;
    public String terminalType;
}
