package com.cylavik.paysdk;

/**
 * PayManagerInner's listener: the outcome with the full ResultInfo.
 */
public interface IPayListenerInner {
    void onResp(PayResultDataInner payResultData);

    void onBack();
}
