package com.cylavik.paysdk;

/**
 * The app's listener for the outcome of a payment started through PayManager.
 */
public interface IPayListener {
    void onResp(PayResultData data);

    void onBack();
}
