package com.cylavik.paysdk;

/**
 * Receives WeChat's pay result (errCode) and the request to close the cashier.
 */
public interface WxPayResultListener {
    void onWxPayResult(int code);

    void finish();
}
