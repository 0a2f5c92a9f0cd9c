/*
 * Outcome given to IPayListenerInner.onResp: code, message, order's ResultInfo.
 */
package com.cylavik.paysdk;

import com.cylavik.paysdk.bean.ResultInfo;

public class PayResultDataInner {
    public int code;
    public String message;
    public ResultInfo data;
}
